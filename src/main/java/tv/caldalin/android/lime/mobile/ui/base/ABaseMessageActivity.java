/*
 * Turns message types into dialogs on top of the operation activity and keeps track of the dialogs
 * it opens so they can be closed together. showMessage first closes every tracked dialog. It then
 * picks a title, a text and a button listener for the type, taken from string resources, saved
 * preferences or the caller's text, and shows the result through showMessageDialog. The showDialog
 * flag marks a dialog being built and lets a license text that arrives later be dropped if a
 * dismiss or another message came first. Other entry points build PIN, EPG action, EPG
 * notification, media position and text entry dialogs; all but the PIN dialog go straight to
 * showDialog without being tracked. Button presses report back through MessageCallback and
 * MessageOkCallback, or close the activity or the whole process for fatal connection errors.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.NotificationEpgEvent;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LoadLicenseAsyncTask;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.LogoutTask;
import tv.caldalin.android.lime.mobile.player.ControlZalaChannelPlayer;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.EditTextKeyboardDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.EpgActionDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.MediaPositionDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.PinDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.PinKeyboardDialogFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsChangeServerParamsDialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.SettingsSaveLogsDialog;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class ABaseMessageActivity extends ABaseOperationActivity {
    /**
     * Dialogs opened through showMessageDialog; dismissDialog walks this list to close them, while
     * dialogs passed straight to showDialog are never added here.
     */
    List<ADialog> dialogs = new ArrayList<ADialog>();
    /**
     * Platform AlertDialogs opened through showAlertDialog, closed by dismissDialog alongside the
     * tracked ADialogs.
     */
    List<AlertDialog> alertDialogs = new ArrayList<AlertDialog>();
    /**
     * False while showMessage or showMessageWithInputData is building its dialog and true
     * otherwise; a dialog is only shown while it is false, and setting it back to true before a
     * pending license load returns makes that load show nothing.
     */
    boolean showDialog = true;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The shorter overloads fill in an empty text, an empty icon text and no callback, so the
     * types that read text get an empty string rather than null.
     */
    public void showMessage(final EMessageType eMessageType) {
        showMessage(eMessageType, "", "", null);
    }

    public void showMessage(final EMessageType eMessageType, String text) {
        showMessage(eMessageType, text, "", null);
    }

    public void showMessage(final EMessageType eMessageType, String text, String icon_text) {
        showMessage(eMessageType, text, icon_text, null);
    }

    public void showMessage(final EMessageType eMessageType, final MessageCallback callback) {
        showMessage(eMessageType, "", "", callback);
    }

    public void showMessage(final EMessageType eMessageType, String text, final MessageCallback callback) {
        showMessage(eMessageType, text, "", callback);
    }

    public void showMessage(final EMessageType eMessageType, String text, String icon_text, final MessageCallback callback) {
        // Earlier tracked messages are closed before the new one appears; the flag is cleared
        // after this call because dismissDialog sets it back to true.
        dismissDialog();
        showDialog = false;
        ADialog dialog = null;

        switch (eMessageType) {
            case MESSAGE_WITH_TEXT_ICON:
                // Uses the layout with an extra icon line filled from icon_text; OK, close and
                // cancel all report onMessageClose, and a null callback is allowed.
                dialog = AlertDialogFragment.newInstanceOk(R.layout.dialog_fragment_with_text_icon, getString(R.string.dialog_title_alert), text, icon_text, new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        if (callback != null) {
                            callback.onMessageClose();
                        }
                    }

                    @Override
                    public void doCloseClick() {
                        if (callback != null) {
                            callback.onMessageClose();
                        }
                    }

                    @Override
                    public void doCancelClick() {
                        if (callback != null) {
                            callback.onMessageClose();
                        }
                    }
                });
                break;

            case MESSAGE_INCORRECT_LOGIN_PASSWORD:
            case MESSAGE_CHANNEL_NOT_AVAILABLE:
            case MESSAGE_NO_CONNECTION:
            case MESSAGE_LINK_TIMEOUT:
            case MESSAGE_LINK_CALL_FAILED:
            case MESSAGE_LINK_MULTIROOM_SELF_FAILED:
            case MESSAGE_USER_CANNOT_UNLINK:
            case MESSAGE_REC_SERIES_ERROR:
            case MESSAGE_REC_LOW_ACCESS_LEVEL:
            case MESSAGE_PLAY_PURCHASE_BLOCKED:
            case MESSAGE_PLAY_PURCHASE_BLOCKED_MOVIE:
            case MESSAGE_PLAY_PURCHASE_BLOCKED_BY_ACCESS_LEVEL:
            case MESSAGE_LIMIT_CONNECTION:
                // This group shows the fixed resource text of the type; both the text argument and
                // the callback are ignored.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), null);
                break;
            case MESSAGE_CONNECTION_TO_SERVER_FAILED_FROM_SERVER:
                // Shows the caller's text unchanged with no listener, so any callback passed in is
                // ignored.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        text, null);
                break;
            case MESSAGE_USER_SESSION_NOT_FOUND:
            case MESSAGE_CHANGE_NETWORK_CONNECTION:
            case MESSAGE_CHANGE_PRODUCT_OFFER:
            case MESSAGE_RELOAD_CHANNEL_REMOVE:
                text = getString(eMessageType.getMesResId());
                // falls through: shown like a message with the given text
            case MESSAGE_WITH_TEXT:
                // Any of the three buttons calls onMessageClose when a callback was given.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        text, new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                if (callback != null) {
                                    callback.onMessageClose();
                                }
                            }

                            @Override
                            public void doCloseClick() {
                                if (callback != null) {
                                    callback.onMessageClose();
                                }
                            }

                            @Override
                            public void doCancelClick() {
                                if (callback != null) {
                                    callback.onMessageClose();
                                }
                            }
                        });
                break;
            case MESSAGE_REC_SERIES:
            case MESSAGE_REMOVE_SERIES:
                // The callback must be a non-null MessageOkCallback here: OK calls onMessageOk and
                // cancel calls onMessageClose.
                final MessageOkCallback messageOkCallback = (MessageOkCallback) callback;
                dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        messageOkCallback.onMessageOk();
                    }

                    @Override
                    public void doCancelClick() {
                        messageOkCallback.onMessageClose();
                    }
                });
                break;
            case MESSAGE_LOGOUT:
                // Confirmation with its own logout title; only OK reaches the callback, through
                // onMessageClose, so cancel does not call back and the callback must not be null.
                dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert_logout),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                callback.onMessageClose();
                            }
                        });
                break;
            case MESSAGE_DELETE_FAVORITE_CHANNELS:
                // Same shape as the logout case: onMessageClose here signals OK, and cancel does
                // not call back.
                dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                callback.onMessageClose();
                            }
                        });
                break;
            case MESSAGE_USE_APP_WITHOUT_WIFI:
                final MessageOkCallback useCallback = (MessageOkCallback) callback;
                // Wraps the caller's callback so the choice is saved first: allow stores
                // key_use_without_wifi_accept as true, deny as false, and then the caller's
                // onMessageOk or onMessageClose runs if a callback was given.
                final MessageOkCallback preferenceCallback = new MessageOkCallback() {
                    @Override
                    public void onMessageOk() {
                        PreferenceUtils.putBoolean("key_use_without_wifi_accept", true);
                        if (useCallback != null) {
                            useCallback.onMessageOk();
                        }
                    }

                    @Override
                    public void onMessageClose() {
                        PreferenceUtils.putBoolean("key_use_without_wifi_accept", false);
                        if (useCallback != null) {
                            useCallback.onMessageClose();
                        }
                    }
                };
                // The two buttons are labelled with the allow and deny strings.
                dialog = AlertDialogFragment.newInstanceTwoButtons(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                if (preferenceCallback != null) {
                                    preferenceCallback.onMessageOk();
                                }
                            }

                            @Override
                            public void doCancelClick() {
                                if (preferenceCallback != null) {
                                    preferenceCallback.onMessageClose();
                                }
                            }
                        },
                        getString(R.string.allow),
                        getString(R.string.deny));
                break;
            case MESSAGE_WARN_RECORD_UNSUPPORTED_DEVICES:
                // The text argument is used as a format argument of the type's resource string
                // rather than shown on its own; the listener overrides no button.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId(), text), new ADialog.ABtnListener() {
                        });
                break;
            case MESSAGE_SIMPLE:
            case MESSAGE_EMERGENCY:
                // Message text is chosen in order: the caller's text, else the saved emergency or
                // simple text for the type, else the type's resource; for example an empty text
                // with no saved key_message_text shows the MESSAGE_SIMPLE resource string.
                String message = "";
                if (TextUtils.isEmpty(text)) {
                    if (EMessageType.MESSAGE_EMERGENCY == eMessageType) {
                        message = PreferenceUtils.getString("key_message_emergency_text", "");
                    } else {
                        message = PreferenceUtils.getString("key_message_text", "");
                    }

                    if (TextUtils.isEmpty(message)) {
                        message = getString(eMessageType.getMesResId());
                    }
                } else {
                    message = text;
                }

                // Both types share the saved key_message_name title and fall back to a
                // type-specific title string when it is empty.
                String title = PreferenceUtils.getString("key_message_name", "");

                if (TextUtils.isEmpty(title)) {
                    if (EMessageType.MESSAGE_EMERGENCY == eMessageType) {
                        title = getString(R.string.message_emergency);
                    } else {
                        title = getString(R.string.message_simple_name);
                    }
                }
                dialog = AlertDialogFragment.newInstanceOk(title,
                        message, null);
                break;

            case MESSAGE_CHANGE_SETTINGS:
                // Both listeners are empty, so nothing in this class reacts to the buttons of the
                // settings dialogs in this and the next two cases.
                dialog = SettingsChangeServerParamsDialog.newInstance(new SettingsChangeServerParamsDialog.IBtnOkListener() {
                    @Override
                    public void onClickBtnOk() {
                    }

                    @Override
                    public void onClickBtnCancel() {
                    }
                });
                break;
            case MESSAGE_SAVE_LOGS:
                dialog = SettingsSaveLogsDialog.newInstance(new SettingsSaveLogsDialog.IBtnOkListener() {
                    @Override
                    public void onClickBtnCancel() {

                    }
                });
                break;
            case MESSAGE_CHANGE_SERVER:
                // Same empty listeners, with the dialog created in its change-address form.
                dialog = SettingsChangeServerParamsDialog.newChangeAddress(new SettingsChangeServerParamsDialog.IBtnOkListener() {
                    @Override
                    public void onClickBtnOk() {
                    }

                    @Override
                    public void onClickBtnCancel() {
                    }
                });
                break;

            case MESSAGE_FULL_BLOCKED:
                // A saved blocker reason overrides the type's resource text; the partial case
                // below repeats this with its own resource.
                String blockerText = PreferenceUtils.getString("key_saved_blocker_reason", "");
                String messageBlock = TextUtils.isEmpty(blockerText) ? getString(eMessageType.getMesResId()) : blockerText;
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        messageBlock, null);
                break;

            case MESSAGE_PARTIAL_BLOCKED:
                blockerText = PreferenceUtils.getString("key_saved_blocker_reason", "");
                messageBlock = TextUtils.isEmpty(blockerText) ? getString(eMessageType.getMesResId()) : blockerText;
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        messageBlock, null);
                break;

            case MESSAGE_ERROR_ONLINE:
                // OK or close finishes this activity; cancel has no override here.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                finish();
                            }

                            @Override
                            public void doCloseClick() {
                                finish();
                            }
                        });
                break;
            case MESSAGE_DISCONNECTED:
                // Every button finishes the activity, so dismissing the message also leaves this
                // screen.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                finish();
                            }

                            @Override
                            public void doCloseClick() {
                                finish();
                            }

                            @Override
                            public void doCancelClick() {
                                finish();
                            }
                        });
                break;
            case MESSAGE_CLOSED_FROM_SPLASH:
                final LogoutTask logoutTask = new LogoutTask(this);
                logoutTask.execute();
                // falls through: after logout the app exits like on a failed connection
            case MESSAGE_CONNECTION_TO_SERVER_FAILED:
                // Every button ends the whole process with System.exit(0), not only this activity.
                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        getString(eMessageType.getMesResId()), new ADialog.ABtnListener() {
                            @Override
                            public void doOkClick() {
                                System.exit(0);
                            }

                            @Override
                            public void doCloseClick() {
                                System.exit(0);
                            }

                            @Override
                            public void doCancelClick() {
                                System.exit(0);
                            }
                        });
                break;
            case MESSAGE_CONTROL_FOR_APP:
                // STB_MODE gets message_control_app_mode_stb; phone, tablet and any other mode get
                // message_control_app_mode_mobile.
                EAppMode appMode = BaseApp.getInstance().getAppMode();

                String message1 = null;
                switch (appMode) {
                    case STB_MODE:
                        message1 = getString(R.string.message_control_app_mode_stb);
                        break;
                    case PHONE_MODE:
                    case TABLET_MODE:
                    default:
                        message1 = getString(R.string.message_control_app_mode_mobile);
                        break;
                }

                dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                        message1, null);
                break;
            case MESSAGE_SHOW_LICENSE:
                // The license is fetched from the backend URL plus /license.txt, so dialog stays
                // null and nothing is shown at the end of this method; the result callback shows
                // the text later only if showDialog is still false, meaning no dismiss or
                // completed message happened in between.
                String url = MetaDataManager.Companion.getBackendURL();
                String licenseUrl = url + "/license.txt";
                Log.d(TAG, "showMessage: getLicense " + licenseUrl);
                LoadLicenseAsyncTask.LoadLicenseResponse response = new LoadLicenseAsyncTask.LoadLicenseResponse() {
                    @Override
                    public void getResult(String result) {
                        ADialogFragment dialogFragment;

                        // One app variant gets a start-aligned layout; the others pass 0 as the
                        // layout.
                        if (BaseBuildConfigConstants.APP_VARIANT.equals(EAppVariant.BALTCOM)) {
                            dialogFragment = AlertDialogFragment.newInstanceOk(R.layout.dialog_fragment_alert_gravity_start, null, result, null);
                        } else {
                            dialogFragment = AlertDialogFragment.newInstanceOk(0, null, result, null);
                        }
                        dialogFragment.setTextDecorator(true);
                        if (dialogFragment != null && !showDialog) {
                            showMessageDialog(dialogFragment);
                        }
                        // Clears the pending state whether or not the license text was shown.
                        showDialog = true;
                    }
                };
                LoadLicenseAsyncTask licenseAsyncTask = new LoadLicenseAsyncTask(licenseUrl, response);
                licenseAsyncTask.execute();
                break;
        }
        // A type with no case, like the license case, leaves dialog null; nothing is shown and the
        // flag stays false until the license result or the next dismissDialog.
        if (dialog != null && !showDialog) {
            showMessageDialog(dialog);
            showDialog = true;
        }
    }

    /**
     * Records the dialog so dismissDialog can close it later, then shows it through the inherited
     * showDialog.
     */
    public void showMessageDialog(ADialog aDialog) {
        dialogs.add(aDialog);
        showDialog(aDialog);
    }

    protected abstract void startDeleteNotificationService(long channelId);

    public void upgradeApplication() {
    }

    /**
     * Same tracking for platform dialogs, which are shown directly.
     */
    public void showAlertDialog(AlertDialog aDialog) {
        alertDialogs.add(aDialog);
        aDialog.show();
    }

    /**
     * Resets showDialog so a pending license load is discarded, then dismisses every tracked
     * dialog; an exception from any dismissal is printed and skips the dismissals after it.
     */
    public void dismissDialog() {
        try {
            if (!showDialog) {
                showDialog = true;
            }
            for (ADialog adialog : dialogs) {
                adialog.dismiss();
            }

            for (AlertDialog adialog : alertDialogs) {
                adialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only MESSAGE_PIN_DIALOG builds a listener; any other type shows nothing and just resets the
     * flag at the end.
     */
    public void showMessageWithInputData(final EMessageType eMessageType, final APinListener pinListener) {
        showDialog = false;

        ADialog.ABtnListener aBtnListener = null;

        switch (eMessageType) {
            case MESSAGE_PIN_DIALOG:
                aBtnListener = new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick(String pin) {
                        // The entered pin is compared with the saved one and must not be null; a
                        // mismatch calls onFalsePin and shows an incorrect-PIN toast.
                        if (pin.equals(PreferenceUtils.getPin())) {
                            pinListener.onOkPin();
                        } else {
                            pinListener.onFalsePin();
                            ToastUtils.show(ABaseMessageActivity.this, R.string.message_incorrect_pin);
                        }
                    }

                    @Override
                    public void doCancelClick() {
                        // Cancel and close keep their inherited handling and both report
                        // onCancelPin.
                        super.doCancelClick();
                        pinListener.onCancelPin();
                    }

                    @Override
                    public void doCloseClick() {
                        super.doCloseClick();
                        pinListener.onCancelPin();
                    }
                };
                break;
        }

        if (aBtnListener != null && !showDialog) {
            // Goes through showMessageDialog, so unlike the other input dialogs this one is
            // tracked and closed by dismissDialog.
            showMessageDialog(getPinDialog(getString(eMessageType.getMesResId()), aBtnListener));
        }
        showDialog = true;
    }


    public ADialog getPinDialog(String text, ADialog.ABtnListener aBtnListener) {
        // Phone and tablet get PinDialogFragment, STB_MODE gets PinKeyboardDialogFragment; any
        // other mode returns null.
        switch (getAppMode()) {
            case PHONE_MODE:
            case TABLET_MODE:
                return PinDialogFragment.newInstance(text, aBtnListener);
            case STB_MODE:
                return PinKeyboardDialogFragment.newInstance(text, aBtnListener);
        }
        return null;
    }

    public void showMessageForEpgAction(final String eventName, boolean parental, boolean isCanRecord, boolean isNow, final ADialog.IBtnEpgActionListener btnEpgActionListener) {
        ADialog epgActionDialog = null;

        // Any fragment tagged dialog_tag is dismissed first so the action dialog replaces it; the
        // new dialog goes straight to showDialog and is not tracked for dismissDialog.
        DialogFragment fragment = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog_tag");
        if (fragment != null) {
            fragment.dismiss();
        }

        epgActionDialog = EpgActionDialogFragment.newInstance(eventName, parental, isCanRecord, isNow, btnEpgActionListener);
        if (epgActionDialog != null) {
            showDialog(epgActionDialog);
        }
    }

    public void showMessageForNotificationEpg(final EMessageType type, final long channelId, String notification, final long eventId, final boolean isRecording) {
        // No notification is shown for the channel that is already playing, or when isRecording is
        // true.
        if (ControlZalaChannelPlayer.getStaticPlayedChannelId() == channelId ||
                isRecording) {
            return;
        }

        ADialog dialogFragment = null;

        DialogFragment fragment = (DialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog_tag");
        if (fragment != null) {
            fragment.dismiss();
        }

        switch (type) {
            case MESSAGE_NOTIFICATION:

                final ADialog.ABtnListener aBtnListener = new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        // OK posts a NotificationEpgEvent carrying the channel id on the shared
                        // bus; cancel and close do nothing.
                        BusProvider.getInstanceBus().post(new NotificationEpgEvent(channelId));
                    }

                    @Override
                    public void doCancelClick() {
                    }

                    @Override
                    public void doCloseClick() {
                    }
                };

                // Phone and tablet get a single OK button, STB_MODE OK and cancel; any other mode,
                // or a type other than MESSAGE_NOTIFICATION, leaves the dialog null so nothing is
                // shown, although the tagged dialog was already dismissed.
                switch (getAppMode()) {
                    case PHONE_MODE:
                    case TABLET_MODE:
                        dialogFragment = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), notification, aBtnListener);
                        break;
                    case STB_MODE:
                        dialogFragment = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert), notification, aBtnListener);
                        break;
                }

                break;
        }

        if (dialogFragment != null) {
            showDialog(dialogFragment);
        }
    }

    public void showMessageForMediaPosition(String contentId, String name, String currentProgress, String duration, final ADialog.IBtnListener eventListener) {
        // Shown directly and untracked, so dismissDialog does not close it.
        final ADialog dialogFragment = MediaPositionDialogFragment.newInstanceMediaPosition(contentId, name, currentProgress, duration, eventListener);
        if (dialogFragment != null) {
            showDialog(dialogFragment);
        }
    }

    public void showKeyboardDialog(final TextView textView) {
        // The view's hint becomes the prompt and its current text the starting value, so the hint
        // must be set; OK writes the entered string back into the view.
        showDialog(EditTextKeyboardDialogFragment.newInstance(textView.getHint().toString(), textView.getText().toString(), new ADialog.ABtnListener() {
            @Override
            public void doOkClick(String pin) {
                super.doOkClick(pin);
                textView.setText(pin);
            }
        }));
    }

    public void showPassKeyboardDialog(final TextView textView) {
        // Same as showKeyboardDialog, using the password form of the input dialog.
        showDialog(EditTextKeyboardDialogFragment.newInstancePassword(textView.getHint().toString(), textView.getText().toString(), new ADialog.ABtnListener() {
            @Override
            public void doOkClick(String pin) {
                super.doOkClick(pin);
                textView.setText(pin);
            }
        }));
    }

    /**
     * Called when a message closes; for the text messages it covers OK, close and cancel alike,
     * but for logout and favorite deletion only OK calls it.
     */
    public interface MessageCallback {
        void onMessageClose();
    }

    /**
     * Required by the series and no-Wi-Fi messages, which cast the callback to this type to tell
     * OK apart from closing.
     */
    public interface MessageOkCallback extends MessageCallback {
        void onMessageOk();
    }
}

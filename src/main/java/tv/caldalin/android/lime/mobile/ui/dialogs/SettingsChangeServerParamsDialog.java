/*
 * Shows a settings dialog that loads the server address, device id, data format, several flags and
 * two numeric timings from preferences, falling back to MetaDataManager defaults, and writes the
 * edits back on OK. The OK path runs checkInputFields, then one of two save routines, then
 * dismisses, clears key_first_update and posts a ReloadAppEvent before notifying the
 * IBtnOkListener. In address-only mode, built through newChangeAddress, most controls are hidden
 * and only the URL keys are rewritten. The dialog can also dump the device log into a document the
 * user picks with the system create-document picker, and onActivityResult finishes that write.
 */
package tv.caldalin.android.lime.mobile.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import org.joda.time.format.DateTimeFormat;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.ReloadAppEvent;
import tv.caldalin.android.lime.mobile.exeptions.ExceptionManager;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.RegexUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.lime.mobile.views.CustomEditText;

public class SettingsChangeServerParamsDialog extends ADialog {

    /**
     * The view fields are bound in initViews and stay null until onActivityCreated has run.
     */
    CustomEditText etServerUrl;
    CustomEditText etMinutesToUpdateOnExit;
    CustomEditText etSecondsDesyncTime;
    CustomEditText etDeviceUid;
    Switch switchProtocol;
    TextView tvNetworkConfig;
    CheckBox checkBoxNeedSkipConfigError;
    CheckBox checkBoxSupportSingleCatalog;
    CheckBox checkBoxPlayerAutohideControls;
    /**
     * Called from the OK and Cancel buttons, and again as cancel from onDestroyView whenever the
     * view is torn down.
     */
    IBtnOkListener mBtnOkListener;

    private String newDeviceUid;
    public static final String SERV_PREFIX = "http://";
    public static final String SERV_PREFIX_S = "https://";

    /**
     * The URL as stored before editing, scheme included; it is compared with newServerUrl to
     * detect a change of server.
     */
    private String serverUrl;
    private String newServerUrl;
    /**
     * The UID as loaded into the field, compared with newDeviceUid in checkChangeSettings.
     */
    private String deviceUid;
    /**
     * When true, OK saves only the address through the static overload, and initViews hides every
     * other control.
     */
    boolean onlyAddress = false;
    /**
     * Request code for the create-document picker, matched in onActivityResult.
     */
    private static final int SAVE_FILE_RESULT = 1001;

    /**
     * Set only by checkChangeSettings, which also persists the same value as key_data_base_reload.
     */
    private boolean isChangeUserParams = false;

    /**
     * Not cancelable, so back or an outside touch does not close it; only the buttons or the log
     * save do.
     */
    public static SettingsChangeServerParamsDialog newInstance(IBtnOkListener okLstnr) {
        SettingsChangeServerParamsDialog f = new SettingsChangeServerParamsDialog();

        f.setStyle(0, R.style.Theme_TransparentDialog);
        f.setCancelable(false);
        f.setBtnOkListener(okLstnr);
        return f;
    }

    /**
     * The flag is set before the dialog is shown, so initViews sees it when it decides which
     * controls to hide.
     */
    public static SettingsChangeServerParamsDialog newChangeAddress(IBtnOkListener okLstnr) {
        SettingsChangeServerParamsDialog f = new SettingsChangeServerParamsDialog();

        f.setStyle(0, R.style.Theme_TransparentDialog);
        f.setCancelable(false);
        f.setBtnOkListener(okLstnr);
        f.setOnlyAddress(true);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before content is added, which is why this happens in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.dialog_fragment_settings_change_server_params, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are bound here because getView() only returns the inflated layout after
        // onCreateView.
        initViews(getView());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplied on every resume so the keyboard stays hidden when the dialog comes back to the
        // front.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mBtnOkListener != null) {

            mBtnOkListener.onClickBtnCancel();
        }
    }


    public void setOnlyAddress(boolean onlyAddress) {
        this.onlyAddress = onlyAddress;
    }

    /**
     * Wires the buttons, fills the fields from preferences, then hides controls in address-only
     * mode; the fill must come after binding, and hiding keeps the loaded values in place.
     */
    private void initViews(View view) {
        etServerUrl = view.findViewById(R.id.etServerUrl);
        etMinutesToUpdateOnExit = view.findViewById(R.id.etMinutesToUpdateOnExit);
        etSecondsDesyncTime = view.findViewById(R.id.etSecondsDesyncTime);

        etDeviceUid = view.findViewById(R.id.etDeviceUid);
        switchProtocol = view.findViewById(R.id.switchProtocol);
        tvNetworkConfig = view.findViewById(R.id.tvNetworkConfig);
        checkBoxNeedSkipConfigError = view.findViewById(R.id.checkBoxNeedSkipConfigError);
        checkBoxSupportSingleCatalog = view.findViewById(R.id.checkBoxSupportSingleCatalog);
        checkBoxPlayerAutohideControls = view.findViewById(R.id.checkBoxPlayerAutohideControls);

        view.findViewById(R.id.btnResetUid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the field changes; the new id is persisted when OK passes validation.
                etDeviceUid.setText(MetaDataManager.Companion.getDeviceId(getContext()));
            }
        });

        view.findViewById(R.id.btnShowNetworkConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				if(tvNetworkConfig.getVisibility()  == View.GONE){
					tvNetworkConfig.setVisibility(View.VISIBLE);
				}
				else{
					tvNetworkConfig.setVisibility(View.GONE);
				}
            }
        });

        view.findViewById(R.id.btnLogSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSaveFileDialog();
            }
        });

        view.findViewById(R.id.btnDialogCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getDialog().dismiss();
                if (mBtnOkListener != null) mBtnOkListener.onClickBtnCancel();
            }
        });

        view.findViewById(tv.beenius.mobile.balticum.R.id.btnDialogOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a failed check a toast is shown and the dialog stays open with nothing saved.
                if (checkInputFields()) {
                    if (onlyAddress) {
                        // The static overload writes only the two URL keys and leaves
                        // key_data_base_reload untouched.
                        saveNewServerSettings(etServerUrl.getText());
                    }
                    else {
                        saveNewServerSettings();
                    }
                    getDialog().dismiss();

					// Written after the save and before the reload event, so the reload sees the
					// flag already cleared.
					PreferenceUtils.putBoolean("key_first_update", false);
                    BusProvider.getInstanceBus().post(new ReloadAppEvent(getActivity()));

                    if (mBtnOkListener != null) mBtnOkListener.onClickBtnOk();
                }
            }
        });

        MetaDataManager metaDataManager  = MetaDataManager.Companion.getInst();
        // A stored value wins over the MetaDataManager default; the URL is kept with its scheme.
        serverUrl = PreferenceUtils.getString("key_server_url", metaDataManager.getServerUrl());
        // the field keeps the full url, only the shown text is without the scheme
        String shownUrl = serverUrl;
        if (serverUrl.contains(SERV_PREFIX)) shownUrl = serverUrl.substring(SERV_PREFIX.length());
        else if (serverUrl.contains(SERV_PREFIX_S)) shownUrl = serverUrl.substring(SERV_PREFIX_S.length());

        deviceUid = PreferenceUtils.getString("key_server_device_uid", metaDataManager.getUID());

        etServerUrl.setText(shownUrl);
        etDeviceUid.setText(deviceUid);
        // The switch is on only for a stored "json", compared case-insensitively; any other value,
        // such as "ncdxml", leaves it off.
        switchProtocol.setChecked("json".equalsIgnoreCase(PreferenceUtils.getString("key_server_protocol_json_xml", metaDataManager.getFormat())));
        // If this checkbox is not found, the other two checkboxes and both numeric fields keep
        // their inflated contents; otherwise the numeric fields get stored values that
        // checkInputFields later validates even when hidden.
        if (checkBoxNeedSkipConfigError != null) {
            checkBoxNeedSkipConfigError.setChecked(PreferenceUtils.getBoolean("key_server_need_auth", metaDataManager.getSkipNetworkConfigOnError()));
            checkBoxSupportSingleCatalog.setChecked(PreferenceUtils.getBoolean("key_server_support_single_catalog", metaDataManager.getSupportSingleCatalog()));
            checkBoxPlayerAutohideControls.setChecked(PreferenceUtils.getBoolean("key_server_visible_player_controls", metaDataManager.getVisiblePlayerControls()));

            etMinutesToUpdateOnExit.setText(String.valueOf(PreferenceUtils.getInt("key_minutes_to_update", MetaDataManager.Companion.getMinutesToUpdate())));
            etSecondsDesyncTime.setText(String.valueOf(PreferenceUtils.getLong("key_desync_time_value", MetaDataManager.Companion.getMaxSecondsDesync())));
        }

        ExceptionManager.notImplementedinSDP();

        // The hidden controls still hold their loaded values, so validation of the numeric fields
        // passes with the stored numbers.
        if (onlyAddress) {
            etMinutesToUpdateOnExit.setVisibility(View.GONE);
            etSecondsDesyncTime.setVisibility(View.GONE);
            etDeviceUid.setVisibility(View.GONE);
            switchProtocol.setVisibility(View.GONE);
            tvNetworkConfig.setVisibility(View.GONE);
            checkBoxNeedSkipConfigError.setVisibility(View.GONE);
            checkBoxSupportSingleCatalog.setVisibility(View.GONE);
            checkBoxPlayerAutohideControls.setVisibility(View.GONE);
            view.findViewById(R.id.btnShowNetworkConfig).setVisibility(View.GONE);
            view.findViewById(R.id.etSecondsDesyncTime).setVisibility(View.GONE);
            view.findViewById(R.id.etSecondsDesyncTimeLabel).setVisibility(View.GONE);
            view.findViewById(R.id.btnShowNetworkConfig).setVisibility(View.GONE);
            view.findViewById(R.id.btnLogSave).setVisibility(View.GONE);
			view.findViewById(R.id.btnResetUid).setVisibility(View.GONE);
			view.findViewById(R.id.etMinutesToUpdateOnExitLabel).setVisibility(View.GONE);
			

        }
    }


    private void saveNewServerSettings() {
        newServerUrl = etServerUrl.getText();
        if (!newServerUrl.contains(SERV_PREFIX) && !newServerUrl.contains(SERV_PREFIX_S)) {
            newServerUrl = SERV_PREFIX + newServerUrl;
        }

        newDeviceUid = etDeviceUid.getText();
        // Must run after newServerUrl and newDeviceUid are set, because it compares them with the
        // loaded values.
        checkChangeSettings();

        MetaDataManager.Companion.setPassEntered(false);
        PreferenceUtils.putString("key_server_url", newServerUrl);
        PreferenceUtils.putString("key_backend_custom_url", newServerUrl);
        PreferenceUtils.putString("key_server_device_uid", newDeviceUid);
        PreferenceUtils.putString("key_server_protocol_json_xml", (switchProtocol.isChecked()) ? "json" : "ncdxml");
        PreferenceUtils.putBoolean("key_server_need_auth", checkBoxNeedSkipConfigError.isChecked());
        PreferenceUtils.putBoolean("key_server_support_single_catalog", checkBoxSupportSingleCatalog.isChecked());
        PreferenceUtils.putBoolean("key_server_visible_player_controls", checkBoxPlayerAutohideControls.isChecked());

        // These parses cannot throw here, because checkInputFields already accepted both texts.
        PreferenceUtils.putInt("key_minutes_to_update", Integer.valueOf(etMinutesToUpdateOnExit.getText()));
        PreferenceUtils.putLong("key_desync_time_value", Long.valueOf(etSecondsDesyncTime.getText()));

        MetaDataManager.Companion.resetDataManager();

        // Compares the normalized URL with the stored one; an unchanged address skips the token
        // send.
        if (!newServerUrl.equals(serverUrl)) {
			// send push token to new server url
			sendTokenToServer(PreferenceUtils.getString("gcm_token", getString(R.string.empty_str)));
		}
    }

    private void checkChangeSettings() {
        isChangeUserParams = ((!serverUrl.equals(newServerUrl)) || (!deviceUid.equals(newDeviceUid)));
        PreferenceUtils.putBoolean("key_data_base_reload", isChangeUserParams);
    }

    /**
     * Static so a caller can change the address without a dialog instance; it applies the same
     * scheme rule as the instance save.
     */
    public static void saveNewServerSettings(String url) {
        if (!url.contains(SERV_PREFIX) && !url.contains(SERV_PREFIX_S)) {
            url = SERV_PREFIX + url;
        }

        PreferenceUtils.putString("key_server_url", url);
        PreferenceUtils.putString("key_backend_custom_url", url);

        MetaDataManager.Companion.resetDataManager();
    }

    /**
     * Writes only the UID key and then resets the data manager, like the URL-only save.
     */
    public static void saveNewUidSettings(String uid) {
        PreferenceUtils.putString("key_server_device_uid", uid);

        MetaDataManager.Companion.resetDataManager();
    }

    private void sendTokenToServer(String pushToken) {
        ExceptionManager.notImplementedinSDP();
    }

    /**
     * Checks run in order (URL, UID, URL format, minutes, seconds), and the first failure shows
     * its toast and returns false.
     */
    private boolean checkInputFields() {
        String url = etServerUrl.getText();
        String uid = etDeviceUid.getText();
        String minutesToUpdate = etMinutesToUpdateOnExit.getText();
        String secondsDesyncTime = etSecondsDesyncTime.getText();


        if (TextUtils.isEmpty(url)) {
            showErrorMessage(R.string.message_settings_server_field_incorrect);
            return false;
        }

        if (TextUtils.isEmpty(uid)) {
            showErrorMessage(R.string.message_settings_server_field_incorrect);
            return false;
        }
        
        if (!RegexUtils.isMatchUrl((url.contains(SERV_PREFIX) || url.contains(SERV_PREFIX_S)) ? url : SERV_PREFIX + url )) {
            showErrorMessage(R.string.message_settings_server_url_incorrect);
            return false;
        }

        if (TextUtils.isEmpty(minutesToUpdate)) {
            showErrorMessage(R.string.message_settings_server_field_incorrect);
            return false;
        }

        try {
            // The parsed value is discarded; this only tests the format, e.g. "12a" or
            // "3000000000" (beyond int range) both give the no-format message.
            Integer.valueOf(minutesToUpdate);
        } catch (NumberFormatException e) {
            showErrorMessage(R.string.message_settings_server_field_no_format);
            return false;
        }

        if (TextUtils.isEmpty(secondsDesyncTime)) {
            showErrorMessage(R.string.message_settings_server_field_incorrect);
            return false;
        }

        try {
            // Same format test with long range, matching the putLong in saveNewServerSettings.
            Long.valueOf(secondsDesyncTime);
        } catch (NumberFormatException e) {
            showErrorMessage(R.string.message_settings_server_field_no_format);
            return false;
        }

        return true;
    }

    private void showErrorMessage(int messageId) {
        ToastUtils.show(getContext(), messageId);
    }


    /**
     * The picker lets the user choose where the log goes; its result comes back to
     * onActivityResult with SAVE_FILE_RESULT.
     */
    private void startSaveFileDialog() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The suggested name is the formatted current time, an underscore, the lower-cased app
        // name and ".log"; the user may change it.
        String fileName = DateTimeFormat.forPattern("dd.MM.yyyy hh:mm:ss").print(System.currentTimeMillis()) + "_" + requireContext().getString(R.string.app_name).toLowerCase() + ".log";
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, SAVE_FILE_RESULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SAVE_FILE_RESULT) {
                // try-with-resources closes the stream on every path, including the early return
                // when no log was read.
                try (OutputStream outputStream = requireContext().getContentResolver().openOutputStream(resultData.getData())) {
                    String logs = getLogsString(requireContext());
                    // A null log means getLogsString already showed its error, so nothing is
                    // written and the dialog stays open.
                    if (logs == null) return;
                    outputStream.write(logs.getBytes("UTF-8"));
                    String filePath;
                    // The returned URI is opaque, so the display name is queried to show a
                    // readable file name in the toast.
                    try (Cursor cursor = requireContext().getContentResolver().query(resultData.getData(), new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                        cursor.moveToFirst();
                        filePath = cursor.getString(0);
                    }
                    ToastUtils.show(requireContext(), requireContext().getString(R.string.settings_log_file_save_in) + filePath);
                    // The dialog closes only after a successful write; an IOException shows its
                    // text and leaves it open.
                    this.dismiss();
                } catch (IOException e) {
                    ToastUtils.show(requireContext(), e.toString());
                }
            }
        }
    }

    /**
     * "-d" makes logcat dump the current buffer and exit, so the read loop ends at end of stream;
     * every line is kept, joined with "\n".
     */
    private String getLogsString(Context context) {
        try {
            // With no arguments String.format returns the pattern unchanged.
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
                log.append("\n");
            }

            return log.toString();
        } catch (IOException e) {
            ToastUtils.show(context, e.toString());
        }
        // Reached only after an IOException, which has already been shown as a toast.
        return null;
    }

    /**
     * Unlike getLogsString it keeps only lines containing this process id and writes them directly
     * to the public Downloads folder; the File is returned even if writing failed.
     */
    public File extractLogToFileAndWeb(Context context) {
        String fileName = DateTimeFormat.forPattern("dd.MM.yyyy hh:mm:ss").print(System.currentTimeMillis()) + "_applog.log";
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), fileName);
        try {
            int pid = android.os.Process.myPid();
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);

            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log = new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                // A plain substring test, so a line is kept whenever the pid digits appear
                // anywhere in it, not only in the pid column.
                if (line.contains(String.valueOf(pid))) {
                    log.append(line);
                    log.append("\n");
                }
            }

            FileWriter out = new FileWriter(file);
            out.write(log.toString());
            out.close();

            ToastUtils.show(context, context.getString(R.string.settings_log_file_save_in) + file.getAbsolutePath());

        } catch (IOException e) {
            ToastUtils.show(context, e.toString());
        }

        return file;
    }

    /**
     * Set by both factories; null is allowed, and every call site checks for it before calling.
     */
    public void setBtnOkListener(IBtnOkListener listener) {
        mBtnOkListener = listener;
    }

    public interface IBtnOkListener {
        void onClickBtnOk();
        void onClickBtnCancel();
    }
}

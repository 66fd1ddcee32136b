/*
 * Decides whether a movie, a catalogue item or a live channel may be played, and turns each
 * decision into a user-facing message, a PIN prompt or a go-ahead. The movie and catalogue checks,
 * and the synchronous channel check, return a state enum. The asynchronous channel check runs the
 * same kind of tests on the app's thread pool and reports through IAccessChannelResult. They all
 * check in the same order: the service account state from MetaDataManager, then (except the
 * synchronous channel check) the Wi-Fi restriction, then the maximum access level, then account
 * blocking and subscription lock, and last purchase, date window or channel active flag. The
 * onAccessDenied* methods then map a state to a message, the PIN dialog or a call to the caller's
 * APinListener.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.ContentResolver;
import android.content.Context;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.ServicesWorker;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.ServiceAccountState;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Every member is static and no field holds data between calls. Each check reads the service
 * account, preferences and the content database again when it runs.
 */
public class AccessToContentManager {

    /**
     * Results of the two movie checks. The name spells out which tests decided the outcome:
     * account state, purchase, date window and whether a PIN is required. Three of them
     * (MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_ACCESS_BY_ACCESS_LEVEL,
     * MOVIE_PURCHASED_ACCESS_BY_ACCESS_LEVEL and
     * MOVIE_NON_PURCHASED_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL) fall to the default branch of
     * onAccessDeniedForMovie and are played.
     */
    public enum AccessToContentUtilsStateForMovie {
        MOVIE_FULL_BLOCKED_ACCOUNT_STATE,
        MOVIE_BLOCKED_BY_MAX_ACCESS_LEVEL,

        MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_ACCESS_BY_ACCESS_LEVEL,
        MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,
        MOVIE_BLOCKED_ACCOUNT_STATE_NON_PURCHASED,

        MOVIE_PURCHASED_ACCESS_BY_ACCESS_LEVEL,
        MOVIE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,

        MOVIE_NON_PURCHASED_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
        MOVIE_NON_PURCHASED_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,

        MOVIE_NON_PURCHASED_BLOCKED_BY_DATE,

        MOVIE_BLOCKED_USE_APP_WITHOUT_WIFI
    }

    /**
     * Results of the channel checks. For channels, "BY_DATE" in a name reflects the channel's
     * active flag, not a date range. CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL is the state
     * isChannelAccess treats as playable.
     */
    public enum AccessToContentStateForChannel {
        CHANNEL_FROM_NOT_AVAILABLE_SERVICE,
        CHANNEL_FROM_NOT_AVAILABLE_SERVICE_BUT_OPEN_PLAYER,

        CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
        CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,

        CHANNEL_FULL_BLOCKED_ACCOUNT_STATE,
        CHANNEL_BLOCKED_BY_MAX_ACCESS_LEVEL,

        CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
        CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,
        CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_BLOCKED_BY_DATE,

        CHANNEL_BLOCKED_ACCOUNT_STATE_BLOCKED_BY_LOCK,

        CHANNEL_BLOCKED_BY_DATE,

        CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI
    }

    /**
     * Computes the movie state from the account state, the lock exemption, the Wi-Fi rule, the
     * access level, the purchase flag and the start/end dates. The first test that decides returns
     * at once. A null result means the service account state could not be read.
     */
    public static AccessToContentUtilsStateForMovie getAccessToContentForMovie(
            Context context,
            MetaContentDomain metaContentDomain
    ) {
        ServiceAccountState state = getServiceState();
        // The lock flag is computed before the account state is examined. So the service table is
        // read even when the method is about to return null.
        boolean isAccessByLock = isAccessByLock(
                context,
                metaContentDomain.metaContent
        );
        // A lock exemption overrides FULLBLOCKED. If any service of the movie has accessByLock, a
        // fully blocked account falls through to the Wi-Fi and access-level tests instead of
        // stopping here.
        if (state == null) {
            return null;
        } else if (state == ServiceAccountState.FULLBLOCKED && !isAccessByLock) {
            return AccessToContentUtilsStateForMovie.MOVIE_FULL_BLOCKED_ACCOUNT_STATE;
        }

        // Checked before the access level, so a device without Wi-Fi gets the Wi-Fi prompt even
        // for content whose level would also block it.
        if (isBlockedByUsingWifi(context)) {
            return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_USE_APP_WITHOUT_WIFI;
        }

        AccessLevelUtils.AccessLevelState accessState =
                AccessLevelUtils.isAccessByAccessLevel(
                        context,
                        metaContentDomain.metaContent.getAccessLevel()
                );

        // Exceeding the maximum level ends the check regardless of purchase or account state. Only
        // the PIN outcome of the access-level test is carried into the later branches.
        if (AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL == accessState) {
            return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_BY_MAX_ACCESS_LEVEL;
        }

        // check for subscribe state
        if (state == ServiceAccountState.BLOCKED && !isAccessByLock) {
            // On a blocked account without lock, a purchased movie is still distinguished by its
            // PIN need. The non-PIN variant is playable in onAccessDeniedForMovie, while an
            // unpurchased movie gets the partial-block message.
            if (metaContentDomain.isPurchased()) {
                switch (accessState) {
                    case BLOCKED_BY_PIN:
                        return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
                    default:
                        return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_ACCESS_BY_ACCESS_LEVEL;
                }
            } else {
                return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_ACCOUNT_STATE_NON_PURCHASED;
            }
        }

        // has access for subscribe state
        if (metaContentDomain.isPurchased()) {
            switch (accessState) {
                case BLOCKED_BY_PIN:
                    return AccessToContentUtilsStateForMovie.MOVIE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
                default:
                    return AccessToContentUtilsStateForMovie.MOVIE_PURCHASED_ACCESS_BY_ACCESS_LEVEL;
            }
        }

        // A missing start or end date counts as open access, so only items with both dates consult
        // CalendarDateUtils, which receives their getTime() values. With a null end date, the
        // movie can never reach MOVIE_NON_PURCHASED_BLOCKED_BY_DATE.
        boolean isAccessByDate =
                (metaContentDomain.metaContent.getStartDate() == null ||
                        metaContentDomain.metaContent.getEndDate() == null)
                        || CalendarDateUtils.isAccessByDate(
                        metaContentDomain.metaContent.getStartDate().getTime(),
                        metaContentDomain.metaContent.getEndDate().getTime()
                );

        if (isAccessByDate) {
            switch (accessState) {
                case BLOCKED_BY_PIN:
                    return AccessToContentUtilsStateForMovie.MOVIE_NON_PURCHASED_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
                default:
                    return AccessToContentUtilsStateForMovie.MOVIE_NON_PURCHASED_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL;
            }
        } else {
            return AccessToContentUtilsStateForMovie.MOVIE_NON_PURCHASED_BLOCKED_BY_DATE;
        }
    }

    /**
     * Variant for a bare MetaContent. It has no purchase flag, so neither purchase nor dates are
     * examined. It also returns null for a null item, not only for an unknown account state.
     */
    public static AccessToContentUtilsStateForMovie getAccessToContentForMetaContent(
            Context context,
            MetaContent metaContent
    ) {
        ServiceAccountState state = getServiceState();
        if (state == null || metaContent == null) {
            return null;
        }

        boolean isAccessByLock = isAccessByLock(context, metaContent);
        if (state == ServiceAccountState.FULLBLOCKED && !isAccessByLock) {
            return AccessToContentUtilsStateForMovie.MOVIE_FULL_BLOCKED_ACCOUNT_STATE;
        }

        if (isBlockedByUsingWifi(context)) {
            return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_USE_APP_WITHOUT_WIFI;
        }

        AccessLevelUtils.AccessLevelState accessState =
                AccessLevelUtils.isAccessByAccessLevel(
                        context,
                        metaContent.getAccessLevel()
                );

        if (AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL == accessState) {
            return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_BY_MAX_ACCESS_LEVEL;
        }

        // check for subscribe state
        if (state == ServiceAccountState.BLOCKED && !isAccessByLock) {
            // Every non-exempt item on a blocked account is reported as non-purchased, since
            // purchase cannot be known here.
            return AccessToContentUtilsStateForMovie.MOVIE_BLOCKED_ACCOUNT_STATE_NON_PURCHASED;
        }

        // has access for subscribe state
        switch (accessState) {
            // Even without a date test, the result is one of the ACCESS_BY_DATE states, so callers
            // handle it exactly like an in-window unpurchased movie.
            case BLOCKED_BY_PIN:
                return AccessToContentUtilsStateForMovie.MOVIE_NON_PURCHASED_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
            default:
                return AccessToContentUtilsStateForMovie.MOVIE_NON_PURCHASED_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL;
        }
    }

    /**
     * Synchronous channel check used by isChannelAccess. It returns null if the account state is
     * unknown.
     */
    public static AccessToContentStateForChannel getAccessStateToContentForChannel(
            Context context,
            ChannelDomain channelDomain,
            EPGDomain epgDomain
    ) {
        ServiceAccountState serviceAccountState = getServiceState();

        if (serviceAccountState == null) {
            return null;
        }
        // Here FULLBLOCKED is final, with no lock exemption and no Wi-Fi test, unlike the movie
        // and asynchronous channel checks.
        if (serviceAccountState == ServiceAccountState.FULLBLOCKED) {
            return AccessToContentStateForChannel.CHANNEL_FULL_BLOCKED_ACCOUNT_STATE;
        }

        // An unavailable channel is reported before any access-level lookup or database read.
        if (!channelDomain.isAvailable()) {
            return AccessToContentStateForChannel.CHANNEL_FROM_NOT_AVAILABLE_SERVICE;
        }

        AccessLevelUtils.AccessLevelState accessLevelState = null;
        // The channel's current program is loaded from the database by id. If it is missing, the
        // check falls back to the channel's own level.
        EPGDomain currentProgram =
                ChannelWorker.getEpgById(
                        context.getContentResolver(),
                        channelDomain.getCurProgramId()
                );
        // All access-level dictionary entries are loaded into a map keyed by id. Both the
        // channel's and the program's level ids are resolved through this map.
        LongSparseArray<AccessLevelDictionaryDomain> accessLevelDictionaryDomainMap =
                AccessLevelDictionaryDomain.loadAllAsIdMap(context.getContentResolver());
        if (currentProgram != null) {
            AccessLevelDictionaryDomain channelAccessLevel = null;
            AccessLevelDictionaryDomain programAccessLevel = null;
            if (accessLevelDictionaryDomainMap != null) {
                // A channel with no level id is looked up under key 0. LongSparseArray.get returns
                // null for an absent key, so channelAccessLevel may stay null.
                long channelAccessLevelId = 0;
                if (channelDomain.channel != null && channelDomain.channel.getAccessLevelId() != null) {
                    channelAccessLevelId = channelDomain.channel.getAccessLevelId();
                }
                channelAccessLevel =
                        accessLevelDictionaryDomainMap.get(channelAccessLevelId);
                if (currentProgram.epg != null) {
                    programAccessLevel =
                            accessLevelDictionaryDomainMap.get(currentProgram.epg.getAccessLevelId());
                }
            }
            // With program data, the level passed on is whatever ChannelWorker.getMaxAccessId
            // returns for the channel and program dictionary entries. Without it, the channel's
            // raw level id is used.
            if (currentProgram.epg != null) {
                accessLevelState =
                        AccessLevelUtils.isAccessByAccessLevel(
                                context,
                                ChannelWorker.getMaxAccessId(
                                        channelAccessLevel,
                                        programAccessLevel
                                )
                        );
            } else {
                accessLevelState =
                        AccessLevelUtils.isAccessByAccessLevel(
                                context,
                                channelDomain.channel.getAccessLevelId()
                        );
            }
        } else {
            accessLevelState =
                    AccessLevelUtils.isAccessByAccessLevel(
                            context,
                            channelDomain.channel.getAccessLevelId()
                    );
        }
        // When the program has no EPG data, the channel's raw access-level id is checked instead.
        if (AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL == accessLevelState) {
            return AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_MAX_ACCESS_LEVEL;
        }

        // The channel's active flag is the "date" test for channels. Inactive means
        // CHANNEL_BLOCKED_BY_DATE, or its blocked-account variant.
        boolean isAccessByDate = channelDomain.channel.getActive();

        // check for subscribe state
        if (serviceAccountState == ServiceAccountState.BLOCKED) {
            // On a blocked account, only channels exempted by lock can play. Without the lock, the
            // result is always CHANNEL_BLOCKED_ACCOUNT_STATE_BLOCKED_BY_LOCK, whatever the level
            // or active flag.
            if (channelDomain.isAccessByLock()) {
                if (isAccessByDate) {
                    switch (accessLevelState) {
                        case BLOCKED_BY_PIN:
                            return AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
                        default:
                            // Example: blocked account, locked channel, active, level allowed. The
                            // method returns the ordinary granted state, not the ACCESS_BY_LOCK
                            // one, so isChannelAccess returns true for it.
                            return AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL;
                    }
                } else {
                    return AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_BLOCKED_BY_DATE;
                }
            } else {
                return AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_BLOCKED_BY_LOCK;
            }
        }

        if (isAccessByDate) {
            switch (accessLevelState) {
                case BLOCKED_BY_PIN:
                    return AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED;
                default:
                    return AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL;
            }
        }
        // Reached only for an inactive channel on an account that is not BLOCKED.
        return AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE;
    }

    /**
     * Callback for the asynchronous channel check. Both methods are posted through the scheduler's
     * handleResult. onAccessDenied receives null when the account state is unknown or the PIN
     * prompt is failed or cancelled.
     */
    public interface IAccessChannelResult {
        void onAccessGranted(AccessToContentStateForChannel accessState);

        void onAccessDenied(AccessToContentStateForChannel accessState);
    }

    /**
     * Asynchronous channel check. Either channelDomain or epgDomain may be null, and the missing
     * one is loaded from the other. Unlike the synchronous check, it tests Wi-Fi, and for a
     * PIN-protected active channel it shows the PIN dialog before reporting.
     */
    public static void getAccessToContentForChannel(
            final ABaseActivity context,
            final ChannelDomain channelDomain,
            final EPGDomain epgDomain,
            final IAccessChannelResult accessCallback
    ) {
        BaseApp.getThreadPoolScheduler().execute(new Runnable() {
            // Held as fields of the Runnable, not as captured locals, so run() can replace a null
            // channel or program with one loaded from the database.
            ChannelDomain channel = channelDomain;

            EPGDomain program = epgDomain;

            @Override
            public void run() {
                // When no channel is given, it is loaded by the program's channel id. In that case
                // the program and its epg must be present.
                if (this.channel == null) {
                    this.channel =
                            ChannelDomain.load(
                                    context.getContentResolver(),
                                    this.program.epg.getChannelId()
                            );
                }

                ServiceAccountState serviceAccountState = getServiceState();

                if (serviceAccountState == null) {
                    // Unknown account state is reported as a denial with a null state, which
                    // onAccessDeniedForChannel ignores.
                    returnDenied(null, accessCallback);
                    return;
                }
                if (serviceAccountState == ServiceAccountState.FULLBLOCKED) {
                    returnDenied(
                            AccessToContentStateForChannel.CHANNEL_FULL_BLOCKED_ACCOUNT_STATE,
                            accessCallback
                    );
                    return;
                }
                if (isBlockedByUsingWifi(context)) {
                    returnDenied(
                            AccessToContentStateForChannel.CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI,
                            accessCallback
                    );
                    return;
                }

                final ContentResolver contentResolver = context.getContentResolver();
                // The current program is looked up from the channel only when the caller did not
                // supply one.
                if (this.program == null) {
                    this.program = ChannelWorker.getEpgById(contentResolver, this.channel.getCurProgramId());
                }

                AccessLevelUtils.AccessLevelState accessLevelState = null;
                LongSparseArray<AccessLevelDictionaryDomain> accessLevelDictionaryDomainMap =
                        AccessLevelDictionaryDomain.loadAllAsIdMap(contentResolver);
                if (this.program != null) {
                    AccessLevelDictionaryDomain channelAccessLevel = null;
                    AccessLevelDictionaryDomain programAccessLevel = null;
                    if (accessLevelDictionaryDomainMap != null) {
                        if (this.channel != null) {
                            long channelAccessLevelId = 0;
                            if (this.channel.channel != null && this.channel.channel.getAccessLevelId() != null) {
                                channelAccessLevelId = this.channel.channel.getAccessLevelId();
                            }
                            channelAccessLevel =
                                    accessLevelDictionaryDomainMap.get(channelAccessLevelId);
                        }
                        if (this.program.epg != null) {
                            programAccessLevel =
                                    accessLevelDictionaryDomainMap.get(this.program.epg.getAccessLevelId());
                        }
                    }

                    if (this.program.epg != null) {
                        // Resolves the level from whichever entries exist. Example: channel entry
                        // with id 3 and no program entry gives 3; neither gives 0L; both go to
                        // ChannelWorker.getMaxAccessId. The chosen id is then checked by
                        // AccessLevelUtils.
                        Long maxAccesId = 0L;
                        if (channelAccessLevel == null || programAccessLevel == null) {
                            if (channelAccessLevel != null) {
                                maxAccesId = channelAccessLevel.getAccessLevel().getId();
                            } else if (programAccessLevel != null) {
                                maxAccesId = programAccessLevel.getAccessLevel().getId();
                            }
                        } else {
                            // When both channel and program levels resolve, the stricter of the
                            // two is used.
                            maxAccesId =
                                    ChannelWorker.getMaxAccessId(channelAccessLevel, programAccessLevel);
                        }
                        accessLevelState = AccessLevelUtils.isAccessByAccessLevel(context, maxAccesId);
                    } else {
                        accessLevelState = AccessLevelUtils.isAccessByAccessLevel(context, this.channel.channel.getAccessLevelId());
                    }
                } else {
                    accessLevelState = AccessLevelUtils.isAccessByAccessLevel(context, this.channel.channel.getAccessLevelId());
                }

                if (AccessLevelUtils.AccessLevelState.BLOCKED_BY_MAX_ACCESS_LEVEL == accessLevelState) {
                    returnDenied(
                            AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_MAX_ACCESS_LEVEL,
                            accessCallback
                    );
                    return;
                }

                boolean isAccessByDate = this.channel.channel.getActive();

                // check for subscribe state
                if (serviceAccountState == ServiceAccountState.BLOCKED) {
                    // Only a lock exemption lets a blocked account continue. A null channel here
                    // counts as not exempt.
                    if (this.channel != null && this.channel.isAccessByLock()) {
                        if (isAccessByDate) {
                            // On a blocked account, a PIN-protected channel is denied directly
                            // with no PIN dialog. Only an allowed level is granted, with the
                            // ordinary granted state.
                            switch (accessLevelState) {
                                case BLOCKED_BY_PIN:
                                    returnDenied(
                                            AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED,
                                            accessCallback
                                    );
                                    return;
                                default:
                                    returnSuccess(
                                            AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
                                            accessCallback
                                    );
                                    return;
                            }
                        } else {
                            returnDenied(
                                    AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_BLOCKED_BY_DATE,
                                    accessCallback
                            );
                            return;
                        }
                    } else {
                        returnDenied(
                                AccessToContentStateForChannel.CHANNEL_BLOCKED_ACCOUNT_STATE_BLOCKED_BY_LOCK,
                                accessCallback
                        );
                        return;
                    }
                }

                if (isAccessByDate) {
                    switch (accessLevelState) {
                        case BLOCKED_BY_PIN:
                            // For an account in good standing, the PIN dialog is shown. A correct
                            // PIN grants CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL, and a
                            // wrong or cancelled PIN denies with null.
                            blockedByPin(
                                    context,
                                    AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
                                    accessCallback
                            );
                            return;
                        default:
                            returnSuccess(
                                    AccessToContentStateForChannel.CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL,
                                    accessCallback
                            );
                            return;
                    }
                }
                returnDenied(
                        AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE,
                        accessCallback
                );
            }
        });
    }

    /**
     * True only when the synchronous check yields CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL.
     * PIN-protected, unknown (null) and all blocked states give false.
     */
    public static boolean isChannelAccess(
            Context context,
            ChannelDomain channelDomain
    ) {
        AccessToContentStateForChannel state =
                getAccessStateToContentForChannel(
                        context,
                        channelDomain,
                        null
                );
        if(isNullAccessType(state)) {
            return false;
        }

        switch (state) {
            case CHANNEL_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL:
                return true;
            default:
                return false;
        }
    }


    /**
     * Acts on a movie state. It shows the matching message, or the PIN dialog with the caller's
     * listener, or calls listener.onOkPin() for states that allow playback. A null state does
     * nothing.
     */
    public static void onAccessDeniedForMovie(ABaseActivity baseActivity, AccessToContentUtilsStateForMovie state, APinListener listener) {
        if (state == null) {
            return;
        }

        switch (state) {
            case MOVIE_FULL_BLOCKED_ACCOUNT_STATE:
                baseActivity.showMessage(EMessageType.MESSAGE_FULL_BLOCKED);
                break;
            case MOVIE_BLOCKED_BY_MAX_ACCESS_LEVEL:
                baseActivity.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED_BY_ACCESS_LEVEL);
                break;
            case MOVIE_BLOCKED_ACCOUNT_STATE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
            case MOVIE_PURCHASED_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
            case MOVIE_NON_PURCHASED_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:

                // All three PIN-required movie states share one dialog. The caller's listener
                // receives the PIN outcome directly.
                showMessageBlockedByPin(baseActivity, listener);
                break;
            case MOVIE_BLOCKED_ACCOUNT_STATE_NON_PURCHASED:
                baseActivity.showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED);
                break;
            case MOVIE_BLOCKED_USE_APP_WITHOUT_WIFI:

                // Confirming the no-Wi-Fi message counts as permission to play and calls onOkPin.
                // Closing it does nothing.
                baseActivity.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, new ABaseMessageActivity.MessageOkCallback() {
                    @Override
                    public void onMessageOk() {
                        if (listener != null) {
                            listener.onOkPin();
                        }
                    }

                    @Override
                    public void onMessageClose() {

                    }
                });

                break;
            case MOVIE_NON_PURCHASED_BLOCKED_BY_DATE:
                // In web-form login variants, isBlockedByDemoUser opens the login form itself. The
                // purchase message is then skipped.
                if (isBlockedByDemoUser(baseActivity)) {
                    break;
                } else {
                    baseActivity.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED_MOVIE);
                }
                break;
            // if none of them are caught, then we can watch a movie
            default:
                // Unlike the channel handler, the listener is not null-checked on this path.
                listener.onOkPin();
                break;
        }
    }

    /**
     * Reacts to an unsubscribed channel according to the payment settings. Rule 2 shows the
     * configured text and image, and rule 1 opens the subscription web form. Any other rule value
     * does nothing.
     */
    public static void onChannelNotSubscribed(ABaseActivity activity, ChannelDomain channelDomain) {
        final DeviceSetting.PaymentSettings setting = PreferenceUtils.getPaymentSettings();
        // payment rule 2 shows a text block, 1 opens the subscription form, other values do nothing
        if (setting.paymentRule.intValue() == 2) {
            activity.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, setting.paymentText, setting.paymentImage);
        } else if (setting.paymentRule.intValue() == 1) {
            // The form is opened only for an inactive channel. An active channel, or a null
            // channel or record, produces no action under rule 1.
            if (channelDomain != null
                    && channelDomain.channel != null
                    && !channelDomain.channel.getActive()
            ) {
                List<ServiceDomain> serviceDomainList =
                        ServicesWorker.getServicesForChannelId(
                                channelDomain.channel.getId(),
                                activity
                        );

                // Collects the external id of every service that carries the channel. The web form
                // is opened with that list, which is empty if no service is found.
                ArrayList<String> externalServices = new ArrayList<>();
                for(ServiceDomain serviceDomain : serviceDomainList) {
                    externalServices.add(serviceDomain.service.getExternalId());
                }
                MedianetAuthorizationWebFormActivity.Companion.showSubscriptionFormChannels(activity, externalServices);
            }
        }
    }

    /**
     * Channel counterpart of onAccessDeniedForMovie. A null listener is allowed on every path, so
     * onAccessDenied can pass none.
     */
    public static void onAccessDeniedForChannel(ABaseActivity context, AccessToContentStateForChannel state, APinListener listener) {
        if (state == null) {
            return;
        }
        switch (state) {
            case CHANNEL_FULL_BLOCKED_ACCOUNT_STATE:
                context.showMessage(EMessageType.MESSAGE_FULL_BLOCKED);
                break;
            case CHANNEL_BLOCKED_BY_DATE:
            case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_BLOCKED_BY_DATE:
                if (isBlockedByDemoUser(context)) {
                    break;
                } else {
                    context.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED);
                }

                break;
            case CHANNEL_BLOCKED_BY_MAX_ACCESS_LEVEL:
                context.showMessage(EMessageType.MESSAGE_PLAY_PURCHASE_BLOCKED_BY_ACCESS_LEVEL);
                break;
            case CHANNEL_FROM_NOT_AVAILABLE_SERVICE:
                context.showMessage(EMessageType.MESSAGE_CHANNEL_NOT_AVAILABLE);
                break;
            case CHANNEL_BLOCKED_ACCOUNT_STATE_BLOCKED_BY_LOCK:
                context.showMessage(EMessageType.MESSAGE_PARTIAL_BLOCKED);
                break;
            case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
            case CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
                // The listener is wrapped so a null caller listener is tolerated. Only the OK
                // outcome is forwarded; the wrapper does not override the false or cancel
                // outcomes.
                showMessageBlockedByPin(context , new APinListener() {
                    @Override
                    public void onOkPin() {
                        if (listener != null) {
                            listener.onOkPin();
                        }
                    }
                });

                break;
            case CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI:

                context.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, new ABaseMessageActivity.MessageOkCallback() {
                    @Override
                    public void onMessageOk() {
                        if (listener != null) {
                            listener.onOkPin();
                        }
                    }

                    @Override
                    public void onMessageClose() {

                    }
                });

                break;
            // if none of them are caught, then we can watch the channel
            default:
                // Playable states, including the blocked-account lock-exemption state, go straight
                // to onOkPin.
                if (listener != null) {
                    listener.onOkPin();
                }
                break;
        }
    }

    /**
     * Shows only the denial message. With no listener, playable states, a correct PIN and the
     * Wi-Fi confirmation have no further effect.
     */
    public static void onAccessDenied(ABaseActivity context, final AccessToContentStateForChannel state) {
        onAccessDeniedForChannel(context, state, null);
    }

    /**
     * Delivers a grant by wrapping the callback in a Runnable handed to the scheduler's
     * handleResult, not by calling it on the worker thread that ran the check.
     */
    public static final void returnSuccess(final AccessToContentStateForChannel accessState, final IAccessChannelResult accessCallback) {
        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
            @Override
            public void run() {
                accessCallback.onAccessGranted(accessState);
            }
        });
    }

    /**
     * Denial counterpart of returnSuccess, delivered the same way. The state may be null.
     */
    public static final void returnDenied(final AccessToContentStateForChannel accessState, final IAccessChannelResult accessCallback) {
        BaseApp.getThreadPoolScheduler().handleResult(new Runnable() {
            @Override
            public void run() {
                accessCallback.onAccessDenied(accessState);
            }
        });
    }

    /**
     * Turns the PIN dialog into a callback result. A correct PIN grants the given state, while a
     * wrong PIN or a cancel denies with a null state.
     */
    public static void blockedByPin(ABaseActivity context, final AccessToContentStateForChannel accessState, final IAccessChannelResult accessCallback) {
        showMessageBlockedByPin(context, new APinListener() {
            @Override
            public void onOkPin() {
                returnSuccess(accessState, accessCallback);
            }

            @Override
            public void onFalsePin() {
                returnDenied(null, accessCallback);
            }

            @Override
            public void onCancelPin() {
                returnDenied(null, accessCallback);
            }
        });
    }

    /**
     * Reads the account state from the service account metadata. A NullPointerException or
     * IllegalStateException is printed and turned into null, which every check treats as "cannot
     * decide".
     */
    private static ServiceAccountState getServiceState() {
        try {
            return MetaDataManager.Companion.getServiceAccount().getServiceAccountState();
        } catch (NullPointerException | IllegalStateException nullPointerException) {
            nullPointerException.printStackTrace();
            return null;
        }
    }

    /**
     * True only when all three hold: the build enables the Wi-Fi check, the user has not accepted
     * the "key_use_without_wifi_accept" preference, and Wi-Fi is not connected. Example: flag on,
     * no acceptance, mobile data only gives true.
     */
    public static boolean isBlockedByUsingWifi(Context context) {
        return BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION &&
                !PreferenceUtils.getBoolean("key_use_without_wifi_accept", false) &&
                !BaseApp.getInstance().getConnectNetworkManager().isWifiConnected(context);
    }

    /**
     * Takes a raw Enum, so it serves both state enums. It is a plain null test.
     */
    public static boolean isNullAccessType(Enum state) {
        return state == null;
    }

    /**
     * True if any service id of the content matches a stored service with accessByLock set. The
     * full service list is reloaded for each id of the content. A content with no services gives
     * false.
     */
    public static boolean isAccessByLock(Context context, MetaContent metaContent) {
        for (long metaContentServiceId : metaContent.getServices()) {
            for (ServiceDomain serviceDomain : ServiceDomain.getAllServices(context.getContentResolver())) {
                if (serviceDomain.service.getId() == metaContentServiceId) {
                    if (serviceDomain.service.getAccessByLock()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Has a side effect: in web-form login variants it opens the login form before returning true.
     * Otherwise it returns false and shows nothing.
     */
    public static boolean isBlockedByDemoUser(ABaseActivity activity){
        if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
            AuthorizationWithWebFormManager.Companion.showWebForm(activity);
            return true;
        }
        return false;
    }

    /**
     * Opens the PIN input dialog, and the listener receives its outcome.
     */
    public static void showMessageBlockedByPin(ABaseActivity context, APinListener listener) {
        context.showMessageWithInputData(
                EMessageType.MESSAGE_PIN_DIALOG,
                listener
        );
    }
}

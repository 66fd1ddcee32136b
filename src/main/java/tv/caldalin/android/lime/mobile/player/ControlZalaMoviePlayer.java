/*
 * Connects the app to the movie player, acting as its PlayerListener for both purchased films and
 * trailers; every call goes to the instance returned by getMoviePlayerInstance for the stored
 * activity. Callers begin playback with startFirstUrl or switch items with startNewUrl. Both check
 * that the URL matching the purchased flag is present, update the per-playback state (played video
 * id, purchased, seek and blocked flags), then resolve the final URL through getUrlByVideoType,
 * which answers either at once or later from an async task. During playback the player calls back
 * into the listener methods to read and persist per-video choices such as aspect ratio, bitrate,
 * audio track and subtitles, all keyed by playedVideoId. Lifecycle, fullscreen, rewind and
 * bookmark calls are forwarded to the same player instance.
 */
package tv.caldalin.android.lime.mobile.player;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.AspectRatioDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.AudioTracksDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.SubtitlesDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.ELangs;
import tv.caldalin.android.lime.mobile.enums.IEnumUtils;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.MegogoManagerAsyncTask;
import tv.caldalin.android.lime.mobile.managers.AudioTrackManager;
import tv.caldalin.android.lime.mobile.managers.BitrateManager;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.managers.ConnectNetworkManager;
import tv.caldalin.android.lime.mobile.managers.SubtitlesManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.DeviceManager;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseOperationActivity;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.internal.utils.MD5;
import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.managers.ISendCareStatisticManager;
import tv.caldalin.android.smartplayer.managers.ProjectVariablesManager;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.player.MoviePlayer;
import tv.caldalin.android.smartplayer.player.Player;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.PlayerScreenUtils;

public class ControlZalaMoviePlayer implements PlayerListener {

    @Override
    public HashMap<String, String> getVideoQualitiesAliasNames() {
        return PreferenceUtils.getVideoQualitiesAliasNames();
    }

    @Override
    public boolean isUseSmartMedia() {
        return PreferenceUtils.isUseSmartMedia();
    }

    /**
     * Receives the resolved playback URL from getUrlByVideoType, either during that call or later
     * from the async task; the URL may be empty, which the start methods turn into a delayed 404
     * player error.
     */
    public interface IGetUrlByVideoTypeResponse {
        void getResult(String url);
    }

    /**
     * Used for every player lookup, for content resolver queries and as the dialog host; set once
     * in the constructor, and the casts to ABaseActivity and ABaseOperationActivity below expect
     * it to be one.
     */
    public FragmentActivity activity;
    /**
     * Written only by the synchronous branch of getUrlByVideoType (true for the trailer URL, false
     * for the purchased one) and reported through isPlayingTrailer; the async branch leaves the
     * previous value in place.
     */
    private boolean isTrailer = false;
    /**
     * Purchased flag of the current playback; startNewUrl reads the old value before overwriting
     * it, so statistics for the previous purchased item can be closed first.
     */
    private boolean purchased = false;
    /**
     * Reset to true on every accepted start; only setCanSeek changes it in between.
     */
    private boolean isCanSeek = true;
    /**
     * Starts blocked, is cleared only when a start method accepts its URL, and is set again
     * whenever a start is rejected for an empty URL.
     */
    private boolean playerBlocked = true;
    /**
     * Key for all per-video settings below; stays 0 until the first accepted start, and a rejected
     * start leaves the previous id in place.
     */
    private long playedVideoId;
    /**
     * Filled asynchronously by initDevicesList; stays null until the first successful callback
     * arrives.
     */
    protected List<Device> deviceList;

    /**
     * When true, pending URL callbacks return without starting the player and showPlayer does
     * nothing; this class only reads it.
     */
    protected boolean isDestroyFragment = false;
    /**
     * Bitrate memory per played item, always created with the controller; the null checks below
     * return -1 or skip the save if it is missing.
     */
    private BitrateManager bitrateManager = new BitrateManager();
    private AudioTrackManager audioTrackManager;
    private SubtitlesManager subtitlesManager;

    /**
     * Sent with every "startView" statistic; this class never assigns it, so it stays 0 unless a
     * subclass sets it.
     */
    protected int assetId;

    /**
     * All methods look the player up through this call instead of caching it, so an override
     * changes the player used everywhere, including in the constructor.
     */
    public MoviePlayer getMoviePlayerInstance(FragmentActivity activity) {
        return LimeMoviePlayer.getInstance(activity);
    }

    /**
     * Managers are built from the constructor argument before the field is set; the user's saved
     * player settings are then applied to the player instance at once.
     */
    public ControlZalaMoviePlayer(FragmentActivity activity) {
        audioTrackManager = new AudioTrackManager(activity);
        subtitlesManager = new SubtitlesManager(activity);

        this.activity = activity;
        // set user player settings
        getMoviePlayerInstance(activity).setPlayerSettings(PreferenceUtils.getPlayerSettings());
    }

    public void setDrmParams(DRMParams drmParams) {
        getMoviePlayerInstance(activity).setDrmParams(drmParams);
    }

    /**
     * The lifecycle methods below forward unchanged, so the host must relay its own lifecycle
     * calls for the player to follow it.
     */
    public void onResume() {
        getMoviePlayerInstance(activity).onResume();
    }

    public void onPause() {
        getMoviePlayerInstance(activity).onPause();
    }

    public void onStop() {
        getMoviePlayerInstance(activity).onStop();
    }

    public void onDestroy() {
        getMoviePlayerInstance(activity).onDestroy();
    }

    public void removeLogo() {
        getMoviePlayerInstance(activity).removeLogo();
    }

    /**
     * Start first url for video
     *
     * @param purchasedUrl is url of purchased content
     * @param trailerUrl   is url of trailer
     * @param videoId      unique ID of video
     * @param logo         string uri to svg image
     * @param seekTo       position for seek in player
     * @param purchased    true if content is purchased, else false
     * @param filmDuration duration of the film
     * @param providerId   id of the content provider
     */
    public void startFirstUrl(String purchasedUrl, String trailerUrl, final long videoId, String logo,
                              final int seekTo, final boolean purchased, final long filmDuration, long providerId,
                              StartUrlCallback callback) {
        // Starts a background refresh of the device list; playback setup does not wait for it.
        initDevicesList();
        final MoviePlayer moviePlayer = getMoviePlayerInstance(activity);
        // && binds tighter than ||, so this tests only the URL matching the purchased flag.
        // Example: purchased=true with an empty purchasedUrl stops and hides the player even when
        // trailerUrl is set.
        if (purchased && TextUtils.isEmpty(purchasedUrl) || !purchased && TextUtils.isEmpty(trailerUrl)) {
            moviePlayer.stop();
            moviePlayer.hidePlayer();
            // The rejected start leaves playedVideoId and purchased as they were, so the listener
            // still answers for the earlier item.
            playerBlocked = true;
            return;
        }

        if (purchased) {
            // The startView statistic goes out only for purchased content, before the URL is
            // resolved and even if resolution then stalls or the fragment is destroyed.
            moviePlayer.sendStatsMetaContentAction(DataCache.getInst().getCurProfile().getId(), "startView", assetId);
        }

        // State is set before URL resolution, so listener queries made while the async task runs
        // already see the new video.
        this.playedVideoId = videoId;
        this.playerBlocked = false;
        this.isCanSeek = true;
        this.purchased = purchased;

        final String finalLogo = logo;
        getUrlByVideoType(moviePlayer, purchased, purchasedUrl, trailerUrl, providerId, new IGetUrlByVideoTypeResponse() {
            @Override
            public void getResult(String url) {
                // The async result may arrive after the fragment is gone; starting the player then
                // is skipped, along with the callback and the error post.
                if (isDestroyFragment) return;

                // The player is started even with an empty URL; the error for that case is posted
                // separately below.
                moviePlayer.startFirstUrl(activity, url, videoId, finalLogo, seekTo, purchased, filmDuration, ControlZalaMoviePlayer.this);

                // The optional callback runs right after the player is told to start, before any
                // delayed error.
                if (null != callback)
                    callback.onStartUrl();

                if (TextUtils.isEmpty(url)) {
                    // An empty URL is reported as player error 404, posted on the main thread 1000
                    // ms after startFirstUrl was called with it.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moviePlayer.onPlayerError(404);
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * Each call sends a fresh request; on success the field is replaced whole, so with overlapping
     * requests the last answer wins, and on error the old list is kept and the trace only printed.
     */
    protected void initDevicesList() {
        new DeviceManager().getSTBDevices(new DeviceManager.ICallback<List<Device>>() {
            @Override
            public void onSuccess(List<Device> deviceList) {
                ControlZalaMoviePlayer.this.deviceList = deviceList;
            }

            @Override
            public void onError(Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    /**
     * Shorthand with no start callback.
     */
    public void startNewUrl(String purchasedUrl, String trailerUrl, final long videoId, String logo, String movieName,
                            final int seekTo, final long filmDuration, final Boolean hidePlayer, long providerId) {
        startNewUrl(purchasedUrl, trailerUrl, videoId, logo, movieName, seekTo, filmDuration, hidePlayer,
                providerId, null);
    }

    /**
     * Takes the purchased value from the field, so the new item keeps the purchased state of the
     * current one.
     */
    public void startNewUrl(String purchasedUrl, String trailerUrl, final long videoId, String logo, String movieName,
                            final int seekTo, final long filmDuration, final Boolean hidePlayer, long providerId,
                            StartUrlCallback callback) {
        startNewUrl(purchasedUrl, trailerUrl, videoId, logo, movieName, seekTo, purchased,
                filmDuration, hidePlayer, providerId, callback);
    }

    /**
     * Shorthand that takes an explicit purchased flag but no start callback.
     */
    public void startNewUrl(String purchasedUrl, String trailerUrl, final long videoId, String logo, String movieName,
                            final int seekTo, final boolean isPurchased, final long filmDuration, final Boolean hidePlayer,
                            long providerId) {
        startNewUrl(purchasedUrl, trailerUrl, videoId, logo, movieName, seekTo, isPurchased, filmDuration,
                hidePlayer, providerId, null);
    }

    /**
     * Change playing url. Use this method if player is already running.
     *
     * @param purchasedUrl is url of purchased content
     * @param trailerUrl   is url of trailer
     * @param videoId      unique ID of video
     * @param logo         string uri to svg image
     * @param seekTo       position for seek in player
     * @param purchased    true if content is purchased, else false
     * @param filmDuration duration of the film
     */
    public void startNewUrl(String purchasedUrl, String trailerUrl, final long videoId, String logo, String movieName,
                            final int seekTo, final boolean purchased, final long filmDuration, final Boolean hidePlayer,
                            long providerId, StartUrlCallback callback) {
        initDevicesList();

        final MoviePlayer moviePlayer = getMoviePlayerInstance(activity);

        // Tests the field, meaning the previous playback: if it was purchased, a STOP media
        // position and a VODP statistic are recorded before switching.
        if (this.purchased) {
            moviePlayer.addMediaPosition(EPlayerAction.STOP, true);
            moviePlayer.addOttSpy(ECareStatisticStatus.VODP);
        }

        // Unlike startFirstUrl, startView is sent before the URL check, so it goes out even when
        // this switch is then rejected.
        if (purchased) {
            moviePlayer.sendStatsMetaContentAction(DataCache.getInst().getCurProfile().getId(), "startView", assetId);
        }

        // Same rule as startFirstUrl: the URL matching the new purchased flag must be non-empty.
        if (purchased && TextUtils.isEmpty(purchasedUrl) || !purchased && TextUtils.isEmpty(trailerUrl)) {
            moviePlayer.stop();
            moviePlayer.hidePlayer();
            playerBlocked = true;
            return;
        }
        this.playedVideoId = videoId;
        this.playerBlocked = false;
        this.purchased = purchased;
        // Seeking is re-enabled for every new item regardless of earlier setCanSeek calls.
        this.isCanSeek = true;

        String finalMovieName = movieName;
        String finalLogo = logo;

        // hidePlayer is a Boolean unboxed here, so passing null throws NullPointerException before
        // any URL is resolved.
        if (!hidePlayer) {
            // The player is shown before the URL is known; showPlayer itself skips this if the
            // fragment is destroyed.
            showPlayer();
        }


        getUrlByVideoType(moviePlayer, purchased, purchasedUrl, trailerUrl, providerId, new IGetUrlByVideoTypeResponse() {
            @Override
            public void getResult(String url) {
                // Same destroy guard as startFirstUrl; the player keeps whatever it showed before.
                if (isDestroyFragment) {
                    return;
                }

                // The hidePlayer flag is passed on as well, so the player handles visibility for
                // the new URL too.
                moviePlayer.startNewUrl(url, videoId, finalLogo, finalMovieName, hidePlayer, purchased, filmDuration, ControlZalaMoviePlayer.this, seekTo);

                if (null != callback)
                    callback.onStartUrl();

                // Empty URL again becomes a 404 error 1000 ms later, after startNewUrl has
                // received it.
                if (TextUtils.isEmpty(url)) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moviePlayer.onPlayerError(404);
                        }
                    }, 1000L);
                }
            }
        });
    }

    /**
     * Chooses the URL and whether the player appends CSI to it, then answers through the callback.
     * Only one branch is asynchronous: purchased content from the provider whose id is stored in
     * preferences goes through an async task; everything else returns at once.
     */
    private void getUrlByVideoType(Player moviePlayer, boolean purchased, String purchasedUrl, String trailerUrl,
                                   long providerId, IGetUrlByVideoTypeResponse responseCallback) {
        // Default is 0, so with no stored id a providerId of 0 takes the async branch for
        // purchased content.
        long megogoProviderId = PreferenceUtils.getLong("key_server_megogo_provider_id", 0L);
        String url;
        if (purchased) {
            if (providerId == megogoProviderId) {
                // The flag is cleared before the task starts, so the player reads false through
                // isAddCsiToUrl for this URL; isTrailer is not updated on this path.
                moviePlayer.addCsiToUrl = false;
                // The task receives the service account number and the purchased URL and later
                // answers through the same callback.
                new MegogoManagerAsyncTask(getServiceAccountNumber(), purchasedUrl, responseCallback).execute();
                return;
            } else {
                url = purchasedUrl;
                purchasedUrl.contains(".mpd");
                isTrailer = false;
            }
        } else {
            // A null trailerUrl throws NullPointerException on the next line; the start methods
            // rule this out because TextUtils.isEmpty rejects null first.
            url = trailerUrl;
            trailerUrl.contains(".mpd");
            isTrailer = true;
        }
        // Set before the callback so the player already sees the flag when it starts with this
        // URL.
        moviePlayer.addCsiToUrl = true;

        // Runs during this call, so on this path the start method's callback finishes before
        // getUrlByVideoType returns.
        responseCallback.getResult(url);
    }

    /**
     * Change playing time by a relative value.
     *
     * @param delta is offset of position
     */
    @Override
    public void seekToRelative(int delta) {
        getMoviePlayerInstance(activity).seekToRelative(delta);
    }

    /**
     * Start playing file
     */
    @Override
    public void onControllerPlay() {
        getMoviePlayerInstance(activity).onControllerPlay();
    }

    @Override
    public void onControllerPlay(int value) {
        getMoviePlayerInstance(activity).onControllerPlay(value);
    }

    /**
     * Set pause playing file
     */
    @Override
    public void onControllerPause() {
        getMoviePlayerInstance(activity).onControllerPause();
    }

    @Override
    public boolean isFullScreen() {
        // Reads the player's fullScreen field directly; onFullScreen uses this value to pick the
        // next orientation.
        return getMoviePlayerInstance(activity).fullScreen;
    }

    @Override
    public PlayerScreenUtils getPlayerScreenUtils() {
        return getMoviePlayerInstance(activity).getPlayerScreenUtils();
    }

    @Override
    public ProjectVariablesManager getProjectVariablesManager() {
        return BaseApp.getInstance().getProjectVariablesManager();
    }

    @Override
    public String getServiceAccountNumber() {
        // Account number kept in preferences; also passed to the async URL task.
        return PreferenceUtils.getKeyServiceAccountNumber();
    }

    @Override
    public String getServiceAccountPass(String accountNumber) {

        String accountPass;
        try {
            // The hashed input depends on the build variant: one variant hashes a fixed prefix
            // joined to the account number, all others hash a fixed constant input; if MD5 is
            // unavailable an empty string is returned.
            accountPass = MD5.calculateMD5(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL ? "SALE-SLAV-SHKAF-" + accountNumber : "");
        } catch (NoSuchAlgorithmException e) {
            accountPass = "";
            e.printStackTrace();
        }

        return accountPass;
    }


    /**
     * Only checks canOpenFullScreen and toggles the player; unlike phone mode in onFullScreen, it
     * does not change the activity orientation.
     */
    public boolean onConfigurationChangedFullScreen() {
        if (getMoviePlayerInstance(activity).canOpenFullScreen()) {
            getMoviePlayerInstance(activity).onFullScreen();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onDoubleTouch(View v, MotionEvent event, int timeDelta) {
        // Splits the view into thirds around a central band one eighth wide on each side. Example:
        // width 800 gives eighth 100, so x below 300 rewinds back, x above 500 rewinds forward,
        // and 300 to 500 toggles fullscreen.
        int screenWidth = v.getWidth();
        int oneEightPartOfScreen = screenWidth / 8;

        boolean isRewindBack = false;
        boolean isRewindForward = false;

        if (event.getX() < screenWidth / 2 - oneEightPartOfScreen) {
            isRewindBack = true;
        } else if (event.getX() > screenWidth / 2 + oneEightPartOfScreen) {
            isRewindForward = true;
        } else {
            onFullScreen();
            // A tap in the centre band toggles fullscreen, and the touch counts as handled even if
            // onFullScreen returns false.
            return true;
        }
        boolean isRewound = false;

        if (isRewindBack) {
            // The seek itself is fixed at 10 seconds; only the delta passed to the animation is
            // scaled. Example: timeDelta 2 is shown as 20.
            timeDelta *= 10;
            isRewound = rewindVideo(-10);
        } else if (isRewindForward) {
            timeDelta *= 10;
            isRewound = rewindVideo(10);
        }
        // Display an animation if we rewind
        if (isRewound) {
            MoviePlayer moviePlayer = getMoviePlayerInstance(activity);

            if (isRewindBack) {
                moviePlayer.runRewindBackAnimation(timeDelta);
            }

            if (isRewindForward) {
                moviePlayer.runRewindForwardAnimation(timeDelta);
            }
        }
        return true;
    }

    /**
     * Rewind video
     *
     * @param seconds amount of seconds for rewind
     *                +10 - start rewind forward
     *                -10 - start rewind back
     * @return true - if rewind is active and false if rewind is not be active
     */
    public boolean rewindVideo(int seconds) {
        // Delegates to the player's media controller, whose return value decides whether
        // onDoubleTouch animates.
        return getMoviePlayerInstance(activity).myMediaController.rewindVideo(seconds);
    }

    /**
     * Open video in fullscreen mode
     *
     * @return true if fullscreen mode is enable, false if mode is disable
     */
    @Override
    public boolean onFullScreen() {
        // Phone mode needs a visible player and also flips the activity orientation; other modes
        // rely on the player's own canOpenFullScreen check.
        switch (BaseApp.getInstance().getAppMode()) {
            case PHONE_MODE:
                // The orientation is chosen from the state before toggling: fullscreen goes to
                // portrait, windowed goes to landscape, then the player resizes.
                if (getMoviePlayerInstance(activity).isPlayerShown()) {
                    // update screen orientation
                    if (isFullScreen()) {
                        ((ABaseOperationActivity) activity).setOrientationPortrait(2);
                    } else {
                        ((ABaseOperationActivity) activity).setOrientationLandscape(1);
                    }
                    // update player screen size
                    getMoviePlayerInstance(activity).onFullScreen();
                    return true;
                } else {
                    return false;
                }
            default:
                if (getMoviePlayerInstance(activity).canOpenFullScreen()) {
                    getMoviePlayerInstance(activity).onFullScreen();
                    return true;
                } else {
                    return false;
                }
        }
    }

    @Override
    public boolean canFullScreen() {
        return true;
    }

    /*
    Is loading block area visible
     */
    @Override
    public void isShowLoadingBlock(Player.Callback response) {
        getMoviePlayerInstance(activity).isShowLoadingBlock(response);
    }

    @Override
    public void onChangeAspectRatio() {
        getMoviePlayerInstance(activity).applyAspectRatio();
    }

    @Override
    public boolean canVolume() {
        return true;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public int getAspectRatio() {
        // A ratio saved for this movie wins; otherwise the global aspect ratio preference is used.
        AspectRatioDomain aspectRatioDomain = AspectRatioDomain.get(activity.getContentResolver(),
                AspectRatioDomain.ContentType.MOVIE, playedVideoId);
        if (aspectRatioDomain != null) {
            return aspectRatioDomain.aspectRatio;
        } else {
            return AspectRatioPreference.getType(activity);
        }
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
        // Nothing is stored before a video has been accepted, since playedVideoId is still 0 then.
        if (playedVideoId > 0) {
            // The record is stamped in seconds: epoch milliseconds divided by 1000, so 12,345 ms
            // becomes 12; saveAndRotateOldMovies stores it through the content resolver.
            new AspectRatioDomain(AspectRatioDomain.ContentType.MOVIE, playedVideoId,
                    new Date().getTime() / 1000, aspectRatio).saveAndRotateOldMovies(activity.getContentResolver());
        }
    }

    public void setCanSeek(boolean canSeek) {
        isCanSeek = canSeek;
        // Refreshes the controller right away so its seek controls follow the new flag.
        getMoviePlayerInstance(activity).myMediaController.update();
    }

    @Override
    public boolean canSeek() {
        return isCanSeek;
    }

    @Override
    public EAppVariant getAppVariant() {
        return BaseBuildConfigConstants.APP_VARIANT;
    }

    @Override
    public Locale getAudioTrackLang() {
        // The configured audio language name is matched to an ELangs constant ignoring case, and
        // its Locale is returned.
        String defaultLanguage = ConfigManager.Companion.getInst().audioTrackLanguage();
        return IEnumUtils.valueOfIgnoreCase(ELangs.class, defaultLanguage).getLocale();
    }

    @Override
    public List<String> getAudioTracksOrder() {
        // Splits the comma-separated constant without trimming, so "a, b" yields "a" and " b"; the
        // list is fixed-size.
        return Arrays.asList(BaseBuildConfigConstants.PREFERRED_AUDIO_TRACKS_ORDER.split(","));
    }

    @Override
    public void onStartSeekToProcess() {
        getMoviePlayerInstance(activity).onStartSeekToProcess();
    }

    @Override
    public boolean isPurchased() {
        return purchased;
    }

    @Override
    public void saveBitrateForItem(int currentVideoBitrate) {
        if (bitrateManager != null) {
            // The constant 1 is passed with the video id for every item; the same value is used
            // for audio tracks below.
            bitrateManager.saveBitrate(playedVideoId, 1, currentVideoBitrate);
        }
    }

    @Override
    public int getPreviousBitrateForItem() {
        if (bitrateManager != null) {
            return bitrateManager.getBitrateForItem(playedVideoId, 1);
        }
        // -1 means no bitrate manager, so there is no earlier bitrate to restore.
        return -1;
    }

    @Override
    public void saveAudioTrackForItem(int audioTrackId) {
        audioTrackManager.saveAudioTrack(playedVideoId, 1, audioTrackId);
    }

    @Override
    public void saveAudioTrackOnServer(String langCode, String label, String codec, String mimeType, String roles,
                                       long totalVideoDurationMs) {
        // Assumes a current profile exists; a null profile throws NullPointerException on the next
        // call.
        Profile curProfile = DataCache.getInst().getCurProfile();
        audioTrackManager.saveAudioTrackOnServer(playedVideoId,
                AudioTracksDomain.ContentType.VIDEOMOVIE.name(), curProfile.getId(), langCode, label, codec, mimeType, roles);
    }

    @Override
    public int getPreviousTrackForItem() {
        return audioTrackManager.getAudioTrackForItem(playedVideoId, 1);
    }

    @Override
    public String getPreviousTrackLang() {
        // Reads the last stored track for this movie from the local content provider; an empty
        // string means none was saved.
        AudioTracksDomain domain = AudioTracksDomain.loadByContentIdType(activity.getContentResolver(),
                playedVideoId, AudioTracksDomain.ContentType.VIDEOMOVIE.name());
        if (domain != null) {
            return domain.trackInfo.langCode;
        }
        return "";
    }

    @Override
    public String getPreviousSubtitlesLang() {
        // Same lookup for subtitles; an empty string means no earlier choice for this movie.
        SubtitlesDomain domain = SubtitlesDomain.loadByContentIdType(activity.getContentResolver(),
                playedVideoId, SubtitlesDomain.ContentType.VIDEOMOVIE.name());
        if (domain != null) {
            return domain.subtitles.langCode;
        }
        return "";
    }

    @Override
    public boolean isBitrateAvailable() {
        // Fixed capability answers for the movie player: no bitrate or animation controls,
        // favourites offered but never marked.
        return false;
    }

    @Override
    public boolean isAnimateAvailable() {
        return false;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return true;
    }

    @Override
    public boolean isFavorite() {
        return false;
    }

    @Override
    public boolean isAutoCurrentBitrateVisible() {
        return false;
    }

    @Override
    public void setFavorite(boolean addToFavorite) {
    }

    @Override
    public List<Device> getStbDeviceList() {
        return null;
    }

    @Override
    public void saveSelectedSubtitles(String langCode) {
        Profile curProfile = DataCache.getInst().getCurProfile();
        // Stores the chosen subtitle language per profile and movie; label and codec are saved as
        // empty strings.
        subtitlesManager.saveSubtitles(playedVideoId, SubtitlesDomain.ContentType.VIDEOMOVIE.name(),
                curProfile.getId(), langCode, "", "");
    }

    @Override
    public void deleteSelectedSubtitles() {
        Profile curProfile = DataCache.getInst().getCurProfile();
        // Removes the stored subtitle choice for this profile and movie, so
        // getPreviousSubtitlesLang returns empty afterwards.
        subtitlesManager.deleteSubtitles(curProfile.getId(), playedVideoId, SubtitlesDomain.ContentType.VIDEOMOVIE.name());
    }

    @Override
    public void showAlertDialog(Context context, AlertDialog alert) {
        ((ABaseActivity) context).showAlertDialog(alert);
    }

    @Override
    public void shareVideo() {
    }

    @Override
    public String getPlayingMediaName() {
        return "";
    }

    @Override
    public int getType() {
        // Fixed to the movie type, matching the VIDEOMOVIE content type used for tracks and
        // subtitles.
        return TYPE_MOVIE;
    }

    @Override
    public boolean isAddCsiToUrl() {
        // Returns the flag last set by getUrlByVideoType.
        return getMoviePlayerInstance(activity).addCsiToUrl;
    }

    @Override
    public ISendCareStatisticManager getStatisticManager() {
        return getMoviePlayerInstance(activity).getStatisticManager();
    }

    @Override
    public boolean isTabletMode() {
        // Any mode other than tablet, including phone mode, reports false.
        return BaseApp.getInstance().getAppMode() == EAppMode.TABLET_MODE;
    }

    public void hidePlayer() {
        getMoviePlayerInstance(activity).hidePlayer();
    }

    public void showPlayer() {
        // Same destroy guard as the URL callbacks, so a destroyed fragment never re-shows the
        // player.
        if (!isDestroyFragment) {
            getMoviePlayerInstance(activity).showPlayer();
        }
    }

    public void stop() {
        getMoviePlayerInstance(activity).stop();
    }

    public void pause() {
        getMoviePlayerInstance(activity).pause();
    }

    public void resume() {
        getMoviePlayerInstance(activity).resume();
    }

    public boolean onKeyController(View v, int keyCode, KeyEvent event) {
        return getMoviePlayerInstance(activity).onKeyController(keyCode, event);
    }

    public void startAddOttSpy() {
        getMoviePlayerInstance(activity).startAddOttSpy();
    }

    @Override
    public void addMediaPosition() {

    }

    public void setControllerView(View rootView) {
        getMoviePlayerInstance(activity).setControllerView(rootView);
    }

    public boolean isPlayerBlocked() {
        return playerBlocked;
    }

    public void lockMediaPositionsSender() {
        getMoviePlayerInstance(activity).lockMediaPositionsSender();
    }

    public void unlockMediaPositionsSender() {
        getMoviePlayerInstance(activity).unlockMediaPositionsSender();
    }

    @Override
    public void openVideoInStb(Device device) {

    }

    @Override
    public void showBookmarksDialog(final List<Bookmark> bookmarks) {
        // A null or empty list returns without opening a dialog.
        if (bookmarks == null || bookmarks.size() == 0)
            return;
        ArrayList<String> bookmarksList = new ArrayList<>(bookmarks.size());

        for (Bookmark bookmark : bookmarks) {
            // Bookmark values are split into hours, minutes and seconds. Example: 3725 gives 1, 2
            // and 5, shown as "01:02:05".
            long hour = bookmark.value / (60 * 60);
            long minutes = (bookmark.value % (60 * 60)) / 60;
            long seconds = (bookmark.value % (60 * 60)) % 60;
            String bookmarkString = String.format("%02d:%02d:%02d", hour, minutes, seconds);
            // A non-empty comment is appended after a dash; list positions match the bookmarks
            // list, which the click handlers rely on.
            if (null != bookmark.comment && !bookmark.comment.isEmpty()) {
                bookmarkString += " - " + bookmark.comment;
            }
            bookmarksList.add(bookmarkString);
        }
        ((ABaseActivity) activity).showDialog(AlertDialogFragment.newInstanceListDeleteItem(activity.getString(R.string.dialog_title_bookmarks),
                bookmarksList.toArray(new String[0]), new ADialog.OnSingleChoiceListItemClickListener() {
                    @Override
                    public void onSingleChoiceListItemClick(int which) {
                        // The chosen bookmark's value is multiplied by 1000, narrowed to int and
                        // passed to seekToRelative.
                        long seconds = bookmarks.get(which).value * 1000;
                        seekToRelative((int) seconds);
                    }
                }, new ADialog.OnDeleteListItemListener() {
                    @Override
                    public void onDeleteListItem(int which) {
                        long bookmarkId = bookmarks.get(which).value;
                        ((ZalaMoviePlayer) getMoviePlayerInstance(activity)).deleteBookmark(bookmarkId);
                    }
                }));
    }

    @Override
    public void addBookmark() {
        ((ZalaMoviePlayer) getMoviePlayerInstance(activity)).addBookmark();
    }

    @Override
    public boolean isPlayingTrailer() {
        return isTrailer;
    }

    @Override
    public int getDefaultBandwidthEstimate() {
        ConnectNetworkManager connectNetworkManager = BaseApp.getInstance().getConnectNetworkManager();
        // Wi-Fi is checked before cellular, so with both connected the Wi-Fi estimate wins; with
        // neither, -1 is returned.
        if (connectNetworkManager.isWifiConnected2(activity)) {
            return PreferenceUtils.getDefaultBandwidthEstimateWiFi();
        } else if (connectNetworkManager.isCellularConnected(activity)) {
            return PreferenceUtils.getDefaultBandwidthEstimateCellular();
        }
        return -1;
    }

    @Override
    public String getDefaultSubtitlesLanguage() {
        // When subtitles are visible, their default language is the configured audio track
        // language; otherwise no default is given.
        if (isSubtitlesVisible()) {
            return ConfigManager.Companion.getInst().audioTrackLanguage();
        }
        return "";
    }

    @Override
    public boolean isSubtitlesVisible() {
        return ConfigManager.Companion.getInst().isSubtitlesVisible();
    }

    /**
     * Called once the player has been told to start the resolved URL, and not at all when the
     * start is rejected or the fragment is destroyed.
     */
    public interface StartUrlCallback {
        void onStartUrl();
    }
}

/*
 * Adds movie and episode state to the shared LimeMoviePlayer instance: the playing id, its name,
 * logo, description and provider id. startFirstUrl and startNewUrl first delegate to the parent
 * and then call addContentParams, which records the id and resolves playedContent from local
 * storage; setEpisodeParams then layers episode data on top. Favorites, sharing and casting to a
 * set-top box all read that stored state. openVideoInStb checks connectivity, sends a notification
 * on a worker thread, and then changeFragment swaps screens on the UI thread. The constructor
 * registers on the event bus, and only onDestroy unregisters it, so onDestroy must run to stop
 * device and bookmark events.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.ContentResolver;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.MovieAndSerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.DevicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.event.ReloadBookmarksEvent;
import tv.caldalin.android.lime.mobile.event.ShareVideoEvent;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.utils.AppContextCaster;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingMovieFragment;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.SwipeDirection;
import tv.caldalin.android.smartplayer.listener.AnimatePlayerListener;
import tv.caldalin.android.smartplayer.utils.ConnectUtils;
import tv.caldalin.android.smartplayer.utils.IntSizeUtils;

/**
 * Most player calls are forwarded to the LimeMoviePlayer returned by getMoviePlayerInstance, so
 * casts to LimeMoviePlayer below rely on that override.
 */
public class ControlLimeMoviePlayer extends ControlZalaMoviePlayer implements AnimatePlayerListener {
    private static final String TAG = "ControlLimeMoviePlayer";

    private long movieId;
    private long providerId;
    /**
     * Stays -1 until setEpisodeParams supplies a series id.
     */
    private long serialId = -1;
    /**
     * Stays -1 until setEpisodeParams runs; shareVideo treats any value above zero as "an episode
     * is playing".
     */
    private long episodeId = -1;
    String serialName;
    String movieName;
    String logo;
    private int seasonNum = -1;
    /**
     * Holds either a MovieDomain or a MetaContentDomain, the latter assigned through the
     * MovieDomain type, and is null when neither lookup finds the id.
     */
    public MovieDomain playedContent;

    String description;

    public ControlLimeMoviePlayer(FragmentActivity activity) {
        super(activity);
        isDestroyFragment = false;
        BusProvider.getInstanceBus().register(ControlLimeMoviePlayer.this);
    }

    @Override
    public ZalaMoviePlayer getMoviePlayerInstance(FragmentActivity activity) {
        return LimeMoviePlayer.getInstance(activity);
    }

    public void toPreviewSize() {
        LimeMoviePlayer.getInstance(activity).toPreviewSize();
    }

    /**
     * The getInstance result is unused; the flag is a static on ZalaMoviePlayer, so it affects
     * every player rather than one instance, and the argument is returned unchanged.
     */
    public boolean setIsPositionPlayerManually(boolean isPositionPlayerManually) {
        LimeMoviePlayer.getInstance(activity);
        ZalaMoviePlayer.isPositionPlayerManually = isPositionPlayerManually;
        return isPositionPlayerManually;
    }

    public void setPlayerWidth(int playerWidth) {
        LimeMoviePlayer.getInstance(activity);
        ZalaMoviePlayer.playerWidth = playerWidth;
    }

    public void setPlayerHeight(int playerHeight) {
        LimeMoviePlayer.getInstance(activity);
        ZalaMoviePlayer.playerHeight = playerHeight;
    }

    @Override
    public void onStop() {
        ((LimeMoviePlayer) getMoviePlayerInstance(activity)).onStop();
    }

    @Override
    public boolean isAutoCurrentBitrateVisible() {
        return ((LimeMoviePlayer) getMoviePlayerInstance(activity)).autoCurrentBitrateVisible;
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        return false;
    }

    /**
     * Returns the movie id from addContentParams; setEpisodeParams does not change it, so
     * favorites and casting keep using this id during an episode.
     */
    public long getPlayedContentId() {
        return movieId;
    }

    public MovieDomain getPlayedContent() {
        if (playedContent != null) return playedContent;
        else return null;
    }

    @Override
    public String getPlayingMediaName() {
        return "";
    }

    @Override
    public void onSwipe(SwipeDirection direction) {

    }

    @Override
    public void resetAnimation() {

    }

    @Override
    public boolean canFullScreen() {
        return true;
    }

    @Override
    public boolean isBitrateAvailable() {
        return true;
    }

    @Override
    public boolean isAnimateAvailable() {
        return true;
    }

    @Override
    public boolean isFavorite() {
        // Favorite status comes only from the locally stored FavoritesDomain row for the current
        // id, not from a server query.
        return FavoritesDomain.load(activity, getPlayedContentId()) != null;
    }

    @Override
    public boolean isFavoriteAvailable() {
        return super.isFavoriteAvailable();
    }

    /**
     * Acts only when the stored state differs from the request. If a row exists and false is
     * requested, the service starts with 1. If no row exists and true is requested, a row is saved
     * and the service starts with 0. Requesting the state already stored does nothing, and so does
     * any call without a current profile.
     */
    @Override
    public void setFavorite(boolean isFavorite) {
        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null) {
            return;
        }
        FavoritesDomain favorite = FavoritesDomain.load(activity, getPlayedContentId());
        if (favorite != null) {
            if (!isFavorite) {
                activity.startService(FavoritesService.newIntent(activity, getPlayedContentId(), 1));
            }
        } else {
            if (isFavorite) {
                // Saving the local row before starting the service makes isFavorite report true at
                // once, without waiting for the service.
                FavoritesDomain favFormDb = new FavoritesDomain("Movies", profile.getIdString(), getPlayedContentId(), 0);
                favFormDb.save(activity.getBaseContext());
                activity.startService(FavoritesService.newIntent(activity, getPlayedContentId(), 0));
            }
        }

    }

    /**
     * The name and description are not passed to the parent; they are kept here so shareVideo can
     * include them.
     */
    public void startFirstUrl(String streamUrl, String premiumStreamUrl, long movieId, String mediaName, String description, String mediaLogo, int priceInPointsValue, boolean isWatchable, long watchedDuration, long assetId, StartUrlCallback callback) {
        super.startFirstUrl(streamUrl, premiumStreamUrl, movieId, mediaLogo, priceInPointsValue, isWatchable, watchedDuration, assetId, callback);
        addContentParams(movieId, assetId);
        this.movieName = mediaName;
        this.logo = mediaLogo;
        this.description = description;
    }

    @Subscribe
    public void deviceReload(DevicesUpdatedEvent event) {
        initDevicesList();
    }

    @Override
    public List<Device> getStbDeviceList() {
        return deviceList;
    }

    @Override
    public void shareVideo() {
        // For example, after setEpisodeParams(42, 7, 2, ...) this posts the series form with
        // series 7, episode 42 and season 2; without that call it posts the movie form with
        // movieId and movieName.
        if (episodeId > 0) {
            BusProvider.getInstanceBus().post(new ShareVideoEvent(serialId, episodeId, seasonNum, serialName, description, logo));
        } else {
            BusProvider.getInstanceBus().post(new ShareVideoEvent(movieId, movieName, description, logo));
        }
    }

    public void startNewUrl(String streamUrl, String premiumStreamUrl, long movieId, String contentLogo, String contentName, String contentDescription, int priceInPointsValue, boolean isWatchable, long watchedDuration, Boolean showProgress, long assetId, StartUrlCallback callback) {
        super.startNewUrl(streamUrl, premiumStreamUrl, movieId, contentLogo, contentName, priceInPointsValue, isWatchable, watchedDuration, showProgress, assetId, callback);
        addContentParams(movieId, assetId);
        this.movieName = contentName;
        this.logo = contentLogo;
        this.description = contentDescription;
    }

    /**
     * Installs this object as the player's touch listener, stores the id, resolves playedContent,
     * and keeps the asset id as providerId, which openVideoInStb later sends to the device.
     */
    private void addContentParams(long movieId, long assetId) {
        ((LimeMoviePlayer)
                getMoviePlayerInstance(activity)).setPlayOnOnTouchListener(ControlLimeMoviePlayer.this);
        this.movieId = movieId;
        setPlayedContent(movieId);
        providerId = assetId;
    }

    /**
     * MovieDomain is tried first and MetaContentDomain only when it returns null; any earlier
     * playedContent is always replaced, possibly with null.
     */
    public void setPlayedContent(long videoId) {
        Log.d(TAG, "setPlayedContent: videoId = " + videoId);

        ContentResolver contentResolver = activity.getContentResolver();
        playedContent = MovieDomain.load(contentResolver, videoId);
        if (playedContent != null)
            Log.d(TAG, "setPlayedContent: MovieDomain not null");
        else {
            playedContent = MetaContentDomain.load(contentResolver, videoId);
            if (playedContent != null)
                Log.d(TAG, "setPlayedContent: MetaContentDomain not null");
        }
    }

    /**
     * playedContent is resolved from the episode id, while movieId keeps the value from the last
     * start call.
     */
    public void setEpisodeParams(long episodeId, long serialId, int seasonNum, String serialName, String mediaLogo, String mediaDescription) {
        this.episodeId = episodeId;
        setPlayedContent(episodeId);
        this.serialId = serialId;
        this.seasonNum = seasonNum;
        this.serialName = serialName;
        this.logo = mediaLogo;
        this.description = mediaDescription;
    }

    /**
     * Writes the inherited assetId field, not providerId, so the id sent to a device is unchanged.
     */
    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    @Override
    public IntSizeUtils getTouchPosition(MotionEvent event) {
        // Always reports the origin, whatever the event.
        return new IntSizeUtils(0,0);
    }

    @Override
    public void openVideoInStb(final Device selectedDevice) {
        ConnectUtils connectUtils = new ConnectUtils();
        connectUtils.isOnline(new ConnectUtils.Callback() {
            @Override
            public void onResult(boolean isConnected) {
                if(isConnected){
                    // playback position in seconds
                    final long videoPosition = ((LimeMoviePlayer) getMoviePlayerInstance(activity)).getCurrentPosition() / 1000;
                    if (selectedDevice != null) {
                        // The returned UID is not used here.
                        MetaDataManager.Companion.getInst().getUID();
                        // The notification is a blocking SDK call, so it runs on a separate
                        // thread. Any failure shows its message on the UI thread and returns
                        // before changeFragment, so the screen changes only after the send
                        // succeeds or is skipped.
                        new Thread(() -> {
                            try {
                                // Outside this catalog no notification is sent, but changeFragment
                                // still runs.
                                if(CheckCatalogUtil.isUCCatalog()) {
                                    MetaDataManager.Companion.getFactoryDAO().getNotificationsDAO().sendVideoMovieNotificationToDevice(selectedDevice.getUid(), movieId, videoPosition, providerId);
                                }
                            } catch (NoSuchAlgorithmException | UnsupportedEncodingException | SdkException e) {
                                activity.runOnUiThread(() -> {
                                    ToastUtils.show(activity, e.getMessage());
                                });
                                e.printStackTrace();
                                return;
                            }
                            changeFragment(selectedDevice);
                        }).start();
                    } else {
                        // A null device gets only a generic message, and no thread is started.
                        ToastUtils.show(activity, "UNKNOWN ERROR!");
                    }
                } else {
                    ToastUtils.show(activity, activity.getString(R.string.message_base_loader_fragment_server_error));
                }
            }
        });
    }

    /**
     * Requires the activity to be an ABaseActivity. The body is posted to the UI thread because
     * openVideoInStb calls this from a worker thread.
     */
    private void changeFragment(final Device selectedDevice) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EAppMode appMode = ((ABaseActivity) activity).getAppMode();
                AppContextCaster caster = new AppContextCaster<>((ABaseActivity) activity);
                // This catalog keeps content in MetaContentDomain; the other branch reads
                // MovieDomain instead.
                if(CheckCatalogUtil.isUCCatalog()) {
                    MetaContentDomain metaContent = MetaContentDomain.load(activity.getContentResolver(), movieId);
                    switch (appMode) {
                        case PHONE_MODE:
                            // In phone mode full screen is left first, so the new fragment is not
                            // hidden behind the player.
                            if (isFullScreen()) onFullScreen();
                            if (metaContent!=null && metaContent.isSerial()) {
                                // Phone mode uses the phone remote-playing fragment; tablet mode
                                // uses the tablet one. In each mode the serial and non-serial
                                // paths pass the same movie id and device uid.
                                caster.castTablet().addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            }
                            break;
                        case TABLET_MODE:
                            if (metaContent!=null && metaContent.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            }
                            break;
                    }
                } else {
                    MovieDomain movieDomain = MovieDomain.load(activity.getContentResolver(), movieId);
                    if(null != movieDomain) {
                        if (movieDomain.isSerial()){
                            // For a series, the movie's bundles are set to a one-element list
                            // holding the season id found for this movie, before the remote screen
                            // opens.
                            long bundlesId = MovieAndSerialSeasonDomain.loadSeasonIdByMovieId(activity.getContentResolver(), movieDomain.movie.getId());
                            List<Long> list = new ArrayList<>(1);
                            list.add(bundlesId);
                            movieDomain.movie.setBundles(list);
                        }
                    }

                    // App modes other than PHONE_MODE and TABLET_MODE fall through the switch, and
                    // no fragment is added.
                    switch (appMode) {
                        case PHONE_MODE:
                            if (isFullScreen()) onFullScreen();
                            if (movieDomain != null && movieDomain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            }
                            break;
                        case TABLET_MODE:
                            if (movieDomain != null && movieDomain.isSerial()) {
                                caster.castTablet().addFragmentWithResetToFirst(tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            } else {
                                caster.castTablet().addFragmentWithResetToFirst(tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingMovieFragment.newInstance(movieId, selectedDevice.getUid()));
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void saveBitrateForItem(int newBitrate) {
        // Bitrate memory lives in the player instance; this controller stores none itself.
        getMoviePlayerInstance(activity).saveBitrateForItem(newBitrate);


    }

    @Override
    public int getPreviousBitrateForItem() {
        return getMoviePlayerInstance(activity).getPreviousBitrateForItem();
    }

    @Override
    public void onDestroy() {
        // After the parent's teardown, the object is marked destroyed and then removed from the
        // bus.
        super.onDestroy();
        isDestroyFragment = true;
        try {
            // Otto throws IllegalArgumentException when the object is not registered. Catching it
            // lets a repeated onDestroy finish without crashing.
            BusProvider.getInstanceBus().unregister(ControlLimeMoviePlayer.this);
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "onDestroy: " + e.getMessage());
        }
    }

    @Subscribe
    public void contentBookmarksReloaded(ReloadBookmarksEvent event){
        Log.d(TAG, "contentBookmarksReloaded: " +event);
        ((LimeMoviePlayer) getMoviePlayerInstance(activity)).reloadBookmarks(event.contentId);
    }

}

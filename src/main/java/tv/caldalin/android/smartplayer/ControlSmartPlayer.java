/*
 * Drives one shared video player for channels, recordings and movies. It sits between the app's
 * listeners and an ExoSmartPlayer that is rebuilt on every open. A request moves from
 * setVideoPath, which may first resolve a URL from metadata asynchronously, to setVideoURI and
 * then openVideo. openVideo creates the display and builds the player only once the surface exists
 * and a playable URL is known. When the surface becomes available, displayCallback calls openVideo
 * again. Player events come back through the SmartPlayerListener methods, update the shared
 * MediaPlayerValues state and are passed on to the app listener. Positions are absolute
 * milliseconds, and the channel's EPG type and a server-corrected "now" decide how each one is
 * read.
 */
package tv.caldalin.android.smartplayer;

import android.content.Context;
import android.content.Intent;
import android.media.TimedText;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.sdk.sdp.objects.DrmAdditionalParam;
import tv.caldalin.android.smartplayer.display.Display;
import tv.caldalin.android.smartplayer.display.SurfaceDisplay;
import tv.caldalin.android.smartplayer.enums.EAppVariant;
import tv.caldalin.android.smartplayer.exo.ExoSmartPlayer;
import tv.caldalin.android.smartplayer.exo.utils.ExoRenderUtils;
import tv.caldalin.android.smartplayer.exo.utils.Languages;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListenerStub;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartPlayerListenerStub;
import tv.caldalin.android.smartplayer.model.DRMParams;
import tv.caldalin.android.smartplayer.model.MediaPlayerValues;
import tv.caldalin.android.smartplayer.objects.VideoQuality;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.utils.AdvertisementStatus;
import tv.caldalin.android.smartplayer.utils.LogUtils;
import tv.caldalin.android.smartplayer.views.MyMediaControllerOffset;
import tv.caldalin.smlexoplayer.Player;

/**
 * Serves both as the control interface called by the UI and as the event listener that each new
 * ExoSmartPlayer reports to, because runExoLogic registers this object with
 * setCaldalinPlayerListener(this).
 */
public class ControlSmartPlayer implements SmartPlayerListener, ControlSmartPlayerListener {

    private final String TAG = "ControlSmartPlayer";

    /**
     * init sets these three listeners to stub implementations, so calls on them never hit null
     * before setListeners supplies the real ones.
     */
    private ChannelPlayerListener channelPlayerListener;
    private SmartPlayerListener smartPlayerListener;
    private PlayerListener playerListener;
    /**
     * Null until the first successful runExoLogic, which deinitializes the previous instance and
     * replaces it with a new one each time.
     */
    private ExoSmartPlayer mSmartPlayer = null;
    /**
     * Created lazily by createSurfaceView. destroySurfaceView sets it back to null, and so do
     * completion and error through that method.
     */
    private Display display;
    /**
     * Stays null unless setListeners provides one. Metadata-based URL resolution and
     * advertisements are used only when it is set.
     */
    private SmartMediaListener smartMediaListener = null;
    /**
     * Handed to the player in runExoLogic. A metadata result in setVideoPath can replace it with a
     * new DRMParams built from the returned DRM server URI.
     */
    private DRMParams drmParams = null;
    private DrmAdditionalParam drmAdditionalParams = null;
    private DeviceSetting.PlayerSettings playerSettings = null;

    /**
     * The last URI given to setVideoURI. runExoLogic plays it, and resume reloads it for live
     * channels.
     */
    private Uri mUri;
    /**
     * When true, playback starts as soon as prepare or a pending seek completes. start sets it if
     * the player is not ready yet, and pause clears it.
     */
    private boolean mStartWhenPrepared;
    /**
     * openVideo builds a player only while this is true. When it is true, runExoLogic also
     * installs the URL and track-name delegates backed by the media listener.
     */
    private boolean urlFromMetadataReceived = false;
    private Context context;
    private String clientId;
    /**
     * Reset to true for each new player. It is cleared once an audio language has been applied, so
     * onTracksChanged chooses a default track at most once.
     */
    private boolean isNeedCheckLang = true;
    private FrameLayout surfaceLayout;
    /**
     * Pending start offset in milliseconds, where 0 means none. For live channels it is relative
     * to now and negative for past points, for example -40000 means 40 s ago. runExoLogic consumes
     * it and resets it to 0.
     */
    private int mSeekWhenPreparedRelative;
    /**
     * Shared playback state (prepared, stopped, seeking, buffering, completion, seek targets,
     * pause data) that every method reads and updates.
     */
    public final MediaPlayerValues values = new MediaPlayerValues();

    /**
     * Milliseconds between the recorded pause time and the moment calculateDifferenceTime ran.
     * runExoLogic subtracts it from a negative start offset, and position reads subtract it too.
     */
    private long differenceTime = 0;
    /**
     * Last position relative to the program start, written by getCurrentPositionRelative and
     * shortened by calculateDifferenceTime.
     */
    private int seekLastPosition;
    /**
     * Stops calculateDifferenceTime from running more than once per surface lifetime. onDestroyed
     * clears it.
     */
    private boolean calculateTime = false;
    /**
     * Raw value last read from the player. onDestroyed uses a negative value to record the pause
     * position.
     */
    private long lastCurrentPosSP = 0;

    private boolean showDefaultSubtitles = false;

    protected boolean isSecureSurfaceView = false;

    /**
     * Single shared instance that getInstance creates once and reuses.
     */
    public static ControlSmartPlayer myCaldalinPlayer;

    /**
     * The first call constructs the instance. Later calls re-run init, which resets all three main
     * listeners to stubs, so setListeners has to be called again after every getInstance. The
     * player, display and values are left untouched.
     */
    public static ControlSmartPlayer getInstance(FragmentActivity fragmentActivity, FrameLayout surfaceLayout, String clientId, boolean isSecureSurfaceView){
        if (myCaldalinPlayer == null){
            myCaldalinPlayer = new ControlSmartPlayer(fragmentActivity, surfaceLayout, clientId, isSecureSurfaceView);
        } else {
            myCaldalinPlayer.init(fragmentActivity, surfaceLayout, clientId, isSecureSurfaceView);
        }
        return myCaldalinPlayer;
    }

    private ControlSmartPlayer(Context context, FrameLayout surfaceLayout, String clientId, boolean isSecureSurfaceView){
        init(context, surfaceLayout, clientId, isSecureSurfaceView);
    }

    /**
     * Only replaces the context, layout, client id, secure flag and the three listeners. Any
     * existing player, display and playback state survive.
     */
    public void init(Context context, FrameLayout surfaceLayout, String clientId, boolean isSecureSurfaceView){
        this.context = context;
        this.surfaceLayout = surfaceLayout;
        this.clientId = clientId;

        smartPlayerListener = new SmartPlayerListenerStub();
        playerListener = new PlayerListenerStub();
        channelPlayerListener = new ChannelPlayerListenerStub();

        this.isSecureSurfaceView = isSecureSurfaceView;
    }

    /**
     * Marks the state stopped, so a late onPrepared from the released player returns without
     * starting or notifying. The subtitle flag is cleared in every case.
     */
    public void deinit(){
        if(mSmartPlayer != null) {
            mSmartPlayer.deinitSp();
            values.setStopped(true);
            context = null;

        }
        showDefaultSubtitles = false;
    }


    /**
     * Does nothing if a display already exists. The display receives the current player, which may
     * be null, and displayCallback, whose onAvailable reopens the video once the surface is ready.
     */
    private void createSurfaceView(boolean isSecureSurfaceView){
        if (display == null){
            LogUtils.i(TAG, "createSurfaceView");
            display = new SurfaceDisplay(context, isSecureSurfaceView, mSmartPlayer, playerListener, surfaceLayout, displayCallback);
        }
    }

    /**
     * values.onDestroySurfaceView is called even when no display exists.
     */
    public void destroySurfaceView(){
        LogUtils.i(TAG, "destroySurfaceView");
        if (display != null){
            display.destroy();
            display = null;
        }
        values.onDestroySurfaceView();
    }

    public boolean isDisplayCreated(){ return display != null; }

    public boolean isDisplaySurfaceCreated(){ return display != null && display.isDisplayCreated(); }

    /**
     * Stores the last known position as the seek target before shutting down. The data source is
     * cleared when the player reports position 0 or has not prepared, so only a prepared player
     * with a nonzero position keeps it.
     */
    public void stopPlayback(){
        LogUtils.i(TAG, "stopPlayback");
        if(mSmartPlayer != null) {
            values.setSeekTo(values.getLastCurrentPosition());
            if (mSmartPlayer != null) {
                if (mSmartPlayer.getCurrentPositionSP() == 0) {
                    mSmartPlayer.shutdownPlayerSP();
                    values.setDataSource("");
                    values.setStopped(true);
                } else {
                    if (values.isPrepared()) {
                        mSmartPlayer.shutdownPlayerSP();
                    } else {
                        mSmartPlayer.shutdownPlayerSP();
                        values.setDataSource("");
                    }
                    values.setStopped(true);
                }
            }
        }
    }

    public void setDrmParams(DRMParams params) {
        this.drmParams = params;
    }

    public void setDrmAdditionalParams(DrmAdditionalParam drmAdditionalParam) {
        this.drmAdditionalParams = drmAdditionalParam;
    }

    public void setPlayerSettings(DeviceSetting.PlayerSettings playerSettings) {
        this.playerSettings = playerSettings;
    }

    /**
     * For channels with a media listener, the URL may first have to be resolved from metadata. In
     * that case this method returns early and a callback later calls setVideoURI. Every other path
     * calls setVideoURI directly at the end.
     */
    @Override
    public void setVideoPath(String path, final int millisecRelative){
        final Uri uri = Uri.parse(path);
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && smartMediaListener != null) {
            Uri urlFromMetadata = smartMediaListener.getOrCreateMetadataUrl(uri);

            // Program bounds are converted from milliseconds to seconds for the advertisement and
            // metadata calls. For example, 3600000 becomes 3600.
            long offsetStartTs = channelPlayerListener.getStartPosition()/1000;
            long offsetEndTs = channelPlayerListener.getEndPosition()/1000;


            // A metadata URL that differs from the input counts as already playable. The next
            // check overrides this when the input itself points at metadata.json, which must be
            // loaded asynchronously.
            urlFromMetadataReceived = !urlFromMetadata.equals(uri);

            LogUtils.i(TAG, "uri contains metadata.json " + uri.toString().contains("metadata.json"));
            if (urlFromMetadataReceived && uri.toString().contains("metadata.json")) {
                urlFromMetadataReceived = false;
            }

            smartMediaListener.setMetadataUrl(urlFromMetadata);
            smartMediaListener.loadAdvertisementFromMetadata(offsetStartTs, offsetEndTs);

            if (!urlFromMetadataReceived) {
                LogUtils.i(TAG, "Will use metadata.json " + uri);
                // Variant that is not SmartMedia. It sends the DRM additional parameters as query
                // values together with an "_offset" in seconds.
                if (!EAppVariant.Companion.isCaldalinSmartmedia(playerListener.getAppVariant())) {
                    Map<String, String> map = new HashMap<>();
                    List<DrmAdditionalParam> list = channelPlayerListener.getDrmAdditinalParams(context);
                    for (DrmAdditionalParam item : list){
                        map.put(item.paramName, item.paramValue);
                    }
                    // For example, with start 10000000, relative 60000 and now 10100000, offset =
                    // -40000 ms, so "_offset" is "-40". Long division truncates toward zero. A
                    // relative value of 0 sends "0".
                    long offset = millisecRelative != 0 ? (channelPlayerListener.getStartPosition() + millisecRelative - getNowTime()) : 0;
                    map.put("_offset", String.valueOf(offset / 1000));

                    smartMediaListener.loadUrlFromMetadata(uri, map,
                            new SmartMediaListener.IMetaDataUriUpdateListener() {
                        @Override
                        public void onResult(@NonNull Uri url, Uri drmServer) {
                            urlFromMetadataReceived = true;
                            // The DRM server from the metadata replaces any earlier DRM parameters
                            // before the resolved URL is opened.
                            drmParams = new DRMParams(drmServer.toString(), new ArrayList<>());
                            setVideoURI(url, millisecRelative);
                        }

                        @Override
                        public void onError() {
                            smartPlayerListener.onError(null, 0, 0);
                        }
                    });
                } else {
                    // SmartMedia variant. An online EPG program resolves its URL by a seconds
                    // offset. Other programs resolve it by program start and end.
                    if (channelPlayerListener.isOnlineEpgPlayed()) {
                        Double offset = null;
                        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
                            // For TYPE_MOVIE the offset is the absolute start plus the relative
                            // value. For other types, EPG type 1 or a zero relative value leave it
                            // null. EPG type 2 uses the relative value as is. The rest count back
                            // from now.
                            offset = channelPlayerListener.getStartPosition() + (double) millisecRelative;
                        } else if (channelPlayerListener.getEpgType() != 1 && millisecRelative != 0) {
                            if (channelPlayerListener.getEpgType() == 2) {
                                offset = (double)millisecRelative;
                            } else {
                                offset = (channelPlayerListener.getStartPosition() + (double)millisecRelative) - getNowTime();
                            }
                        }
                        if (offset != null) {
                            // Converts milliseconds to seconds while keeping fractions, for
                            // example 90500 becomes 90.5. A null offset is passed through
                            // unchanged.
                            offset = offset / 1000;
                        }

                        smartMediaListener.loadUrlFromMetadata(offset, new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(@NonNull Uri url, Uri drmServer) {
                                urlFromMetadataReceived = true;
                                setVideoURI(url, millisecRelative);
                            }

                            @Override
                            public void onError() {
                                smartPlayerListener.onError(null, 0, 0);
                            }
                        });
                    } else {
                        smartMediaListener.loadUrlFromMetadata(offsetStartTs, offsetEndTs, new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(@NonNull Uri url, Uri drmServer) {
                                urlFromMetadataReceived = true;
                                setVideoURI(url, millisecRelative);
                            }

                            @Override
                            public void onError() {
                                smartPlayerListener.onError(null, 0, 0);
                            }
                        });
                    }
                }
                // setVideoURI runs later from the metadata callbacks. onError replaces it on
                // failure.
                return;
            }
        } else {
            LogUtils.i(TAG, "Will use video url " + uri);
            if (smartMediaListener != null)
                smartMediaListener.loadAdvertisementFromMetadata(0, 0);
            // A direct URL counts as resolved, so openVideo can build the player.
            urlFromMetadataReceived = true;
        }

        setVideoURI(uri, millisecRelative);
    }

    /**
     * Turns a program-relative start time into the pending start offset and the seek target, then
     * opens the video.
     */
    public void setVideoURI(Uri uri, int millisecRelative) {
        values.onSetVideoURI();

        LogUtils.i(TAG, "setVideoURI " + " " + uri + ", millisecRelative: " + millisecRelative);
        mUri = uri;
        mStartWhenPrepared = false;
        long time = 0;
        mSeekWhenPreparedRelative = 0;
        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            // The seek target uses the same rules as seekToRelative. For TYPE_MOVIE it is
            // absolute. For EPG type 2 it is relative to the recording. Otherwise it is relative
            // to now and negative for past points. time is the absolute target stored as the
            // pending seek, and 1 stands for "no meaningful time".
            mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + millisecRelative);
            time = 1;
        } else {
            if (millisecRelative == 0) {
                mSeekWhenPreparedRelative = 0;
                time = 1;
            } else {
                if (channelPlayerListener.getEpgType() != 2) {
                    // For example, with start 10000000, relative 60000 and now 10100000, the
                    // pending offset is -40000 and time becomes 10060000, the absolute target.
                    mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + millisecRelative - getNowTime());
                    time = getNowTime() + mSeekWhenPreparedRelative;
                } else {
                    mSeekWhenPreparedRelative = millisecRelative;
                    time = 1;
                }
            }
        }
        // With no pending seek, the last position and the seek target are both reset to 0, so
        // position reads do not report a value from the previous content.
        if (mSeekWhenPreparedRelative == 0) {
            values.setLastCurrentPosition(0);
            values.setSeekTo(0);
        } else {
            values.setSeekTo(time);
        }
        openVideo();
    }

    /**
     * Called from setVideoURI and again from displayCallback.onAvailable. The first call usually
     * only creates the display. The player is built once the display reports a created surface and
     * the URL is resolved.
     */
    public void openVideo(){
        LogUtils.i(TAG, "openVideo");

        // Runs before runExoLogic so that differenceTime is ready to shift a negative start
        // offset.
        calculateDifferenceTime();

        // The flag is only ever set here, never cleared, so a pending start from start() is kept.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            // Playback auto-starts on prepare for TYPE_CHANNEL unless both OTT DVR and pause access are
            // available. In that case it waits for an explicit start.
            if (!channelPlayerListener.getOttDvr() || !channelPlayerListener.getAccessPause()) {
                mStartWhenPrepared = true;
            }
        }
        createSurfaceView(isSecureSurfaceView);
        values.onOpenVideo();
        if (display.isDisplayCreated() && urlFromMetadataReceived) {

            // Broadcasts a pause command on the music-service command action, so audio apps
            // listening for it pause before video starts.
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            context.sendBroadcast(intent);

            // Installs a process-wide java.net Authenticator. Credentials are fetched from the
            // player listener each time a server asks for them.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {

                    String serviceAccountNumber = playerListener.getServiceAccountNumber();
                    String serviceAccountPass = playerListener.getServiceAccountPass(serviceAccountNumber);
                    return (new PasswordAuthentication(serviceAccountNumber, serviceAccountPass.toCharArray()));
                }
            });

            // runExoLogic catches its own failures and reports them through onError. If
            // IllegalArgumentException escapes here, values.onPrepareAsync is skipped.
            try {
                runExoLogic(ExoRenderUtils.Companion.resolveContentType(mUri));
                values.onPrepareAsync();
            } catch (IllegalArgumentException e) {
                LogUtils.w(TAG, "Unable to open content: " + mUri, e);
            }
        }
    }

    /**
     * Replaces the player with a fresh one. It configures the new player, sets the data source,
     * surface, listener and audio language, then starts an asynchronous prepare from the pending
     * offset. Any Exception or Error is reported as onError(null, 0, 0).
     */
    private void runExoLogic(int type) {
        try {
            ExoSmartPlayer smartPlayer = mSmartPlayer;
            DRMParams drmParams = this.drmParams;

            // The old player is paused and deinitialized before a new one is created, so two
            // instances never play at once.
            if (smartPlayer != null) {
                if (smartPlayer.isPlayingSP()) smartPlayer.pauseSP();
                smartPlayer.deinitSp();
            }

            this.drmParams = drmParams;
            // Built with the current context, so init must have supplied one.
            mSmartPlayer = new ExoSmartPlayer(context);
            mSmartPlayer.setPlayerSettings(playerSettings);
            smartPlayer = mSmartPlayer;
            // A new player needs a new default-language pass, unless a saved language is applied
            // below.
            isNeedCheckLang = true;
            smartPlayer.setContentType(type);
            smartPlayer.setAppVariant(playerListener.getAppVariant());
            smartPlayer.setUid(clientId);
            smartPlayer.setMovieType(playerListener.getType());
            smartPlayer.setEpgType(channelPlayerListener.getEpgType());

            LogUtils.i(TAG, "runExoLogic drmParams " + (drmParams != null));
            smartPlayer.setDrmToken(drmParams);
            // unset start position
            long offset = -9223372036854775807L;
            // A negative live offset is moved further into the past by the time spent paused. For
            // example, -40000 with differenceTime 15000 becomes -55000. The pending offset and the
            // difference are then cleared, so each is used only once.
            if (mSeekWhenPreparedRelative != 0) {
                if (mSeekWhenPreparedRelative < 0){
                    mSeekWhenPreparedRelative = (int) (mSeekWhenPreparedRelative - differenceTime);
                }
                offset = mSeekWhenPreparedRelative;
                mSeekWhenPreparedRelative = 0;
                LogUtils.i(TAG, "runExoLogic, differenceTime: " + differenceTime + ", offset "+ offset + ", as date: " + (offset < 0 ? new Date(getNowTime() + offset) : new Date(offset)));
                differenceTime = 0;
            }

            String url = mUri.toString();

            // The "csi" query parameter is added only when SmartMedia, SmartCare and the CSI
            // option are all enabled and the URL does not already contain "csi=". buildUpon keeps
            // the existing parameters.
            if (playerListener.isUseSmartMedia() && EAppVariant.Companion.isUseSmartCare(playerListener.getAppVariant())
                    && playerListener.isAddCsiToUrl() && !url.contains("csi=")) {
                url = mUri.buildUpon().appendQueryParameter("csi", playerListener.getStatisticManager().getCsi()).toString();
            }

            mSmartPlayer.setDataSourceSP(url);
            int defaultEstimate = playerListener.getDefaultBandwidthEstimate();
            mSmartPlayer.setDefaultBandwidthEstimate(defaultEstimate);

            smartPlayer.setFirstPreparing();

            display.setSurface(mSmartPlayer);
            mSmartPlayer.setCaldalinPlayerListener(this);

            // An empty saved language skips this block. The lookup tries ISO 639-2/T, then
            // 639-2/B, then 639-1, and an index of -1 means no match.
            String lang = playerListener.getPreviousTrackLang();

            if (!lang.equals("")) {
                Languages langSaved = Languages.find(lang);

                int id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(mSmartPlayer.getPlayer(), langSaved.iso639_2t);

                if (id < 0) {
                    id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(mSmartPlayer.getPlayer(), langSaved.iso639_2b);
                }

                if (id < 0) {
                    id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(mSmartPlayer.getPlayer(), langSaved.iso639_1);
                }

                // A match disables the default-language pass in onTracksChanged, so the saved
                // choice is not overridden.
                if (id != -1) {
                    selectAudioTrack(id);
                    isNeedCheckLang = false;
                }
            }

            // The delegates let the player ask for a fresh URL for a time window. Failures answer
            // Uri.EMPTY instead of leaving the request unanswered.
            if (urlFromMetadataReceived) {
                mSmartPlayer.setUseCustomUrl(true);
                mSmartPlayer.setFriendlyNameDelegate(new ExoSmartPlayer.FriendlyNameGetter() {
                    @Override
                    public String getFriendlyName(String trackId, String uriUniqueTrackId) {
                        return smartMediaListener.getFriendlyNameForTrack(trackId, uriUniqueTrackId);
                    }
                });

                mSmartPlayer.setUrlDelegate(new ExoSmartPlayer.IUrlDelegateGetter() {
                    @Override
                    public void getNewUrl(double beginTime, double endTime, final ExoSmartPlayer.IUrlDelegateSetter delegateSetter) {
                        LogUtils.i(TAG, "getNewUrl, offsetS " + beginTime);

                        smartMediaListener.loadUrlFromMetadata(beginTime, new SmartMediaListener.IMetaDataUriUpdateListener() {
                            @Override
                            public void onResult(@NonNull Uri url, Uri drmServer) {
                                delegateSetter.setNewUrl(url);
                            }

                            @Override
                            public void onError() {
                                delegateSetter.setNewUrl(Uri.EMPTY);
                            }
                        });
                    }

                    @Override
                    public void getNewUrl(long beginTime, long endTime, final ExoSmartPlayer.IUrlDelegateSetter delegateSetter) {
                        // On EPG type 1 the live URL is requested with a null offset. Other types
                        // request it by the begin and end window.
                        if (channelPlayerListener.getEpgType() == 1) {
                            LogUtils.i(TAG, "Live getNewUrl, beginTime " + beginTime + ", beginTime " + endTime);
                            smartMediaListener.loadUrlFromMetadata(null, new SmartMediaListener.IMetaDataUriUpdateListener() {
                                @Override
                                public void onResult(@NonNull Uri url, Uri drmServer) {
                                    delegateSetter.setNewUrl(url);
                                }

                                @Override
                                public void onError() {
                                    delegateSetter.setNewUrl(Uri.EMPTY);
                                }
                            });
                        } else {
                            LogUtils.i(TAG, "getNewUrl, beginTime " + beginTime + ", beginTime " + endTime);
                            smartMediaListener.loadUrlFromMetadata(beginTime, endTime, new SmartMediaListener.IMetaDataUriUpdateListener() {
                                @Override
                                public void onResult(@NonNull Uri url, Uri drmServer) {
                                    delegateSetter.setNewUrl(url);
                                }

                                @Override
                                public void onError() {
                                    delegateSetter.setNewUrl(Uri.EMPTY);
                                }
                            });
                        }
                    }
                });
            }

            // offset is either the unset-time value or the adjusted pending offset computed above.
            smartPlayer.prepareAsyncSP(offset);

            applyGlobalTimeOffset();
        } catch (Exception | Error e) {
            smartPlayerListener.onError(null, 0, 0);
        }
    }

    /**
     * Clears the flag first, so this runs once per player whatever the result. With no saved
     * language, a track is chosen only when there is more than one audio track. The app locale is
     * tried first, then each language of the preferred order until one matches. With a saved
     * language, the same three-code lookup as in runExoLogic is used.
     */
    private void tryToSetDefaultLangIfNeed(SmartPlayer smartPlayer, PlayerListener playerListener, List<Player.TrackInfo> audioTracks) {
        isNeedCheckLang = false;
        String lang = playerListener.getPreviousTrackLang();
        if (lang.equals("")) {
            Locale locale = playerListener.getAudioTrackLang();
            Log.d(TAG, "audioTracks size:" + audioTracks.size());
            if (audioTracks.size() > 1) {
                if (searchLangAndApply(smartPlayer, playerListener, locale)) {
                    Log.d(TAG, "select audioTrack:" + locale.getLanguage());
                } else {
                    for (String audioTrack : playerListener.getAudioTracksOrder()) {
                        if (searchLangAndApply(smartPlayer, playerListener, new Locale(audioTrack))) {
                            Log.d(TAG, "select audioTrack from preferred list:" + locale.getLanguage());
                            break;
                        }
                    }
                }
            }
        } else {
            Languages langSaved = Languages.find(lang);

            int id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_2t);

            if (id < 0) {
                id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_2b);
            }

            if (id < 0) {
                id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_1);
            }

            if (id != -1) {
                selectAudioTrack(id);
            }
        }
    }

    /**
     * Maps the locale's language code through Languages and selects the first track that matches a
     * 639-2/T, 639-2/B or 639-1 code. Returns true only when a track was selected.
     */
    private boolean searchLangAndApply(SmartPlayer smartPlayer, PlayerListener playerListener, Locale locale) {
        Languages langSaved = Languages.find(locale.getLanguage());

        int id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_2t);

        if (id < 0) {
            id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_2b);
        }

        if (id < 0) {
            id = ExoRenderUtils.Companion.findAudioTrackIndexByLang(((ExoSmartPlayer) smartPlayer).getPlayer(), langSaved.iso639_1);
        }

        if (id != -1) {
            selectAudioTrack(id);
            return true;
        }
        return false;
    }

    /**
     * The offset comes from the channel listener through MyMediaControllerOffset and is applied to
     * the current player after prepare has started.
     */
    private void applyGlobalTimeOffset() {
        int offset = MyMediaControllerOffset.getGlobalTimeOffset(channelPlayerListener);
        mSmartPlayer.setGlobalTimeOffsetSP(offset);
    }

    /**
     * Replaces all four listeners. The media listener may be null, but many methods use the player
     * and channel listeners without a null check.
     */
    public void setListeners(SmartPlayerListener smartPlayerListener, PlayerListener playerListener, ChannelPlayerListener channelPlayerListener, SmartMediaListener smartMediaListener) {
        this.smartPlayerListener = smartPlayerListener;
        this.playerListener = playerListener;
        this.channelPlayerListener = channelPlayerListener;
        this.smartMediaListener = smartMediaListener;
    }

    /**
     * The start flag is captured before startContentPlayingAfterPrepare can clear it, so the
     * listener receives the value from before auto-start. A stopped state drops the flag and skips
     * both the start and the notification.
     */
    @Override
    public void onPrepared(SmartPlayer sp, boolean startPlayback) {
        boolean startPlaybackLocal = mStartWhenPrepared;
        LogUtils.i(TAG, "onPrepared");

        if (values.isStopped()) {
            mStartWhenPrepared = false;
            return;
        }
        values.onPrepared();
        if (display != null && display.getVideoWidth() != 0 && display.getVideoHeight() != 0) {
            fitVideo(display.getVideoWidth(), display.getVideoHeight());
            startContentPlayingAfterPrepare();
        } else {
            startContentPlayingAfterPrepare();
        }
        if (smartPlayerListener != null)
            smartPlayerListener.onPrepared(mSmartPlayer, startPlaybackLocal);
    }

    /**
     * While a pending seek remains, starting waits. onSeekComplete also checks mStartWhenPrepared
     * and starts playback there.
     */
    private void startContentPlayingAfterPrepare() {
        if (mSeekWhenPreparedRelative != 0) {
            return;
        }
        if (mStartWhenPrepared) {
            if (mSmartPlayer != null) {
                mStartWhenPrepared = false;
                mSmartPlayer.startSP();
                values.onStart();
            }
        }
    }

    /**
     * The raw size goes to preferences only while a context exists. The display width is scaled by
     * the pixel ratio, for example 720 x 576 at ratio 1.5 gives a width of 1080.
     */
    @Override
    public void onVideoSizeChanged(SmartPlayer sp, int width, int height, float pixelWidthHeightRatio) {
        LogUtils.i(TAG, "onVideoSizeChanged");
        if (context != null) {
            AspectRatioPreference.saveVideoSize(context, width, height, pixelWidthHeightRatio);
        }
        fitVideo((int) (width * pixelWidthHeightRatio), height);
        onUpdateRenderView(sp, width, height, pixelWidthHeightRatio);
    }

    private void onUpdateRenderView(SmartPlayer sp, int width, int height, float pixelWidthHeightRatio) {
        if (display != null) {
            if (smartPlayerListener != null)
                smartPlayerListener.onVideoSizeChanged(sp, width, height, pixelWidthHeightRatio);
            display.setVideoWidth((int) (width * pixelWidthHeightRatio));
            display.setVideoHeight(height);
        }
    }

    /**
     * Used by onCompletion to ignore completion events less than one second after the last one
     * handled.
     */
    private long oneSecond = 1000;
    private long lastUpdate = 0;

    /**
     * Completion removes the surface, so the next open has to create a new display.
     */
    @Override
    public void onCompletion(SmartPlayer sp) {
        long now = System.currentTimeMillis();

        // repeated completion events within one second are ignored
        if (now - lastUpdate > oneSecond) {
            lastUpdate = now;
            LogUtils.i(TAG, "onCompletion");
            values.onCompletion();
            destroySurfaceView();
            if (smartPlayerListener != null) smartPlayerListener.onCompletion(mSmartPlayer);
        }
    }

    /**
     * Error 1000 while the display surface is missing returns false without recording an error or
     * touching the surface. Any other error sets the player's error state, destroys the surface,
     * and returns the listener's answer, or true with no listener. The cast requires an
     * ExoSmartPlayer.
     */
    @Override
    public boolean onError(SmartPlayer smartPlayer, int error, int extra) {
        LogUtils.d(TAG, "Error: " + error + "," + extra);

        if (!isDisplaySurfaceCreated() && error == 1000) {
            LogUtils.d(TAG, "Hack. Fixme!. Ignore 'MediaCodecVideoDecoderException: Decoder failed' error. After resume player will try to play again");
            return false;
        }

        values.onError();
        ((ExoSmartPlayer) smartPlayer).setErrorState();
        destroySurfaceView();

        return smartPlayerListener == null || smartPlayerListener.onError(smartPlayer, error, extra);
    }

    /**
     * A deferred start or a pending seek is served here. The play-after and pause-after flags are
     * read before values.onSeekComplete runs.
     */
    @Override
    public void onSeekComplete(SmartPlayer sp) {
        LogUtils.i(TAG, "onSeekComplete" + sp.getCurrentPositionSP());
        if (mStartWhenPrepared) {
            if (mSmartPlayer != null) {
                mSmartPlayer.startSP();
                values.onStart();
                mStartWhenPrepared = false;
            }
        }
        if (values.isPlayAfterSeeking())
            start();
        if (values.isPauseAfterSeeking())
            pause();
        values.onSeekComplete();
        if (smartPlayerListener != null) smartPlayerListener.onSeekComplete(sp);
    }

    @Override
    public void onTimedText(SmartPlayer sp, TimedText text) {
        LogUtils.i(TAG, "onTimedText");
        if (smartPlayerListener != null) smartPlayerListener.onTimedText(sp, text);
    }

    @Override
    public boolean onInfo(SmartPlayer sp, int wat, int extra) {
        LogUtils.i(TAG, "onInfo what " + wat + " extra " + extra);
        return false;
    }

    @Override
    public void onBufferingUpdate(SmartPlayer sp, boolean isBuffering) {
        if (!isBuffering) {
            values.setBuffering(true);
            onBuffering(true);
        } else {
            values.setBuffering(false);
            onBuffering(false);
        }
        // A stopped state requested while the player was still running is applied here by stopping
        // the player on the next buffering update.
        if (values.isStopped()) mSmartPlayer.stopSP();
    }

    /**
     * Releases the player and prepares it again from the last known position, so playback resumes
     * near where it was.
     */
    @Override
    public void onAudioCapabilitiesChanged() {
        if (mSmartPlayer != null) {
            mSmartPlayer.releasePlayer();
            mSmartPlayer.prepareAsyncSP(values.getLastCurrentPosition());
            values.onPrepareAsync();
        }
    }

    public void onBuffering(boolean isBuffering) {
        if (smartPlayerListener != null)
            smartPlayerListener.onBufferingUpdate(mSmartPlayer, isBuffering);
    }

    public void resume() {
        // For live channels without recording or catch-up pause, resume reopens the stream
        // at the live edge instead of unpausing a stale buffer.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() != 2) {
            if (!channelPlayerListener.isOnlineEpgPlayed()) {
                if (!channelPlayerListener.getOttDvr() || !channelPlayerListener.getAccessPause()) {
                    if (mUri != null) {
                        // start() runs before the new player has prepared, so it only sets the
                        // deferred-start flag. The explicit assignment after it keeps the flag
                        // set.
                        setVideoPath(mUri.toString(), 0);
                        start();
                        mStartWhenPrepared = true;
                        return;
                    }
                }
            }
        }
        start();
    }

    /**
     * Clears the stopped state. It starts at once when a prepared player exists. Otherwise it sets
     * a flag so onPrepared or onSeekComplete starts playback later.
     */
    @Override
    public void start() {
        LogUtils.i(TAG, "start");
        values.setStopped(false);
        if (mSmartPlayer != null && values.isPrepared()) {
            mSmartPlayer.startSP();
            values.onStart();
            mStartWhenPrepared = false;
        } else {
            mStartWhenPrepared = true;
        }
    }

    /**
     * Without a player this does nothing, not even mark the state as stopped.
     */
    @Override
    public void stop() {
        LogUtils.i(TAG, "stop");
        if (mSmartPlayer != null) {
            if (isPlaying()) {
                mSmartPlayer.stopSP();
                values.onPause();
            }
            values.setStopped(true);
        }
    }

    @Override
    public void pause() {
        LogUtils.i(TAG, "pause");
        // Reading the position first stores it in values as the last position before the pause.
        if (mSmartPlayer != null && values.isPrepared()) {
            getCurrentPosition();
            mSmartPlayer.pauseSP();
            values.onPause();
        }
        mStartWhenPrepared = false;
    }

    /**
     * msec is relative to the program start. For live channels the target becomes an offset from
     * now. For example, start 10000000, msec 60000 and now 10100000 give seekToAbsolute -40000 and
     * a stored target of 10060000. If the player is not prepared, the raw msec is kept as a
     * pending seek and the stored positions are reset to 0.
     */
    @Override
    public void seekToRelative(int msec) {
        long seekToAbsolute = 0;

        if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
            seekToAbsolute = channelPlayerListener.getStartPosition() + msec;
        } else {
            if (msec == 0) {
                seekToAbsolute = 0;
            } else {
                if (channelPlayerListener.getEpgType() == 2) {
                    seekToAbsolute = msec;
                } else {
                    seekToAbsolute = channelPlayerListener.getStartPosition() + msec - getNowTime();
                }
            }
        }
        LogUtils.i(TAG, "seekTo: " + msec);
        LogUtils.i(TAG, "seekToAbsolute: " + seekToAbsolute);
        if (mSmartPlayer != null && values.isPrepared()) {
            // A player that needs preparing is prepared again from the raw msec instead of
            // seeking.
            if (mSmartPlayer.isPlayerNeedsPrepare()) {
                mSmartPlayer.prepareAsyncSP(msec);
            } else {
                long seekTo;
                mSmartPlayer.setStartSeeking();
                if (playerListener.getType() == PlayerListener.TYPE_MOVIE || channelPlayerListener.getEpgType() == 2) {
                    seekTo = seekToAbsolute;
                } else {
                    // For non-record, non-movie content seekToAbsolute is an offset from now. Adding now
                    // gives the wall-clock target stored for position reads while seeking.
                    seekTo = getNowTime() + seekToAbsolute;
                }
                long currentPosition = getCurrentPosition();
                values.setSeekFrom(currentPosition);
                values.setSeekTo(seekTo);
                values.setPlayedBeforeSeek(isPlaying());
                values.onSeekTo();
                mSmartPlayer.seekToSP(seekToAbsolute);
                // On EPG type 1, a seek to a point ahead of the current position notifies the
                // player's listener that a seek from the online position started.
                if (channelPlayerListener.getEpgType() == 1) {
                    if (seekTo > currentPosition) {
                        mSmartPlayer.mCaldalinPlayerListener.onStartSeekFromOnline();
                    }
                }
            }
        } else {
            LogUtils.i(TAG, "mSeekWhenPrepared = msec;" + 0L);
            mSeekWhenPreparedRelative = msec;
            values.setSeekTo(0);
            values.setLastCurrentPosition(0);
        }
    }

    @Override
    public int getDuration() {
        int duration = getDuration(true);
        LogUtils.i(TAG, "duration: " + duration);
        return duration;
    }

    /**
     * A negative player duration keeps the cached value. Without a prepared player the cached
     * value is returned.
     */
    public int getDuration(boolean fromPlayer) {
        if (mSmartPlayer != null && values.isPrepared()) {
            if (mSmartPlayer.getDurationSP() < 0) {
                return values.getDuration();
            } else {
                values.setDuration(mSmartPlayer.getDurationSP());
                return values.getDuration();
            }
        }
        return values.getDuration();
    }

    /**
     * Runs only when the guard flag is clear and a last seek position, pause date and pause
     * position were all recorded. For example, a pause 15000 ms ago and seekLastPosition 60000
     * give differenceTime 15000, seekLastPosition 45000 and a seek target of start plus 45000.
     */
    private long calculateDifferenceTime() {
        if (!calculateTime && seekLastPosition != 0 && values.getPauseDate() != 0 && values.getPausePosition() != 0) {
            calculateTime = true;
            long time = getNowTime() - values.getPauseDate();
            differenceTime = time;
            if (time < seekLastPosition) {
                seekLastPosition = (int) (seekLastPosition - time);
            }
            values.setSeekTo(channelPlayerListener.getStartPosition() + seekLastPosition);
        }
        return differenceTime;
    }

    @Override
    public void resetDifferenceTime() {
        differenceTime = 0;
    }

    /**
     * EPG type 2 returns the absolute record position unchanged. Position 0 with TSTV and pause
     * access returns the last relative position. A position at or before the program start returns
     * 1. Otherwise the result is stored, for example start 10000000 and position 10045000 give
     * 45000.
     */
    @Override
    public int getCurrentPositionRelative() {
        long currentPositionAbsolute = getCurrentPosition();
        long startPosition = channelPlayerListener.getStartPosition();

        if (channelPlayerListener.getEpgType() == 2) {
            return (int) currentPositionAbsolute;
        }

        if (currentPositionAbsolute == 0 && channelPlayerListener.isTstvAvailable() && channelPlayerListener.getAccessPause()) {
            return seekLastPosition;
        }

        if (currentPositionAbsolute <= startPosition) {
            return 1;
        } else {
            seekLastPosition = (int) (currentPositionAbsolute - startPosition);
            return seekLastPosition;
        }
    }

    /**
     * Recordings (EPG type 2) and everything else use different readers. The result is stored as
     * the last position only when it changed.
     */
    @Override
    public long getCurrentPosition() {
        long currentPos;

        if (channelPlayerListener.getEpgType() == 2) {
            currentPos = getCurrentPositionForRecord();
        } else {
            currentPos = getCurrentPositionByState();
        }

        if (currentPos != values.getLastCurrentPosition()) {
            values.setLastCurrentPosition(currentPos);
        }
        return currentPos;
    }

    public int getLastSeekPosition(){
        return seekLastPosition;
    }

    /**
     * The reading comes from, in order, a seek in progress, completion, buffering, then the player
     * itself. A negative player value is an offset from live and is converted to an absolute time.
     * On channels, a reading outside the program bounds with a 5 s margin falls back to the seek
     * target. Without a prepared player, it falls back to completion, now for unavailable
     * channels, the EPG type 1 rule, or 1.
     */
    private long getCurrentPositionByState() {
        long currentPosition;
        if (mSmartPlayer != null && values.isPrepared()) {
            if (values.isSeeking()) {
                return getCurrentPositionByType(values.getSeekTo(), false);
            } else if (values.isCompletion()) {
                return channelPlayerListener.getStartPosition() + values.getDuration();
            } else if (values.isBuffering()) {
                // Reading while buffering clears the flag, so the next read comes from the player.
                values.setBuffering(false);
                return getCurrentPositionByType(values.getSeekTo(), false);
            } else {
                currentPosition = mSmartPlayer.getCurrentPositionSP();
                lastCurrentPosSP = currentPosition;
                if (currentPosition < 0) {
                    if (!calculateTime) calculateDifferenceTime();
                    // While paused with a known relative position, the position stays fixed at
                    // program start plus that position instead of following the live clock.
                    if (!isPlaying() && seekLastPosition != 0) {
                        return channelPlayerListener.getStartPosition() + seekLastPosition;
                    }
                    // For example, -30000 with device now 10100000 gives 10070000. With
                    // differenceTime 5000 below seekLastPosition it becomes 10065000. Otherwise
                    // the difference is dropped.
                    currentPosition += channelPlayerListener.getNowDeviceTime();
                    if (differenceTime < seekLastPosition) {
                        currentPosition -= differenceTime;
                    } else {
                        differenceTime = 0;
                    }
                }
            }
            if (currentPosition == 0) {
                return getCurrentPositionByType(values.getSeekTo(), false);
            } else {
                if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
                    LogUtils.i(TAG, " -----> getCurrentPositionSP: " + mSmartPlayer.getCurrentPositionSP()
                            + "\n -----> getStartPositionSP: " + channelPlayerListener.getStartPosition()
                            + "\n -----> getEndPositionSP: " + channelPlayerListener.getEndPosition());
                    if (currentPosition > (channelPlayerListener.getStartPosition() - 5000) && currentPosition < (channelPlayerListener.getEndPosition() + 5000)) {
                        return getCurrentPositionByType(currentPosition, true);
                    } else {
                        return getCurrentPositionByType(values.getSeekTo(), false);
                    }
                } else {
                    return getCurrentPositionByType(currentPosition, true);
                }
            }
        }
        if (values.isCompletion()) {
            return channelPlayerListener.getStartPosition() + values.getDuration();
        } else {
            if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && !channelPlayerListener.isChannelAvailable()) {
                return getNowTime();
            } else {
                if (playerListener.getType() == PlayerListener.TYPE_CHANNEL && channelPlayerListener.getEpgType() == 1) {
                    return getCurrentPositionByType(values.getLastCurrentPosition(), false);
                }
                return 1;
            }
        }
    }

    /**
     * Positions for recordings, relative to the recording. A seek target or the cached value
     * stands in while the player is not giving a reading, and any result of 0 or less is reported
     * as 1.
     */
    private long getCurrentPositionForRecord() {
        long currentPos;
        if (mSmartPlayer != null && values.isPrepared()) {
            if (values.isSeeking()) {
                currentPos = values.getSeekTo();
            } else if (values.isCompletion()) {
                currentPos = values.getDuration();
            } else {
                currentPos = mSmartPlayer.getCurrentPositionSP();
                lastCurrentPosSP = currentPos;
                if (currentPos == 0) currentPos = values.getSeekTo();
            }
        } else {
            if (values.isCompletion()){
                currentPos = values.getDuration();
            } else {
                currentPos = values.getLastCurrentPosition();
            }
        }
        return currentPos <= 0 ? 1 : currentPos;
    }

    private long getCurrentPositionByType(long position, boolean needCorrectByState) {
        long currentPosition = 0;
        // Only TYPE_CHANNEL switches on EPG type. Uncorrected live reads always report now, and unknown
        // EPG types report 0.
        if (playerListener.getType() == PlayerListener.TYPE_CHANNEL) {
            switch (channelPlayerListener.getEpgType()) {
                case 0:
                    currentPosition = needCorrectByState ? values.getCurrentPosition(position) : position;
                    break;
                case 1:
                    currentPosition = needCorrectByState ? values.getCurrentPosition(position) : getNowTime();
                    break;
                case 2:
                    currentPosition = needCorrectByState ? values.getCurrentPosition(position) : position;
                    break;
                default:
                    currentPosition = 0;
            }
        } else {
            currentPosition = needCorrectByState ? values.getCurrentPosition(position) : position;
        }
        return currentPosition;
    }

    /**
     * Passes the server and device times recorded at authorization, plus the current device time,
     * to MyMediaControllerOffset.
     */
    private long getNowTime() {
        return MyMediaControllerOffset.getNowTime(channelPlayerListener.getAuthorizeServerTime(),
                channelPlayerListener.getAuthorizeDeviceTime(), channelPlayerListener.getNowDeviceTime());
    }


    @Override
    public long getPausePosition() {
        return values.getPausePosition();
    }

    @Override
    public boolean isPlaying() {
        if (mSmartPlayer != null && values.isPrepared()) {
            try {
                return mSmartPlayer.isPlayingSP();
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isLive() {
        if (mSmartPlayer != null && values.isPrepared()) {
            try {
                return mSmartPlayer.isLiveSP();
            } catch (IllegalStateException e) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isPrepared() {
        return values.isPrepared();
    }

    @Override
    public boolean isStopped() {
        return values.isStopped();
    }

    @Override
    public boolean isSeeking() {
        return values.isSeeking();
    }

    @Override
    public void setSeeking() {
        values.onSeekTo();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public int[] getAvailableBitrates() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableBitratesSP();
        }
        return new int[0];
    }

    @Override
    public VideoQuality[] getAvailableVideoQualities() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableVideoQualities();
        }
        return new VideoQuality[0];
    }

    @Override
    public VideoQuality getCurrentVideoQuality(){
        if (mSmartPlayer != null) {
            return mSmartPlayer.getCurrentVideoQuality();
        }
        return new VideoQuality();
    }

    /**
     * The bitrate change is reported to the statistics manager before it is applied.
     */
    @Override
    public void selectBitrate(int bitrate_kbps) {
        if (mSmartPlayer != null) {
            playerListener.getStatisticManager().bitrateChange(bitrate_kbps);
            mSmartPlayer.selectBitrateSP(bitrate_kbps);
        }
    }

    @Override
    public int selectAudioTrack(int trackId) {
        if (mSmartPlayer != null) {
            return mSmartPlayer.selectAudioTrackSP(trackId);
        }
        return -1;
    }

    @Override
    public String[] getAudioTrackLangs() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAudioTrackLangsSP();
        }
        return new String[0];
    }

    @Override
    public int getSelectedAudioTrack() {
        if (mSmartPlayer != null) {
            return ExoRenderUtils.Companion.getSelectedTrack(getPlayer());
        }
        return 0;
    }

    @Override
    public Player.TrackInfo getSelectedAudioTrackInfo() {
        if (mSmartPlayer != null) {
            return  ExoRenderUtils.Companion.getSelectedTrackInfo(getPlayer());
        }
        return null;
    }

    /**
     * Callers must check mSmartPlayer for null first, as the methods above do.
     */
    private Player getPlayer() {
        return mSmartPlayer.getPlayer();
    }

    /**
     * Returns -1 when no subtitle language was saved. Otherwise it returns the first index
     * matching the saved 639-2/T or 639-2/B code or the raw saved string, for example 1 for a
     * match at {"eng","fra"}[1]. With no match it returns 0.
     */
    @Override
    public int getSelectedSubtitleTrack() {
        String lang = playerListener.getPreviousSubtitlesLang();
        if (lang.equals("")) {
            return -1;
        }
        else {
            String[] subtitles = getAvailableSubtitlesIso();

            Languages langSaved = Languages.find(lang);
            int selectedSubtitles = 0;
            for (int sub = 0; sub < subtitles.length; sub ++) {
                if (subtitles[sub].equals(langSaved.iso639_2t) || subtitles[sub].equals(langSaved.iso639_2b) || subtitles[sub].equals(lang)){
                    selectedSubtitles = sub;
                    break;
                }
            }
            return selectedSubtitles;
        }
    }

    @Override
    public void setSubtitle(int position, Player.TextOutput listener) {
        if(mSmartPlayer != null) {
            mSmartPlayer.setSubtitle(position, listener);
        }
    }

    @Override
    public boolean showDefaultSubtitles() {
        return showDefaultSubtitles;
    }

    @Override
    public void setShowDefaultSubtitles(boolean showDefaultSubtitles) {
        this.showDefaultSubtitles = showDefaultSubtitles;
    }


    @Override
    public String[] getAvailableSubtitles() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableSubtitles();
        }
        return new String[0];
    }

    @Override
    public String[] getAvailableSubtitlesIso() {
        if (mSmartPlayer != null) {
            return mSmartPlayer.getAvailableSubtitlesIso();
        }
        return new String[0];
    }

    @Override
    public boolean isCompletion() {
        return values.isCompletion();
    }

    @Override
    public boolean isBuffering() {
        return values.isBuffering();
    }

    @Override
    public void updateProgress(int position, int duration, int sec_buff_time) {
        if (smartPlayerListener != null)
            smartPlayerListener.onUpdateProgress(position, duration, sec_buff_time);
    }

    @Override
    public AdvertisementStatus isRewindForwardAvailiable(int millisecrelative, int linearLengthSec, int rewindWindowSec) {
        if (smartPlayerListener != null)
            return smartPlayerListener.isRewindForwardAvailiable(millisecrelative, linearLengthSec, rewindWindowSec);
        else return new AdvertisementStatus();
    }

    @Override
    public boolean stopUnavailableContent(int errorParam, int errorType) {
        if (smartPlayerListener != null)
            return smartPlayerListener.stopUnavailableContent(errorParam, errorType);
        else
            return false;
    }

    @Override
    public boolean stopUnavailableLive() {
        if (smartPlayerListener != null)
            return smartPlayerListener.stopUnavailableLive();
        else
            return false;
    }

    @Override
    public void onStartSeekFromOnline() {

    }

    public void setStartWhenPrepared(boolean start) {
        mStartWhenPrepared = start;
    }

    @Override
    public void onRenderedFirstFrame() {
        if (smartPlayerListener != null) smartPlayerListener.onRenderedFirstFrame();
    }

    public void setMute(boolean isMute) {
        if (mSmartPlayer != null) {
            mSmartPlayer.setMuteSP(isMute);
        }
    }

    public boolean isMuted() {
        return mSmartPlayer != null && mSmartPlayer.getMuteSP();
    }

    @Override
    public void onUpdateProgress(int time, int duration, int sec_buff_time) {}
    private void fitVideo(int width, int height){}


    /**
     * Picks a default audio track only until a language has been applied for the current player.
     */
    @Override
    public void onTracksChanged(Player.TrackInfo[][] rendererTrackInfo, int[] rendererDisabledTracks) {
        if (isNeedCheckLang) {
            List<Player.TrackInfo> audioTracks = ExoRenderUtils.Companion.getSortedAudioTracks(getPlayer());
            tryToSetDefaultLangIfNeed(mSmartPlayer, playerListener, audioTracks);
        }
    }



    public SmartPlayer getSmartPlayer() {
        return mSmartPlayer;
    }

    /**
     * These four size getters read the display directly, so they need an existing display.
     */
    public int getTextureWidth() {
        return display.mDisplayWidth;
    }

    public int getTextureHeight() {
        return display.mDisplayHeight;
    }

    public int getVideoWidth() {
        return display.getVideoWidth();
    }

    public int getVideoHeight() {
        return display.getVideoHeight();
    }


    /**
     * Connects surface lifecycle events to the player and to the pending-seek bookkeeping.
     */
    Display.Callback displayCallback = new Display.Callback() {
        @Override
        public void onAvailable(Object surface_texture) {
            // Binds the new surface to an existing player, then reopens. openVideo can now build
            // the player because the display surface exists.
            LogUtils.i(TAG, "surfaceCreated");
            display.setDisplay(surface_texture);
            if (mSmartPlayer != null) {
                display.setSurface(mSmartPlayer);
            }
            openVideo();
        }

        @Override
        public void onChanged(Object surface_texture, int width, int height) {
            LogUtils.i(TAG, "onSurfaceTextureSizeChanged");

            try {
                // Records the display size. A pending seek runs only once the player is prepared
                // and the surface matches the video size, and it is then cleared.
                display.mDisplayWidth = width;
                display.mDisplayHeight = height;
                boolean isValidState = (values.isPrepared() &&
                        display.getVideoWidth() == width &&
                        display.getVideoHeight() == height);
                if (isValidState && mSeekWhenPreparedRelative != 0) {
                    seekToRelative(mSeekWhenPreparedRelative);
                    mSeekWhenPreparedRelative = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpdated(Object surface_texture) {}

        // Stores the current position as a pending start offset for the next open, using the
        // setVideoURI rules. For example, on a channel with start 10000000, relative position
        // 45000 and now 10100000, it stores -55000.
        @Override
        public boolean onDestroyed(Object surface_texture) {
            LogUtils.i(TAG,"surfaceDestroyed");
            long currentPosition = getCurrentPositionRelative();
            if (playerListener.getType() == PlayerListener.TYPE_MOVIE) {
                mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + currentPosition);
            } else {
                if (currentPosition == 0) {
                    mSeekWhenPreparedRelative = 0;
                } else {
                    mSeekWhenPreparedRelative = (int) (channelPlayerListener.getStartPosition() + currentPosition - getNowTime());
                }
            }
            LogUtils.i(TAG, "surfaceDestroyed, mSeekWhenPreparedRelative: " + mSeekWhenPreparedRelative + ", as date: " + (mSeekWhenPreparedRelative < 0 ? new Date(getNowTime() + mSeekWhenPreparedRelative) : new Date(mSeekWhenPreparedRelative)));
            // The raw position is refreshed when the stored one is positive or further back than
            // the program end value.
            if (lastCurrentPosSP > 0 || lastCurrentPosSP < -channelPlayerListener.getEndPosition()) {
                lastCurrentPosSP = mSmartPlayer.getCurrentPositionSP();
            }
            // Only a negative live offset within that range is saved as the pause position and
            // device time. calculateDifferenceTime uses them on the next open.
            if (lastCurrentPosSP < 0 && lastCurrentPosSP > -channelPlayerListener.getEndPosition()) {
                values.setPausePosition(lastCurrentPosSP);
                values.setPauseDate(channelPlayerListener.getNowDeviceTime());
            }
            // Allows calculateDifferenceTime to run again for the next surface.
            calculateTime = false;
            display.setDisplay(null);
            return false;
        }
    };
}

/*
 * Extends the SDK ChannelPlayer with this app's channel playback wiring. A static instance is
 * created lazily from an activity's decor view and cleared in onDestroy. Media positions are saved
 * from the player's current offset into the local MediaPositionDomain store, and a service is
 * started when the end position is reached. Before playback, the isMediaPositionExist checks gate
 * on listener, channel availability, ottDvr and previous-access flags. They then delegate to
 * MediaPositionProgramOverAll to show a resume dialog. loadNewDataIfMediaPositionExist reloads the
 * record URL for the current EPG and stores the seek offset.
 */
package tv.caldalin.android.lime.mobile.player;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.managers.ConfigManager;
import tv.caldalin.android.lime.mobile.services.MediaPositionsService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseOperationActivity;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.OttSpyManager;
import tv.caldalin.android.lime.mobile.views.ImageProgressLayout;
import tv.caldalin.android.sdk.sdp.objects.MediaPosition;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.ECareStatisticStatus;
import tv.caldalin.android.smartplayer.enums.EPlayerAction;
import tv.caldalin.android.smartplayer.player.ChannelPlayer;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public class ZalaChannelPlayer extends ChannelPlayer {

    /**
     * The shared instance: getInstance fills it, onDestroy clears it, and updateAllViews replaces
     * it.
     */
    protected static ZalaChannelPlayer channelPlayer = null;

    private IconFetcher iconFetcher;

    protected ImageProgressLayout imageLayout;

    /**
     * Returns the existing player regardless of which activity is passed. A new one is built only
     * when none exists.
     */
    public static ZalaChannelPlayer getInstance(FragmentActivity activity) {
        if (channelPlayer == null) {
            Log.d(TAG, "new ZalaChannelPlayer()");
            // If the decor view is null, nothing is built and this returns null.
            if (activity.getWindow().getDecorView() != null) {
                final boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
                channelPlayer = new ZalaChannelPlayer(activity, activity.getWindow().getDecorView(),
                        new ZalaPlayerScreenUtils(activity), screenRecordDisabled);
            }
        }

        return channelPlayer;
    }

    public ZalaChannelPlayer(FragmentActivity activity, View cont, ZalaPlayerScreenUtils screenUtils, boolean screenRecordDisabled) {
        super(activity, cont, screenUtils, MetaDataManager.Companion.getInst().getUID(), screenRecordDisabled);
        setStatisticManager(BaseApp.getInstance().getStatisticManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The condition reduces to "not ottDvr, or pause not allowed". An ottDvr channel that
        // allows pause is not resumed automatically.
        if (channelPlayerListener != null) {
            // Add additional tuner for ottDvr
            if (!channelPlayerListener.getOttDvr()
                    || (channelPlayerListener.getOttDvr() && !channelPlayerListener.getAccessPause())) {
                resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static reference makes the next getInstance build a fresh player for its
        // activity.
        channelPlayer = null;
    }

    /**
     * Replaces the static instance with a new player bound to this activity. The object this is
     * called on is no longer the one getInstance returns.
     */
    @Override
    public void updateAllViews(FragmentActivity activity) {
        final boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
        channelPlayer = new ZalaChannelPlayer(activity, activity.getWindow().getDecorView(),
                new ZalaPlayerScreenUtils(activity), screenRecordDisabled);
    }

    @Override
    public void setImageLayoutBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    @Override
    public void setLogo(String logoUrl) {
    }

    @Override
    public void removeLogo() {
    }

    @Override
    public void initImageLayout() {
        // Must run before setImageLayoutVisibility or setImageLayoutOnTouchListener, which
        // dereference imageLayout.
        imageLayout = container.findViewById(R.id.image_layout);
    }

    @Override
    public void setImageLayoutVisibility(int visibility) {
        imageLayout.setVisibility(visibility);
    }

    @Override
    public void setImageLayoutOnTouchListener(View.OnTouchListener listener) {
        imageLayout.setOnTouchListener(listener);
    }

    @Override
    public void resetImageLayout() {
    }

    @Override
    public void initIconFetcher() {
        // Requests images at twice the movie content dimensions before cropping.
        int w = activity.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_width) * 2;
        int h = activity.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_height) * 2;
        iconFetcher = IconFetcher.buildItemCrop(activity, w, h);
    }

    @Override
    protected String getIconFullUrl(String iconUrl) {
        // initIconFetcher must have run first, otherwise iconFetcher is null here.
        return iconFetcher.fullUrl(iconUrl);
    }

    @Override
    public void loadNewDataIfMediaPositionExist(long mediaPosition) {
        // Resetting seek first means a non-positive position, or a missing EPG, leaves playback at
        // 0.
        seek = 0;

        if (mediaPosition > 0){
            EPGDomain epg = ChannelWorker.getEpgById(activity.getContentResolver(), epgId);

            if (epg != null) {
                // Any EPG type other than 2 is normalized to 0 before the listener builds the
                // record URL.
                if (epgType != 2)
                    epgType = 0;

                if (channelPlayerListener != null) {
                    String recordUrl = channelPlayerListener.setNewDataAndGetUrl(epgType, epg.epg.getId());
                    setVideoUrl(recordUrl);
                }

                // The cast keeps only the low 32 bits, so positions above Integer.MAX_VALUE wrap.
                seek = (int)mediaPosition;
            }
        }
    }

    @Override
    public void sendOttSpy(ECareStatisticStatus event) {
        LogUtils.i(TAG, "sendOttSpy event: " + event);
        OttSpyManager.sendEvent(channelId, epgId, event);
    }

    @Override
    public void sendJoinTimeEvent(long joinTime) {
    }

    public void onBackPressedFullScreen() {
        switch (BaseApp.getInstance().getAppMode()) {
            case PHONE_MODE: {
                ((ABaseOperationActivity) activity).setOrientationPortrait(2);
                super.onFullScreen();
                break;
            }
            default: {
                super.onFullScreen();
                break;
            }
        }
    }


    @Override
    public void sendMediaPosition(EPlayerAction action, boolean isContentEndPosition) {
        LogUtils.i(TAG, "addMediaPosition: action:" + action.name() + ", epgId: " + epgId + ", toServer: " + isContentEndPosition);

        // The listener, the played channel and the current profile are all required; if any is
        // missing, nothing is saved.
        if (channelPlayerListener == null) {
            return;
        }

        ChannelDomain channel = ChannelDomain.load(activity.getContentResolver(), channelPlayerListener.getPlayedChannelId());
        if (channel == null) {
            return;
        }

        Profile profile = DataCache.getInst().getCurProfile();
        if (profile == null) {
            return;
        }

        // Makes the offset absolute when it fits within the program window. With start 600000 and
        // end 3600000, a current 120000 is at most 3000000, so it becomes 720000 ms, saved as 720
        // s. A larger current value is kept as is.
        long value = myCaldalinPlayer.getCurrentPosition();
        if (value <= (channelPlayerListener.getEndPosition() - channelPlayerListener.getStartPosition())) {
            value += channelPlayerListener.getStartPosition();
        }

        value = value / 1000; // mS to S
        String contentId = String.valueOf(epgId);

        MediaPosition mediaPosition = new MediaPosition(contentId, MediaPositionDomain.ContentType.PROGRAM.name(), value, action.name(), profile.getName());
        // The program (epgId) is the content id; the resource id is the device UID.
        mediaPosition.setResourceId(MetaDataManager.Companion.getInst().getUID());
        LogUtils.d(TAG, "sendMediaPosition: " + mediaPosition.getValue());
        String logoUrl = channel.channel.getLogo();
        mediaPosition.setDate(DateInApp.getInst().getNewDate());
        // The record is saved locally with the channel logo URL alongside it.
        MediaPositionDomain.save(mediaPosition, logoUrl, activity.getContentResolver());

        // Only the end-position case starts MediaPositionsService, passing 0 and the program's
        // epgId.
        if (isContentEndPosition) {
            MediaPositionsService.Companion.start(0, epgId);
        }
    }

    @Override
    public boolean isMediaPositionExist(boolean firstPosition) {
        // Each gate returns false before any lookup, so no dialog is shown unless the channel is
        // available, ottDvr is on and previous access is allowed.
        if (channelPlayerListener == null) {
            return false;
        }
        if (!channelPlayerListener.isChannelAvailable()) {
            return false;
        }
        if (!channelPlayerListener.getOttDvr()) {
            return false;
        }

        if (!channelPlayerListener.getAccessPrevious()) {
            return false;
        }

        // EPG types 2 and 0 look up the program by epgId. Other types go to
        // isMediaPositionExistChannel, which always returns false.
        if (channelPlayerListener.getEpgType() == 2 || channelPlayerListener.getEpgType() == 0)
            return MediaPositionProgramOverAll.isMediaPositionExistProgram
                    (activity, this, epgId, state, firstPosition, 0);
        else
            return MediaPositionOverAll.isMediaPositionExistChannel
                    (activity, this, MediaPositionDomain.ContentType.PROGRAM, channelPlayerListener.getPlayedChannelId(), state, firstPosition, 0);
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean firstPosition, long mEpgId) {
        if (channelPlayerListener == null) {
            return false;
        }
        if (!channelPlayerListener.isChannelAvailable()) {
            return false;
        }
        if (!channelPlayerListener.getOttDvr()) {
            return false;
        }

        if (!channelPlayerListener.getAccessPrevious()) {
            return false;
        }
        // Same gates as isMediaPositionExist, but the program id comes from the caller instead of
        // the current epgId.
        return MediaPositionProgramOverAll.isMediaPositionExistProgram
                    (activity, this, mEpgId, state, firstPosition, 0);

    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean firstPosition, long mEpgId,
                                                               String lastUrl, long playedChannelId,
                                                               long playedEpgId, int epgType,
                                                               String channelName, boolean isAutoPlay) {
        if (channelPlayerListener == null) {
            return false;
        }
        if (!channelPlayerListener.isChannelAvailable()) {
            return false;
        }
        if (!channelPlayerListener.getOttDvr()) {
            return false;
        }

        if (!channelPlayerListener.getAccessPrevious()) {
            return false;
        }
        // isAutoPlay is passed on as the EPG switcher flag that the cancel handler uses when
        // restarting the previous stream.
        return MediaPositionProgramOverAll.isMediaPositionExistProgramFromOtherChannel
                    (activity, this, mEpgId, lastUrl, playedChannelId, playedEpgId, epgType, channelName, isAutoPlay);

    }

    @Override
    public boolean isOffline() {
        // Always reports online. The next override always reports the position as changed.
        return false;
    }

    @Override
    public boolean isMediaPositionNotChanged() {
        return false;
    }

    @Override
    public void sendStatsMetaContentAction(long channelId, String contentType, int code) {
    }
}

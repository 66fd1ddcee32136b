/*
 * Specializes the movie player for this app and keeps a single shared instance in a static field,
 * which getInstance creates lazily, updateAllViews replaces and onDestroy clears, so a later
 * getInstance builds a fresh player. The overrides wire the base player to app services: image
 * fetching for the logo and preview, saving watch positions locally and optionally syncing them to
 * the server, statistics events, and bitrate memory per video. initImageLayout must run before the
 * image-layout setters, because those setters use imageLayout without a null check. The calls that
 * concern program or channel positions, bookmarks and offline mode do nothing or always return
 * false.
 */
package tv.caldalin.android.lime.mobile.player;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.managers.BitrateManager;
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
import tv.caldalin.android.smartplayer.player.MoviePlayer;
import tv.caldalin.android.smartplayer.utils.LogUtils;

public class ZalaMoviePlayer extends MoviePlayer
{
    /**
     * Shared instance returned by getInstance; it is reset to null in onDestroy and overwritten by
     * updateAllViews.
     */
    protected static ZalaMoviePlayer moviePlayer;
    /**
     * Bitrate choices remembered per video, read and written through saveBitrateForItem and
     * getPreviousBitrateForItem.
     */
    private BitrateManager bitrateManager = new BitrateManager();
    private String TAG = ZalaMoviePlayer.class.getName();
    /**
     * Created in initIconFetcher; getIconFullUrl and setLogo use it without a null check, so they
     * rely on that call having happened first.
     */
    private IconFetcher fetcher;

    protected ImageProgressLayout imageLayout;

    /**
     * Takes the device UID from MetaDataManager for the base player and attaches the app-wide
     * statistics manager right after construction.
     */
    public ZalaMoviePlayer(FragmentActivity activity, View container, ZalaPlayerScreenUtils playerScreenUtils, boolean screenRecordOff)
    {
        super(activity, container, playerScreenUtils, MetaDataManager.Companion.getInst().getUID(), screenRecordOff);
        setStatisticManager(BaseApp.getInstance().getStatisticManager());
    }

    public static ZalaMoviePlayer getInstance(FragmentActivity activity)
    {
        // Only the first call builds the player from the given activity; later calls return the
        // existing instance even when a different activity is passed.
        if (moviePlayer == null)
        {
            boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
            moviePlayer = new ZalaMoviePlayer(activity, activity.getWindow().getDecorView(), new ZalaPlayerScreenUtils(activity), screenRecordDisabled);
        }
        return moviePlayer;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clearing the static reference lets the next getInstance create a new player bound to the
        // current activity.
        moviePlayer = null;
    }

    @Override
    public void initIconFetcher()
    {
        // Requests images at twice the movie thumbnail dimensions, for example 150 px by 220 px
        // becomes a 300 by 440 crop.
        int width = activity.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_width) * 2;
        int height = activity.getResources().getDimensionPixelSize(R.dimen.content_image_size_movie_height) * 2;
        fetcher = IconFetcher.buildItemCrop(activity, width, height);
    }

    @Override
    protected String getIconFullUrl(String path)
    {
        return fetcher.fullUrl(path);
    }

    @Override
    public void setLogo(String url)
    {
        // The logo is skipped silently until initImageLayout has found the layout.
        if (imageLayout != null)
        {
            fetcher.loadNameImage(url, imageLayout);
        }
    }

    @Override
    public void removeLogo()
    {
        if(imageLayout != null)
        {
            imageLayout.setStub();
        }
    }

    @Override
    public void updateAllViews(FragmentActivity activity)
    {
        boolean screenRecordDisabled = ConfigManager.Companion.getInst().screenRecordDisabled();
        // Swaps the shared instance for a new player built on the given activity, without
        // returning it and without changing this object.
        moviePlayer = new ZalaMoviePlayer(activity, activity.getWindow().getDecorView(), new ZalaPlayerScreenUtils(activity), screenRecordDisabled);
    }

    @Override
    public void setImageLayoutBitmap(Bitmap image)
    {
        // Stores the bitmap in the base player's preview field only; imageLayout itself is not
        // updated here.
        previewBitmap = image;
    }

    @Override
    public void initImageLayout()
    {
        imageLayout = container.findViewById(R.id.image_layout);
        imageLayout.setDownloadedImageViewScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageLayoutVisibility(int visibility)
    {
        imageLayout.setVisibility(visibility);
    }

    @Override
    public void setImageLayoutOnTouchListener(View.OnTouchListener listener)
    {
        imageLayout.setOnTouchListener(listener);
    }

    @Override
    public void sendMediaPosition(EPlayerAction action, boolean sendToServer)
    {
        LogUtils.i(TAG, "addMediaPosition: action: " + action.name() + " toServer: " + sendToServer + " videoId: " + videoId);
        Profile profile = DataCache.getInst().getCurProfile();
        // Nothing is recorded without an active profile or when videoId is -1.
        if(profile == null)
            return;

        if (videoId == -1)
            return;

        // When playback has completed the stored position is 0; otherwise the current position is
        // divided by 1000, so 95,400 becomes 95.
        MediaPosition mediaPosition = new MediaPosition(String.valueOf(videoId), MediaPositionDomain.ContentType.VIDEOMOVIE.name(), myCaldalinPlayer.isCompletion() ? 0L: myCaldalinPlayer.getCurrentPosition() / 1000, action.name(), profile.getName());
        // The local save and the server sync both happen only when the built position reports a
        // non-zero value.
        if (mediaPosition.getValue() != 0)
        {
            mediaPosition.setResourceId(MetaDataManager.Companion.getInst().getUID());
            mediaPosition.setDate(DateInApp.getInst().getNewDate());
            // Any failure while saving is printed and swallowed, so the server sync below still
            // starts.
            try
            {
                MediaPositionDomain.save(mediaPosition, "", activity.getContentResolver());
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }

            if (sendToServer)
                MediaPositionsService.Companion.start(0, videoId);
        }
    }

    @Override
    public void sendOttSpy(ECareStatisticStatus status)
    {
        LogUtils.i(TAG, "sendOttSpy event: " + status);
        OttSpyManager.sendEvent(videoId, null, status);
    }

    @Override
    public void sendStatsMetaContentAction(long videoId, String action, int contentLength)
    {
        BaseApp.getInstance().getStatisticManager().sendMetaContentAction(videoId, action, contentLength);
    }

    @Override
    public void sendJoinTimeEvent(long time)
    {
        LogUtils.i(TAG, "sendJoinTimeEvent");
        OttSpyManager.sendJoinTimeEvent(time);
    }

    @Override
    public boolean isMediaPositionExist(boolean showPopup)
    {
        // Delegates the check, and any resume popup, to MediaPositionOverAll, passing this
        // player's video id, state and film duration.
        return MediaPositionOverAll.isMediaPositionExistMovie(activity, this, MediaPositionDomain.ContentType.VIDEOMOVIE, videoId, state, showPopup, filmDuration);
    }

    public void onBackPressedFullScreen()
    {
        // In phone mode the activity is switched to portrait before leaving full screen; other
        // modes only leave full screen.
        switch (BaseApp.getInstance().getAppMode())
        {
            case PHONE_MODE:
                int orientation = activity.getResources().getConfiguration().orientation;
                ((ABaseOperationActivity) activity).setOrientationPortrait(Configuration.ORIENTATION_LANDSCAPE);
                super.onFullScreen();
                break;
            default:
                super.onFullScreen();
                break;
        }
    }

    @Override
    public boolean isMediaPositionNotChanged()
    {
        return false;
    }

    @Override
    public boolean isMediaPositionProgramExist(boolean showPopupExist, long videoId)
    {
        return false;
    }

    @Override
    public boolean isMediaPositionProgramExistFromOtherChannel(boolean showPopupExist, long epgId, String lastUrl, long playedChannelId, long playedEpgId, int epgType, String channelName, boolean isAutoPlay)
    {
        return false;
    }

    public void saveBitrateForItem(int bitrate)
    {
        // Keys the stored bitrate on the shared instance's videoId, not on this object's.
        if (bitrateManager != null)
            bitrateManager.saveBitrate(moviePlayer.videoId, 1, bitrate);
    }

    public int getPreviousBitrateForItem()
    {
        // Returns -1 when no bitrate manager is present; otherwise the value comes from the
        // manager.
        if (bitrateManager != null)
            return bitrateManager.getBitrateForItem(moviePlayer.videoId, 1);

        return -1;
    }

    public void addBookmark()
    {
    }

    public void deleteBookmark(long id)
    {
    }

    public void reloadBookmarks(long id)
    {
    }

    @Override
    public boolean isOffline()
    {
        return false;
    }
}

/*
 * Base of a layered media controller view that inflates the controller layout into itself and
 * fetches the AudioManager. It then looks up each control by id, leaving a field null when the
 * layout lacks that id. After the lookups it installs a custom progress layer on the duration seek
 * bar and prepares the advert progress bar. Last it calls the abstract initCallback and
 * initUpdate, so subclasses wire their listeners against controls that are already found.
 * setControllerView swaps in another layout by tearing down callbacks and references, removing the
 * children, and running the same lookups on the given view.
 */
package tv.caldalin.android.smartplayer.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.SubtitleView;

import java.text.SimpleDateFormat;
import java.util.List;

import tv.caldalin.android.sdk.sdp.objects.Bookmark;
import tv.caldalin.android.smartplayer.R;
import tv.caldalin.android.smartplayer.listener.ChannelEpgFragmentListener;
import tv.caldalin.android.smartplayer.listener.ChannelPlayerListener;
import tv.caldalin.android.smartplayer.listener.ControlSmartPlayerListener;
import tv.caldalin.android.smartplayer.listener.PlayerListener;
import tv.caldalin.android.smartplayer.listener.SmartMediaListener;
import tv.caldalin.android.smartplayer.utils.UIUtils;
import tv.caldalin.android.smartplayer.views.drawable.SeekBarDurationProgressBackground;

/**
 * Abstract because subclasses must supply initCallback, initUpdate and deinitCallback. The first
 * two run at the end of every lookup pass, and deinitCallback runs at the start of every teardown.
 */
public abstract class MyMediaControllerContent extends LinearLayout implements View.OnClickListener {
    public static final String TAG = "MyMediaControllerContent";

    /**
     * Paired on/off identifiers for the play, volume and favorite buttons: play and pause are 1
     * and 2, volume on and off are 3 and 4, favorite on and off are 5 and 6.
     */
    public static final int BUTTON_PLAY = 1;
    public static final int BUTTON_PAUSE = 2;
    public static final int BUTTON_VOLUME_ON = 3;
    public static final int BUTTON_VOLUME_OFF = 4;
    public static final int BUTTON_FAVORITE_ON = 5;
    public static final int BUTTON_FAVORITE_OFF = 6;

    /**
     * Pattern for timeFormat below; HH gives a 24-hour clock, so a quarter past two in the
     * afternoon reads 14:15.
     */
    protected final String TIME_FORMAT = "HH:mm";
    
    protected static final int PAUSE_DELAY = 5000;
    protected final Context context;

    /**
     * Set true by onResume and false by onPause in the lifecycle subclass.
     */
    protected boolean showSubtitlesIfNeeded = false;

    protected AudioManager audio;
    protected SmartMediaListener smartMediaListener = null;
    protected PlayerListener playerListener;
    protected ChannelPlayerListener channelPlayerListener;
    protected ChannelEpgFragmentListener channelEpgFragmentListener;
    protected ControlSmartPlayerListener controlSmartPlayerListener;
    
    /**
     * Delay before the fade-out message hides the controller; messageRestartAll posts it with this
     * value.
     */
    protected final int CONTROLLER_FADE_OUT_TIMEOUT = 7000; // 7 seconds
    
    /**
     * The "what" codes handled by mHandler in the handler subclass; messageRestart and
     * messageRemove switch on the same three values.
     */
    protected static final int MESSAGE_FADE_OUT = 1;
    protected static final int MESSAGE_SHOW_PROGRESS = 2;
    protected static final int MESSAGE_SHOW_PROGRESS_IN_EPG = 3;

    /**
     * The EPG loop reposts itself every 1000 ms and the playback progress loop every 990 ms.
     */
    protected final int SHOW_PROGRESS_IN_EPG_TIMEOUT = 1000;
    protected final int SHOW_PROGRESS_TIMEOUT = 990;

    protected final int AUDIO_VOLUME_STEP = 1;

    protected final int MILLS_IN_10_SECONDS = 10000;

    protected RelativeLayout topController;
    protected LinearLayout bottomController;
    protected SubtitleView subtitles;
    protected RelativeLayout topAndBottomController;

    protected FrameLayout prev;
    protected FrameLayout next;

    protected ImageView playPause;
    protected ImageView stop;

    protected long pauseTime;

    protected ImageView fullScreen;
    protected ImageView volume;
    protected ImageView audioTrack;
    protected ImageView favorite;

    protected SeekBarDurationProgressBackground seekBarProgress1;
    protected SeekBar seekBarDuration;
    protected SeekBar seekBarVolume;
    protected TextView startTime;
    protected TextView currentTime;
    protected TextView endTime;
    protected View subtitlesBtn;
    protected View openInStb;
    protected View shareVideo;
    protected View bitrate;
    protected TextView title;
    protected TextView titleTest;
    protected ImageView recorded;

    protected ImageView aspectRatioLetterBox;
    protected ImageView aspectRatioPanAndScan;
    protected ImageView aspectRatioFullscreen;
    protected ImageView aspectRatioCombined;

    protected boolean volumeEnable = true;
    protected int volumeValue = 0;

    protected boolean nextEpgAvailable = true;
    protected boolean prevEpgAvailable = true;

    /**
     * While true, the progress message skips redrawing, so a thumb the user is dragging is not
     * pulled back by a playback update.
     */
    protected boolean dragging = false;

    /**
     * The progress loop reposts itself only while this is true; onResume sets it and onPause
     * clears it, which ends the loop.
     */
    protected boolean resume = false;

    /**
     * Built with the default locale, from TIME_FORMAT during field initialisation.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);

//    bookmarks
    protected List<Bookmark> bookmarkList;
    protected View btnAddBookmark;
    protected View btnShowBookmarks;
    protected LinearLayout bookmarkContainer;

    protected TextView tvTrailerInfo;
    protected AdvertProgressBar advertProgressBar;

    /**
     * Every constructor inflates before looking up, so the lookups find the new children.
     * initControllerView calls subclass methods while this superclass constructor is still
     * running, so subclass field initialisers have not run yet when initCallback and initUpdate
     * execute.
     */
    public MyMediaControllerContent(final Context context) {
        super(context);
        this.context = context;
        makeControllerView();
        initControllerView(this);
    }

    public MyMediaControllerContent(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        makeControllerView();
        initControllerView(this);
    }

    public MyMediaControllerContent(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        makeControllerView();
        initControllerView(this);
    }

    private View findView(View layout, int id) {
        return layout.findViewById(id);
    }

    /**
     * The layout is inflated with this view as the parent and attached to it. If the system
     * returns no inflater, no children are added.
     */
    private void makeControllerView() {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflate != null) {
            inflate.inflate(R.layout.media_player_controller, this);
        }

        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Order matters: deinitControllerView runs deinitCallback while the old references are still
     * set, then clears them and removes this view's children before the new view is searched.
     */
    public void setControllerView(View view) {
        deinitControllerView();
        initControllerView(view);
    }

    /**
     * Each lookup searches the given layout and stores null when the id is absent, so every field
     * is optional apart from advertProgressBar and fullScreen, which later code uses directly.
     * Most ternaries search twice for the same id, once to test and once to cast.
     */
    private void initControllerView(View layout) {
        topController = findView(layout, R.id.media_player_controller_top) != null ? (RelativeLayout) findView(layout, R.id.media_player_controller_top) : null;
        bottomController = findView(layout, R.id.media_player_controller_bottom) != null ? (LinearLayout) findView(layout, R.id.media_player_controller_bottom) : null;
        topAndBottomController = findView(layout, R.id.media_player_controller_top_and_bottom) != null ? (RelativeLayout) findView(layout, R.id.media_player_controller_top_and_bottom) : null;

        subtitlesBtn = findView(layout, R.id.subtitlesBtn);

        openInStb = findView(layout, R.id.openInStb);
        shareVideo = findView(layout, R.id.share_video);

        prev = findView(layout, R.id.prev) != null ? (FrameLayout) findView(layout, R.id.prev) : null;
        next = findView(layout, R.id.next) != null ? (FrameLayout) findView(layout, R.id.next) : null;
        
        playPause = findView(layout, R.id.playPause) != null ? (ImageView) findView(layout, R.id.playPause) : null;
        stop = findView(layout, R.id.stop) != null ? (ImageView) findView(layout, R.id.stop) : null;
        
        fullScreen = (ImageView) (findView(layout, R.id.full_screen) != null ? findView(layout, R.id.full_screen) : null);

        volume = (ImageView) ((findView(layout, R.id.volume) != null) ? findView(layout, R.id.volume) : null);
        favorite = findView(layout, R.id.favorite) != null ? (ImageView) findView(layout, R.id.favorite) : null;

        // Cleared first so a layout without a duration seek bar does not keep the custom
        // background from an earlier pass.
        seekBarProgress1 = null;
        if (findView(layout, R.id.seek_bar_duration) != null) {
            seekBarDuration = (SeekBar) findView(layout, R.id.seek_bar_duration);
            // The custom progress background gets three drawables: normal playback, advert and
            // bookmark. Bookmark blocks are drawn 5 dp wide, converted to pixels with UIUtils.
            seekBarProgress1 = new SeekBarDurationProgressBackground();
            Drawable normalProgressDrawable = getResources().getDrawable(R.drawable.bg_seek_bar_player_progress);
            seekBarProgress1.setNormalProgressBarBackground(normalProgressDrawable);
            Drawable advertProgressDrawable = getResources().getDrawable(R.drawable.bg_advert_bar_player_progress);
            seekBarProgress1.setAdvProgressBarBackground(advertProgressDrawable);
            Drawable bookmarkProgressDrawable = getResources().getDrawable(R.drawable.bg_bookmark_seek_bar_player_progress);
            seekBarProgress1.setBookmarkProgressBarBackground(bookmarkProgressDrawable);
            seekBarProgress1.setWidthBookmarkBlockPx((int) UIUtils.dpToPx(context, 5.0F));

            // Replace the progress layer of the seek bar with the custom background
            // It works when progressDrawable are a LayerDrawable
            if (seekBarDuration.getProgressDrawable() instanceof LayerDrawable) {
                ((LayerDrawable) seekBarDuration.getProgressDrawable()).setDrawableByLayerId(android.R.id.progress, seekBarProgress1);
            } else { // this is the case for a StateListDrawable wich contains 1 item: your LayerDrawable.
                // getCurrent gives the drawable shown for the current state. If that is not a
                // LayerDrawable, nothing is replaced and the seek bar keeps its default progress
                // layer.
                Drawable retval = seekBarDuration.getProgressDrawable().getCurrent();
                if (retval != null) {
                    if (retval instanceof LayerDrawable) {
                        ((LayerDrawable) retval).setDrawableByLayerId(android.R.id.progress, seekBarProgress1);
                    }
                }
            }
        } else {
            seekBarDuration = null;
        }

        seekBarVolume = findView(layout, R.id.seek_bar_volume) != null ? (SeekBar) findView(layout, R.id.seek_bar_volume) : null;
        startTime = findView(layout, R.id.start_time) != null ? (TextView) findView(layout, R.id.start_time) : null;

        currentTime = findView(layout, R.id.current_time) != null ? (TextView) findView(layout, R.id.current_time) : null;
        // Some layouts place the current time over the seek bar thumb instead; the second id is
        // tried only when the first is missing.
        if (currentTime == null) {
            currentTime = findView(layout, R.id.current_time_over_seek_bar_thumb) != null ? (TextView) findView(layout, R.id.current_time_over_seek_bar_thumb) : null;
        }

        endTime = findView(layout, R.id.end_time) != null ? (TextView) findView(layout, R.id.end_time) : null;

        audioTrack = (ImageView) (findView(layout, R.id.audio_track) != null ? findView(layout, R.id.audio_track) : null);

        bitrate = findView(layout, R.id.bitrate) != null ? findView(layout, R.id.bitrate) : null;
        
        title = (TextView) (findView(layout, R.id.title) != null ? findView(layout, R.id.title) : null);
        titleTest = findView(layout, R.id.titleTest) != null ? (TextView) findView(layout, R.id.titleTest) : null;
        
        recorded = (ImageView) (findView(layout, R.id.recorded) != null ? findView(layout, R.id.recorded) : null);

        aspectRatioLetterBox = (ImageView) (findView(layout, R.id.aspect_ratio_letter_box) != null ? findView(layout, R.id.aspect_ratio_letter_box) : null);
        aspectRatioPanAndScan = (ImageView) (findView(layout, R.id.aspect_ratio_pan_and_scan) != null ? findView(layout, R.id.aspect_ratio_pan_and_scan) : null);
        aspectRatioFullscreen = (ImageView) (findView(layout, R.id.aspect_ratio_fullscreen) != null ? findView(layout, R.id.aspect_ratio_fullscreen) : null);
        aspectRatioCombined = (ImageView) (findView(layout, R.id.aspect_ratio_combined) != null ? findView(layout, R.id.aspect_ratio_combined) : null);

        btnShowBookmarks = findView(layout, R.id.btnShowBookmarks);
        btnAddBookmark = findView(layout, R.id.btnAddBookmark);
        // Unlike the fields above, these are cast without a prior test; a missing id still yields
        // null, because casting null succeeds.
        bookmarkContainer = (LinearLayout) findView(layout, R.id.bookmarkContainer);

        tvTrailerInfo = (TextView) findView(layout, R.id.tvTrailerInfo);

        // The advert bar starts hidden and is shown only by showAdvertProgress. A skip click is
        // logged and forwarded to onSkipAdvert with the seconds value the bar reports.
        advertProgressBar = layout.findViewById(R.id.advertProgressBar);
        advertProgressBar.setVisibility(GONE);
        advertProgressBar.setColors(getResources().getColor(R.color.mainColor55), Color.WHITE);
        advertProgressBar.setTextTemplate(getResources().getString(R.string.advert_may_not_skip_sec));
        advertProgressBar.setTextSkipAds(getResources().getString(R.string.advert_skip_text));
        advertProgressBar.setListener(new AdvertProgressBar.Listener() {
            @Override
            public void onClickSkip(long seconds) {
                Log.d(TAG, "onClickSkip with " + seconds);
                onSkipAdvert(seconds);
            }
        });

        // initCallback runs before initUpdate, so listeners are attached before the first state
        // refresh.
        initCallback();
        initUpdate();
    }

    /**
     * Empty hook; subclasses override it to act when the user skips an advert.
     */
    protected void onSkipAdvert(long seconds) {

    }

    /**
     * Passes the advert length, its start and the current time, all in milliseconds, to the bar
     * and then makes the bar visible.
     */
    public void showAdvertProgress(long advertDurationMls, long advertStartMls, long nowMls) {
        advertProgressBar.setProgress(advertDurationMls, advertStartMls, nowMls);
        advertProgressBar.show();
    }

    public void hideAdvertProgress() {
        advertProgressBar.hide();
    }

    protected abstract void initCallback();

    public void setSubtitles(SubtitleView subtitles) {
        this.subtitles = subtitles;
    }

    /**
     * deinitCallback runs first, while the controls are still referenced. subtitles is cleared
     * here but the lookup pass never sets it, so setSubtitles must be called again after
     * setControllerView. Fields not cleared here, such as audioTrack and the bookmark views, keep
     * their values until the next lookup pass reassigns them.
     */
    private void deinitControllerView() {
        deinitCallback();

        topController = null;
        bottomController = null;
        topAndBottomController = null;
        subtitles = null;

        prev = null;
        next = null;
        
        playPause = null;
        stop = null;
        
        fullScreen = null;
        volume = null;
        favorite = null;
        
        seekBarDuration = null;
        seekBarVolume = null;
        
        startTime = null;
        currentTime = null;
        endTime = null;

        bitrate = null;
        
        title = null;
        titleTest = null;
        
        recorded = null;

        aspectRatioLetterBox = null;
        aspectRatioPanAndScan = null;
        aspectRatioFullscreen = null;
        aspectRatioCombined = null;

        // Removes the children inflated into this view, so the controller shows only what the new
        // layout supplies.
        removeAllViews();
    }

    protected abstract void initUpdate();
    protected abstract void deinitCallback();

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Uses fullScreen without a null test, so the current layout must contain the full_screen id.
     */
    public void setFullScreenIconVisibility(boolean visible) {
        fullScreen.setVisibility(visible? View.VISIBLE: View.GONE);
    }
}

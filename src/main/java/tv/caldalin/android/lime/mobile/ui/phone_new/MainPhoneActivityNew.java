/*
 * Hosts the phone app's main screen. It builds a fragment stack of home, channel, movie, serial
 * and remote-playback pages, drives the shared channel and movie player singletons, and reacts to
 * bus events, broadcasts and deep links. onCreate registers with the event bus and starts two
 * repeating timers: one asks a service to refresh media positions, and the other refreshes the
 * toolbar's now-playing text. onResume registers broadcast receivers that onPause unregisters, and
 * onDestroy stops the players and timers and leaves the bus. Notification intents are sent on
 * through the splash screen, and shared content becomes a short dynamic link. In-app purchases
 * carry a semicolon-separated payload that is parsed again when the purchase is consumed.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.squareup.otto.Subscribe;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.billing.IabResult;
import tv.caldalin.android.lime.mobile.billing.Purchase;
import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceAsynkTask;
import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.DeviceWorker;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.content.NpvrWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.BuyContentEvent;
import tv.caldalin.android.lime.mobile.event.LiveEvents;
import tv.caldalin.android.lime.mobile.event.NotificationEpgEvent;
import tv.caldalin.android.lime.mobile.event.ReloadAppEvent;
import tv.caldalin.android.lime.mobile.event.ShareVideoEvent;
import tv.caldalin.android.lime.mobile.loaders.async.EpisodeSerialLoader;
import tv.caldalin.android.lime.mobile.loaders.async.MovieByIdLoader;
import tv.caldalin.android.lime.mobile.managers.DelayedRepeatableActionExecutor;
import tv.caldalin.android.lime.mobile.managers.FirebaseNotificationManager;
import tv.caldalin.android.lime.mobile.managers.NotificationManager;
import tv.caldalin.android.lime.mobile.managers.OpenMetaContentManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.services.MediaPositionsService;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.NotificationService;
import tv.caldalin.android.lime.mobile.services.UpdateCurrentProgramInfoOfChannelsService;
import tv.caldalin.android.lime.mobile.tasks.PayServiceAsyncTask;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.popups.DevicesPopupBuilder;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.MainFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies3Fragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingChannelFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying.RemotePlayingMovieFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.BaseTabletActivity;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.AccountUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Activity whose layout resource is assigned in the constructor, so the inherited
 * mIdResXmlActivity field is already set when the inherited onCreate runs.
 */
public class MainPhoneActivityNew extends BaseTabletActivity {
    static final String TAG = MainPhoneActivityNew.class.getSimpleName();
    /**
     * Broadcast action that loaderErrorReceiver listens for between onResume and onPause.
     * Receiving it shows an error dialog, and both of its buttons close the activity.
     */
    public static final String ACTION_LOAD_ERROR = "action_load_error";

    /**
     * Builds an intent with a notification's channel and item ids plus the without-splash flag.
     * With FLAG_ACTIVITY_SINGLE_TOP, an instance already on top receives it in onNewIntent;
     * otherwise onCreate gets it. In both cases parseIntent forwards the two ids to the splash
     * screen and finishes this activity.
     */
    public static Intent buildLauncherIntent(@NonNull Context context, long channelId, long notificationId) {
        Intent intent = new Intent(context, MainPhoneActivityNew.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("extra_notification_channel_id", channelId);
        intent.putExtra("extra_notification_item_id", notificationId);
        intent.putExtra("extra_notification_start_home_activity_without_splash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * Plain start intent that carries only layout-size extras. No channel id is set, so initViews
     * opens the home page. The width and height keys use different prefixes ("extra_" and
     * "bundle_"), and any reader must use exactly these keys.
     */
    public static Intent buildIntent(Context context, int layoutWidth, int layoutHeight) {
        Intent intent = new Intent(context, MainPhoneActivityNew.class);
        intent.putExtra("extra_key_layout_width", layoutWidth);
        intent.putExtra("bundle_key_layout_height", layoutHeight);
        return intent;
    }

    /**
     * Same as the size-only builder, but also sets a channel id, so a cold start opens that
     * channel's play page in initViews. If a running top instance receives it in onNewIntent,
     * parseIntent sees the channel extra and restarts through the splash screen. The item id is
     * then 0, because Bundle.getLong falls back to 0 when that extra is missing.
     */
    public static Intent buildIntent(Context context, long channelId, int layoutWidth, int layoutHeight) {
        Intent intent = new Intent(context, MainPhoneActivityNew.class);
        intent.putExtra("extra_notification_channel_id", channelId);
        intent.putExtra("extra_key_layout_width", layoutWidth);
        intent.putExtra("bundle_key_layout_height", layoutHeight);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private View mMainProgress;
    /**
     * UID of the set-top box last picked in the devices popup. It starts empty, and each toolbar
     * refresh passes it to DeviceWorker.getPlayingDevice to choose whose now-playing text is
     * shown.
     */
    private String mSelectedDeviceUID = "";
    private Unbinder unbinder;
    /**
     * Repeating timers created in onCreate and paused, destroyed and nulled in onDestroy. The
     * receiver, updateMediaPositions and onDestroy all check them for null before use.
     */
    private DelayedRepeatableActionExecutor mediaPositionsUpdater = null;
    private DelayedRepeatableActionExecutor nowPlayingUpdater = null;
    /**
     * Interval for the media-positions timer. The now-playing timer uses the media-position filter
     * time instead, so the two refresh independently.
     */
    private int mediaUpdateDelayTime = 600000;
    private int nowPlayingUpdateDelayTime = MediaPositionDomain.MEDIA_POSITION_FILTER_TIME;
    /**
     * Gate for the devices popup. updateExpandedToolbarView clears it when no playing device or no
     * now-playing text is found and sets it when text is shown, and showPopupWindow returns early
     * while it is false. It starts true, so the popup can open before the first refresh.
     */
    private boolean showPopupWindow = true;

    /**
     * A single instance created with the activity, so onResume registers and onPause unregisters
     * the same object.
     */
    private NotificationEpgReceiver notificationEpgReceiver = new NotificationEpgReceiver();
    private BuyContentEvent event;
    private StringBuilder payload;
    public final static int MY_PERMISSIONS_REQUEST_READ_ACC = 121;

    /**
     * Only sets the layout resource id; all view and listener setup waits for onCreate.
     */
    public MainPhoneActivityNew() {
        super();
        mIdResXmlActivity = R.layout.activity_main_phone;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clearFragments();

        unbinder = ButterKnife.bind(this);
        BusProvider.getInstanceBus().register(this);
        LimeChannelPlayer.getInstance(this).updateAllViews(this);
        LimeMoviePlayer.getInstance(this).updateAllViews(this);

        setupPipController();

        NotificationManager.getInstance(this).subscribe();
        BaseApp app = BaseApp.getInstance();
        // Paired with activityDestroed in onDestroy, just as activityResumed and activityPaused
        // bracket onResume and onPause.
        app.activityCreated();
        app.getEpgImageManager().setPlaceholder(getResources().getDrawable(R.drawable.ic_placeholder_programm));

        // Final local copy so the anonymous click listener can pass this activity to gotoMainPage.
        final MainPhoneActivityNew mContext = this;
        // false selects the cold-start branch. Only an intent that also carries the without-splash
        // extra is sent on to the splash screen here. A plain channel intent stays, and initViews
        // opens it.
        parseIntent(getIntent(), false);

        findViewById(R.id.homeBtnContainer).setVisibility(View.VISIBLE);
        findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMainPage(mContext);
            }
        });

        // Neither timer is paused in onPause; only onDestroy pauses and destroys them.
        mediaPositionsUpdater = DelayedRepeatableActionExecutor.execute(mediaUpdateDelayTime, mediaPositionsListener);
        nowPlayingUpdater = DelayedRepeatableActionExecutor.execute(nowPlayingUpdateDelayTime, nowPlayingListener);
        // The emitted Boolean is ignored: each emission shows the same connected-devices-limit
        // message.
        NotificationManager.getInstance(this).getEventDisableContent().observe(this, aBoolean -> {
            showMessage(EMessageType.MESSAGE_WITH_TEXT, getString(R.string.error_playback_reached_limit_connected_devices));
        });
        // The query "type" value chooses the screen to open. A link without "type" is treated
        // like an unknown type, and unknown types are ignored, as are links with missing or
        // non-numeric ids.
        LiveEvents.eventDeepLink.observe(this, event -> {
            Uri uri = event.getContentIfNotHandled();
            // A null result skips the event entirely, including the initViews call below.
            if (uri != null) {
                // On a fresh start this fires before onResume: the main page is built first, so the
                // link's screen is stacked over it and Back returns to it.
                initViews();
                String type = uri.getQueryParameter("type");
                // Long.parseLong and Integer.parseInt throw NumberFormatException for null as well
                // as for bad text, so this one catch covers absent id parameters too. Other
                // exceptions thrown by the handlers are not caught here.
                try {
                    switch (type != null ? type : "") {
                        case "movie":
                            gotMovieSharedLink(uri);
                            break;
                        case "epg":
                            gotEpgSharedLink(uri);
                            break;
                        case "episode":
                            gotEpisodeSharedLink(uri);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        // Runs on every onCreate, so each new instance of the activity sends the push token again.
        FirebaseNotificationManager.Companion.getInstance().sendTokenToServer(this);
    }

    /**
     * Bus handler that turns a share request into a deep link and then a short dynamic link. The
     * content kind follows a precedence: a positive movieId wins, then a positive episodeId, then
     * a non-null epg. For example, movieId 0 and episodeId 42 give type=episode&episodeId=42 plus
     * the serial id and season number. If none applies, nothing is shared. The query keys written
     * here are the ones the deep-link handlers in this class parse, so renaming a key on one side
     * breaks links that were already shared.
     */
    @Subscribe
    public void onSharingVideo(ShareVideoEvent event) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority("shared.example");
        String title = event.title;
        String description = event.description;
        Uri imageUri = event.iconUri;
        if (event.movieId > 0) {
            builder.appendQueryParameter("type", "movie").appendQueryParameter("id", Long.toString(event.movieId));
        } else if (event.episodeId > 0) {
            builder.appendQueryParameter("type", "episode")
                    .appendQueryParameter("episodeId", Long.toString(event.episodeId))
                    .appendQueryParameter("serialId", Long.toString(event.serialId))
                    .appendQueryParameter("seasonNum", Integer.toString(event.seasonNum));
        } else if (event.epg != null) {
            builder.appendQueryParameter("type", "epg").appendQueryParameter("epg_id", Long.toString(event.epg.getId()))
                    .appendQueryParameter("channel_id", Long.toString(event.epg.epg.getChannelId()));
        } else {
            return;
        }

        // Used as the dynamic link's domain prefix; the content URI built above is the deep link
        // it resolves to.
        String link = "https://links.example";
        createAndShareDynamicLink(link, builder.build(), title, description, imageUri);
    }

    /**
     * Opens a shared program's play page inside the channels parent fragment. Zero or negative ids
     * are ignored. The last two EpgPlayFragment arguments are 0, as in showChannels. A missing
     * parameter throws NumberFormatException, which the deep-link observer catches.
     */
    private void gotEpgSharedLink(Uri uri) {
        long epgId = Long.parseLong(uri.getQueryParameter("epg_id"));
        long channelId = Long.parseLong(uri.getQueryParameter("channel_id"));
        if (epgId > 0 && channelId > 0) {
            insertFragment(ParentChannels2Fragment.newInstance(EpgPlayFragment.Companion.newInstance(channelId, epgId, 0, 0)));
        }
    }

    /**
     * Loads the shared movie through the support LoaderManager under loader id 101. The loaded
     * item goes through OpenMetaContentManager.onItemClickWithPin, and only that callback opens a
     * screen: episode, series and season content goes to the serial card, and any other type goes
     * to the movie play page.
     */
    private void gotMovieSharedLink(Uri uri) {
        long movieId = Long.parseLong(uri.getQueryParameter("id"));
        LoaderManager.LoaderCallbacks callbacks = new LoaderManager.LoaderCallbacks<MetaContentDomain>() {
            @NonNull
            @Override
            public Loader<MetaContentDomain> onCreateLoader(int id, @Nullable Bundle args) {
                return new MovieByIdLoader(MainPhoneActivityNew.this, movieId);
            }

            @Override
            public void onLoadFinished(@NonNull Loader<MetaContentDomain> loader, MetaContentDomain data) {
                // Destroying the loader as soon as it delivers keeps the LoaderManager from
                // handing the same result to this callback again.
                getSupportLoaderManager().destroyLoader(101);
                OpenMetaContentManager.onItemClickWithPin(MainPhoneActivityNew.this, data, new OpenMetaContentManager.IItemClickCallback() {
                    @Override
                    public void onResult(Object object) {
                        MetaContentDomain contentDomain = (MetaContentDomain) object;
                        MetaContent content = contentDomain.metaContent;
                        // None of these three types is video, so showNewSerialCard always opens
                        // the card from this branch.
                        if (content.getType() == MetaContentType.episode || content.getType() == MetaContentType.series || content.getType() == MetaContentType.season) {
                            showNewSerialCard(content);
                        } else {
                            // A missing trailer URL is passed on as an empty string instead of
                            // null.
                            String trailerUrl = contentDomain.getTrailerUrl() != null ? contentDomain.getTrailerUrl() : "";
                            insertFragment(ParentMovies3Fragment.newInstance(MovieItemPlayFragment.Companion.newInstance(content.getId(), contentDomain.getProviderId(), content.getName(),
                                    contentDomain.getFilmUrl(), trailerUrl, contentDomain.getGenresIds(), contentDomain.isPurchased(), contentDomain.getFilmDuration(), contentDomain.getLogo(),
                                    contentDomain.getKinopoiskRating(), contentDomain.getImdbRating(), contentDomain.getRating())));
                        }
                    }
                });
            }

            @Override
            public void onLoaderReset(@NonNull Loader<MetaContentDomain> loader) {
            }
        };

        // restartLoader discards any earlier load under id 101, so a second movie link replaces a
        // pending first one.
        getSupportLoaderManager().restartLoader(101, null, callbacks);
    }

    /**
     * Parses the episode id, serial id and season number, which must all be present and numeric,
     * and runs an EpisodeSerialLoader with them. Its callback opens the serial card with the
     * returned content whatever the success flag says.
     */
    private void gotEpisodeSharedLink(Uri uri) {
        long episodeId = Long.parseLong(uri.getQueryParameter("episodeId"));
        long serialId = Long.parseLong(uri.getQueryParameter("serialId"));
        int seasonNum = Integer.parseInt(uri.getQueryParameter("seasonNum"));
        EpisodeSerialLoader loader = new EpisodeSerialLoader(this, serialId, seasonNum, episodeId, new EpisodeSerialLoader.ICallback() {
            @Override
            public void onResult(@NotNull MetaContentDomain contentDomain, boolean success) {
                MetaContent metaContent = contentDomain.metaContent;
                showNewSerialCard(metaContent);
            }
        });
        loader.execute();
    }

    @Override
    protected void reload() {
        SplashActivity.Companion.restartAppReload(this);
    }

    /**
     * Restarts through the splash screen using the event's context, not this activity. The sender
     * must supply an ABaseActivity, or the cast throws ClassCastException.
     */
    @Subscribe
    public void restart(ReloadAppEvent event) {
        SplashActivity.Companion.restartAppReload((ABaseActivity) event.context);
    }

    /**
     * The back-stack reset, portrait lock, dialog dismissal and back-button hiding happen only
     * when the back stack has entries. The players are hidden in every case, so pressing home
     * while already on the home page still stops playback.
     */
    protected void gotoMainPage(ABaseActivity mContext) {
        if (getCountFragmentsInBackStack() > 0) {
            setOrientationPortrait();
            resetBackStack(getSupportFragmentManager());
            dismissDialog();
            updateBtn(EToolbarElement.BTN_BACK, false);
        }
        hidePlayer(mContext);
    }


    /**
     * Public overload that hides both players, using this activity as their context.
     */
    public void hidePlayer() {
        hidePlayer(this);
    }

    /**
     * The channel player is stopped, while the movie player is only hidden. Both then refresh
     * their views against the given activity.
     */
    private void hidePlayer(ABaseActivity mContext) {
        LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(mContext);
        LimeMoviePlayer limeMoviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(mContext);
        limeChannelPlayer.stop();
        limeMoviePlayer.hidePlayer();
        limeChannelPlayer.updateAllViews(mContext);
        limeMoviePlayer.updateAllViews(mContext);
    }

    /**
     * When the back stack is empty, both players are hidden before any views are set up. Multiroom
     * variants refresh the toolbar's device text right away and listen for movie-loading and
     * media-position completion broadcasts; other variants hide the expanded toolbar element.
     * initViews runs on every resume but returns at once after the app-wide started flag is set.
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            hidePlayer(this);
        }

        if (EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
            updateExpandedToolbarView(mSelectedDeviceUID);
            IntentFilter filter = new IntentFilter(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
            filter.addAction("action_media_positions_loading_complete");
            registerReceiver(mMediaPositionsUpdateReceiver, filter);
        } else {
            hideViewElement(EToolbarElement.EXPANDED_MENU);
        }

        registerReceiver(loaderErrorReceiver, new IntentFilter(ACTION_LOAD_ERROR));
        registerReceiver(notificationEpgReceiver, new IntentFilter("event_notification_receiver"));

        initViews();

        // Started on every resume and stopped in onPause, so this activity ties the service to its
        // resumed state.
        startService(new Intent(this, UpdateCurrentProgramInfoOfChannelsService.class));

        BaseApp.getInstance().activityResumed();
    }

    /**
     * Passing true sends any channel-bearing intent to the splash screen, with or without the
     * without-splash extra. setIntent is not called, so getIntent in initViews still returns the
     * launching intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent, true);
    }

    /**
     * Acts only on intents with a channel id extra. On a new intent, key_first_update is set to
     * true; on a cold start with the without-splash extra, it is set to false. Either way the ids
     * go to the splash screen and this activity finishes. Example: at cold start,
     * buildLauncherIntent(ctx, 7, 3) writes false and restarts the splash with channel 7 and item
     * 3, while buildIntent(ctx, 7, w, h) has no without-splash extra and is left for initViews.
     */
    private void parseIntent(Intent intent, boolean onNewIntent) {
        if (intent != null && intent.hasExtra("extra_notification_channel_id")) {
            Bundle extras = intent.getExtras();
            long notificationChannelId = extras.getLong("extra_notification_channel_id");
            long notificationId = extras.getLong("extra_notification_item_id");
            if (onNewIntent) {
                PreferenceUtils.putBoolean("key_first_update", true);
                startActivity(SplashActivity.Companion.buildIntent(getApplicationContext(), notificationChannelId, notificationId));
                finish();
            } else if (intent.hasExtra("extra_notification_start_home_activity_without_splash")) {
                PreferenceUtils.putBoolean("key_first_update", false);
                startActivity(SplashActivity.Companion.buildIntent(getApplicationContext(), notificationChannelId, notificationId));
                finish();
            }
        }
    }

    /**
     * Builds the first page once; the app-wide started flag is set at the end and cleared in
     * onDestroy. Without a channel extra, the home fragment is added outside the back stack. If
     * more than one fragment is already stacked, it returns before setting the flag, so a later
     * call tries again. With a channel id, showChannels opens that channel's play page.
     */
    private void initViews() {

        if (BaseApp.getInstance().getProjectVariablesManager().isActivityStarted())
            return;
        // -1 is the default for a missing extra, so an explicit channel id of -1 cannot be told
        // apart from no channel at all.
        long channelId = getIntent().getLongExtra("extra_notification_channel_id", -1);
        if (channelId == -1) {
            if (getCountFragmentsInBackStack() > 1) return;
            MainFragment mFragment = MainFragment.newInstance();
            addFragmentAvoidBackStack(mFragment);
        } else {
            showChannels(channelId);
        }

        BaseApp.getInstance().getProjectVariablesManager().setActivityStarted(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers are unregistered in this order: loader errors, EPG notifications, then media
        // positions. The media-positions receiver is registered only for multiroom variants, so
        // without it the third call throws. The program-info service is stopped first, so the
        // catch does not skip it.
        try {
            stopService(new Intent(this, UpdateCurrentProgramInfoOfChannelsService.class));
            unregisterReceiver(loaderErrorReceiver);
            unregisterReceiver(notificationEpgReceiver);
            unregisterReceiver(mMediaPositionsUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed after the try block, so the app is told about the pause even when an unregister
        // call throws.
        BaseApp.getInstance().activityPaused();
    }

    /**
     * Tears down what onCreate set up. The players are stopped, hidden and destroyed; both timers
     * are paused, destroyed and nulled so the null checks elsewhere skip them; then the bus
     * registration, the ButterKnife binding and the notification subscription are released.
     * Clearing the started flag lets the next instance's initViews build its first page.
     * super.onDestroy runs last, after all of this.
     */
    @Override
    protected void onDestroy() {
        LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
        LimeMoviePlayer limeMoviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);
        limeChannelPlayer.stop();
        limeMoviePlayer.stop();
        limeChannelPlayer.hidePlayer();
        limeMoviePlayer.hidePlayer();
        limeChannelPlayer.onDestroy();
        limeMoviePlayer.onDestroy();
        if (mediaPositionsUpdater != null) {
            mediaPositionsUpdater.pause();
            mediaPositionsUpdater.destroy();
            mediaPositionsUpdater = null;
        }

        if (nowPlayingUpdater != null) {
            nowPlayingUpdater.pause();
            nowPlayingUpdater.destroy();
            nowPlayingUpdater = null;
        }
        BusProvider.getInstanceBus().unregister(this);
        unbinder.unbind();
        NotificationManager.getInstance(this).unsubscribe();
        BaseApp app = BaseApp.getInstance();
        app.activityDestroed();
        app.getProjectVariablesManager().setActivityStarted(false);
        super.onDestroy();
    }

    /**
     * Returns true when this variant handles a network change by restarting. In that case the two
     * use-without-Wi-Fi preferences are reset to false (only if the build checks Wi-Fi), both
     * players stop, and closing the message restarts through the splash screen with
     * key_first_update false. Returns false for every other variant, leaving the handling to the
     * caller.
     */
    @Override
    public boolean showMessageChangeNetworkConnection() {
        if (EAppVariant.Companion.shouldRestartAppByNetworkReconect(BaseBuildConfigConstants.APP_VARIANT)) {
            if (BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION) {
                PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", false);
                PreferenceUtils.putBoolean("key_use_without_wifi_accept", false);
            }
            LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
            LimeMoviePlayer limeMoviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);
            limeChannelPlayer.stop();
            limeMoviePlayer.stop();
            ABaseMessageActivity.MessageCallback callback = new ABaseMessageActivity.MessageCallback() {
                @Override
                public void onMessageClose() {
                    PreferenceUtils.putBoolean("key_first_update", false);
                    SplashActivity.Companion.restartAppReload(MainPhoneActivityNew.this);
                }
            };
            showMessage(EMessageType.MESSAGE_CHANGE_NETWORK_CONNECTION, callback);
            return true;
        }
        return false;
    }

    /**
     * Back first leaves full screen. The channel player is checked before the movie player, and
     * each only counts when it is full screen and not in onlyPlayer mode. Otherwise both players
     * are stopped, hidden and refreshed before the inherited back handling runs.
     */
    @Override
    public void onBackPressed() {
        LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
        LimeMoviePlayer limeMoviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);

        if (limeChannelPlayer.fullScreen && !limeChannelPlayer.onlyPlayer) {
            limeChannelPlayer.onBackPressedFullScreen();
        } else if (limeMoviePlayer.fullScreen && !limeMoviePlayer.onlyPlayer) {
            limeMoviePlayer.onBackPressedFullScreen();
        } else {
            limeChannelPlayer.stop();
            limeMoviePlayer.stop();
            limeChannelPlayer.hidePlayer();
            limeMoviePlayer.hidePlayer();
            limeChannelPlayer.updateAllViews(this);
            limeMoviePlayer.updateAllViews(this);
            super.onBackPressed();
        }
    }

    /**
     * Each key goes to the channel player's controller first. That call's result is not used, and
     * the key is always passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
        limeChannelPlayer.onKeyController(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Active only between onResume and onPause. Both dialog buttons finish the activity, so a load
     * error ends this screen once the dialog is answered.
     */
    private BroadcastReceiver loaderErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDialog(AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert), getString(R.string.default_error),
                    new ADialog.ABtnListener() {
                        @Override
                        public void doOkClick() {
                            finish();
                        }

                        @Override
                        public void doCloseClick() {
                            finish();
                        }
                    }));
        }
    };

    /**
     * Opens the given channel's play page over a reset back stack; a channel id not found locally
     * changes nothing.
     */
    @Subscribe
    public void onNotificationEpgEvent(NotificationEpgEvent event) {
        showChannels(event.channelId);
    }

    /**
     * Runs the base navigation behaviour first, then the same home reset as the home button.
     */
    @Override
    protected void onClickNavigationBtn() {
        super.onClickNavigationBtn();
        gotoMainPage(this);
    }

    /**
     * Runs each subscription web action through a new SubscribeServiceAsynkTask; the task is not
     * kept.
     */
    @Subscribe
    public void subscribeServise(SubscribeServiceWebAction subscribeServiceWebAction) {
        SubscribeServiceAsynkTask subscribeServiceAsynkTask = new SubscribeServiceAsynkTask(subscribeServiceWebAction);
        subscribeServiceAsynkTask.execute();
    }

    /**
     * After a subscription purchase is consumed, the service is paid with the given service id and
     * order id.
     */
    @Override
    protected void onSubscribeConsumed(int serviceId, int orderId) {
        new PayServiceAsyncTask(this, true, false, serviceId, orderId).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_ACC:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGoogleAcc(event, payload);
                }
        }

    }

    protected void checkGoogleAcc(BuyContentEvent event, StringBuilder payload) {
        if (!AccountUtils.googleAccountExists(this)) {
            payload.append(PreferenceUtils.getGcmRegId());
            ADialog alertDialog =
                    AlertDialogFragment.newInstanceOkCancel(
                    "title", "alert",
                            new ADialog.ABtnListener() {

                                @Override
                                public void doOkClick(String mTag) {
                                    Intent intent = new Intent(
                                            Settings.ACTION_ADD_ACCOUNT);
                                    startActivity(intent);
                                }

                                @Override
                                public void doOkClick() {
                                    Intent intent = new Intent(
                                            Settings.ACTION_ADD_ACCOUNT);
                                    startActivity(intent);
                                }
                            }
            );
            alertDialog.setCancelable(false);
            alertDialog.show(getSupportFragmentManager(), "");
        } else {
            launchPuchaseFlowbyAcc(event, payload);

        }
    }

    /**
     * Purchase type 3 is launched as recurrent; every other type is one-time.
     */
    private void launchPuchaseFlowbyAcc(BuyContentEvent event, StringBuilder payload) {
        boolean recurrent = false;
        if (event.type == 3) {
            recurrent = true;
        }
        launchPurchaseFlow(event.sku, payload.toString(), recurrent);
    }

    /**
     * Without Google billing, the offer id goes straight to the VOD purchase task. With it, a
     * seven-field payload is built: device id, content id, type, asset name, package id, rule id
     * or cost, and SKU. Type 0 is written as 2, and a ruleId of -1 falls back to coast. For
     * example, type 0, ruleId -1 and coast 99 give "dev;cid;2;name;pkg;99;sku". onConsumeFinish
     * later reads field 1 as an int, so the field order must stay as it is.
     */
    @Subscribe
    public void onBuyContentSelected(BuyContentEvent event) {
        if (!event.withGoogle) {
            startPurchaseVodAsynkTask(event.purchaseOfferId);
        } else {
            StringBuilder payload = new StringBuilder();
            payload.append(MetaDataManager.Companion.getDeviceId(this));
            payload.append(";");
            payload.append(event.contentId);
            payload.append(";");
            payload.append(event.type == 0 ? 2 : event.type);
            payload.append(";");
            payload.append(event.assetName);
            payload.append(";");
            payload.append(event.packageId);
            payload.append(";");
            payload.append(event.ruleId != -1 ? event.ruleId : event.coast);
            payload.append(";");
            payload.append(event.sku);

            boolean googleAcc = AccountUtils.googleAccountExists(this);
            // With no Google account on the device, the flow stops at a non-cancelable dialog
            // whose OK opens the system add-account screen. The user has to start the purchase
            // again afterwards.
            if (!googleAcc) {
                payload.append(PreferenceUtils.getGcmRegId());
                ADialog alertDialog = AlertDialogFragment.
                        newInstanceOkCancel(
                                getString(R.string.dialog_title_alert),
                                getString(R.string.service_connect_dialog, event.assetName),
                                new ADialog.ABtnListener() {

                                    @Override
                                    public void doOkClick() {
                                        Intent intent = new
                                                Intent(Settings.ACTION_ADD_ACCOUNT);
                                        startActivity(intent);
                                    }
                                }
                        );
                alertDialog.setCancelable(false);
                alertDialog.show(getSupportFragmentManager(), "");

            } else {
                boolean recurrent = false;
                if (event.type == 3) {
                    recurrent = true;
                }
                launchPurchaseFlow(event.sku, payload.toString(), recurrent);
            }
        }
    }

    /**
     * A failed or unverified purchase is ignored, and so is one with an empty payload.
     * PurchaseDomain.parse decodes the payload. For type 3 the purchase is saved and the VOD
     * purchase task is started before it is consumed; every other type is consumed directly.
     */
    @Override
    protected void onPuchaseFinished(IabResult result, Purchase info) {
        Logger.d(getMTag(), "Purchase finished: " + result + ", purchase: " + info);
        /* Если произошла ошибка покупки или неудалось верифицировать полезную нагрузку,
           покупка не засчитывается */
        if (result.isFailure() || !verifyDeveloperPayload(info)) {
            return;
        }
        Logger.d(getMTag(), "Purchase successful.");
        String payload = info.getDeveloperPayload();
        if (TextUtils.isEmpty(payload)) {
            return;
        }

        PurchaseDomain purchaseDomain = PurchaseDomain.parse(payload);
        if (purchaseDomain.getType() == 3) {
            purchaseDomain.save(getContentResolver());
            startPurchaseVodAsynkTask(purchaseDomain, false);
            consumeAsync(info, mConsumeFinishedListener);
        } else {
            consumeAsync(info, mConsumeFinishedListener);
        }
    }

    @Override
    protected void onConsumeFinish(Purchase purchase, IabResult result) {

        Logger.d(getMTag(), "Consumption finished. Purchase: " + purchase + ", result: " + result);

        // Если потребление не удалось, ошибка
        if (result.isFailure()) {
            showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            return;
        }

        // Мы сюда попали -> покупка успешно использована.

        String payload = purchase.getDeveloperPayload();

        if (TextUtils.isEmpty(payload)) {
            return;
        }

        // Field 1 is the content id written by onBuyContentSelected. A payload with fewer than two
        // fields, or with a non-numeric second field, throws here.
        String[] info = payload.split(";");
        int idService = Integer.parseInt(info[1]);
        // Fixed at 1 and passed where onSubscribeConsumed passes an order id.
        int count = 1;
        String accountId = MetaDataManager.Companion.getDeviceId(this);

        // Built from the payload with this device's id and the current time. Only its type is
        // read: type 3 pays the service directly, and every other type falls through to the
        // inherited consume handling.
        final PurchaseDomain purchaseDomain = new PurchaseDomain(accountId, payload, System.currentTimeMillis());
        if (purchaseDomain.getType() == 3) {
            new PayServiceAsyncTask(this, true, false, idService, count).execute();
        } else {
            super.onConsumeFinish(purchase, result);
        }

        Logger.d(getMTag(), "End consumption flow.");
    }


    /**
     * The progress view is looked up on first use and cached. If the layout lacks it, the lookup
     * is repeated on each call and the visibility change is skipped.
     */
    @Override
    public void setVisibilityMainProgress(int visibility) {
        if (mMainProgress == null) {
            mMainProgress = findViewById(R.id.containerHomeProgress);
        }
        if (mMainProgress != null)
            mMainProgress.setVisibility(visibility);
    }

    /**
     * Turns an EPG reminder broadcast into an in-app message. Preview notifications get the
     * five-minute text. Otherwise the program-specific text is used, unless the program name
     * equals the "epg does not exist" string, which gets the simple text. The dialog hint is
     * appended after a newline in every case. Non-preview broadcasts must carry a program name,
     * since it is dereferenced. The channel id and item id default to -1 when missing.
     */
    public class NotificationEpgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"event_notification_receiver".equals(action)) {
                return;
            }
            String message;
            long channelId = intent.getLongExtra("extra_notification_receiver_item_channel_id", -1);
            long epgId = intent.getLongExtra("extra_notification_item_id", -1);
            boolean prevNotificaion = intent.getBooleanExtra("flag_preview_notification", false);
            String channelName = intent.getStringExtra("extra_notification_receiver_item_channel_name");
            String epgName = intent.getStringExtra("extra_notification_receiver_item_programm_name");
            if (prevNotificaion) {
                message = context.getString(R.string.notification_message_five_minutes, channelName,
                        epgName) + "\n" + getString(R.string.notification_message_dialog);
            } else {
                message =
                        !epgName
                                .equals(getString(R.string.notification_epg_does_not_exists)) ?
                                context.getString(R.string.notification_message, channelName, epgName) + "\n" + getString
                                        (R.string.notification_message_dialog) :
                                context.getString(R.string.notification_message_dialog_simple) + "\n" + getString(R.string.notification_message_dialog);
            }
            showMessageForNotificationEpg(EMessageType.MESSAGE_NOTIFICATION, channelId, message, epgId, prevNotificaion);
        }
    }

    /**
     * Starts the notification service for this EPG id with the fixed argument 2.
     */
    @Override
    protected void startDeleteNotificationService(long epgId) {
        NotificationService.Companion.start(epgId, 2);
    }

    /**
     * Does nothing while showPopupWindow is false. Without multiroom, the login dialog opens
     * instead. Otherwise a device-list popup drops down 10 pixels below the expanded toolbar
     * button, on a transparent background, and closes on an outside touch. The button is marked
     * selected while the list is non-empty and unselected when the popup is dismissed.
     */
    @Override
    public void showPopupWindow(final View mExpandedBtnView) {
        if (!showPopupWindow) return;
        if (!MetaDataManager.Companion.isMultiroom()) {
            showLoginDialog();
        } else {
            DevicesPopupBuilder builder = new DevicesPopupBuilder(this, new DevicesPopupBuilder.IDeviceItemClickListener() {
                @Override
                public void onDeviceItemClick(View view, Device manager) {
                    DevicesPopupBuilder.ViewHolder holder = (DevicesPopupBuilder.ViewHolder) view.getTag();
                    getViewElement(EToolbarElement.EXPANDED_MENU).setSelected(false);

                    final MediaPositionDomain lastPosition = MediaPositionDomain.getLastValidPosition(MainPhoneActivityNew.this, manager);
                    String nowPlayingText = MediaPositionDomain.getNowPlayingText(MainPhoneActivityNew.this, lastPosition);
                    if (TextUtils.isEmpty(nowPlayingText)) {
                        setExpandedText(EToolbarElement.EXPANDED_MENU, manager.getTerminalName() + ", " + getString(R.string.media_position_no_content_available));
                    } else {
                        setExpandedText(EToolbarElement.EXPANDED_MENU, manager.getTerminalName() + ", " + String.format(getString(R.string.now_playing), nowPlayingText));
                    }
                    mSelectedDeviceUID = manager.getUid();
                    if (lastPosition == null)
                        return;
                    final String settopBoxUid = holder.getDevice().getUid();
                    switch (lastPosition.contentType) {
                        case VIDEOMOVIE:
                            // Only the first matching content row is used; an empty result opens
                            // nothing.
                            List<MetaContentDomain> metaContentDomains = MetaContentDomain.getListContentDomains(getApplicationContext(),
                                    ContentWorker.getMetaContentByIdCursor(getApplicationContext(), lastPosition.id));
                            if (metaContentDomains != null && metaContentDomains.size() > 0) {
                                MetaContent content = metaContentDomains.get(0).metaContent;
                                AccessToContentManager.AccessToContentUtilsStateForMovie accessToContentUtilsState =
                                        AccessToContentManager.getAccessToContentForMetaContent(getApplicationContext(), content);
                                checkMovieAccessLevel(lastPosition, settopBoxUid, accessToContentUtilsState);
                            }
                            break;
                        case PROGRAM:
                            final EPGDomain epgDomain = ChannelWorker.getEpgById(getContentResolver(), lastPosition.id);
                            // A program missing from the local EPG counts as unavailable and shows
                            // the same alert as an unavailable channel.
                            boolean available = epgDomain != null ? ChannelWorker.getChannelById(MainPhoneActivityNew.this, epgDomain.epg.getChannelId()).isAvailable() : false;
                            if (!available) {
                                ADialog dialog = AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert),
                                        getString(R.string.error_content_unavailable_on_device), new ADialog.ABtnListener() {
                                            @Override
                                            public void doOkClick() {

                                            }

                                            @Override
                                            public void doCloseClick() {

                                            }
                                        });
                                showDialog(dialog);
                                return;
                            }
                            AccessToContentManager.getAccessToContentForChannel(MainPhoneActivityNew.this, null, epgDomain, new AccessToContentManager.IAccessChannelResult() {
                                @Override
                                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                                    showPlayPage(lastPosition, settopBoxUid);
                                }

                                @Override
                                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {
                                    checkChannelAccessLevel(lastPosition, settopBoxUid, state);
                                }
                            });

                            break;
                    }
                }
            }, true);
            PopupWindow window = builder.generatePopup();
            if (!builder.isEmpty()) {
                getViewElement(EToolbarElement.EXPANDED_MENU).setSelected(true);
            }
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    getViewElement(EToolbarElement.EXPANDED_MENU).setSelected(false);
                }
            });
            window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
            window.setOutsideTouchable(true);
            PopupWindowCompat.showAsDropDown(window, mExpandedBtnView, 0, 10, Gravity.CENTER);
        }
    }

    /**
     * Opens the remote-playing page for a device's last position. For a program, it first looks up
     * the NPVR record so the page knows whether the program was recorded; a failed lookup opens
     * the page through the shorter factory call. Movies open directly. A program missing from the
     * local EPG opens nothing.
     */
    @Override
    public void showPlayPage(MediaPositionDomain lastPosition, String settopBoxUid) {
        switch (lastPosition.contentType) {
            case PROGRAM:
                final EPGDomain epgDomain = ChannelWorker.getEpgById(getContentResolver(), lastPosition.id);
                if (epgDomain != null) {
                    getNpvrRecord(epgDomain, new NpvrManager.ICallback<RecordedProgramDomain>() {
                        @Override
                        public void onSuccess(RecordedProgramDomain data) {
                            boolean isRecorded = false;
                            try {
                                // The status is used as an index into NPVRStatus. An out-of-range
                                // value or a missing record throws, and the catch leaves the
                                // program marked as not recorded.
                                isRecorded = RecordedProgramDomain.NPVRStatus.values()[data.getNpvrRecord().getStatus()] == RecordedProgramDomain.NPVRStatus.RECORDED;
                            } catch (Exception ignored) {
                            }
                            addFragmentWithResetToFirst(RemotePlayingChannelFragment.newInstance(0, epgDomain.epg.getChannelId(), lastPosition.id, 0, settopBoxUid, isRecorded));
                        }

                        @Override
                        public void onError(@Nullable Throwable t) {
                            addFragmentWithResetToFirst(RemotePlayingChannelFragment.newInstance(0, epgDomain.epg.getChannelId(), lastPosition.id, 0, settopBoxUid));
                        }
                    });

                }
                break;
            case VIDEOMOVIE:
                addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(lastPosition.id, settopBoxUid));
                break;
        }
    }

    /**
     * When the record is stored locally, the callback runs synchronously with it. Otherwise
     * NpvrWorker loads it by EPG id and the same callback gets the result.
     */
    private void getNpvrRecord(final EPGDomain epgDomain, NpvrManager.ICallback<RecordedProgramDomain> callback) {
        RecordedProgramDomain record = NpvrWorker.getByEpgId(BaseApp.getInstance(), epgDomain.epg.getId());
        if (record == null) {
            NpvrWorker.loadRecordByEpgId(epgDomain.epg.getId(), callback);
        } else {
            callback.onSuccess(record);
        }
    }

    /**
     * Acts only when the channel exists in the local store: it resets the back stack and puts the
     * channel play page on top. An unknown id leaves the screen unchanged.
     */
    private void showChannels(long channelId) {
        final ChannelDomain channel = ChannelDomain.load(getContentResolver(), channelId);
        if (channel != null) {
            resetBackStack(getSupportFragmentManager());
            EpgPlayFragment epgPlayFragment = EpgPlayFragment.Companion.newInstance(channelId, 0, 0, 0);
            this.addFragmentOnTop(epgPlayFragment);
        }
    }

    /**
     * Registered in onResume for multiroom variants only. The toolbar refresh is bracketed by a
     * pause and resume of the now-playing timer, the same pattern updateMediaPositions uses.
     */
    private BroadcastReceiver mMediaPositionsUpdateReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (nowPlayingUpdater != null) {
                        nowPlayingUpdater.pause();
                    }
                    updateExpandedToolbarView(mSelectedDeviceUID);
                    if (nowPlayingUpdater != null) {
                        nowPlayingUpdater.resume();
                    }
                }
            };

    /**
     * Chooses the expanded toolbar text and whether the devices popup may open. When neither
     * multiroom nor single-device logout is enabled, variant-specific text is set; the element is
     * shown only when the search block is hidden and the variant uses multiroom, and
     * showPopupWindow is left as it is. Otherwise the element is hidden and the popup disabled
     * unless the device for uid is among the playing set-top boxes and has now-playing text, in
     * which case "terminal, now playing ..." is shown.
     */
    private void updateExpandedToolbarView(final String uid) {
        final List<Device> pairDevices = DeviceWorker.getOnlyPlayingStbDevices();
        if (!MetaDataManager.Companion.isMultiroom() && !PreferenceUtils.getLogoutOneDeviceEnabled()) {
            CharSequence dropwownText;
            if (BaseBuildConfigConstants.APP_VARIANT.equals(EAppVariant.MOYO_NEW)) {
                dropwownText = getString(R.string.settings_act_join_moyo);
            } else if (EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
                dropwownText = formatExpandedText(R.string.login_to_multiscreen);

            } else {
                dropwownText = getString(R.string.multiscreen);
            }

            setExpandedText(EToolbarElement.EXPANDED_MENU, dropwownText);
            if (hideSearchBlock && EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
                showViewElement(EToolbarElement.EXPANDED_MENU);
            }
        } else {
            if (pairDevices.isEmpty()) {
                showPopupWindow = false;
                hideViewElement(EToolbarElement.EXPANDED_MENU);
                setExpandedText(EToolbarElement.EXPANDED_MENU, getString(R.string.media_position_no_content_available));
            } else {
                // Until a device is picked in the popup, uid is the initial empty string.
                Device device = DeviceWorker.getPlayingDevice(uid, pairDevices);
                if (device != null) {
                    String nowPlayingText = MediaPositionDomain.getNowPlayingText(this, device);
                    if (TextUtils.isEmpty(nowPlayingText)) {
                        showPopupWindow = false;
                        hideViewElement(EToolbarElement.EXPANDED_MENU);
                        setExpandedText(EToolbarElement.EXPANDED_MENU, device.getTerminalName() +
                                ",  " + getString(R.string.media_position_no_content_available));
                    } else {
                        showPopupWindow = true;
                        if (hideSearchBlock && EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
                            showViewElement(EToolbarElement.EXPANDED_MENU);
                        }
                        setExpandedText(EToolbarElement.EXPANDED_MENU, device.getTerminalName() +
                                ", " + String.format(getString(R.string.now_playing), nowPlayingText));
                    }
                } else {
                    showPopupWindow = false;
                    hideViewElement(EToolbarElement.EXPANDED_MENU);
                    setExpandedText(EToolbarElement.EXPANDED_MENU, getString(R.string.media_position_no_content_available));
                }
            }
        }
    }

    /**
     * Each tick asks MediaPositionsService to refresh positions; the multiroom receiver registered
     * in onResume listens for a media-positions completion action.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener mediaPositionsListener = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {

        @Override
        public void doAction() {
            updateMediaPositions();
        }

    };

    /**
     * The timer is paused while the service is started and resumed right after. The null checks
     * cover calls made before onCreate or after onDestroy.
     */
    protected void updateMediaPositions() {
        if (mediaPositionsUpdater != null) {
            mediaPositionsUpdater.pause();
        }
        MediaPositionsService.Companion.start(1);
        if (mediaPositionsUpdater != null) {
            mediaPositionsUpdater.resume();
        }
    }

    /**
     * Each tick refreshes the toolbar for the last selected device UID.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener nowPlayingListener = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {

        @Override
        public void doAction() {
            updateExpandedToolbarView(mSelectedDeviceUID);
        }
    };

    /**
     * Asks Firebase Dynamic Links for a short link with the SHORT suffix. Its deep link is the
     * content URI, and its social preview uses the given title, description and image. Because the
     * listener is bound to this activity, it is removed if the activity stops before the task
     * completes. On success the short link is offered through the system share chooser; on failure
     * it is only logged.
     */
    private void createAndShareDynamicLink(String link, Uri deepLink, String title, String description, Uri image) {

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(deepLink)
                .setDomainUriPrefix(link)
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("PLEASE_SET_ME").build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(title)
                        .setDescription(description)
                        .setImageUrl(image)
                        .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();

                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            startActivity(Intent.createChooser(shareIntent, "Share Link"));
                        } else {
                            // Error
                            Log.d(TAG, "Error while getting short link: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Every deep-link page and serial card is added through addFragmentWithResetToFirst.
     */
    private void insertFragment(BaseFragment fragment) {
        addFragmentWithResetToFirst(fragment);
    }

    /**
     * Plain video content is skipped; every other type opens the serial card.
     */
    private void showNewSerialCard(MetaContent content) {
        if (content.getType() != MetaContentType.video) {
            insertFragment(NewSerialFragment.Companion.newInstance(content));
        }
    }
}

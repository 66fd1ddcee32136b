/*
 * Runs the tablet app's main screen. It builds the start page or a channel screen, routes deep
 * links and notification intents, shares content as short dynamic links, and handles purchase
 * events and billing callbacks. The lifecycle drives the shared state: onCreate registers on the
 * event bus and starts two repeating updaters, onResume registers broadcast receivers and starts
 * the program-info service, onPause undoes the receivers and the service, and onDestroy stops the
 * players, destroys the updaters and leaves the bus. The updaters and the media-positions receiver
 * all refresh the toolbar's expanded menu through updateExpandedToolbarView, which also sets
 * showPopupWindow for the device picker.
 */
package tv.caldalin.android.lime.mobile.ui.tablet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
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
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.MainFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels0Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingChannelFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying.RemotePlayingMovieFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.AccountUtils;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.Device;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Fragment stack helpers, toolbar element access, message display and the billing callbacks
 * overridden below all come from the inherited base activity.
 */
public class MainTabletActivity extends BaseTabletActivity {
    static final String TAG = "MainTabletActivity";

    /**
     * Action of the broadcast that loaderErrorReceiver listens for; receiving it shows an error
     * dialog that ends the activity.
     */
    public static final String ACTION_LOAD_ERROR = "action_load_error";
    /**
     * Request code checked in onRequestPermissionsResult; only a result with this code can lead on
     * to checkGoogleAcc.
     */
    public static final int MY_PERMISSIONS_REQUEST_READ_ACC = 121;

    /**
     * Evaluates to 600000 and is passed as the delay of mediaPositionsUpdater in onCreate.
     */
    private int mediaUpdateDelayTime = 10 * 60 * 1000;
    /**
     * Delay for the updater that refreshes the toolbar's now-playing text; it takes its value from
     * MediaPositionDomain.MEDIA_POSITION_FILTER_TIME.
     */
    private int nowPlayingUpdateDelayTime = MediaPositionDomain.MEDIA_POSITION_FILTER_TIME;
    /**
     * Gate for the device popup. updateExpandedToolbarView sets it to false when no playing device
     * or no now-playing text is found, and showPopupWindow then returns at once. It starts true,
     * so the popup can open before the first refresh.
     */
    private boolean showPopupWindow = true;
    /**
     * UID of the device last picked in the popup. It stays empty until a pick, and it is passed to
     * updateExpandedToolbarView to choose which playing device the toolbar describes.
     */
    private String mSelectedDeviceUID = "";
    private Unbinder unbinder;
    /**
     * Created in onCreate, then paused, destroyed and set to null in onDestroy; the null checks in
     * updateMediaPositions and the receivers skip it after that.
     */
    private DelayedRepeatableActionExecutor mediaPositionsUpdater = null;
    private DelayedRepeatableActionExecutor nowPlayingUpdater = null;
    /**
     * Looked up lazily and cached by setVisibilityMainProgress.
     */
    private View mMainProgress;

    /**
     * Registered in onResume for "event_notification_receiver" and unregistered in onPause.
     */
    private NotificationEpgReceiver notificationEpgReceiver = new NotificationEpgReceiver();

    /**
     * Both dialog buttons finish the activity, so after a load error the user cannot stay on this
     * screen.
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
     * Carries the channel and program ids together with the without-splash flag. On creation,
     * parseIntent sees that flag, forwards both ids to the splash screen with key_first_update
     * false, and finishes this activity.
     */
    public static Intent buildLauncherIntent(final Context context, final long channelId, final long programmId) {
        Intent intent = new Intent(context, MainTabletActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra("extra_notification_channel_id", channelId);
        intent.putExtra("extra_notification_item_id", programmId);
        intent.putExtra("extra_notification_start_home_activity_without_splash", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // even notification , don't create second instance
        return intent;
    }

    /**
     * Has no channel-id extra, so parseIntent does nothing and initViews builds the main fragment.
     */
    public static Intent buildIntent(final Context context, final int layout_width, final int layout_height) {
        Intent intent = new Intent(context, MainTabletActivity.class);
        intent.putExtra("extra_key_layout_width", layout_width);
        intent.putExtra("bundle_key_layout_height", layout_height);
        return intent;
    }

    /**
     * Has a channel id but no without-splash flag, so parseIntent ignores it on creation and
     * initViews opens that channel directly. Delivered to a running single-top instance through
     * onNewIntent, it restarts through the splash screen instead.
     */
    static public Intent buildIntent(final Context context,final long channelId,final int layout_width, final int layout_height) {
        Intent intent = new Intent(context, MainTabletActivity.class);
        intent.putExtra("extra_notification_channel_id", channelId);
        intent.putExtra("extra_key_layout_width", layout_width);
        intent.putExtra("bundle_key_layout_height", layout_height);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // even notification , don't create second instance
        return intent;
    }

    /**
     * Refreshes the toolbar as soon as movies or media positions finish loading, without waiting
     * for the timed refresh. The now-playing updater is paused around the refresh and resumed
     * afterwards.
     */
    private BroadcastReceiver mMediaPositionsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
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
     * Stores the tablet layout id in the inherited mIdResXmlActivity field at construction, before
     * any lifecycle call runs.
     */
    public MainTabletActivity() {
        super();
        mIdResXmlActivity = R.layout.activity_main_tablet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before this screen adds any fragment of its own, so building starts from an empty
        // fragment set.
        clearFragments();

        // Butterknife
        unbinder = ButterKnife.bind(this);
        // Enables the @Subscribe handlers below (sharing, reload, EPG notification, purchase and
        // subscribe service). onDestroy removes the registration.
        BusProvider.getInstanceBus().register(this);

        // Both players are singletons, so their views are rebound to this activity's layout each
        // time the activity is created.
        LimeChannelPlayer.getInstance(this).updateAllViews(this);
        LimeMoviePlayer.getInstance(this).updateAllViews(this);

        setupPipController();
        NotificationManager.getInstance(this).subscribe();

        BaseApp.getInstance().activityCreated();
        BaseApp.getInstance().getEpgImageManager().setPlaceholder(getResources().getDrawable(R.drawable.ic_placeholder_programm));

        // Called with isNewIntent false, so only a launcher intent carrying the without-splash
        // flag is sent to the splash screen here. Other notification intents fall through to
        // initViews.
        parseIntent(getIntent(), false);

        // Toolbar
        findViewById(R.id.homeBtnContainer).setVisibility(View.VISIBLE);

        final ABaseActivity mContext = this;
        // The home button clears the back stack and stops playback through gotoMainPage.
        findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoMainPage(mContext);
            }
        });

        // Both updaters run from creation to onDestroy; onPause does not pause them.
        mediaPositionsUpdater = DelayedRepeatableActionExecutor.execute(mediaUpdateDelayTime, mediaPositionsListener);
        nowPlayingUpdater = DelayedRepeatableActionExecutor.execute(nowPlayingUpdateDelayTime, nowPlayingListener);

        // Each emission of the disable-content event shows the connected-devices limit message.
        // The observer is bound to this activity as owner.
        NotificationManager.getInstance(this).getEventDisableContent().observe(this, aBoolean -> showMessage(EMessageType.MESSAGE_WITH_TEXT,
                getString(R.string.error_playback_reached_limit_connected_devices)));

        LiveEvents.eventDeepLink.observe(this, event -> {
            // A null result ends the handler, so a link that has already been taken is not opened
            // a second time.
            Uri deepLink = event.getContentIfNotHandled();
            if (deepLink == null) {
                return;
            }
            // On a fresh start this fires before onResume: the main page is built first, so the
            // link's screen is stacked over it and Back returns to it.
            initViews();
            // A link without a "type" parameter is ignored. Unknown types fall through and are
            // ignored.
            final String type = deepLink.getQueryParameter("type");
            if (type == null) {
                return;
            }
            // A non-numeric parameter makes parseLong or parseInt throw, and so does a missing
            // one, since parsing null throws NumberFormatException. The exception is logged, and
            // the main page stays without the linked screen.
            try {
                switch (type) {
                    case "movie":
                        gotMovieSharedLink(deepLink);
                        break;
                    case "epg":
                        gotEpgSharedLink(deepLink);
                        break;
                    case "episode":
                        gotEpisodeSharedLink(deepLink);
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        });

        FirebaseNotificationManager.Companion.getInstance()
                .sendTokenToServer(this);
    }

    /**
     * Picks one content kind by precedence: a positive movieId, then a positive episodeId, then a
     * non-null epg; with none of these nothing is shared. For example, movieId 42 builds
     * type=movie&id=42, which the deep-link observer in onCreate later routes to
     * gotMovieSharedLink. The parameter names must stay equal to those read by the three
     * got*SharedLink methods.
     */
    @Subscribe
    public void onSharingVideo(ShareVideoEvent event) {
        Uri.Builder uri = new Uri.Builder().scheme("https").authority("media.example");
        final String title = event.title;
        final String description = event.description;
        final Uri iconUri = event.iconUri;
        if (event.movieId > 0) {
            uri.appendQueryParameter("type", "movie")
                    .appendQueryParameter("id", Long.toString(event.movieId));
        } else if (event.episodeId > 0) {
            uri.appendQueryParameter("type", "episode")
                    .appendQueryParameter("episodeId", Long.toString(event.episodeId))
                    .appendQueryParameter("serialId", Long.toString(event.serialId))
                    .appendQueryParameter("seasonNum", Integer.toString(event.seasonNum));
        } else if (event.epg != null) {
            uri.appendQueryParameter("type", "epg")
                    .appendQueryParameter("epg_id", Long.toString(event.epg.getId()))
                    .appendQueryParameter("channel_id", Long.toString(event.epg.epg.getChannelId()));
        } else {
            return;
        }
        // The built URI becomes the deep link inside a short dynamic link, which is then offered
        // for sharing.
        createAndShareDynamicLink("https://tvlink.example", uri.build(), title, description, iconUri);
    }

    /**
     * Parses epg_id first and channel_id second; a failure in either propagates as
     * NumberFormatException to the deep-link observer. The channels screen opens for that channel
     * with the EPG id passed as the fourth argument.
     */
    private void gotEpgSharedLink(final Uri deepLink) {
        final long epgId = Long.parseLong(deepLink.getQueryParameter("epg_id"));
        insertFragment(ParentChannels0Fragment.newInstance(
                ChannelsFragment.newInstance(0, Long.parseLong(deepLink.getQueryParameter("channel_id")),
                        0, epgId)
        ));
    }

    /**
     * Loads the content asynchronously under loader id 101. restartLoader drops any earlier load
     * under that id, so only the latest link is opened. The result goes through the PIN check
     * before any screen opens.
     */
    private void gotMovieSharedLink(final Uri deepLink) {
        final long movieId = Long.parseLong(deepLink.getQueryParameter("id"));
        LoaderManager.LoaderCallbacks<MetaContentDomain> arrayCallbacks = new LoaderManager.LoaderCallbacks<MetaContentDomain>() {
            @Override
            public Loader<MetaContentDomain> onCreateLoader(int id, Bundle args) {
                return new MovieByIdLoader(MainTabletActivity.this, movieId);
            }

            @Override
            public void onLoadFinished(Loader<MetaContentDomain> loader, final MetaContentDomain metaContentDomain) {
                // Destroying loader 101 before acting keeps the loader manager from delivering
                // this result again later.
                getSupportLoaderManager().destroyLoader(101);
                OpenMetaContentManager.onItemClickWithPin(MainTabletActivity.this, metaContentDomain, new OpenMetaContentManager.IItemClickCallback() {
                    @Override
                    public void onResult(Object item) {
                        final MetaContent metaContent = ((MetaContentDomain) item).metaContent;
                        // Episode, series and season types go to the serial card. All other types,
                        // including video, open the movie info screen with the provider id and
                        // purchase flag.
                        if (metaContent.getType() == MetaContentType.episode ||
                                metaContent.getType() == MetaContentType.series || metaContent.getType() == MetaContentType.season) {
                            showNewSerialCard(metaContent);
                        } else {
                            insertFragment(ParentMovies1Fragment.newInstance(
                                    MovieItemInfoFragment.Companion.newInstance(metaContent.getId(),
                                            metaContentDomain.getProviderId(), metaContentDomain.isPurchased(), 0, null)
                            ));
                        }
                    }
                });
            }

            @Override
            public void onLoaderReset(Loader<MetaContentDomain> loader) {
            }
        };
        getSupportLoaderManager().restartLoader(101, null, arrayCallbacks);
    }

    /**
     * All three ids are parsed before EpisodeSerialLoader starts, so a bad link fails before any
     * load. The loaded item opens as a serial card whatever isEpisode is.
     */
    private void gotEpisodeSharedLink(final Uri deepLink) {
        final long episodeId = Long.parseLong(deepLink.getQueryParameter("episodeId"));
        final long serialId = Long.parseLong(deepLink.getQueryParameter("serialId"));
        final int seasonNum = Integer.parseInt(deepLink.getQueryParameter("seasonNum"));
        new EpisodeSerialLoader(this, serialId, seasonNum, episodeId, new EpisodeSerialLoader.ICallback() {
            @Override
            public void onResult(MetaContentDomain metaContentDomain, boolean isEpisode) {
                showNewSerialCard(metaContentDomain.metaContent);
            }
        }).execute();
    }

    /**
     * A reload restarts the app through the splash screen.
     */
    @Override
    protected void reload() {
        SplashActivity.Companion.restartAppReload(this);
    }

    /**
     * The event's context must be an ABaseActivity because it is cast; the restart runs from that
     * activity, not from this one.
     */
    @Subscribe
    public void restart(ReloadAppEvent event) {
        SplashActivity.Companion.restartAppReload((ABaseActivity) event.context);
    }

    /**
     * Clears the back stack only when it has entries, and in that case also dismisses any dialog
     * and hides the back button. The players are stopped and hidden in every case.
     */
    protected void gotoMainPage(ABaseActivity activity) {

        if (getCountFragmentsInBackStack() > 0) {
            resetBackStack(getSupportFragmentManager());
            dismissDialog();
            updateBtn(EToolbarElement.BTN_BACK, false);
        }

        hidePlayer(activity);
    }

    /**
     * Lets callers outside this class stop and hide both players, bound to this activity.
     */
    public void hidePlayer() {
        hidePlayer(this);
    }

    /**
     * Each player is stopped before it is hidden, and updateAllViews runs last so both players'
     * views are rebound to the given activity in their hidden state.
     */
    private void hidePlayer(ABaseActivity activity) {
        final LimeChannelPlayer channelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(activity);
        final LimeMoviePlayer moviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(activity);
        channelPlayer.stop();
        moviePlayer.stop();

        channelPlayer.hidePlayer();
        moviePlayer.hidePlayer();

        channelPlayer.updateAllViews(activity);
        moviePlayer.updateAllViews(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An empty back stack means the start page is showing, so any player left over from
        // earlier is stopped and hidden.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            hidePlayer(this);
        }

        // Multiroom variants refresh the toolbar and listen for the movie-loading and
        // media-position completion broadcasts. Other variants only hide the expanded menu and
        // never register mMediaPositionsUpdateReceiver; its unregister in onPause then throws and
        // is caught, after the other two receivers have been removed.
        if (EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
            updateExpandedToolbarView(mSelectedDeviceUID);
            final IntentFilter movieFilter = new IntentFilter(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
            movieFilter.addAction("action_media_positions_loading_complete");
            registerReceiver(mMediaPositionsUpdateReceiver, movieFilter);
        }else{
            hideViewElement(EToolbarElement.EXPANDED_MENU);
        }

        // Both receivers are registered on every resume and removed in onPause, so they only run
        // while the activity is in the foreground.
        registerReceiver(loaderErrorReceiver, new IntentFilter(ACTION_LOAD_ERROR));
        registerReceiver(notificationEpgReceiver, new IntentFilter("event_notification_receiver"));
        // After its first successful run, initViews returns at once because the app-wide started
        // flag is set; onDestroy clears that flag.
        initViews();

        // The program-info service runs only between resume and pause.
        startService(new Intent(this, UpdateCurrentProgramInfoOfChannelsService.class));

        BaseApp.getInstance().activityResumed();
    }

    /**
     * A notification intent reaching the running single-top instance sets key_first_update true
     * and restarts through the splash screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent, true);
    }

    /**
     * Does nothing without the channel-id extra. getLong yields 0 when the item id is absent. A
     * new intent always restarts via splash with key_first_update true; at creation, only the
     * without-splash flag triggers the same restart, with key_first_update false.
     */
    private void parseIntent(Intent intent, boolean isNewIntent) {
        if (intent != null && intent.hasExtra("extra_notification_channel_id")) {
            long programm_channel_id = intent.getExtras().getLong("extra_notification_channel_id");
            long programm_item_id = intent.getExtras().getLong("extra_notification_item_id");

            if (isNewIntent) {
                PreferenceUtils.putBoolean("key_first_update", true);
                startActivity(SplashActivity.Companion.buildIntent(getApplicationContext(), programm_channel_id, programm_item_id));
                finish();
            } else if (intent.hasExtra("extra_notification_start_home_activity_without_splash")) {
                PreferenceUtils.putBoolean("key_first_update", false);
                startActivity(SplashActivity.Companion.buildIntent(getApplicationContext(), programm_channel_id, programm_item_id));
                finish();
            }
        }
    }

    /**
     * Both onResume and the deep-link observer call this, and the started flag limits the build to
     * one per activity life. Without a channel id, MainFragment is added outside the back stack.
     * When more than one entry is already stacked, it returns without setting the flag, so a later
     * call checks again.
     */
    private void initViews() {
        if (BaseApp.getInstance().getProjectVariablesManager().isActivityStarted()) {
            return;
        }
        // The default of -1 means the intent names no channel; any other value, such as 5 from
        // buildIntent, opens that channel through showChannels.
        long programm_channel_id = getIntent().getLongExtra("extra_notification_channel_id", -1);
        if (programm_channel_id == -1) {
            if (getCountFragmentsInBackStack() > 1) {
                return;
            }
            addFragmentAvoidBackStack(MainFragment.newInstance());
        } else {
            showChannels(programm_channel_id);
        }
        BaseApp.getInstance().getProjectVariablesManager().setActivityStarted(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All unregister calls share one try, so if an earlier receiver was never registered, the
        // later ones are skipped. The program-info service is stopped first, so the catch does
        // not skip it.
        try {
            stopService(new Intent(this, UpdateCurrentProgramInfoOfChannelsService.class));
            unregisterReceiver(loaderErrorReceiver);
            unregisterReceiver(notificationEpgReceiver);
            unregisterReceiver(mMediaPositionsUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try, so the app is told about the pause even when an unregister fails.
        BaseApp.getInstance().activityPaused();
    }

    /**
     * Tears down what onCreate set up. Both players are stopped, hidden and destroyed, and both
     * updaters are paused, destroyed and set to null. Then the bus registration, the view bindings
     * and the notification subscription are released. Clearing the started flag lets the next
     * instance's initViews build its page, and super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        final LimeChannelPlayer channelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
        final LimeMoviePlayer moviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);

        channelPlayer.stop();
        moviePlayer.stop();

        channelPlayer.hidePlayer();
        moviePlayer.hidePlayer();

        channelPlayer.onDestroy();
        moviePlayer.onDestroy();

        // Setting the field to null after destroy makes the null checks elsewhere skip an updater
        // that no longer runs.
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
        // Butterknife
        unbinder.unbind();
        NotificationManager.getInstance(this).unsubscribe();
        BaseApp app = BaseApp.getInstance();
        app.activityDestroed();
        app.getProjectVariablesManager().setActivityStarted(false);
        super.onDestroy();
    }

    /**
     * Returns true for variants that restart on reconnect: both players are stopped and the
     * network message is shown, and closing it restarts through the splash screen with
     * key_first_update false. Builds that check Wi-Fi also reset both stored without-Wi-Fi flags.
     * Returns false for other variants, leaving the handling to the caller.
     */
    @Override
    public boolean showMessageChangeNetworkConnection() {
        if (EAppVariant.Companion.shouldRestartAppByNetworkReconect(BaseBuildConfigConstants.APP_VARIANT)) {
            if (BaseBuildConfigConstants.APP_CHECK_WIFI_CONNECTION) {
                PreferenceUtils.putBoolean("KEY_APP_USE_WITHOUT_WIFI", false);
                PreferenceUtils.putBoolean("key_use_without_wifi_accept", false);
            }
            final LimeChannelPlayer channelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
            final LimeMoviePlayer moviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);

            channelPlayer.stop();
            moviePlayer.stop();

            ABaseMessageActivity.MessageCallback callback = new ABaseMessageActivity.MessageCallback() {
                @Override
                public void onMessageClose() {
                    PreferenceUtils.putBoolean("key_first_update", false);
                    SplashActivity.Companion.restartAppReload(MainTabletActivity.this);
                }
            };
            showMessage(EMessageType.MESSAGE_CHANGE_NETWORK_CONNECTION, callback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * A full-screen player that is not the only view leaves full screen and consumes Back; the
     * channel player is checked first. Otherwise both players are stopped, hidden and rebound
     * before the normal back navigation.
     */
    @Override
    public void onBackPressed() {
        final LimeChannelPlayer channelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(this);
        final LimeMoviePlayer moviePlayer = (LimeMoviePlayer) LimeMoviePlayer.getInstance(this);
        if (channelPlayer.fullScreen && !channelPlayer.onlyPlayer) {
            channelPlayer.onBackPressedFullScreen();
        } else if (moviePlayer.fullScreen && !moviePlayer.onlyPlayer) {
            moviePlayer.onBackPressedFullScreen();
        } else {
            channelPlayer.stop();
            moviePlayer.stop();

            channelPlayer.hidePlayer();
            moviePlayer.hidePlayer();

            channelPlayer.updateAllViews(this);
            moviePlayer.updateAllViews(this);

            super.onBackPressed();
        }
    }

    /**
     * Every key is forwarded to the channel player, and the method still returns the base result,
     * so the player's handling never consumes a key here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LimeChannelPlayer.getInstance(this).onKeyController(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An EPG notification event clears the back stack and opens the notified channel.
     */
    @Subscribe
    public void onNotificationEpgEvent(NotificationEpgEvent notificationEvent) {
        showChannels(notificationEvent.channelId);
    }

    /**
     * Once a subscription is consumed, PayServiceAsyncTask runs with the package and rule ids.
     */
    @Override
    protected void onSubscribeConsumed(int packageId, int ruleId) {
        PayServiceAsyncTask task = new PayServiceAsyncTask(this, true, false,
                packageId, ruleId);
        task.execute();
    }

    /**
     * Each subscribe-service action from the bus is run on a new SubscribeServiceAsynkTask.
     */
    @Subscribe
    public void subscribeServise(SubscribeServiceWebAction action) {
        new SubscribeServiceAsynkTask(action).execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Acts only on MY_PERMISSIONS_REQUEST_READ_ACC when the first permission was granted. An empty
     * grant array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_ACC:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkGoogleAcc(event, payload);
                }
        }
    }

    /**
     * These two fields are what onRequestPermissionsResult passes to checkGoogleAcc.
     */
    private BuyContentEvent event;
    private StringBuilder payload;

    /**
     * With an account on the device, billing starts right away. Without one, the GCM registration
     * id is appended to the caller's payload builder and a dialog that cannot be cancelled is
     * shown. OK opens the add-account settings screen, while cancel and close do nothing.
     */
    protected void checkGoogleAcc(BuyContentEvent event, StringBuilder payload) {
        if (AccountUtils.googleAccountExists(this)) {
            launchPuchaseFlowbyAcc(event, payload);
        } else {
            payload.append(PreferenceUtils.getGcmRegId());
            ADialog dialog = AlertDialogFragment.newInstanceOkCancel("title", "alert", new ADialog.IBtnListener() {
                @Override
                public void doOkClick(String value) {
                    startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                }

                @Override
                public void doOkClick() {
                    startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                }

                @Override
                public void doCancelClick() {
                }

                @Override
                public void doCloseClick() {
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * An event.type of 3 sets the last argument of launchPurchaseFlow to true, and the payload
     * text becomes the developer payload.
     */
    private void launchPuchaseFlowbyAcc(BuyContentEvent event, StringBuilder payload) {
        boolean type = event.type == 3;
        launchPurchaseFlow(event.sku, payload.toString(), type);
    }

    /**
     * Without billing, the VOD purchase starts by offer id and the method stops. Otherwise it
     * builds a developer payload joined by semicolons: device id, content id, type (0 becomes 2),
     * asset name, package id, rule id or event.coast when the rule id is -1, then sku. For
     * example, D, 7, type 0, "Film", 3, ruleId -1, coast 99 and sku S give "D;7;2;Film;3;99;S".
     */
    @Subscribe
    public void onBuyContentSelected(BuyContentEvent event) {
        if (!event.withGoogle) {
            startPurchaseVodAsynkTask(event.purchaseOfferId);
            return;
        }
        StringBuilder payload = new StringBuilder();
        payload.append(MetaDataManager.Companion.getDeviceId(this)).append(";");
        payload.append(event.contentId).append(";");
        payload.append((event.type == 0) ? 2 : event.type).append(";");
        payload.append(event.assetName).append(";");
        payload.append(event.packageId).append(";");
        payload.append((event.ruleId != -1) ? event.ruleId : event.coast).append(";");
        payload.append(event.sku);

        // Without an account no purchase starts here; the dialog only offers the add-account
        // settings screen.
        if (!AccountUtils.googleAccountExists(this)) {
            payload.append(PreferenceUtils.getGcmRegId());

            ADialog dialog = AlertDialogFragment.newInstanceOkCancel(getString(R.string.dialog_title_alert),  getString(R.string.service_connect_dialog, event.assetName), new ADialog.ABtnListener() {
                @Override
                public void doOkClick() {
                    startActivity(new Intent(Settings.ACTION_ADD_ACCOUNT));
                }
            });
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "");
        } else {
            boolean type = event.type == 3;
            launchPurchaseFlow(event.sku, payload.toString(), type);
        }

    }

    /**
     * Continues only for a successful result whose payload passes verifyDeveloperPayload, and an
     * empty payload ends it. Type 3 purchases are saved through the content resolver and start the
     * VOD purchase task before consumption. Other types go straight to consumeAsync, whose result
     * arrives in onConsumeFinish.
     */
    @Override
    protected void onPuchaseFinished(IabResult result, Purchase purchase) {
        Logger.d(getMTag(), "Purchase finished: " + result + ", purchase: " + purchase);
        if (!result.isFailure() && verifyDeveloperPayload(purchase)) {
            Logger.d(getMTag(), "Purchase successful.");

            String payload = purchase.getDeveloperPayload();
            if (TextUtils.isEmpty(payload)) {
                return;
            }

            // Parses the semicolon-joined payload that onBuyContentSelected built.
            PurchaseDomain domain = PurchaseDomain.parse(payload);
            if (domain.getType() == 3) {
                domain.save(getContentResolver());
                startPurchaseVodAsynkTask(domain, false);

                consumeAsync(purchase, mConsumeFinishedListener);

            } else {
                consumeAsync(purchase, mConsumeFinishedListener);
            }
        }
    }

    /**
     * A failure shows the server-connection message. Otherwise field 1 of the payload, split on
     * ";", is parsed and passed as the first id to PayServiceAsyncTask for type 3; other types go
     * to the base handler. For "D;7;2;Film;3;99;S", field 1 is 7.
     */
    @Override
    protected void onConsumeFinish(Purchase purchase, IabResult result) {
        Logger.d(getMTag(), "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (result.isFailure()) {
            showMessage(EMessageType.MESSAGE_CONNECTION_TO_SERVER_FAILED);
            return;
        }
        String payload = purchase.getDeveloperPayload();

        if (!TextUtils.isEmpty(payload)) {
            String data[] = payload.split(";");
            int mRuleId = Integer.parseInt(data[1]);
            String deviceId = MetaDataManager.Companion.getDeviceId(this);
            long time = System.currentTimeMillis();
            PurchaseDomain domain = new PurchaseDomain(deviceId, payload, time);
            if (domain.getType() == 3) {
                PayServiceAsyncTask task = new PayServiceAsyncTask(this, true, false,
                        mRuleId, 1);
                task.execute();
            } else {
                super.onConsumeFinish(purchase, result);
            }
        }
        Logger.d(getMTag(), "End consumption flow.");
    }

    /**
     * The progress view is looked up lazily. If the layout lacks it, the call does nothing, and
     * the next call tries the lookup again.
     */
    @Override
    public void setVisibilityMainProgress(int visibility) {
        if (mMainProgress == null)
            mMainProgress = findViewById(R.id.containerHomeProgress);
        if (mMainProgress != null)
            mMainProgress.setVisibility(visibility);

    }

    /**
     * Hands the program id to NotificationService.
     */
    @Override
    protected void startDeleteNotificationService(long programm_id) {
        NotificationService.Companion.start(programm_id, 2);
    }

    /**
     * Runs the base navigation handling first, then returns to the main page with both players
     * stopped.
     */
    @Override
    protected void onClickNavigationBtn() {
        super.onClickNavigationBtn();
        gotoMainPage(this);
    }

    /**
     * Returns early when the last toolbar refresh found nothing playing. Without multiroom it
     * shows the login dialog instead. Otherwise it builds the device popup, marks the expanded
     * menu selected while the popup has items, and clears that mark on dismiss. The popup drops
     * down from view 10 pixels lower.
     */
    @Override
    public void showPopupWindow(View view) {
        if (!showPopupWindow) {
            return;
        }

        if (!MetaDataManager.Companion.isMultiroom()) {
            showLoginDialog();
            return;
        }
        //Create and init popup window
        DevicesPopupBuilder popupWindowBuilder = new DevicesPopupBuilder(this, new DevicesPopupBuilder.IDeviceItemClickListener() {
            // Shows the clicked device's now-playing text in the toolbar and stores its UID, so
            // later refreshes follow that device. If the device has a last valid position, the
            // access state of that program or movie is handed to checkChannelAccessLevel or
            // checkMovieAccessLevel.
            @Override
            public void onDeviceItemClick(View v, Device aDevice) {
                final DevicesPopupBuilder.ViewHolder holder = (DevicesPopupBuilder.ViewHolder) v.getTag();
                View menu = getViewElement(EToolbarElement.EXPANDED_MENU);
                menu.setSelected(false);
                MediaPositionDomain mediaPositionDomain = MediaPositionDomain.getLastValidPosition(MainTabletActivity.this, holder.getDevice());

                final String nowPlayingString = MediaPositionDomain.getNowPlayingText(MainTabletActivity.this, mediaPositionDomain);

                if (TextUtils.isEmpty(nowPlayingString)) {
                    setExpandedText(EToolbarElement.EXPANDED_MENU, holder.getDevice().getTerminalName() + ", " + getString(R.string.media_position_no_content_available));
                } else {
                    setExpandedText(EToolbarElement.EXPANDED_MENU, holder.getDevice().getTerminalName() + ", " + String.format(getString(R.string.now_playing), nowPlayingString));
                }

                // Set before the null check, so a device without a stored position still becomes
                // the toolbar's target.
                mSelectedDeviceUID = aDevice.getUid();

                if (mediaPositionDomain == null) {
                    return;
                }
                final String uid = holder.getDevice().getUid();

                switch (mediaPositionDomain.contentType) {
                    case PROGRAM:
                        final EPGDomain epgDomain = ChannelWorker.getEpgById(getContentResolver(), mediaPositionDomain.id);
                        if (epgDomain != null) {
                            // Both outcomes go to the same check, which decides from the state
                            // object it is given.
                            AccessToContentManager.IAccessChannelResult result = new AccessToContentManager.IAccessChannelResult() {
                                @Override
                                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel stateObj) {
                                    checkChannelAccessLevel(mediaPositionDomain, uid, stateObj);
                                }

                                @Override
                                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel stateObj) {
                                    checkChannelAccessLevel(mediaPositionDomain, uid, stateObj);
                                }
                            };
                            AccessToContentManager.getAccessToContentForChannel(MainTabletActivity.this, null, epgDomain, result);
                        }

                        break;
                    case VIDEOMOVIE:
                        // Only the first matching content row is checked; no rows means nothing
                        // happens.
                        Cursor c = ContentWorker.getMetaContentByIdCursor(getApplicationContext(), mediaPositionDomain.id);
                        List<MetaContentDomain> domains = MetaContentDomain.getListContentDomains(getApplicationContext(), c);
                        if (domains != null && domains.size() > 0) {
                            AccessToContentManager.AccessToContentUtilsStateForMovie stateObj =
                                    AccessToContentManager.getAccessToContentForMetaContent(getApplicationContext(), domains.get(0).metaContent);
                            checkMovieAccessLevel(mediaPositionDomain, uid, stateObj);
                        }
                        break;
                    default:
                        break;
                }

            }
        }, true);

        // generatePopup must run before isEmpty, which reports on the devices that the popup was
        // built with.
        PopupWindow playersPopup = popupWindowBuilder.generatePopup();

        if (!popupWindowBuilder.isEmpty()) {
            View menu = getViewElement(EToolbarElement.EXPANDED_MENU);
            menu.setSelected(true);
        }
        playersPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                View menu = getViewElement(EToolbarElement.EXPANDED_MENU);
                menu.setSelected(false);
            }
        });

        // A background together with outside-touchable lets a tap outside the popup dismiss it,
        // which also clears the menu selection.
        playersPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getBaseContext(), android.R.color.transparent)));
        playersPopup.setOutsideTouchable(true);
        //Show popup
        PopupWindowCompat.showAsDropDown(playersPopup, view, 0, 10, Gravity.CENTER);
    }

    /**
     * Uses the locally stored recording when there is one, and loads it by EPG id otherwise. The
     * callback may therefore run at once or later.
     */
    private void getNpvrRecord(EPGDomain epgDomain, NpvrManager.ICallback<RecordedProgramDomain> callback) {
        RecordedProgramDomain rpd = NpvrWorker.getByEpgId(BaseApp.getInstance(), epgDomain.epg.getId());
        if (rpd == null) {
            NpvrWorker.loadRecordByEpgId(epgDomain.epg.getId(), callback);
        } else {
            callback.onSuccess(rpd);
        }
    }

    /**
     * Movies open the remote movie screen directly. Programs look up the EPG entry, then its
     * recording, and open the remote channel screen, with isRecorded true only when the record
     * status maps to RECORDED. A load error opens the screen without that flag, and an unknown EPG
     * id opens nothing.
     */
    @Override
    public void showPlayPage(final MediaPositionDomain domain, final String uid) {
        switch (domain.contentType) {
            case VIDEOMOVIE:
                addFragmentWithResetToFirst(RemotePlayingMovieFragment.newInstance(domain.id, uid));
                break;
            case PROGRAM:
                final EPGDomain eDomain = ChannelWorker.getEpgById(getContentResolver(), domain.id);
                if (eDomain != null) {
                    getNpvrRecord(eDomain, new NpvrManager.ICallback<RecordedProgramDomain>() {
                        @Override
                        public void onSuccess(RecordedProgramDomain rpd) {
                            boolean isRecorded = false;
                            try {
                                // The status int indexes NPVRStatus.values(). An out-of-range
                                // status or a missing record throws, and the exception is ignored,
                                // leaving isRecorded false.
                                isRecorded = RecordedProgramDomain.NPVRStatus.values()[rpd.getNpvrRecord().getStatus()] == RecordedProgramDomain.NPVRStatus.RECORDED;
                            } catch (Exception ignored) {
                            }
                            addFragmentWithResetToFirst(RemotePlayingChannelFragment.newInstance(0, eDomain.epg.getChannelId(), domain.id, 0, uid, isRecorded));
                        }

                        @Override
                        public void onError(Throwable e) {
                            addFragmentWithResetToFirst(RemotePlayingChannelFragment.newInstance(0, eDomain.epg.getChannelId(), domain.id, 0, uid));
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * An id with no stored channel does nothing. Otherwise the back stack is cleared and the
     * channel screen opens with the channel's duration.
     */
    private void showChannels(long ChannelId) {
        ChannelDomain channelDomain = ChannelDomain.load(getContentResolver(), ChannelId);
        if (channelDomain != null) {
            resetBackStack(getSupportFragmentManager());
            addFragmentWithResetToFirst(ParentChannels1Fragment.newInstance(ChannelsFragment.newInstance(0L, ChannelId, channelDomain.getDuration(), 0L)));
        }
    }


    /**
     * In multiroom or single-device-logout mode, the menu is hidden and the popup disabled when no
     * STB is playing, when no device is resolved from deviceUid, or when the now-playing text is
     * empty. A non-empty text shows "terminal, now playing" and enables the popup, and the menu
     * becomes visible only when the search block is hidden in a multiroom variant. Outside these
     * modes the menu shows a prompt text chosen by app variant.
     */
    private void updateExpandedToolbarView(final String deviceUid) {
        List<Device> deviceList = DeviceWorker.getOnlyPlayingStbDevices();
        if (MetaDataManager.Companion.isMultiroom() || PreferenceUtils.getLogoutOneDeviceEnabled()) {
            if (deviceList.isEmpty()) {
                showPopupWindow = false;
                hideViewElement(EToolbarElement.EXPANDED_MENU);
                setExpandedText(EToolbarElement.EXPANDED_MENU, getString(R.string.media_position_no_content_available));
                return;
            }

            Device playingDevice = DeviceWorker.getPlayingDevice(deviceUid, deviceList);
            if (playingDevice != null) {
                final String nowPlayingText = MediaPositionDomain.getNowPlayingText(MainTabletActivity.this, playingDevice);
                if (TextUtils.isEmpty(nowPlayingText)) {
                    showPopupWindow = false;
                    hideViewElement(EToolbarElement.EXPANDED_MENU);
                    setExpandedText(EToolbarElement.EXPANDED_MENU, playingDevice.getTerminalName() + ",  " + getString(R.string.media_position_no_content_available));
                } else {
                    showPopupWindow = true;
                    if (hideSearchBlock && EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
                        showViewElement(EToolbarElement.EXPANDED_MENU);
                    }
                    setExpandedText(EToolbarElement.EXPANDED_MENU, playingDevice.getTerminalName() + ", " + String.format(getString(R.string.now_playing), nowPlayingText));
                }
            } else {
                showPopupWindow = false;
                hideViewElement(EToolbarElement.EXPANDED_MENU);
                setExpandedText(EToolbarElement.EXPANDED_MENU, getString(R.string.media_position_no_content_available));
            }
        } else {
            CharSequence text;
            if (BaseBuildConfigConstants.APP_VARIANT.equals(EAppVariant.MOYO_NEW)) {
                text = getString(R.string.settings_act_join_moyo);
            } else {
                switch (BaseBuildConfigConstants.APP_VARIANT) {
                    case MEDIANET:
                        text = formatExpandedText(R.string.login_to_multiscreen);
                        break;
                    default:
                        text = getString(R.string.multiscreen);
                }
            }
            setExpandedText(EToolbarElement.EXPANDED_MENU, text);
            if (hideSearchBlock && EAppVariant.Companion.isUseMultiroom(BaseBuildConfigConstants.APP_VARIANT)) {
                showViewElement(EToolbarElement.EXPANDED_MENU);
            }
        }
    }

    /**
     * The timer is paused while MediaPositionsService starts and resumed afterwards. Any Throwable
     * from the start is logged, so the repeating refresh keeps running.
     */
    protected void updateMediaPositions() {
        if (mediaPositionsUpdater != null) {
            mediaPositionsUpdater.pause();
        }

        try {
            MediaPositionsService.Companion.start(1);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        if (mediaPositionsUpdater != null) {
            mediaPositionsUpdater.resume();
        }
    }

    /**
     * Repeats every mediaUpdateDelayTime until onDestroy destroys the updater.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener mediaPositionsListener = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void doAction() {
            updateMediaPositions();
        }
    };

    /**
     * Repeats every nowPlayingUpdateDelayTime and refreshes the toolbar for the currently selected
     * device.
     */
    private DelayedRepeatableActionExecutor.DelayedRepeatableActionListener nowPlayingListener = new DelayedRepeatableActionExecutor.DelayedRepeatableActionListener() {
        @Override
        public void doAction() {
            updateExpandedToolbarView(mSelectedDeviceUID);
        }
    };

    /**
     * Receiver for epg program date upcoming
     */
    public class NotificationEpgReceiver extends BroadcastReceiver {

        /**
         * Ignores other actions, and absent ids default to -1. The preview flag selects the
         * five-minute text. Otherwise a real program name selects the program text, and the "does
         * not exist" name selects the simple text. Every message gets the dialog line appended
         * after a newline.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"event_notification_receiver".equals(action)) {
                return;
            }
            long receiver_item_channel_id = intent.getLongExtra("extra_notification_receiver_item_channel_id", -1);
            long receiver_item_id = intent.getLongExtra("extra_notification_item_id", -1);
            boolean flagPreviw = intent.getBooleanExtra("flag_preview_notification", false);
            final String name_channel = intent.getStringExtra("extra_notification_receiver_item_channel_name");
            final String name_programm = intent.getStringExtra("extra_notification_receiver_item_programm_name");

            String message = "";
            if (flagPreviw) {
                message = context.getString(R.string.notification_message_five_minutes, name_channel, name_programm) + "\n"
                        + context.getString(R.string.notification_message_dialog);
            } else {
                if (!name_programm.equals(context.getString(R.string.notification_epg_does_not_exists))) {
                    message = context.getString(R.string.notification_message, name_channel, name_programm) + "\n"
                            + context.getString(R.string.notification_message_dialog);
                } else {
                    message = context.getString(R.string.notification_message_dialog_simple)  + "\n"
                            + context.getString(R.string.notification_message_dialog);
                }
            }

            showMessageForNotificationEpg(EMessageType.MESSAGE_NOTIFICATION, receiver_item_channel_id, message, receiver_item_id, flagPreviw);
        }
    }

    /**
     * Plain video content does nothing here; every other type opens the serial card.
     */
    private void showNewSerialCard(final MetaContent metaContent) {
        if (metaContent.getType() == MetaContentType.video) {
            return;
        }
        insertFragment(NewSerialFragment.Companion.newInstance(metaContent));
    }

    /**
     * Create a dynamic link.
     *
     * @param domainUriPrefix Domain assigned to project (found on dashboard, under Dynamic Link section).
     * @param link            Deep link (e.g. includes your app's custom scheme), this link will eventually be "Launched into".
     * @param title           The title of the document that will be displayed in the dialog when the user wants to share the link.
     * @param desc            The description of the document that will be displayed in the dialog when the user wants to share the link.
     * @param imageUri        The image that will be displayed in the dialog when the user wants to share the link.
     */
    private void
    createAndShareDynamicLink(String domainUriPrefix, Uri link, final String title, final String desc, Uri imageUri) {
        // Builds the short link asynchronously. On success, a plain-text ACTION_SEND chooser
        // shares the short URL; a failure is only logged. The listener is bound to this activity,
        // so it is not called once the activity has stopped.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(link)
                .setDomainUriPrefix(domainUriPrefix)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("PLEASE_SET_ME")
                                .build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(title)
                                .setDescription(desc)
                                .setImageUrl(imageUri)
                                .build())
                .buildShortDynamicLink(2)
                // Shares the short link once it has been created
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString());
                            startActivity(Intent.createChooser(intent, "Share Link"));
                        } else {
                            // Dynamic link creation failed
                            Log.d(TAG, "Error while getting short link: " + task.getException());
                        }
                    }
                });
    }

    /**
     * Every screen opened from a deep link goes through addFragmentWithResetToFirst.
     */
    private void insertFragment(BaseFragment fragment) {
        addFragmentWithResetToFirst(fragment);
    }
}

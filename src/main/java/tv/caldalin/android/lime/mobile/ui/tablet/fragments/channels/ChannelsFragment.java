/*
 * Shows the tablet channel list for one or more category ids in one of three views (a list, a
 * 3-column grid and a 5-column grid) that all share a single ChannelsAdapter. onCreate reads the
 * bundle built by the newInstance factories. onActivityCreated calls init, which builds the
 * adapter, wires a debounced text search and starts loadData. loadData queries the channels on the
 * thread pool, and initViews then opens an EpgPlayFragment for the requested channel, or for the
 * first accessible one when no channel id was given. onResume reloads the stored categories
 * through loadDataForSelectedCategories, and that path instead runs the access check for the
 * current channel. mChannelId, mChannelPosition and mCategorysIds are shared by the loaders, the
 * bus events and the access callbacks, and each of them updates these values.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.SelectedCategoryChannelEvent;
import tv.caldalin.android.lime.mobile.event.SelectedChannelEvent;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.loaders.async.SearchByChannelLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimePlayerScreenUtils;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseChannelsAndCurrentProgrammsFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.Scheduler;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

// Отображения списка каналов для планшета
public class ChannelsFragment extends BaseListLoaderFragment<Cursor> {
  /**
   * Content description given to the toolbar each time the fragment resumes and each time init
   * runs.
   */
  private static final String toolbarDescription = "mTvPage";
  /**
   * Sentinel -1. It means "no category" in slot 0 of mCategorysIds and "no channel" for
   * mChannelId. initViews also compares mEpgProgress against it.
   */
  private static final int EMPTY = -1;
  /**
   * Id of the search loader. initViews returns right after swapping the cursor for this id, so
   * search results never open a player. The loader is destroyed in both onStop and onDestroyView.
   */
  public static final int SEARCH_LOADER_ID = 123;

  /**
   * Every factory stores the category ids as a long array under this key, including the factories
   * that take a single id.
   */
  private static final String ARGS_CATEGORY_ID = "args_category_id";
  private static final String ARGS_CHANNEL_ID = "args_channel_id";
  private static final String ARGS_CHANNEL_POSITION = "args_channel_position";
  private static final String ARGS_SELECTED_EPG = "args_selected_epg";
  private static final String ARGS_SELECTED_RECORD_URL = "args_selected_record";
  private static final String ARGS_SELECTED_EPG_PROGRESS = "args_selected_epg_progress";
  private static final String ARGS_SELECTED_EPG_MEDIAPOSITION = "args_selected_epg_mediaposition";
  private static final String ARGS_FROM_CONTINUE_WATCHING = "args_from_continue_watching";
  private static final String ARGS_CHANNEL_DURATION = "args_channel_duration";


  /**
   * Both fetchers are rebuilt in initScreenParams each time setAdapterMode runs, and they are
   * cleared in onDestroyView.
   */
  private IconFetcher mProgrammScreenFetcher;
  private IconFetcher mChannelIconFetcher;
  /**
   * Id of the current channel. When it equals EMPTY, initViews calls findAvailableChannel instead
   * of looking the id up in the cursor.
   */
  private long mChannelId;
  /**
   * Starts with one element so that onCreate can write EMPTY into slot 0 when no ids were passed.
   */
  private long[] mCategorysIds = new long[1];
  private long mCategoryId;
  /**
   * Row of the current channel in the cursor. setPositionListView treats 0 as "unknown" and
   * recomputes the row from mChannelId.
   */
  private int mChannelPosition;
  private ChannelsAdapter mAdapter;
  private long mSelectedEpgId;
  /**
   * onCreate overwrites the -1 start value with Bundle.getLong, which returns 0 when the key is
   * absent, so the value is 0 unless a factory stored a progress.
   */
  private long mEpgProgress = -1;
  /**
   * Media position forwarded unchanged to EpgPlayFragment when initViews opens the current
   * channel.
   */
  private long argMediaPosition = 0;
  private boolean fromContunueWatching = false;
  /**
   * When this is non-empty, initViews passes it to EpgPlayFragment as the record URL; otherwise it
   * passes null.
   */
  private String mSelectedRecordProgramUrl = "";
  private Unbinder unbinder;

  @BindView(R.id.search_channel)
  protected EditText searchChannel;
  @BindView(R.id.sorting_channels)
  protected ImageView sortingChannels;
  @BindView(R.id.gvCurProgramms)
  protected GridView gvCurProgramms;
  @BindView(R.id.gvCurProgramms_5)
  protected GridView gvCurProgramms5;
  @BindView(R.id.lvCurProgramms)
  protected ListView lvCurProgramms;
  /**
   * Built in init and set to null in onDestroyView. onStartSearch checks it for null, so a search
   * scheduled by the delay after the view is gone does nothing.
   */
  protected LoaderManager.LoaderCallbacks<Cursor> callbackLoader;
  private TextWatcher textChangedListener;
  /**
   * Persisted under "key_channels_sort_type". setLayoutParamsForLogo also reads it to choose the
   * logo padding.
   */
  private BaseChannelsAndCurrentProgrammsFragment.SortType sortType;
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss, SSS");
  /**
   * Set to true only for the synchronous initViews call made in loadDataForSelectedCategories, so
   * initViews can tell a category reload apart from the initial load.
   */
  private boolean isFromCategories = false;

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // Basic
  ////////////////////////////////////////////////////////////////////////////////////////////////

  public ChannelsFragment() {
    // Passes the TABLET_MENU frame to the base loader fragment.
    super(IFrame.TABLET_MENU);
  }

  /**
   * Channel id and position are both EMPTY, so after the first load initViews opens the first
   * channel the user can access.
   */
  public static BaseFragment newInstanceCategory(long[] categoryIds) {
    BaseFragment f = new ChannelsFragment();
    f.setArguments(initArgs(categoryIds, EMPTY, EMPTY));

    return f;
  }

  public static BaseFragment newInstance(long[] categoryIds, long channelId, int channelPosition) {
    BaseFragment f = new ChannelsFragment();
    f.setArguments(initArgs(categoryIds, channelId, channelPosition));
    return f;
  }

  /**
   * The single category id is wrapped into a one-element array by initArgs(long, long, int).
   */
  public static BaseFragment newInstance(long mCategoryId, long mChannelId, int mChannelPosition) {
    BaseFragment f = new ChannelsFragment();
    f.setArguments(initArgs(mCategoryId, mChannelId, mChannelPosition));
    return f;
  }

  /**
   * mSelectedChannelId is unboxed when passed to newInstance(long, long, int), so it must not be
   * null or a NullPointerException is thrown.
   */
  public static BaseFragment newInstance(long mCategoryId, Long mSelectedChannelId, int mChannelPosition, long mSelectedEpgId, String mSelectedRecordProgramUrl) {
    BaseFragment f = newInstance(mCategoryId, mSelectedChannelId, mChannelPosition);
    addArgsForStartSelectedEpg(f.getArguments(), mSelectedEpgId);
    addArgsForStartSelectedRecord(f.getArguments(), mSelectedRecordProgramUrl);
    return f;
  }

  /**
   * On top of the epg id and record URL, stores the media position and the continue-watching flag
   * that initViews forwards to EpgPlayFragment.
   */
  public static BaseFragment newInstance(long mCategoryId, Long mSelectedChannelId, int mChannelPosition, long mSelectedEpgId, String mSelectedRecordProgramUrl, long mediaPosition, boolean fromContinueWatching) {
    BaseFragment f = newInstance(mCategoryId, mSelectedChannelId, mChannelPosition);
    addArgsForStartSelectedEpg(f.getArguments(), mSelectedEpgId);
    addArgsForStartSelectedRecord(f.getArguments(), mSelectedRecordProgramUrl);

    f.getArguments().putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediaPosition);
    f.getArguments().putBoolean(ARGS_FROM_CONTINUE_WATCHING, fromContinueWatching);
    return f;
  }

  public static BaseFragment newInstance(long mCategoryId, long mChannelId, int mChannelPosition, long mSelectedEpgId) {
    BaseFragment f = newInstance(mCategoryId, mChannelId, mChannelPosition);
    addArgsForStartSelectedEpg(f.getArguments(), mSelectedEpgId);

    return f;
  }

  /**
   * The progress goes under ARGS_SELECTED_EPG_PROGRESS, which onCreate reads into mEpgProgress.
   */
  public static BaseFragment newInstance(long mCategoryId, long mChannelId, int mChannelPosition, long mSelectedEpgId, long epgProgress) {
    BaseFragment f = newInstance(mCategoryId, mChannelId, mChannelPosition);
    addArgsForStartSelectedEpg(f.getArguments(), mSelectedEpgId);
    f.getArguments().putLong(ARGS_SELECTED_EPG_PROGRESS, epgProgress);
    return f;
  }

  /**
   * Unlike the overload above, the position here goes under the media position key rather than the
   * progress key.
   */
  public static BaseFragment newInstance(long mCategoryId, long mChannelId, int mChannelPosition, long mSelectedEpgId, long mediPos, boolean ffromContinueWatching) {
    BaseFragment f = newInstance(mCategoryId, mChannelId, mChannelPosition);
    addArgsForStartSelectedEpg(f.getArguments(), mSelectedEpgId);
    f.getArguments().putLong(ARGS_SELECTED_EPG_MEDIAPOSITION, mediPos);
    f.getArguments().putBoolean(ARGS_FROM_CONTINUE_WATCHING, ffromContinueWatching);
    return f;
  }

  /**
   * Delegates to the array form with a one-element array, so the bundle layout is the same for
   * every factory.
   */
  private static Bundle initArgs(long categoryId, long channelId, int channelPosition) {
    return initArgs(new long[] {categoryId}, channelId, channelPosition);
  }

  /**
   * Bundle layout read back by onCreate: a category id array, a channel id and a channel position.
   */
  private static Bundle initArgs(long[] categorysIds, long channelId, int channelPosition) {
    Bundle bundle = new Bundle();
    bundle.putLongArray(ARGS_CATEGORY_ID, categorysIds);
    bundle.putLong(ARGS_CHANNEL_ID, channelId);
    bundle.putInt(ARGS_CHANNEL_POSITION, channelPosition);
    return bundle;
  }

  private static void addArgsForStartSelectedEpg(Bundle args, long selectedEpgId) {
    args.putLong(ARGS_SELECTED_EPG, selectedEpgId);
  }

  private static void addArgsForStartSelectedRecord(Bundle args, String selectedEpgId) {
    args.putString(ARGS_SELECTED_RECORD_URL, selectedEpgId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // loadData and loadDataForSelectedCategories both run through this scheduler, so it has to be
    // assigned before init runs.
    tasksScheduler = BaseApp.getThreadPoolScheduler();

    // A missing or empty array leaves the default one-element array holding EMPTY.
    long[] ids = this.getArguments().getLongArray(ARGS_CATEGORY_ID);
    if (ids != null && ids.length > 0) {
      mCategorysIds = ids;
    } else {
      mCategorysIds[0] = EMPTY;
    }
    mChannelId = getArguments().getLong(ARGS_CHANNEL_ID);
    mChannelPosition = getArguments().getInt(ARGS_CHANNEL_POSITION);
    // Bundle.getLong gives 0 when the key is absent.
    mEpgProgress = getArguments().getLong(ARGS_SELECTED_EPG_PROGRESS);
    // mSelectedEpgId is read only when a factory stored it; otherwise it keeps its default 0.
    if (getArguments().containsKey(ARGS_SELECTED_EPG)) {
      mEpgProgress = getArguments().getLong(ARGS_SELECTED_EPG_PROGRESS);
      mSelectedEpgId = getArguments().getLong(ARGS_SELECTED_EPG);
    }
    // Explicit defaults: media position 0 and not from continue watching.
    argMediaPosition = getArguments().getLong(ARGS_SELECTED_EPG_MEDIAPOSITION, 0);
    fromContunueWatching = getArguments().getBoolean(ARGS_FROM_CONTINUE_WATCHING, false);

    if (getArguments().containsKey(ARGS_SELECTED_RECORD_URL)) {
      mSelectedRecordProgramUrl = getArguments().getString(ARGS_SELECTED_RECORD_URL, "");
    }
    // The first category id is used for the title and the player arguments.
    mCategoryId = mCategorysIds[0];
    // With several categories, only the first id is used for the title and for mCategoryId.
    mResStringTitle = ContentWorker.getCategoryName(getActivity(), mCategoryId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_tablet_menu_channels, container, false);
    // Views have to be bound here before init uses them; the Unbinder is released in
    // onDestroyView.
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Drops any pending search when the fragment stops. The next edit recreates the loader through
    // restartLoader.
    mContext.getSupportLoaderManager().destroyLoader(SEARCH_LOADER_ID);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The receiver is registered here and unregistered in onPause, so it only reacts while the
    // fragment is resumed.
    updateToolbarContentDescription(toolbarDescription);
    IntentFilter filter = new IntentFilter();
    filter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
    getContext().registerReceiver(receiver, filter);
    // Each resume reloads the stored categories on the category path, which runs the access check
    // for the current channel rather than replacing the player fragment.
    onSelectCategories(mCategorysIds);
  }

  @Override
  public void onPause() {
    super.onPause();
    getContext().unregisterReceiver(receiver);
    // When the player is still on this fragment's channel, its epg id and position are kept in the
    // fields that the next initViews uses.
    LimeChannelPlayer limeChannelPlayer = (LimeChannelPlayer) LimeChannelPlayer.getInstance(getActivity());
    if (limeChannelPlayer != null && limeChannelPlayer.channelId == this.mChannelId) {
      this.mSelectedEpgId = limeChannelPlayer.epgId;
      this.mEpgProgress = limeChannelPlayer.getCurrentPosition();
      Log.d(mTag, "onPause: mChannelId = " + mChannelId + ", mSelectedEpgId = " + mSelectedEpgId + ", mEpgProgress = " + mEpgProgress);
    }
  }

  /**
   * When the server reload of channels completes, init runs again, which builds a new adapter and
   * queries the channels again.
   */
  private BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // An intent without an action is ignored, which keeps the equals call below from receiving
      // null.
      if (action == null) {
        return;
      }

      if (action.equals(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)) {
        init();
      }
    }
  };

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateView has bound the views that init needs.
    init();
  }

  /**
   * Order matters here: the adapter must exist before the lists and setAdapterMode use it, and the
   * sort mode must be restored before loadData binds rows.
   */
  private void init() {
    updateToolbarContentDescription(toolbarDescription);
    mAdapter = new ChannelsAdapter(mContext, mData, true);
    initListView(gvCurProgramms);
    initListView(gvCurProgramms5);
    initListView(lvCurProgramms);
    // The player control is given the same adapter instance that the three lists use.
    ControlLimeChannelPlayer.setChannelAdapter(mAdapter);

    // Each edit is handed to a DelayedActionExecutor set to a delay of 200, whose callback starts
    // the search through onStartSearch.
    textChangedListener = new TextWatcher() {
      final int DELAY = 200;
      DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
        @Override
        public void run() {
          onStartSearch();
        }
      };
      DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Edits that arrive while the fragment is detached are dropped.
        if (getActivity() == null || !isAdded()) {
          return;
        }
        delayedActionExecutor.start();
      }
    };
    searchChannel.addTextChangedListener(textChangedListener);
    callbackLoader = new LoaderManager.LoaderCallbacks<Cursor>() {

      @Override
      public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The search text is read when the loader is created, and restartLoader creates a new one
        // each time, so every search uses the latest text, limited to the current categories.
        return new SearchByChannelLoader(getContext(), searchChannel.getText().toString(), mCategorysIds);
      }

      @Override
      public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        if (isAdded()) {
          // Passing SEARCH_LOADER_ID makes initViews only swap the cursor, without moving the
          // selection or opening a player.
          initViews(SEARCH_LOADER_ID, data);
        }
      }

      @Override
      public void onLoaderReset(Loader<Cursor> cursorLoader) {

      }
    };
    // The watcher is already attached at this point, so clearing the field fires afterTextChanged
    // and schedules a search with empty text.
    searchChannel.setText("");
    // The default is LIST. valueOf throws IllegalArgumentException if the stored text is not a
    // SortType constant.
    String savedSortType = PreferenceUtils.getString("key_channels_sort_type", BaseChannelsAndCurrentProgrammsFragment.SortType.LIST.name());
    sortType = BaseChannelsAndCurrentProgrammsFragment.SortType.valueOf(savedSortType);
    // The button icon shows the mode that the next click switches to: GRID_3 shows the grid-5
    // icon, GRID_5 shows the list icon and LIST shows the grid icon.
    if (sortType == BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_3) {
      mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_GRID_3);
      sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
    } else if (sortType == BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_5) {
      mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_GRID_5);
      sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
    } else {
      mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_LIST);
      sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
    }

    sortingChannels.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cycles LIST to GRID_3 to GRID_5 and back to LIST, keeping the icon one step ahead of the
        // current mode, as in the restore code above.
        if (sortType == BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_5) {
          sortType = BaseChannelsAndCurrentProgrammsFragment.SortType.LIST;
          sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
          mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_LIST);
        } else if (sortType == BaseChannelsAndCurrentProgrammsFragment.SortType.LIST) {
          sortType = BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_3;
          sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
          mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_GRID_3);
        } else {
          sortType = BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_5;
          sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
          mAdapter.setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_GRID_5);
        }
        // Saved so that the next init restores the same mode.
        PreferenceUtils.putString("key_channels_sort_type", sortType.name());
      }
    });
    // The content filters manager receives the ids before the data is loaded.
    BaseApp.getInstance().getContentFiltersManager().setChannelsCategoryIds(mCategorysIds);
    loadData();
  }


  /**
   * All three views share one adapter and its scroll listener. Each is made visible here, and
   * setAdapterMode then hides the two views not in use.
   */
  private void initListView(AbsListView list) {
    list.setAdapter(mAdapter);
    list.setVisibility(View.VISIBLE);
    list.setOnScrollListener(mAdapter.scrollListener);
  }

  //////////////////////////////////////////////////////////////////////////////////////////////////
  //Search
  //////////////////////////////////////////////////////////////////////////////////////////////////

  private void onStartSearch() {
    // Runs on the delayed callback, so it checks again that the fragment is attached and that the
    // callbacks still exist.
    if (isAdded() && this.mContext != null && this.mContext.getSupportLoaderManager() != null && this.callbackLoader != null) {
      this.mContext.getSupportLoaderManager().restartLoader(SEARCH_LOADER_ID, null, this.callbackLoader);
    }

  }


  //////////////////////////////////////////////////////////////////////////////////////////////////
  // Refresh, Reload
  //////////////////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void onFragmentUpdateData() {
    // Only delegates to the base class.
    super.onFragmentUpdateData();
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  // Loader
  ///////////////////////////////////////////////////////////////////////////////////////////////
  Scheduler tasksScheduler;


  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the ButterKnife bindings made in onCreateView.
    unbinder.unbind();
    // to reset created loader or it would continue work
    this.mContext.getSupportLoaderManager().destroyLoader(this.mCustomRandomIdLoader);
    this.mContext.getSupportLoaderManager().destroyLoader(ChannelsFragment.SEARCH_LOADER_ID);

    // With mAdapter set to null, a result from loadData or loadDataForSelectedCategories that
    // arrives later fails its mAdapter != null check and is discarded.
    mAdapter.clearData();
    mAdapter = null;
    mProgrammScreenFetcher = null;
    mChannelIconFetcher = null;
    textChangedListener = null;
    callbackLoader = null;
  }

  /**
   * The base loader mechanism only gets an EmptyLoader. The real channel cursor comes from
   * loadData through tasksScheduler.
   */
  @Override
  public Loader onCreateLoader(int arg0, Bundle arg1) {
    return new EmptyLoader<Cursor>(mContext);
  }

  /**
   * Initial load: loaderId -1 with isFromCategories false sends initViews down the branch that
   * opens the player fragment.
   */
  private void loadData() {
    ChannelsByCategoryCursorLoader loader = new ChannelsByCategoryCursorLoader(mContext, mCategorysIds, true);
    // The cursor is loaded on the pool thread, and the view is updated through handleResult only
    // while the fragment is still added and its view still exists.
    tasksScheduler.execute(() -> {
      final Cursor data = loader.loadInBackground();
      tasksScheduler.handleResult(() -> {
        if (isAdded() && mAdapter != null) {
          this.mData = data;
          this.initViews(-1, data);
        }
      });
    });
  }

  /**
   * Same query as loadData, but initViews runs with isFromCategories set, so it runs the access
   * check for the current channel instead of replacing the player fragment.
   */
  private void loadDataForSelectedCategories() {
    ChannelsByCategoryCursorLoader loader = new ChannelsByCategoryCursorLoader(mContext, mCategorysIds, true);
    tasksScheduler.execute(() -> {
      final Cursor data = loader.loadInBackground();
      tasksScheduler.handleResult(() -> {
        if (isAdded() && mAdapter != null) {
          this.mData = data;
          // The flag is reset right after the synchronous call, so it never stays true for another
          // caller.
          isFromCategories = true;
          this.initViews(-1, data);
          isFromCategories = false;
        }
      });
    });
  }


  @Override
  protected void initViews(int loaderId, final Cursor cursor) {
    super.initViews(loaderId, cursor);
    if (cursor != null) {
      // Registers the cursor for changes notified on the channel contract URI.
      cursor.setNotificationUri(mContext.getContentResolver(), ChannelContract.buildByUri());
    }
    mAdapter.swapCursor(cursor);
    mAdapter.notifyDataSetChanged();

    if (loaderId == SEARCH_LOADER_ID) {
      return;
    }

    if (isFromCategories) {
      // getChannelPositionById returns 0 when the id is missing. If channel 42 is not in the new
      // categories, row 0 is checked and becomes the current channel.
      int mChannelPositon = mAdapter.getChannelPositionById(mChannelId);
      ChannelDomain domain = mAdapter.get(mChannelPositon);
      if (domain != null) {
        checkChannelAccessAndShow(domain, mChannelPositon);
        mChannelPosition = mChannelPositon;
        mChannelId = domain.channel.getId();
        ChannelsFragment.this.setPositionListView();
      }
    } else {
      // Handler() binds to the current thread's Looper. The work posted with message 1 runs on a
      // later pass of that loop, not inside initViews.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          if (msg.what == 1) {
            // With no requested channel, the first accessible row is opened.
            if (EMPTY == mChannelId) {
              findAvailableChannel(cursor);
            } else {
              createTimeMetricEvent();
              final int mChannelPositon = mAdapter.getChannelPositionById(mChannelId);
              final ChannelDomain domain = mAdapter.get(mChannelPositon);
              if (domain != null) {

                // The three calls differ only in the record URL argument: it is passed when
                // mSelectedRecordProgramUrl is non-empty and null otherwise.
                if (!mSelectedRecordProgramUrl.equals("")) {
                  mContextCaster.castTablet().replaceParentContainerInnerFrame(
                          EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, mSelectedRecordProgramUrl, ChannelsFragment.this.mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                } else if (mEpgProgress != EMPTY) {
                  mContextCaster.castTablet().replaceParentContainerInnerFrame(
                          EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, null, ChannelsFragment.this.mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                } else {
                  mContextCaster.castTablet().replaceParentContainerInnerFrame(
                          EpgPlayFragment.Companion.newInstance(mChannelId, mSelectedEpgId, null, ChannelsFragment.this.mCategoryId, mChannelPosition, argMediaPosition, fromContunueWatching));
                }

                // Fields are updated after the fragment is built, so EpgPlayFragment receives the
                // mChannelPosition held before this assignment.
                mChannelPosition = mChannelPositon;
                mChannelId = domain.channel.getId();

                ChannelsFragment.this.setPositionListView();
              }
            }
          }
        }
      };

      handler.sendEmptyMessage(1);
    }


  }

  /**
   * Starts a CLICK_ON_ITEM time metric on the time metrics manager's player-data tag.
   */
  private void createTimeMetricEvent() {
    TimeMetricsManager metricsManager = BaseApp.getInstance().getTimeMetricsManager();
    metricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, metricsManager.tagControlPlayerData, "Время нажатия на иконку канала: ");
  }

  /**
   * Walks the cursor from row 0 and opens the first channel for which isChannelAccess is true,
   * with epg id 0. If no channel is accessible, or the cursor is empty, nothing is opened.
   */
  private void findAvailableChannel(Cursor cursor) {
    if (isAdded() && cursor != null && cursor.getCount() > 0) {
      for (int i = 0; i < cursor.getCount(); i++) {
        cursor.moveToPosition(i);
        ChannelDomain domain = new ChannelDomain(cursor);
        if (AccessToContentManager.isChannelAccess(getContext(), domain)) {
          mChannelPosition = i;
          mChannelId = domain.channel.getId().longValue();
          createTimeMetricEvent();
          mContextCaster.castTablet().replaceParentContainerInnerFrame(
                  EpgPlayFragment.Companion.newInstance(domain.channel.getId().longValue(), 0L, mCategoryId, mChannelPosition));
          ChannelsFragment.this.setPositionListView();
          break;
        }
      }
    }
  }

  /**
   * Sizes both fetchers. requiredHeight is programHeight times the coefficient, and the larger of
   * the two is used as both sides. For example, 200 with 1.5 gives 300x300, while 200 with 0.8
   * gives 200x200. The channel icon fetcher is a square of the larger logo side, or 0x0 for modes
   * this switch does not list.
   */
  private void initScreenParams() {
    Resources res = getResources();
    int screenW;
    int screenH;

    TypedValue typedValue = new TypedValue();
    res.getValue(R.dimen.main_content_height_coefficient, typedValue, true);

    int programHeight = res.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
    int requiredHeight = (int) (programHeight * typedValue.getFloat());
    screenW = 0;
    switch (mAdapter.mCurMode) {
      case TABLET_GRID_3:
      case TABLET_GRID_5:
        screenW = res.getDimensionPixelSize(R.dimen.channel_logo_width);
        screenH = res.getDimensionPixelSize(R.dimen.channel_logo_height);
        break;
      case TABLET_LIST:
        screenW = res.getDimensionPixelSize(R.dimen.channel_logo_width);
        screenH = res.getDimensionPixelSize(R.dimen.channel_logo_height);
        break;
      default:
        screenH = 0;
        break;
    }

    mProgrammScreenFetcher = IconFetcher.buildItemResize(mContext, requiredHeight > programHeight ? requiredHeight : programHeight, requiredHeight > programHeight ? requiredHeight : programHeight);
    mChannelIconFetcher = IconFetcher.buildItemResize(mContext, screenH > screenW ? screenH : screenW, screenH > screenW ? screenH : screenW);
  }


  /**
   * A non-zero position is used as it is. Position 0 is treated as unknown and recomputed from
   * mChannelId, and only in that case are the views also smooth-scrolled.
   */
  private void setPositionListView() {
    if (mChannelPosition != 0) {
      gvCurProgramms.setSelection(mChannelPosition);
      gvCurProgramms5.setSelection(mChannelPosition);
      lvCurProgramms.setSelection(mChannelPosition);
    } else {
      final int channelPositon = mAdapter.getChannelPositionById(mChannelId);
      mChannelPosition = channelPositon;
      gvCurProgramms.setSelection(channelPositon);
      gvCurProgramms5.setSelection(channelPositon);
      lvCurProgramms.setSelection(channelPositon);
      gvCurProgramms.smoothScrollToPosition(channelPositon);
      gvCurProgramms5.smoothScrollToPosition(channelPositon);
      lvCurProgramms.smoothScrollToPosition(channelPositon);
    }
    mAdapter.notifyDataSetChanged();
  }


  ////////////////////////////////////////////////////////////////////////////////////////////////
  //Event
  ////////////////////////////////////////////////////////////////////////////////////////////////


  @Subscribe
  public void onSelectedCategoryChannelEvent(SelectedCategoryChannelEvent event) {
    // Bus event with new category ids; they are stored and reloaded on the category path.
    onSelectCategories(event.categoryId);
  }

  @Subscribe
  public void onSelectedChannelEvent(SelectedChannelEvent event) {
    // Moves the highlight to the event's channel. If no row can be read, mChannelId still takes
    // the event's id.
    mChannelPosition = mAdapter.getChannelPositionById(event.channelId);
    this.mAdapter.notifyDataSetChanged();
    ChannelDomain channelDomain = mAdapter.get(mChannelPosition);
    if (channelDomain != null) {
      this.mChannelId = channelDomain.channel.getId();
    } else {
      this.mChannelId = event.channelId;
    }

  }

  /**
   * The ids are published and stored before the reload, because loadDataForSelectedCategories
   * reads mCategorysIds.
   */
  protected void onSelectCategories(long[] ids) {
    BaseApp.getInstance().getContentFiltersManager().setChannelsCategoryIds(ids);
    this.mCategorysIds = ids;
    loadDataForSelectedCategories();
  }

  /**
   * Starts a click metric and asks AccessToContentManager for the channel's access state. The
   * answer arrives in one of the two callbacks, and each outcome posts the matching
   * SelectedChannelEvent, shows a prompt or reports the denial.
   */
  private void checkChannelAccessAndShow(final ChannelDomain domain, final int positionOfDomain) {
    createTimeMetricEvent();
    AccessToContentManager.getAccessToContentForChannel(mContext, domain, null, new AccessToContentManager.IAccessChannelResult() {
      @Override
      public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel typeState) {
        Log.d(ChannelsFragment.class.getName(), "checkChannelAccessAndShow: " + typeState.toString());
        accessGranted();
      }

      private void accessGranted() {
        // Granted access posts START_PLAYER_YES with the category, the row and a trailing true,
        // then moves the selection to this channel.
        BusProvider.getInstanceBus().post(new SelectedChannelEvent(domain.channel.getId(), domain.getDuration(), SelectedChannelEvent.START_PLAYER_YES, mCategoryId, positionOfDomain, true));
        mChannelId = domain.channel.getId();
        mChannelPosition = positionOfDomain;
        mAdapter.notifyDataSetChanged();
      }

      @Override
      public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel type) {
        // A null access type ends handling without any message.
        boolean isNullType = AccessToContentManager.isNullAccessType(type);
        if (isNullType) {
          return;
        }
        Log.d(ChannelsFragment.class.getName(), "checkChannelAccessAndShow: " + type.toString());
        // For the MEDIANET variant, a channel blocked by date is reported as not subscribed
        // instead of going through the switch.
        if (type == AccessToContentManager.AccessToContentStateForChannel.CHANNEL_BLOCKED_BY_DATE && BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
          AccessToContentManager.onChannelNotSubscribed(mContext, domain);
        } else {
          switch (type) {
            // The channel is selected, but the posted event is PLAYER_DISABLE.
            case CHANNEL_FROM_NOT_AVAILABLE_SERVICE_BUT_OPEN_PLAYER: {
              mChannelPosition = positionOfDomain;
              BusProvider.getInstanceBus()
                      .post(new SelectedChannelEvent(domain.channel.getId(), domain.getDuration(), SelectedChannelEvent.PLAYER_DISABLE));
              mAdapter.notifyDataSetChanged();
            }
            break;
            // This state is handled exactly like granted access.
            case CHANNEL_FROM_NOT_AVAILABLE_SERVICE:
              accessGranted();
              break;
            // Starts the player like granted access, but posts the event without the trailing true
            // and leaves mChannelId unchanged.
            case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_ACCESS_BY_ACCESS_LEVEL: {
              mChannelPosition = positionOfDomain;
              BusProvider.getInstanceBus().post(new SelectedChannelEvent(domain.channel.getId(), domain.getDuration(), SelectedChannelEvent.START_PLAYER_YES, mCategoryId, positionOfDomain));
              mAdapter.notifyDataSetChanged();
            }
            break;
            case CHANNEL_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED:
            case CHANNEL_BLOCKED_ACCOUNT_STATE_ACCESS_BY_LOCK_ACCESS_BY_DATE_BLOCKED_BY_PIN_ACCESS_LEVEL_PIN_ENABLED: {
              // After a correct PIN, the player starts and UpdateProfileAccessLevelIdTask runs
              // with the channel's access level id; nothing happens if the fragment has been
              // detached by then.
              AccessToContentManager.showMessageBlockedByPin(mContext, new APinListener() {
                @Override
                public void onOkPin() {
                  if (getActivity() != null && isAdded()) {
                    BusProvider.getInstanceBus().post(new SelectedChannelEvent(domain.channel.getId(), domain.getDuration(), SelectedChannelEvent.START_PLAYER_YES, mCategoryId, positionOfDomain));
                    new UpdateProfileAccessLevelIdTask(mContext, domain.channel.getAccessLevelId()).execute();
                    mChannelPosition = positionOfDomain;
                    mAdapter.notifyDataSetChanged();
                  }
                }
              });
            }
            break;
            case CHANNEL_BLOCKED_USE_APP_WITHOUT_WIFI: {
              // After OK on the no-Wi-Fi message, the channel is selected with PLAYER_DISABLE.
              ABaseMessageActivity.MessageOkCallback callback = new ABaseMessageActivity.MessageOkCallback() {
                @Override
                public void onMessageOk() {
                  mChannelPosition = positionOfDomain;
                  BusProvider.getInstanceBus()
                          .post(new SelectedChannelEvent(domain.channel.getId(), domain.getDuration(), SelectedChannelEvent.PLAYER_DISABLE));
                  mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onMessageClose() {
                }
              };
              // No break follows this block, so execution continues into default and
              // onAccessDenied also runs for this type.
              mContext.showMessage(EMessageType.MESSAGE_USE_APP_WITHOUT_WIFI, callback);
            }
            default:
              AccessToContentManager.onAccessDenied(mContext, type);
              break;
          }
        }
      }
    });
  }


  /**
   * Cursor adapter behind all three views; mCurMode chooses the row layout. To limit work, rows
   * are bound only inside the tracked visible range, when flagged in updatePosition, or before any
   * range is known.
   */
  public class ChannelsAdapter extends BaseCursorAdapter {

    private EpgImageManager epgImageManager;
    private final RequestManager mRequestManager;
    private final int mChannelColorNormal;
    private final int mChannelColorSelected;
    /**
     * The range comes from scroll callbacks. maxVisiblePos 0 means no range is known yet, and then
     * every row binds.
     */
    private int minVisiblePos = 0;
    private int maxVisiblePos = 0;
    /**
     * Rows marked true bind once even if they are outside the range, and bindView clears the mark.
     */
    private SparseBooleanArray updatePosition;
    private BaseChannelsAndCurrentProgrammsFragment.AdapterMode mCurMode;
    /**
     * Delay used to batch the notifyDataSetChanged calls requested by scrolling.
     */
    int DELAY = 50;
    DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
      @Override
      public void run() {
        notifyDataSetChanged();
      }
    };
    DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwards through the fragment's current mAdapter rather than through this instance.
        ChannelsFragment.this.mAdapter.setVisiblePositions(firstVisibleItem, visibleItemCount);
      }
    };
    private Typeface typefaceMedium;
    private Typeface typefaceLight;


    public ChannelsAdapter(Context context, Cursor c, boolean autoRequery) {
      super(context, c, autoRequery);
      epgImageManager = BaseApp.getInstance().getEpgImageManager();
      updatePosition = new SparseBooleanArray();
      // Without a fragment context, the colors are 0 and the request manager and typefaces stay
      // null; mCurMode is set only in this branch.
      if (ChannelsFragment.this.getContext() != null) {
        mRequestManager = Glide.with(context);
        mChannelColorNormal = ChannelsFragment.this.getContext().getResources().getColor(R.color.text_channel_normal);
        mChannelColorSelected = ChannelsFragment.this.getContext().getResources().getColor(R.color.text_channel_selected);
        typefaceMedium = Typeface.createFromAsset(ChannelsFragment.this.getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        typefaceLight = Typeface.createFromAsset(ChannelsFragment.this.getContext().getAssets(), "fonts/Roboto-Light.ttf");
        mCurMode = BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_LIST;
      } else {
        mRequestManager = null;
        mChannelColorNormal = 0;
        mChannelColorSelected = 0;
        typefaceMedium = null;
        typefaceLight = null;
      }

    }

    /**
     * The last visible row is first + count - 1, clamped at 0; for example 10 and 6 give 15. Only
     * a change of the last row marks rows 10 to 15 for rebinding and schedules a delayed refresh.
     */
    public void setVisiblePositions(int firstVisibleItem, int visibleItemCount) {
      int lastVisPos = firstVisibleItem + visibleItemCount - 1;
      if (lastVisPos <= 0) {
        lastVisPos = 0;
      }
      if (maxVisiblePos != lastVisPos) {
        maxVisiblePos = lastVisPos;
        minVisiblePos = firstVisibleItem;
        for (int i = firstVisibleItem; i <= lastVisPos; i++) {
          updatePosition.put(i, true);
        }
        delayedActionExecutor.start();
      }
    }

    /**
     * Only the typefaces are released; bindView checks them for null before using them.
     */
    public void clearData() {
      typefaceMedium = null;
      typefaceLight = null;

    }

    /**
     * Grid rows fill only channelImage and placeHolder; the other fields are set only for
     * TABLET_LIST.
     */
    public class ViewHolder {
      public LinearLayout playing;
      public TextView programName;
      public TextView channelName;
      public View play;

      public ImageView programScreenView;
      public ImageView channelImage;
      public ImageView placeHolder;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
      View v = null;
      ViewHolder holder = new ViewHolder();

      switch (mCurMode) {
        case TABLET_GRID_3:
        case TABLET_GRID_5:
          v = mInflater.inflate(R.layout.list_item_current_programm, parent, false);
          holder.channelImage = v.findViewById(R.id.current_programm_chanel_icon);
          holder.placeHolder = v.findViewById(R.id.place_holder);
          // The column count follows the mode: 3 for TABLET_GRID_3 and 5 for TABLET_GRID_5.
          setLayoutParamsForLogo(v, mCurMode == BaseChannelsAndCurrentProgrammsFragment.AdapterMode.TABLET_GRID_3 ? 3 : 5);
          break;
        case TABLET_LIST:
          v = mInflater.inflate(R.layout.list_item_channel, parent, false);
          holder.channelImage = (CircleImageView) v.findViewById(R.id.ivChannelLogo);
          holder.placeHolder = (CircleImageView) v.findViewById(R.id.ivPlaceHolder);
          holder.programScreenView = v.findViewById(R.id.ivProgramScreen);
          holder.channelName = v.findViewById(R.id.tvChannelName);
          holder.programName = v.findViewById(R.id.tvEpgName);
          holder.play = v.findViewById(R.id.play);
          holder.playing = v.findViewById(R.id.list_item);
          break;
        default:
          break;
      }
      if (v != null) {
        v.setTag(holder);
      }
      return v;
    }

    /**
     * Each cell is the left-part width divided by col, with height equal to that width minus both
     * side paddings. For example, 900 px over 3 columns with a padding of 20 gives 300x260. The
     * padding value depends on whether the sort type is GRID_5.
     */
    private void setLayoutParamsForLogo(View v, int col) {
      int realScreenWidth = LimePlayerScreenUtils.getWidthLeftPart(ChannelsFragment.this.getContext());
      int mTabletColumnWidth = realScreenWidth / col;
      int padLeftPrt;
      if (ChannelsFragment.this.sortType == BaseChannelsAndCurrentProgrammsFragment.SortType.GRID_5) {
        padLeftPrt = ChannelsFragment.this.getResources().getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal);
      } else {
        padLeftPrt = ChannelsFragment.this.getResources().getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal_phone);
      }
      int w = mTabletColumnWidth;
      int h = mTabletColumnWidth - padLeftPrt * 2;
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
      v.setLayoutParams(layoutParams);
      v.setPadding(padLeftPrt, 0, padLeftPrt, 0);
    }

    @Override
    public void bindView(View v, Context context, final Cursor cursor) {
      ViewHolder holder = (ViewHolder) v.getTag();

      int curPos = cursor != null ? cursor.getPosition() : 0;
      // Rows outside the range that are not flagged keep whatever the recycled view showed before.
      // They are bound after setVisiblePositions flags them and the delayed refresh runs.
      if (curPos >= minVisiblePos && curPos <= maxVisiblePos || updatePosition.get(curPos) || maxVisiblePos == 0) {
        updatePosition.put(curPos, false);
        final ChannelDomain domain = new ChannelDomain(cursor);
        switch (mCurMode) {
          case TABLET_GRID_3:
          case TABLET_GRID_5:
            setLogoForChannel(domain, holder);
            // The row is captured in a final copy so the click listener opens the row it was bound
            // for.
            final int finalPos = curPos;
            holder.channelImage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (getActivity() == null || !isAdded()) {
                  return;
                }
                checkChannelAccessAndShow(domain, finalPos);
              }
            });
            break;
          case TABLET_LIST:
            holder.channelName.setText(domain.channel.getName());
            setLogos(domain, holder);
            Log.d("", "bindView: curProgrammurl " + domain.getCurProgramUrl());
            // Shows the placeholder color until the epg image manager loads the programme screen.
            holder.programScreenView.setBackgroundColor(ContextCompat.getColor(ChannelsFragment.this.getContext(), R.color.bg_placeholder_program));
            if (domain.getCurProgramName() != null) {
              holder.programName.setText(domain.getCurProgramName());
            } else {
              holder.programName.setText("");
            }
            holder.playing.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                if (getActivity() == null || !isAdded()) {
                  return;
                }
                checkChannelAccessAndShow(domain, curPos);
              }
            });
            //Выделение текущей телепередачи
            if (mChannelPosition == cursor.getPosition()) {
              // The selected row gets the highlight background, the medium typeface and content
              // description "1"; other rows get an empty description.
              v.setBackgroundResource(R.color.bg_list_item_selected);
              if (typefaceMedium != null) {
                holder.programName.setTypeface(typefaceMedium);
              }

              v.setContentDescription("1");

            } else {
              v.setBackgroundResource(android.R.color.transparent);
              // The normal programme text color is set only on rows that are not selected.
              holder.programName.setTextColor(ChannelsFragment.this.getResources().getColor(R.color.text_programm_normal));
              if (typefaceLight != null) {
                holder.programName.setTypeface(typefaceLight);
              }
              v.setContentDescription("");
            }
            holder.channelName.setTextColor(mChannelColorNormal);
            break;
          default:
            break;
        }
        // Unavailable channels get the unsigned overlay in the placeholder view; available ones
        // have it cleared.
        if (!domain.isAvailable()) {
          holder.placeHolder.setImageResource(R.drawable.unsigned_channel);
        } else {
          holder.placeHolder.setImageDrawable(null);
        }
      }

    }

    /**
     * Loads the logo through Glide using the URL built by the channel icon fetcher, falling back
     * to the placeholder on error. Nothing is loaded when there is no request manager.
     */
    private void setLogoForChannel(ChannelDomain domain, ViewHolder holder) {
      if (mRequestManager != null) {
        mRequestManager.load(mChannelIconFetcher.fullUrl(domain.channel.getLogo())).error(R.drawable.ic_placeholder_chanel).into(holder.channelImage);
      }
    }

    /**
     * The programme image height is the fetcher width divided by the coefficient; for example, 300
     * with 1.5 gives 200.
     */
    private void setLogos(ChannelDomain domain, ViewHolder holder) {
      TypedValue typedValue = new TypedValue();
      ChannelsFragment.this.getResources().getValue(R.dimen.main_content_height_coefficient, typedValue, true);
      float coef = typedValue.getFloat();
      int height = (int) (mProgrammScreenFetcher.getImageWidth() / coef);
      holder.programScreenView.setLayoutParams(new RelativeLayout.LayoutParams(mProgrammScreenFetcher.getImageWidth(), height));
      setLogoForChannel(domain, holder);
      epgImageManager.setImageForView(domain, mProgrammScreenFetcher, mRequestManager, holder.programScreenView);
    }


    /**
     * Rebuilds the fetchers, shows only the view for the new mode and scrolls it to the first
     * visible row of the view that was showing before. The click cycle goes GRID_5 to LIST, LIST
     * to GRID_3 and GRID_3 to GRID_5, which is why each case reads the position from that earlier
     * view.
     */
    public void setAdapterMode(BaseChannelsAndCurrentProgrammsFragment.AdapterMode mode) {
      mCurMode = mode;
      initScreenParams();

      switch (mode) {
        case TABLET_LIST:
        case PHONE_LIST:
          int position = gvCurProgramms5.getFirstVisiblePosition();
          gvCurProgramms.setVisibility(GridView.GONE);
          gvCurProgramms5.setVisibility(GridView.GONE);
          lvCurProgramms.setVisibility(GridView.VISIBLE);
          lvCurProgramms.smoothScrollToPositionFromTop(position, 0, 0);
          break;
        case PHONE_GRID_3:
        case TABLET_GRID_3:
          int list3Position = lvCurProgramms.getFirstVisiblePosition();
          lvCurProgramms.setVisibility(GridView.GONE);
          gvCurProgramms5.setVisibility(GridView.GONE);
          gvCurProgramms.setVisibility(GridView.VISIBLE);
          gvCurProgramms.smoothScrollToPositionFromTop(list3Position, 0, 0);
          break;
        case TABLET_GRID_5:
        default:
          int grid5Pos = gvCurProgramms.getFirstVisiblePosition();
          lvCurProgramms.setVisibility(GridView.GONE);
          gvCurProgramms.setVisibility(GridView.GONE);
          gvCurProgramms5.setVisibility(GridView.VISIBLE);
          gvCurProgramms5.smoothScrollToPositionFromTop(grid5Pos, 0, 0);
          break;
      }
      notifyDataSetChanged();
    }


    /**
     * Linear scan over the cursor. A missing id returns 0, which is the same result as the first
     * row.
     */
    public int getChannelPositionById(long id) {
      int position = 0;
      for (int i = 0; i < getCount(); i++) {
        ChannelDomain channelDomain = get(i);
        if (channelDomain != null && channelDomain.channel.getId().equals(id)) {
          position = i;
          break;
        }
      }
      return position;
    }

    /**
     * Moves the adapter's cursor to the requested row. Returns null when there is no cursor or the
     * position is out of range.
     */
    private ChannelDomain get(int position) {
      Cursor cursor = getCursor();
      if (cursor == null) {
        return null;
      }
      return cursor.moveToPosition(position) ? new ChannelDomain(cursor) : null;
    }

    @Override
    public void setSelectedItemPosition(int position) {
      super.setSelectedItemPosition(position);
    }
  }


}

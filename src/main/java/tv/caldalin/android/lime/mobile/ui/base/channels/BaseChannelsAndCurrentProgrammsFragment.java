/*
 * Shows the channels of one or more categories with their current programmes in one of three views
 * that share a single cursor adapter: a three-column grid, a five-column grid and a list. Cursors
 * come from a category loader built by onCreateLoader and from search loaders built by
 * callbackLoader. Search results reach initViews, which swaps the cursor into the adapter. A sort
 * button cycles list, three-grid and five-grid, saves the choice and calls setAdapterMode, which
 * rebuilds the image fetchers and shows one view while hiding the other two. A receiver,
 * registered only between onResume and onPause, reruns init when a channel reload completes.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.loaders.async.SearchByChannelLoader;
import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.player.ControlLimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimePlayerScreenUtils;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;

public abstract class BaseChannelsAndCurrentProgrammsFragment extends BaseLoaderFragment<Cursor>
		implements AdapterView.OnItemClickListener
{
	/**
	 * Argument keys: the name becomes the title when present, and the id entry is a long array of
	 * category ids.
	 */
	protected static final String ARGS_CATEGORY_NAME = "args_category_name";
	protected static final String ARGS_CATEGORY_ID = "args_category_id";

	/**
	 * Marks that no favourites position is waiting to be scrolled to; initViews resets
	 * selectedPositionInFavs to this after one use.
	 */
	protected static final int INVALID_POSITION_ID = -1;

	/**
	 * Position that initViews scrolls all three views to after the next cursor arrives, then
	 * clears.
	 */
	protected int selectedPositionInFavs = INVALID_POSITION_ID;
	protected long mCategoryId;
	/**
	 * Starts as a one-element array so onCreate can store -1 in slot 0 when the arguments carry no
	 * ids.
	 */
	private long[] mCategorysIds = new long[1];

	/**
	 * Layout inflated by onCreateView; it must be set before then and must contain views with all
	 * five bound ids, since the bindings below are required.
	 */
	protected int mLayoutId;

	@BindView(R.id.search_channel) protected EditText searchChannel;
	@BindView(R.id.sorting_channels) protected ImageView sortingChannels;
	@BindView(R.id.gvCurProgramms) protected GridView gvCurProgramms;
	@BindView(R.id.gvCurProgramms_5) protected GridView gvCurProgramms5;
	@BindView(R.id.lvCurProgramms) protected ListView lvCurProgramms;

	protected ChannelsCursorAdapter mAdapter;
	protected LoaderManager.LoaderCallbacks<Cursor> callbackLoader;
	protected TextWatcher textChangedListener;

	/**
	 * Fixed loader id used by onSelectCategories and destroyed in onDestroyView; the search
	 * restarted from the text field uses mCustomRandomIdLoader instead.
	 */
	public static final int SEARCH_LOADER_ID = 123;
	/**
	 * Compared in onFragmentUpdateData with the stored "missing default sorting" flag; a
	 * difference forces the category loader to restart.
	 */
	protected boolean isDefaultSortingExistsPreviousState = false;

	/**
	 * Current layout choice, read from and written to the "key_channels_sort_type" preference; it
	 * also picks the logo padding in setLayoutParamsForLogo.
	 */
	private SortType sortType;
	public enum SortType {
		GRID_3, GRID_5, LIST
	}

	/**
	 * Only the PHONE_ values get layouts in newView, bindView and initScreenParams; the TABLET_
	 * values are matched only in setAdapterMode.
	 */
	public enum AdapterMode {
		TABLET_GRID_3, TABLET_GRID_5, TABLET_LIST, PHONE_GRID_3, PHONE_GRID_5, PHONE_LIST
	}

	/**
	 * Rebuilt by initScreenParams on every mode change, so they always match the size of the
	 * current mode; both are cleared in onDestroyView.
	 */
	private IconFetcher mProgrammScreenFetcher;
	private IconFetcher mChannelIconFetcher;

	private Unbinder unbinder;

	public BaseChannelsAndCurrentProgrammsFragment(IFrame frame) {
		super(frame);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here, so the fragment has to be created with an
		// arguments bundle.
		long[] categoryIds = getArguments().getLongArray(ARGS_CATEGORY_ID);
		if (categoryIds != null && categoryIds.length > 0) {
			mCategorysIds = categoryIds;
		} else {
			mCategorysIds[0] = -1;
		}
		// The first category id is used for the favourites check and the player arguments.
		mCategoryId = mCategorysIds[0];

		// A supplied category name takes precedence over the default current-programme title
		// resource.
		if (getArguments().containsKey(ARGS_CATEGORY_NAME)) {
			mResStringTitle = getArguments().getString(ARGS_CATEGORY_NAME);
		} else {
			mResIdTitle = R.string.title_current_program;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView = inflater.inflate(mLayoutId, container, false);
		// Keeps the Unbinder so onDestroyView can release the bound views.
		unbinder = ButterKnife.bind(this, convertView);
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the view is bound, because init touches searchChannel, sortingChannels and
		// the three list views.
		init();
	}

	private void init() {
		// A new adapter is built on every init call, including the call from the reload receiver,
		// and all three views are pointed at it.
		mAdapter = new ChannelsCursorAdapter(mContext, mData, true);

		initListView(gvCurProgramms);
		initListView(gvCurProgramms5);
		initListView(lvCurProgramms);
		ControlLimeChannelPlayer.setChannelAdapter(mAdapter);

		// Milliseconds the search executor is built with. Each edit starts it, and its callback
		// restarts the search loader.
		final int DELAY = 200;

		textChangedListener = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
				@Override
				public void run() {
					onStartSearch();
				}
			};

			DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
				// Skips scheduling once the fragment is detached, so no search runs against a
				// missing activity.
				if (getActivity() != null && isAdded()) {
					delayedActionExecutor.start();
				}
			}
		};

		searchChannel.addTextChangedListener(textChangedListener);

		searchChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Hides the soft keyboard when the search field loses focus.
				if (view == searchChannel && !hasFocus) {
					InputMethodManager imm = (InputMethodManager)getContext().
							getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		});

		callbackLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
			@Override
			public Loader<Cursor> onCreateLoader(int id, Bundle args) {
				// The query text is read when the loader is created, so each restartLoader picks
				// up the text typed so far.
				return new SearchByChannelLoader(getContext(),
						searchChannel.getText().toString(), mCategorysIds);
			}

			@Override
			public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
				// Cursors that arrive after the fragment is detached are ignored.
				if (isAdded())
					initViews(mCustomRandomIdLoader, cursor);
			}

			@Override
			public void onLoaderReset(Loader<Cursor> loader) { }
		};

		// Setting the text fires the watcher added above, which schedules a search with an empty
		// query for the current categories.
		searchChannel.setText("");
		// Defaults to LIST when nothing is stored; a stored name that matches no SortType constant
		// makes valueOf throw IllegalArgumentException.
		sortType = SortType.valueOf(PreferenceUtils.getString("key_channels_sort_type",
				SortType.LIST.name()));

		// Each mode shows the icon of the mode the next click switches to: GRID_3 shows the
		// five-grid icon, GRID_5 the list icon and LIST the grid icon.
		if (sortType == SortType.GRID_3) {
			mAdapter.setAdapterMode(AdapterMode.PHONE_GRID_3);
			sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
		} else if (sortType == SortType.GRID_5) {
			mAdapter.setAdapterMode(AdapterMode.PHONE_GRID_5);
			sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
		} else {
			mAdapter.setAdapterMode(AdapterMode.PHONE_LIST);
			sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
		}

		sortingChannels.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cycles LIST to GRID_3 to GRID_5 and back to LIST. sortType is updated before
				// setAdapterMode so that setLayoutParamsForLogo reads the new value.
				if (sortType == SortType.GRID_5) {
					sortType = SortType.LIST;
					sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid);
					mAdapter.setAdapterMode(AdapterMode.PHONE_LIST);
				} else if (sortType == SortType.LIST) {
					sortType = SortType.GRID_3;
					sortingChannels.setImageResource(R.drawable.ic_sort_channels_grid_5);
					mAdapter.setAdapterMode(AdapterMode.PHONE_GRID_3);
				} else {
					sortType = SortType.GRID_5;
					sortingChannels.setImageResource(R.drawable.ic_sort_channels_list);
					mAdapter.setAdapterMode(AdapterMode.PHONE_GRID_5);
				}

				// Persists the new choice so the next init restores it.
				PreferenceUtils.putString("key_channels_sort_type", sortType.name());
			}
		});
	}

	private void initListView(final AbsListView view) {
		view.setAdapter(mAdapter);
		view.setOnItemClickListener(this);
		// All three views start visible; setAdapterMode, called later in init, hides the two that
		// are not in use.
		view.setVisibility(View.VISIBLE);
		view.setOnScrollListener(mAdapter.scrollListener);
	}

	private void onStartSearch() {
		// callbackLoader is nulled in onDestroyView, so a delayed search that fires after the view
		// is gone does nothing.
		if (mContext != null && callbackLoader != null) {
			// Restarts the loader under mCustomRandomIdLoader with the search callbacks, so the
			// search result takes that loader's place.
			mContext.getSupportLoaderManager()
				.restartLoader(mCustomRandomIdLoader, null, callbackLoader);
		}
	}

	/**
	 * Cursor adapter shared by all three views. It inflates a layout for the current mode and
	 * rebinds only rows in the visible range, rows flagged in updatePosition, or every row while
	 * maxVisiblePos is still 0.
	 */
	public class ChannelsCursorAdapter extends BaseCursorAdapter {

		private final RequestManager mRequestManager;

		private AdapterMode mCurMode;
		private EpgImageManager epgImageManager = BaseApp.getInstance().getEpgImageManager();

		private int minVisiblePos = 0;
		private int maxVisiblePos = 0;
		/**
		 * Positions that must be rebound on their next bindView even when outside the visible
		 * range; bindView clears each flag after use.
		 */
		private SparseBooleanArray updatePosition = new SparseBooleanArray();

		/**
		 * Milliseconds the refresh executor is built with; its callback calls notifyDataSetChanged
		 * once visible positions change.
		 */
		int DELAY = 50;

		DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
			@Override
			public void run() {
				ChannelsCursorAdapter.this.notifyDataSetChanged();
			}
		};

		DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(DELAY, callback);

		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Goes through the fragment's mAdapter, which is this adapter while the views are
				// set up.
				mAdapter.setVisiblePositions(firstVisibleItem, visibleItemCount);
			}
		};

		public void setVisiblePositions(int minPos, int itemCount) {
			// The last visible position is clamped at 0. Example: first 10 and count 6 give max
			// 15, so 10 to 15 are flagged and a refresh is scheduled. If the next call is first 11
			// and count 5, the max is still 15 and nothing happens.
			int maxPos = itemCount + minPos - 1;
			maxPos = maxPos <= 0 ? 0 : maxPos;
			if (maxVisiblePos != maxPos) {
				maxVisiblePos = maxPos;
				minVisiblePos = minPos;
				for (int i = minVisiblePos; i <=  maxVisiblePos; i++) {
					updatePosition.put(i, true);
				}
				delayedActionExecutor.start();
			}
		}

		public ChannelsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
			super(context, c, autoRequery);
			// Without a context no Glide RequestManager exists, and setLogoForChannel then loads
			// no logos.
			if (context != null)
				mRequestManager = Glide.with(context);
			else
				mRequestManager = null;

			mCurMode = AdapterMode.PHONE_LIST;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			final ViewHolder holder = new ViewHolder();

			View convertView = null;

			// Grid modes inflate the logo-only item and size it to the column count. The list mode
			// inflates the full row with name, programme name and programme screen. Other modes
			// leave convertView null.
			switch (mCurMode) {
				case PHONE_GRID_3:
				case PHONE_GRID_5:
					convertView = mInflater.inflate(R.layout.list_item_current_programm_phone,
							parent, false);
					holder.channelImage =
							convertView.findViewById(R.id.current_programm_chanel_icon);
					holder.placeHolder =
							convertView.findViewById(R.id.place_holder);
					int countSpans = 3;
					if (mCurMode != AdapterMode.PHONE_GRID_3)
						countSpans = 5;
					setLayoutParamsForLogo(convertView, countSpans);
					break;
				case PHONE_LIST:
					convertView = mInflater.inflate(R.layout.list_item_channel_phone,
							parent, false);
					holder.channelImage =
							convertView.findViewById(R.id.ivChannelLogo);
					holder.placeHolder =
							convertView.findViewById(R.id.ivPlaceHolder);
					holder.channelName =
							convertView.findViewById(R.id.tvChannelName);
					holder.programName =
							convertView.findViewById(R.id.tvEpgName);
					holder.programScreenView =
							convertView.findViewById(R.id.ivProgramScreen);
					break;
				default:
					break;
			}

			int pos = 0;
			if (cursor != null)
				pos = cursor.getPosition();
			// Flags the new view's position so the bindView that follows fills it even when it
			// lies outside the visible range.
			updatePosition.put(pos , true);

			if (convertView != null)
				convertView.setTag(holder);

			return convertView;
		}

		private void setLayoutParamsForLogo(View convertView, int countSpans) {
			// Each cell is the left part's width divided by the column count, and its height is
			// that width minus twice the horizontal padding. Example: 1080 px over 3 columns gives
			// 360 px wide; with 12 px padding the cell is 336 px tall.
			int widthItem = LimePlayerScreenUtils.getWidthLeftPart(BaseChannelsAndCurrentProgrammsFragment.this.getContext())
					/ countSpans;
			int fontLayoutPadding;
			if (sortType == SortType.GRID_5) {
				fontLayoutPadding = BaseChannelsAndCurrentProgrammsFragment.this.getResources()
						.getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal);
			} else {
				fontLayoutPadding = BaseChannelsAndCurrentProgrammsFragment.this.getResources()
						.getDimensionPixelOffset(R.dimen.channel_logo_padding_horizontal_phone);
			}
			convertView.setLayoutParams(new RelativeLayout.LayoutParams(widthItem,
					widthItem - fontLayoutPadding * 2));

			convertView.setPadding(fontLayoutPadding, 0, fontLayoutPadding, 0);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			final ViewHolder holder = (ViewHolder)convertView.getTag();

			int curPos = 0;
			if (cursor != null)
				curPos = cursor.getPosition();

			// Only rebind items that are visible or marked for update
			if ((curPos >= minVisiblePos && curPos <= maxVisiblePos)
					|| updatePosition.get(curPos) || maxVisiblePos == 0 ) {
				// Clears the flag so this position is only forced once; later binds rely on the
				// visible range.
				updatePosition.put(curPos , false);

				// The channel is read from the cursor at its current position, which CursorAdapter
				// sets before calling bindView.
				final ChannelDomain channel = new ChannelDomain(cursor);
				switch (mCurMode) {
					case PHONE_GRID_3:
					case PHONE_GRID_5:
						setLogoForChannel(channel, holder);
						break;
					case PHONE_LIST:
						holder.channelName.setText(channel.channel.getName());
						setLogos(channel, holder);
						// The placeholder colour fills the programme screen until epgImageManager
						// sets its image.
						holder.programScreenView.setBackgroundColor(
								ContextCompat.getColor(BaseChannelsAndCurrentProgrammsFragment.this.getContext(),R.color.bg_placeholder_program));
						if (channel.getCurProgramName() != null) {
							holder.programName.setText(channel.getCurProgramName());
						} else {
							// Clears the text so a recycled row does not keep the previous
							// channel's programme name.
							holder.programName.setText("");
						}
						break;
					default:
						break;
				}

				// Unavailable channels get an overlay drawable; available ones clear it, because
				// views are recycled between channels.
				if (!channel.isAvailable()) {
					holder.placeHolder.setImageResource(R.drawable.unsigned_channel);
				} else {
					holder.placeHolder.setImageDrawable(null);
				}
			}
		}

		private void setLogoForChannel(ChannelDomain channel, ViewHolder holder) {
			if (mRequestManager != null) {
				// The icon fetcher turns the channel's logo value into a full URL, and the
				// placeholder drawable is shown if the load fails.
				mRequestManager.load(mChannelIconFetcher.fullUrl(channel.channel.getLogo()))
						.error(R.drawable.ic_placeholder_chanel)
						.into(holder.channelImage);
			}
		}

		private void setLogos(ChannelDomain channel, ViewHolder holder) {
			TypedValue outValue = new TypedValue();

			BaseChannelsAndCurrentProgrammsFragment.this.getResources().getValue(R.dimen.main_content_height_coefficient, outValue, true);
			float coefficientContentHeight = outValue.getFloat();

			float ratio = coefficientContentHeight;

			// The screen's height is the fetcher's image width divided by the content-height
			// coefficient. Example: 320 px wide with a coefficient of 1.6 gives 200 px tall.
			int hProgramScreen = (int)(mProgrammScreenFetcher.getImageWidth() / ratio);
			holder.programScreenView.setLayoutParams(new RelativeLayout.LayoutParams(
					mProgrammScreenFetcher.getImageWidth(), hProgramScreen));

			setLogoForChannel(channel, holder);
			epgImageManager.setImageForView(
					channel,
					mProgrammScreenFetcher,
					mRequestManager,
					holder.programScreenView);
		}

		public void setAdapterMode(AdapterMode mode) {
			this.mCurMode = mode;

			// Runs first so the fetchers match the new mode before notifyDataSetChanged below
			// rebinds the rows.
			initScreenParams();

			switch (mCurMode) {
				case TABLET_LIST:
				case PHONE_LIST:
					// Each case reads the first visible position from the view the sort cycle
					// leaves (five-grid before list, list before three-grid, three-grid before
					// five-grid) and scrolls the newly shown view there with zero duration.
					int gridViewFirstElementIndex = gvCurProgramms5.getFirstVisiblePosition();
					gvCurProgramms.setVisibility(View.GONE);
					gvCurProgramms5.setVisibility(View.GONE);
					lvCurProgramms.setVisibility(View.VISIBLE);
					lvCurProgramms.smoothScrollToPositionFromTop(gridViewFirstElementIndex, 0, 0);
					break;
				case PHONE_GRID_3:
				case TABLET_GRID_3:
					int listViewFirstElementIndex = lvCurProgramms.getFirstVisiblePosition();
					lvCurProgramms.setVisibility(View.GONE);
					gvCurProgramms5.setVisibility(View.GONE);
					gvCurProgramms.setVisibility(View.VISIBLE);
					gvCurProgramms.smoothScrollToPositionFromTop(listViewFirstElementIndex, 0, 0);
					break;
				default:
					int adapterFirstElementIndex = gvCurProgramms.getFirstVisiblePosition();
					lvCurProgramms.setVisibility(View.GONE);
					gvCurProgramms.setVisibility(View.GONE);
					gvCurProgramms5.setVisibility(View.VISIBLE);
					gvCurProgramms5.smoothScrollToPositionFromTop(adapterFirstElementIndex, 0, 0);
					break;
			}
			// Forces every row to rebind, which calls newView and bindView for the new mode's
			// layout.
			notifyDataSetChanged();
		}

		public class ViewHolder {
			public ImageView channelImage, placeHolder, programScreenView;
			public TextView channelName, programName;
		}

	}

	/**
	 * Sizes the two image fetchers for the adapter's current mode. The programme screen fetcher is
	 * square, with a side equal to the larger of the screen-height dimension and that height times
	 * the coefficient. The channel icon fetcher is square, with a side equal to the larger of the
	 * mode's width and height.
	 */
	private void initScreenParams() {
		int height = 0;
		int width = 0;

		Resources resources = getResources();

		int screenHeight = resources.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
		TypedValue outValue = new TypedValue();
		resources.getValue(R.dimen.main_content_height_coefficient, outValue, true);
		float coefficientContentHeight = outValue.getFloat();
		// Example: a 180 px screen height with a coefficient of 1.6 gives 288, which then replaces
		// screenHeight, so the fetcher is 288 by 288.
		int epgWidth = (int)(screenHeight * coefficientContentHeight);
		switch (mAdapter.mCurMode) {
			case PHONE_GRID_3:
			case PHONE_GRID_5:
				width = resources.getDimensionPixelSize(R.dimen.current_programm_channel_width_phone);
				height = resources.getDimensionPixelSize(R.dimen.current_programm_channel_height_phone);
				break;
			case PHONE_LIST:
				width = resources.getDimensionPixelSize(R.dimen.current_programm_channel_width);
				height = resources.getDimensionPixelSize(R.dimen.current_programm_channel_height);
				break;
			// Tablet modes keep width and height at 0, so the icon fetcher is built with zero
			// size.
			default:
				break;
		}

		if (epgWidth > screenHeight)
			screenHeight = epgWidth;

		if (width <= height)
			width = height;

		mProgrammScreenFetcher = IconFetcher.buildItemResize(mContext, screenHeight, screenHeight);
		mChannelIconFetcher = IconFetcher.buildItemResize(mContext, width, width);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs each time the fragment starts, after onActivityCreated has created callbackLoader,
		// so the search loader always has its callbacks.
		onSelectCategories(mCategorysIds);
	}

	private BroadcastReceiver receiver =  new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();
			if (action == null) {
				return;
			} else if (action.equals(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)) {
				// A finished channel reload rebuilds the adapter and view settings from scratch.
				init();
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
		// Paired with the unregister in onPause, so the receiver is registered only while the
		// fragment is resumed.
		getContext().registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The views are unbound here, so later callbacks must check isAdded() or null before
		// touching them.
		unbinder.unbind();

		// Both loader ids are destroyed so no cursor is delivered to the released views.
		mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
		mContext.getSupportLoaderManager().destroyLoader(SEARCH_LOADER_ID);

		// The current cursor is closed here, before swapCursor(null) detaches it from the adapter.
		if (mAdapter.getCursor() != null){
			mAdapter.getCursor().close();
		}

		mAdapter.swapCursor(null);

		// Nulling these makes onStartSearch skip any search still waiting in the delay executor.
		callbackLoader = null;
		textChangedListener = null;
		mAdapter = null;
		mProgrammScreenFetcher = null;
		mChannelIconFetcher = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
		// Loader for the fragment's own id, which lists the channels of the current categories;
		// onFragmentUpdateData restarts it with this fragment as callback.
		return new ChannelsByCategoryCursorLoader(
				mContext,
				mCategorysIds,
				true);
	}

	public abstract void insertFragment(BaseFragment fragment);

	@Override
	public void onFragmentUpdateData() {
		super.onFragmentUpdateData();
		// Since && binds tighter than ||, this restarts when a favourites position is pending
		// while mCategoryId equals Long.MAX_VALUE, or when the stored "missing default sorting"
		// flag differs from isDefaultSortingExistsPreviousState.
		if (selectedPositionInFavs != -1 && mCategoryId == Long.MAX_VALUE
			||
			PreferenceUtils.getBoolean("key_default_channels_sorting_is_missing", false) !=
					isDefaultSortingExistsPreviousState) {
			mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
		}
	}

	protected void onSelectCategories(long[] categoryIds) {
		// Publishes the ids to the content filters manager before loading, and stores them so
		// later searches and the category loader use the same set.
		BaseApp.getInstance().getContentFiltersManager()
				.setChannelsCategoryIds(categoryIds);
		mCategorysIds = categoryIds;
		mContext.getSupportLoaderManager()
				.restartLoader(SEARCH_LOADER_ID, null, callbackLoader);
	}

	@Override
	protected void initViews(int customRandomIdLoader, Cursor cursor) {
		// A null cursor is dropped entirely, leaving the adapter's current cursor in place.
		if (!isAdded() || mContext == null || cursor == null)
			return;

		// An empty cursor is passed to the base class as null, while the adapter below still
		// receives the empty cursor.
		super.initViews(customRandomIdLoader, cursor.getCount() > 0 ? cursor : null);

		// Registers for changes at ChannelContract.buildByUri(), so the cursor is notified when
		// channel data at that URI changes.
		cursor.setNotificationUri(mContext.getContentResolver(), ChannelContract.buildByUri());

		mAdapter.swapCursor(cursor);

		if (selectedPositionInFavs != INVALID_POSITION_ID) {
			// Copied into a final local so the field can be cleared right away and a later load
			// does not scroll again.
			final int targetPosition = selectedPositionInFavs;
			// Posted so the scroll runs after the current message, once the views have taken the
			// swapped cursor. Each scroll is bounded by the last adapter position.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (gvCurProgramms != null) {
						gvCurProgramms.smoothScrollToPosition(targetPosition,
								gvCurProgramms.getAdapter().getCount() - 1);
					}
					if (gvCurProgramms5 != null) {
						gvCurProgramms5.smoothScrollToPosition(targetPosition,
								gvCurProgramms5.getAdapter().getCount() - 1);
					}
					if (lvCurProgramms != null) {
						lvCurProgramms.smoothScrollToPosition(targetPosition,
								lvCurProgramms.getAdapter().getCount() - 1);
					}
				}
			});
			selectedPositionInFavs = INVALID_POSITION_ID;
		}
	}
}

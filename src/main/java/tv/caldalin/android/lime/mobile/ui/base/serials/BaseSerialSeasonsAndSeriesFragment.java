/*
 * Shows a serial's seasons in a horizontal RecyclerView and the episodes of one season in a
 * ListView, fed by SerialsAndSeasonsViewModel LiveData. onActivityCreated gets the view model,
 * builds the season image fetcher and asks for the serial by mSerialId. It then registers three
 * observers: the serial's name goes to tvSerialName, the season list to initViews, and the episode
 * list to onResultSeriesLoader. initViews sorts the seasons, picks the one at index mSeasonSelect
 * and passes its id to viewModel.selectSeason; tapping a season in the adapter selects another.
 * Tapping an episode hands it to the subclass through insertFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialsAndSeasonsViewModel;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.lime.mobile.views.SpaceRightItemDecoration;

public abstract class BaseSerialSeasonsAndSeriesFragment extends BaseFragment implements
			AdapterView.OnItemClickListener
{
	public static String EVENT_PLAY_NEW_CONTENT_RECEIVER = "event_play_new_content_receiver";

	private static final String ARGS_SERIAL_ID = "args_serial_id";
	private static final String ARGS_SEASON_SELECT = "args_season_select";

	public SerialsAndSeasonsViewModel viewModel;
	protected IconFetcher mSeasonScreenFetcher;

	protected TextView tvSerialName;
	protected TextView tvSeasonsCounter;

	protected ListView lvSeriesBySeason;
	protected RecyclerView seasonsList;
	private SeasonsAdapter mAdapter;

	protected long mSerialId;
	protected int mSeasonSelect;

	protected Comparator<SerialSeasonDomain> serialSeasonComparator = new Comparator<SerialSeasonDomain>()
	{
		@Override
		public int compare(SerialSeasonDomain o1, SerialSeasonDomain o2)
		{
			// Orders seasons by ascending seasonNumber: seasons 3, 1, 2 sort to 1, 2, 3, so list
			// index 0 is the lowest season.
			return o1.seasonNumber - o2.seasonNumber;
		}
	};

	protected Comparator<MovieDomain> serialInSeasonComparator = new Comparator<MovieDomain>()
	{
		@Override
		public int compare(MovieDomain o1, MovieDomain o2)
		{
			// Only the first argument's type is checked and the second is cast the same way, so
			// lists must hold only MetaContentDomain. For other MovieDomain types every pair
			// compares equal, and the stable Collections.sort keeps their order.
			if (o1 instanceof MetaContentDomain)
				return ((MetaContentDomain) o1).metaContent.getEpisodeNumber() -
							   ((MetaContentDomain) o2).metaContent.getEpisodeNumber();
			else
				return 0;
		}
	};

	public static Bundle initArgs(long serialId, int seasonSelect)
	{
		Bundle args = new Bundle();
		args.putLong(ARGS_SERIAL_ID, serialId);
		args.putInt(ARGS_SEASON_SELECT, seasonSelect);
		return args;
	}

	public BaseSerialSeasonsAndSeriesFragment(IFrame frame)
	{
		super(frame);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSerialId = getArguments().getLong(ARGS_SERIAL_ID);
		mSeasonSelect = getArguments().getInt(ARGS_SEASON_SELECT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(mResIdLayout, container, false);
		lvSeriesBySeason = view.findViewById(R.id.lvSeriesBySeason);
		seasonsList = view.findViewById(R.id.list);
		tvSerialName = view.findViewById(R.id.tvSerialName);
		tvSeasonsCounter = view.findViewById(R.id.tvSeasonsCounter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// ViewModelProviders.of(this) scopes the view model to the fragment, so the same instance
		// is returned after the view is recreated.
		viewModel = prepareViewModel();

		// The fetcher is built before any season data arrives, because initViews passes it to
		// SeasonsAdapter.
		initScreenParams();
		restartLoaderSeasons();

		// Observers are tied to the view lifecycle, so they stop when the views are gone;
		// initViews checks isAdded.
		viewModel.getSeasons().observe(getViewLifecycleOwner(), new Observer<List<SerialSeasonDomain>>()
		{
			@Override
			public void onChanged(List<SerialSeasonDomain> seasons)
			{
				// A null list is ignored and leaves the loading block as it is; an empty list
				// reaches initViews, which then only hides the block.
				if (seasons != null)
					initViews(seasons);
			}
		});

		viewModel.getSeriesForSelectedSeason().observe(getViewLifecycleOwner(), new Observer<List<MetaContentDomain>>()
		{
			@Override
			public void onChanged(List<MetaContentDomain> data)
			{
				onResultSeriesLoader(data);
			}
		});

		viewModel.getSerial().observe(getViewLifecycleOwner(), new Observer<MetaContentDomain>()
		{
			@Override
			public void onChanged(MetaContentDomain metaContentDomain)
			{
				tvSerialName.setText(metaContentDomain.metaContent.getName());
			}
		});


	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		clearData();
	}

	/**
	 * The comparators are kept, so a recreated view can still sort seasons and series.
	 */
	private void clearData()
	{
		// initScreenParams rebuilds the fetcher on the next onActivityCreated, and initViews
		// rebuilds the adapter.
		mAdapter = null;
		mSeasonScreenFetcher = null;
		hideLoadingBlock();
	}

	SerialsAndSeasonsViewModel prepareViewModel()
	{
		return ViewModelProviders.of(this).get(SerialsAndSeasonsViewModel.class);
	}

	protected void initViews(List<SerialSeasonDomain> data)
	{
		if(isAdded() && data != null && !data.isEmpty() && serialSeasonComparator != null)
		{
			Collections.sort(data, serialSeasonComparator);
			final int totalSeasons = data.size();

			tvSeasonsCounter.setText(String.format(getString(R.string.season_counter), String.valueOf(totalSeasons)));

			// mSeasonSelect is an index into the sorted list, not a season number, and it must be
			// below the list size or get throws. Example: with seasons 1, 2, 3, an mSeasonSelect
			// of 1 selects season 2.
			int selectedSeason = mSeasonSelect == 0 ? 0 : mSeasonSelect;
			final SerialSeasonDomain seasonDomain = data.get(selectedSeason);
			Long seasonId = seasonDomain.bundle.getId();
			// Selecting this season in the view model is what the getSeriesForSelectedSeason
			// observer then answers with the episode list.
			restartLoaderSeries(seasonId);
			seasonsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
			// The adapter gets the sorted seasons, the initially selected season, the crop fetcher
			// and a listener that selects a season in the view model when it is tapped.
			seasonsList.setAdapter(mAdapter = new SeasonsAdapter(mContext, data, seasonDomain, mSeasonScreenFetcher, new OnSeasonSelectedListener()
			{
				@Override
				public void onSeasonSelected(SerialSeasonDomain metaContentDomain)
				{
					viewModel.selectSeason(metaContentDomain.metaContent.getId());
				}
			}));
			seasonsList.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.HORIZONTAL));
			// A divider and a right spacing built with the value 12 separate the horizontal season
			// items.
			seasonsList.addItemDecoration(new SpaceRightItemDecoration(12));
		}
		hideLoadingBlock();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Clicks that arrive while the fragment is detached are dropped.
		if(getActivity() == null || !isAdded())
		{
			return;
		}
		final MovieDomain domain = (MovieDomain)parent.getItemAtPosition(position);
		// The item is read from the list's adapter and cast to MetaContentDomain, which matches
		// the SeriesAdapter built in onResultSeriesLoader.
		insertFragment((MetaContentDomain)lvSeriesBySeason.getAdapter().getItem(position));
	}

	protected void restartLoaderSeasons()
	{
		// Asks the view model for the serial by id; the fragment sees the outcome only through its
		// LiveData observers.
		viewModel.getSerialData(mSerialId);
	}

	protected void restartLoaderSeries(Long itemId)
	{
		viewModel.selectSeason(itemId);
	}

	protected void initScreenParams()
	{
		Resources res = getResources();
		int seasonWidth = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width);
		int seasonHeight = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height);

		mSeasonScreenFetcher = IconFetcher.buildItemCrop(mContext, seasonWidth, seasonHeight);
	}

	protected void onResultSeriesLoader(List<MetaContentDomain> data)
	{
		if(isAdded())
		{
			// The list from the LiveData is sorted in place by episode number, so 5, 2, 9 becomes
			// 2, 5, 9, and a new SeriesAdapter replaces any previous one.
			Collections.sort(data, serialInSeasonComparator);
			lvSeriesBySeason.setAdapter(new SeriesAdapter(mContext, data));
			lvSeriesBySeason.setOnItemClickListener(this);
		}
		hideLoadingBlock();
	}

	/**
	 * Subclasses decide what happens with a tapped episode.
	 */
	public abstract void insertFragment(MetaContentDomain domain);
}

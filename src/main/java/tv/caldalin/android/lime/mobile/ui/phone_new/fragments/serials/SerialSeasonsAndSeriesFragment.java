/*
 * Shows a serial's seasons in one horizontal list and the episodes of the chosen season in a
 * second horizontal list. Once the seasons are loaded, initViews sorts them, restarts the series
 * loader for the season at position mSeasonSelect, and shows the season list. The loader's result
 * reaches onResultSeriesLoader, which builds the episode list. Tapping a season reloads the
 * episodes. Tapping an episode broadcasts a play-new-content intent and posts an event that
 * disables the watch button. Both adapters keep their selection as a list position, mSeasonSelect
 * or selectEpisode, and rebind every row when it changes.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.Collections;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.ActionEvent;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.views.PaddingItemDecoration;

public class SerialSeasonsAndSeriesFragment extends BaseSerialSeasonsAndSeriesFragment {


    private static final String ARGS_EPISODE_ID = "args_episode_id";
    /**
     * The id of the episode to highlight at first, read from the arguments in onCreate.
     * Bundle.getLong returns 0 when the key is absent.
     */
    private long selectedEpisodeId;
    /**
     * A position in the current sorted episode list, not an id. Each new SeriesAdapter resets it,
     * and episode taps change it.
     */
    private int selectEpisode;
    protected RecyclerView seasonsList;
    protected RecyclerView episodesList;

    private PaddingItemDecoration paddingItemDecoration;

    public SerialSeasonsAndSeriesFragment() {
        super(IFrame.NO_ACTIONS);
    }

    /**
     * onCreate reads getArguments() without a null check, so the fragment must be built through
     * this factory. The episode id is added to the serial and season arguments that initArgs
     * prepares.
     */
    public static BaseFragment newInstance(long serialId, long episodeId, int seasonSelected) {
        BaseFragment seasonsF = new SerialSeasonsAndSeriesFragment();
        Bundle args = initArgs(serialId, seasonSelected);
        args.putLong(ARGS_EPISODE_ID, episodeId);
        seasonsF.setArguments(args);
        return seasonsF;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is set here because onCreateView, which runs after onCreate, inflates it.
        mResIdLayout = R.layout.fragment_phone_content_serial_seasons;

        this.selectedEpisodeId = getArguments().getLong(ARGS_EPISODE_ID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);

        tvSerialName = view.findViewById(R.id.tvSerialName);
        tvSeasonsCounter = view.findViewById(R.id.tvSeasonsCounter);
        seasonsList = view.findViewById(R.id.seasonsList);
        episodesList = view.findViewById(R.id.episodesList);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapters are detached when the view is destroyed. The decoration is removed because
        // its object stays in a field and is reused on the next view.
        if (null != seasonsList) seasonsList.setAdapter(null);
        if (null != episodesList) {
            episodesList.setAdapter(null);
            episodesList.removeItemDecoration(paddingItemDecoration);
        }
        super.onDestroyView();
    }

    @Override
    public void insertFragment(MetaContentDomain domain) {
        // Shows episode details by replacing the tablet's menu frame with the fragment built by
        // getSerialInfoFragment.
        mContextCaster.castTablet().replaceMenuFrame(getSerialInfoFragment(domain));
    }


    public void updatePlayer(MetaContentDomain domain) {
        // Static state on the companion is set before the broadcast so that the player created
        // from it starts paused and knows the selected season.
        MovieItemPlayFragment.Companion.setMStartPlayOnShow(false);
        MovieItemPlayFragment.Companion.setMSeasonId(mSeasonSelect);

        Intent intent = new Intent(EVENT_PLAY_NEW_CONTENT_RECEIVER);
        // A null trailer URL is passed on as an empty string. getSerialInfoFragment does the same.
        String trailerUrl = "";
        if (domain.getTrailerUrl() != null) {
            trailerUrl = domain.getTrailerUrl();
        }

        // The arguments are in the same order as in getSerialInfoFragment, so a broadcast and an
        // inserted fragment describe an episode in the same way.
        Bundle bundle = MovieItemPlayFragment.Companion.getBundle(mSerialId,
                domain.metaContent.getId(),
                domain.metaContent.getName(),
                domain.getGenresIds(),
                domain.getLogo(),
                domain.getYear(),
                domain.getCountry(),
                domain.getDirector(),
                domain.getActors(),
                domain.getDescription(),
                domain.getKinopoiskRating(),
                domain.getImdbRating(),
                domain.getRating(),
                mSeasonSelect,
                true,
                domain.isPurchased(),
                domain.getProviderId(),
                domain.getFilmUrl(),
                trailerUrl,
                (long) domain.getFilmDuration());


        // The receiver of EVENT_PLAY_NEW_CONTENT_RECEIVER finds the bundle under
        // ARGS_BUNDLE_FOR_SERIAL.
        intent.putExtra(MovieItemPlayFragment.Companion.getARGS_BUNDLE_FOR_SERIAL(), bundle);
        mContext.sendBroadcast(intent);

        // Posted only after the broadcast has been sent.
        BusProvider.getInstanceBus().post(new ActionEvent(ActionEvent.Action.DISABLE_WATCH_BUTTON_FOR_SERIALS));
    }

    public BaseFragment getSerialInfoFragment(MetaContentDomain domain) {


        // Records the season on the companion before building the fragment, as updatePlayer does.
        MovieItemPlayFragment.Companion.setMSeasonId(mSeasonSelect);

        String trailerUrl = "";
        if (domain.getTrailerUrl() != null) {
            trailerUrl = domain.getTrailerUrl();
        }

        return MovieItemPlayFragment.Companion.newInstance(mSerialId,
                domain.metaContent.getId(),
                domain.metaContent.getName(),
                domain.getGenresIds(),
                domain.getLogo(),
                domain.getYear(),
                domain.getCountry(),
                domain.getDirector(),
                domain.getActors(),
                domain.getDescription(),
                domain.getKinopoiskRating(),
                domain.getImdbRating(),
                domain.getRating(),
                mSeasonSelect,
                true,
                domain.isPurchased(),
                domain.getProviderId(),
                domain.getFilmUrl(),
                trailerUrl,
                (long) domain.getFilmDuration());

    }


    @Override
    protected void initViews(List<SerialSeasonDomain> seriesAndSerialList) {
        // If any check fails, the lists are left untouched, but the loading block is still hidden
        // below.
        if (isAdded() && null != seriesAndSerialList && !seriesAndSerialList.isEmpty() && null != serialSeasonComparator) {
            // The sort is done in place, so mSeasonSelect and the adapter positions index seasons
            // in comparator order.
            Collections.sort(seriesAndSerialList, serialSeasonComparator);

            // The season_counter format receives the number of seasons, for example 3 for a
            // three-season serial.
            tvSeasonsCounter.setText(String.format(getString(R.string.season_counter), seriesAndSerialList.size()));

            /* select first season or selected season */
            final SerialSeasonDomain selectedSeason = seriesAndSerialList.get((mSeasonSelect != 0) ? mSeasonSelect : 0);

            // Starts loading the episodes of the selected season. For example, mSeasonSelect 1
            // picks the second sorted season. The result arrives in onResultSeriesLoader.
            restartLoaderSeries(selectedSeason.bundle.getId());
            seasonsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

            // The adapter highlights by comparing positions with mSeasonSelect.
            seasonsList.setAdapter(new SeasonsAdapter(mContext, seriesAndSerialList, selectedSeason));

        }

        // Runs on every path so the loading block never stays visible after the seasons arrive.
        hideLoadingBlock();
    }

    @Override
    protected void initScreenParams() {
        Resources res = getResources();
        // Pixel sizes from dimension resources. The fetcher crops to them, and SeriesAdapter uses
        // them for each thumbnail's layout size.
        final int widthImage = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width);
        final int heightImage = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height);

        mSeasonScreenFetcher = IconFetcher.buildItemCrop(mContext, widthImage, heightImage);
    }

    @Override
    protected void onResultSeriesLoader(final List<MetaContentDomain> metaContentList) {

        if (isAdded()) {
            // The list is sorted before the adapter is built, so that selectEpisode indexes
            // episodes in sorted order.
            Collections.sort(metaContentList, serialInSeasonComparator);

            episodesList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Must run after the layout manager is set. It reuses a single decoration object
            // across calls.
            setStartMarginForList(episodesList);

            // Every load creates a new adapter, which recomputes selectEpisode from
            // selectedEpisodeId.
            episodesList.setAdapter(new SeriesAdapter(mContext, metaContentList, selectedEpisodeId));
        }

        hideLoadingBlock();
    }

    /**
     * Creates the decoration on the first call. Later calls remove it before resizing and adding
     * it again, so the list never holds it twice.
     */
    private void setStartMarginForList(RecyclerView view) {
        final int widthMargin = getResources().getDimensionPixelOffset(R.dimen.list_start_margin);
        if (paddingItemDecoration == null) {
            paddingItemDecoration = new PaddingItemDecoration(widthMargin);
        } else {
            view.removeItemDecoration(paddingItemDecoration);
            paddingItemDecoration.setSize(widthMargin);
        }
        view.addItemDecoration(paddingItemDecoration);
    }


    private class SeasonsAdapter extends BaseRecyclerArrayAdapter<SerialSeasonDomain, SeasonViewHolder> {

        private final RequestManager mRequestManager;
        private SerialSeasonDomain mCurSeason;

        public SeasonsAdapter(Context context, List<SerialSeasonDomain> serialSeasonList, SerialSeasonDomain curSeason) {
            super(context, R.layout.list_item_season_phone, serialSeasonList);
            mCurSeason = curSeason;
            mRequestManager = Glide.with(context);
        }

        @Override
        public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SeasonViewHolder(mInflater.inflate(R.layout.list_item_season_phone, parent, false));
        }

        @Override
        public void onBindViewHolder(SeasonViewHolder holder, final int position) {
            final SerialSeasonDomain season = getItem(position);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position becomes the selection. notifyDataSetChanged then rebinds
                    // every row so the highlight moves, and the episodes of that season are
                    // reloaded.
                    mSeasonSelect = position;
                    notifyDataSetChanged();
                    restartLoaderSeries(season.bundle.getId());
                }
            });

            StringBuilder stringBuilder = new StringBuilder();
            // Season labels come from positions, not from season data. Position 0 becomes the
            // standard name followed by 1.
            stringBuilder.append(getString(R.string.season_name_standard)).append(position + 1);
            holder.tvSeasonName.setText(stringBuilder.toString());

            // Each branch sets the description, text colour, background and underline, because
            // recycled rows keep whatever the previous binding set.
            if (position == mSeasonSelect) {
                holder.itemView.setContentDescription("1");
                holder.tvSeasonName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                holder.itemView.setBackgroundResource(R.color.bg_list_item_selected);
                holder.selectSeasonLine.setVisibility(View.VISIBLE);
            } else {
                holder.itemView.setContentDescription("");
                holder.tvSeasonName.setTextColor(ContextCompat.getColor(getContext(), R.color.text_hint));
                holder.itemView.setBackgroundResource(android.R.color.transparent);
                holder.selectSeasonLine.setVisibility(View.GONE);
            }
        }
    }

    private class SeasonViewHolder extends RecyclerView.ViewHolder {

        final TextView tvSeasonName;
        final View selectSeasonLine;

        public SeasonViewHolder(View view) {
            super(view);
            tvSeasonName = view.findViewById(R.id.tvSeasonName);
            selectSeasonLine = view.findViewById(R.id.selectSeasonLine);
        }
    }

    protected class SeriesAdapter extends BaseRecyclerArrayAdapter<MetaContentDomain, SeriesAdapter.ViewHolder> {

        private final RequestManager mRequestManager;

        public SeriesAdapter(Context context, List<MetaContentDomain> metaContentList, long defaultSelectEpisodeId) {
            super(context, R.layout.list_item_series_phone, metaContentList);
            mRequestManager = Glide.with(context);

            // Scans every episode. If ids repeat, the last match wins, and with no match the first
            // episode stays highlighted. For example, ids 11, 12, 13 with default 12 give
            // selectEpisode 1.
            selectEpisode = 0;
            for (int i = 0; i < metaContentList.size(); i++) {
                if (metaContentList.get(i).metaContent.getId() == defaultSelectEpisodeId) {
                    selectEpisode = i;
                }
            }
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView tvSeriesName;
            public ImageView ivSeriesLogo;

            public ViewHolder(View view) {
                super(view);
                tvSeriesName = view.findViewById(R.id.tvSeriesName);
                ivSeriesLogo = view.findViewById(R.id.ivSeriesLogo);
            }

            @Override
            public void onClick(View v) {
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(mInflater.inflate(R.layout.list_item_series_phone, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // From Lollipop on, the selected row is raised with elevation and translationZ 120.
            // Older versions use a selector colour and the selected state instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (position == selectEpisode) {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_list_item_selected));
                    holder.itemView.setTranslationZ(120);
                    holder.itemView.setElevation(120);
                } else {
                    holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
                    holder.itemView.setTranslationZ(0);
                    holder.itemView.setElevation(0);
                }
            } else {
                holder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.font_tab_btn_green_selector_inverse));
                if (position == selectEpisode) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }

            // Every thumbnail is given the fetcher's crop size, so the rows stay the same size
            // while images load.
            holder.ivSeriesLogo.setLayoutParams(new ConstraintLayout.LayoutParams(mSeasonScreenFetcher.getImageWidth(), mSeasonScreenFetcher.getImageHeight()));


            final MetaContentDomain seriesItem = getItem(position);
            String episodeName = seriesItem.metaContent.getEpisodeName();


            // Loads the logo's full URL through Glide, shows a placeholder on error and caches on
            // disk.
            mRequestManager
                    .load(mSeasonScreenFetcher.fullUrl(seriesItem.getLogo()))
                    .error(R.drawable.ic_placeholder_programm)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivSeriesLogo);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same order as the season tap: store the position, rebind every row, then
                    // tell the player about the new episode.
                    selectEpisode = position;
                    notifyDataSetChanged();
                    updatePlayer(seriesItem);
                }
            });


            holder.tvSeriesName.setText(episodeName);
        }
    }
}

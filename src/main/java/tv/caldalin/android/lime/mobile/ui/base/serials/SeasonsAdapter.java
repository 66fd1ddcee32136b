/*
 * Shows a serial's seasons in a RecyclerView, each row with the season name, a logo loaded through
 * Glide and a highlight when it is the current season. The constructor takes the list, the season
 * that starts as current, an IconFetcher for building logo URLs and a listener. Tapping a row
 * makes that row's season current through setCurSeason, which redraws every row so the highlight
 * moves, and then reports a season to the listener. The current season is matched by bundle id.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.content.Context;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;

/**
 * Адаптер сезонов для сериалов
 *        <p/>
 */
class SeasonsAdapter extends BaseRecyclerArrayAdapter<SerialSeasonDomain, SeasonViewHolder> {

    /**
     * Turns each season's logo value into a full image URL in onBindViewHolder.
     */
    private final IconFetcher mSeasonScreenFetcher;
    /**
     * Season drawn as selected; it must be non-null before the first bind, since onBindViewHolder
     * reads its bundle id.
     */
    private SerialSeasonDomain mCurSeason;
    /**
     * One Glide request manager tied to the constructor's context, reused for every row.
     */
    private final RequestManager mRequestManager;
    //Обработчик нажатий
    OnSeasonSelectedListener clickedListener;

    public SeasonsAdapter(Context context, List<SerialSeasonDomain> objects, SerialSeasonDomain curSeason, IconFetcher seasonScreenFetcher, OnSeasonSelectedListener ls) {
        super(context, R.layout.list_item_season, objects);
        this.mSeasonScreenFetcher = seasonScreenFetcher;
        this.clickedListener = ls;
        this.mCurSeason = curSeason;
        this.mRequestManager = Glide.with(context);
    }

    @Override
    public SeasonViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new SeasonViewHolder(mInflater.inflate(R.layout.list_item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(SeasonViewHolder seasonViewHolder, int i) {
        // ssD is captured by the click handler below, so each bound row remembers the season it
        // was bound to.
        final SerialSeasonDomain ssD = getItem(i);

        //Обработчик нажатия на елемент
        seasonViewHolder.onItemClickedListener = new OnItemClickedListener() {

            @Override
            public void onItemClicked(int position) {
                // устанавливаем выбранный сезон
                setCurSeason(ssD);
                clickedListener.onSeasonSelected(getItem(position));
            }
        };

        seasonViewHolder.tvSeasonName.setText(ssD.bundle.getName());

        // On a load failure the program placeholder is shown; DiskCacheStrategy.ALL keeps images
        // on disk, so rebinding the same logo can be served from the cache.
        mRequestManager
                .load(mSeasonScreenFetcher.fullUrl(ssD.bundle.getLogo()))
                .error(R.drawable.ic_placeholder_programm)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(seasonViewHolder.ivSeasonScreen);
        // The placeholder colour sits behind the image and shows while it loads, or around a
        // fitCenter image that does not fill the view.
        seasonViewHolder.ivSeasonScreen.setBackgroundColor(ContextCompat.getColor(seasonViewHolder.itemView.getContext(), R.color.bg_placeholder_program));

        // Matching is by bundle id with equals, so a different object with the same id still
        // counts as current: after setCurSeason with a season whose id is 5, only rows whose
        // bundle id equals 5 get the selected background.
        if (mCurSeason.bundle.getId().equals(ssD.bundle.getId())) {
            // The content description "1" marks the selected row and an empty one marks the rest,
            // so the selection can be read from the view itself.
            seasonViewHolder.itemView.setContentDescription("1");
            seasonViewHolder.layoutSelected.setBackgroundResource(R.color.bg_list_item_selected);

        } else {
            // Both values are reset here because a recycled holder may still carry the previous
            // row's highlight.
            seasonViewHolder.itemView.setContentDescription("");
            seasonViewHolder.layoutSelected.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * Устанавливаем текущий сезон
     *
     * @param season выбранный сезон
     */
    public void setCurSeason(SerialSeasonDomain season) {
        // notifyDataSetChanged rebinds every row, which is what clears the highlight from the
        // previously selected row.
        mCurSeason = season;
        notifyDataSetChanged();
    }
}

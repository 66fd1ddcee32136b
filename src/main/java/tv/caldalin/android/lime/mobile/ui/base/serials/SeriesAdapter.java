/*
 * Lists a season's episodes in an AdapterView using the convertView recycling pattern. getView
 * inflates a row only when no recycled view is offered, caches its three child views in a
 * ViewHolder stored as the view's tag, then fills in the episode name and a 1-based number. The
 * viewed mark is hidden on every row.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;

/**
 * Адаптер серий для сериалов
 *        <p/>
 */
class SeriesAdapter extends BaseArrayAdapter<MetaContentDomain> {


    public SeriesAdapter(Context context, List<MetaContentDomain> objects) {
        super(context, R.layout.list_item_series, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means there is nothing to recycle; a recycled view already carries
        // its ViewHolder in the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_series, parent, false);
            holder.tvSeriesNumber = convertView.findViewById(R.id.tvSeriesNumber);
            holder.tvSeriesName = convertView.findViewById(R.id.tvSeriesName);
            holder.ivSeriesViewed = convertView.findViewById(R.id.ivSeriesViewed);

            // Keeping the holder in the tag spares repeated findViewById calls when the row is
            // reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MetaContentDomain series = getItem(position);
        String name = series.metaContent.getEpisodeName();
        holder.tvSeriesName.setText(name);

        // The number comes from the list position, not from the episode data: position 0 shows "1"
        // and position 4 shows "5".
        holder.tvSeriesNumber.setText(String.valueOf(position + 1));

        // отметка "ПРОСМОТРЕНО" всегда скрыта
        holder.ivSeriesViewed.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * Holds a row's child views, found once when the row is inflated.
     */
    private class ViewHolder {

        public TextView tvSeriesNumber;
        public TextView tvSeriesName;
        public ImageView ivSeriesViewed;
    }
}

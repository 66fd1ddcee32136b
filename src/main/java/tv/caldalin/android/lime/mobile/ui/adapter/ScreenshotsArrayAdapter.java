/*
 * ListView version of the screenshot list. It reuses the movie list item layout, hides its title
 * and access-level parts, and loads each screenshot path through the IconFetcher and Glide.
 * Looked-up views are cached in a holder stored in the row's tag, so recycled rows skip the
 * findViewById calls.
 */
package tv.caldalin.android.lime.mobile.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;

public class ScreenshotsArrayAdapter extends BaseArrayAdapter<String> {

    private int bgColor;
    private final RequestManager mRequestManager;
    private IconFetcher movieScreenFetcher;

    public ScreenshotsArrayAdapter(Context context, List<String> list, IconFetcher movieScreenFetcher){

        // The layout id also goes to the base adapter, but getView inflates it itself with the
        // inherited mInflater.
        super(context, R.layout.list_item_movie, list);
        mRequestManager = Glide.with(context);
        this.movieScreenFetcher = movieScreenFetcher;
        bgColor = ContextCompat.getColor(context, R.color.bg_placeholder_program);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String item = getItem(position);
        ViewHolder holder;
        // Only a fresh row is looked up and has its title and access-level parts hidden; a
        // recycled row keeps that state because nothing here shows them again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_movie, parent, false);

            holder.tvMovieName = convertView.findViewById(R.id.tvMovieName);
            holder.accessLevel = convertView.findViewById(R.id.accessLevel);
            holder.accessLevelContainer = convertView.findViewById(R.id.accessLevelContainer);
            holder.tvMovieScreen = convertView.findViewById(R.id.tvMovieScreen);

            holder.tvMovieName.setVisibility(View.GONE);
            holder.accessLevelContainer.setVisibility(View.GONE);

            convertView.setTag(holder);
        } else {
            // A recycled view must come from this adapter, since its tag is cast to this
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the RecyclerView adapter, the background color is set only when the item is
        // non-null, and a null item leaves the recycled row's previous image.
        if (item != null) {
            mRequestManager.load(movieScreenFetcher.fullUrl(item))
                    .error(R.drawable.ic_placeholder_programm)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.tvMovieScreen);
            holder.tvMovieScreen.setBackgroundColor(bgColor);
        }

        return convertView;
    }

    /**
     * Inner (non-static) holder caching the row views found once per inflated layout.
     */
    public class ViewHolder{
        public TextView tvMovieName;
        public TextView accessLevel;
        public RelativeLayout accessLevelContainer;
        public ImageView tvMovieScreen;

    }
}

/*
 * RecyclerView adapter for a list of screenshot paths. Each path is turned into a full URL by the
 * IconFetcher and loaded with Glide into the row's single ImageView, with a placeholder drawable
 * on error and a fixed background color behind it. The list is kept by reference, and the item
 * count is read from it each time.
 */
package tv.caldalin.android.lime.mobile.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;

public class ScreenshotsAdapter extends RecyclerView.Adapter<ScreenshotsAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private int bgColor;
    /**
     * Created from the constructor's context, so Glide ties these loads to that context's
     * lifecycle.
     */
    private final RequestManager mRequestManager;
    private   List<String> data;
    private IconFetcher movieScreenFetcher;

    public ScreenshotsAdapter(Context context, List<String> data, IconFetcher movieScreenFetcher) {
        mRequestManager = Glide.with(context);
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.movieScreenFetcher = movieScreenFetcher;
        bgColor = ContextCompat.getColor(context, R.color.bg_placeholder_program);
    }

    @Override
    public ScreenshotsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.list_item_movie_screenshot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ScreenshotsAdapter.ViewHolder holder, int position) {

        String item = getItem(position);
        if (item != null) {
            // A null entry starts no load, so a recycled holder keeps the image it last showed;
            // failed loads show the placeholder drawable, and DiskCacheStrategy.ALL caches both
            // the source and the transformed image.
            mRequestManager.load(movieScreenFetcher.fullUrl(item))
                    .error(R.drawable.ic_placeholder_programm)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.tvMovieScreen);
        }
        // Set on every bind, whether or not an item exists, so it shows behind the image while it
        // loads.
        holder.tvMovieScreen.setBackgroundColor(bgColor);
    }

    private String getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView tvMovieScreen;

        public ViewHolder(View itemView) {
            super(itemView);
            tvMovieScreen = itemView.findViewById(R.id.tvMovieScreen);
            // Tagging the item view lets code that holds only the view get its holder.
            itemView.setTag(this);

        }
    }
}

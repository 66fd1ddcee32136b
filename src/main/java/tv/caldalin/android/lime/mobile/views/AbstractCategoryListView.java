/*
 * Shows a title over a horizontal RecyclerView inside a vertical LinearLayout. The adapter keeps
 * no data and forwards every call to the listener, so the listener owns the items and their count.
 * After changing them, callers call updateCategory to redraw the whole row.
 */
package tv.caldalin.android.lime.mobile.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tv.caldalin.android.lime.mobile.R;

/**
 * One titled, horizontally scrolling row of items. The ItemBindListener makes and fills the item
 * views and tells how many there are; updateCategory redraws the row after the items change.
 */
public class AbstractCategoryListView<T, VH extends RecyclerView.ViewHolder> extends LinearLayout {

    public interface ItemBindListener<T, VH extends RecyclerView.ViewHolder> {
        VH onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(VH holder, int position);

        int getCount();

        int getItemType(int position);
    }

    private final RecyclerView.Adapter<VH> adapter;

    public AbstractCategoryListView(Context context, final ItemBindListener<T, VH> listener, String title) {
        super(context);
        setOrientation(VERTICAL);
        // Attaching to this adds the inflated children directly, and the lookups below need them
        // to be present already.
        LayoutInflater.from(context).inflate(R.layout.list_item_category, this);
        ((TextView) findViewById(R.id.categoryName)).setText(title);

        RecyclerView categoryList = findViewById(R.id.categoryList);
        // Horizontal and not reversed, so the first item sits at the start edge.
        categoryList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new RecyclerView.Adapter<VH>() {
            @Override
            public VH onCreateViewHolder(ViewGroup parent, int viewType) {
                return listener.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(VH holder, int position) {
                listener.onBindViewHolder(holder, position);
            }

            @Override
            public int getItemCount() {
                return listener.getCount();
            }

            @Override
            public int getItemViewType(int position) {
                // The same value reaches onCreateViewHolder as viewType, which lets the listener
                // pick a layout per item.
                return listener.getItemType(position);
            }
        };
        categoryList.setAdapter(adapter);
    }

    public void updateCategory() {
        // Rebinds every item with no per-item change animations, and getCount is asked again.
        adapter.notifyDataSetChanged();
    }
}

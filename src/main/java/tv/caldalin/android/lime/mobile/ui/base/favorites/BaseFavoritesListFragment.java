/*
 * Shows one row per EFavoriteItem constant, keeps one highlighted row, and leaves the response to
 * a tap to the subclass's onItemClick. The layout comes from the base class's mResIdLayout. After
 * the activity is created, initViews fills the items, sets the adapter and click listener, and
 * passes the item count to inflateContainerUi. Subclasses map positions back to items through
 * getItemByPosition and mark the current one with setSelectedPosition.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.EFavoriteItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;

public abstract class BaseFavoritesListFragment extends BaseListFragment<Integer>
        implements AdapterView.OnItemClickListener {
    @BindView(R.id.containerUI)
    ViewGroup mContainerUI;
    private Unbinder unbinder;

    /**
     * Every constant of the enum in declaration order, filled by initViews; row positions index
     * into this array.
     */
    private EFavoriteItem[] mFavoriteItems;

    protected FavoritesAdapter mAdapter;

    protected static long FAVS_ID = Long.MAX_VALUE;

    public BaseFavoritesListFragment(IFrame prevFrame) {
        super(prevFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.title_favorites;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //init ui
        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    protected void initViews() {
        // Skipped when the fragment is not attached, which also leaves mFavoriteItems and mAdapter
        // null.
        if (isAdded()) {
            mFavoriteItems = EFavoriteItem.values();

            mAdapter = new FavoritesAdapter(mContext, mFavoriteItems);
            setListAdapter(mAdapter);

            setOnItemClickListener(this);

            // The container receives the same count as the list has rows.
            inflateContainerUi(mContainerUI, mFavoriteItems.length);
        }
    }

    protected void setSelectedPosition(int position) {
        // Calls made before initViews has built the adapter are ignored.
        if (mAdapter != null)
            mAdapter.setSelected(position);
    }

    protected EFavoriteItem getItemByPosition(int position) {
        EFavoriteItem item;

        // Out-of-range positions fall back to the first item: with 3 items, position 3 and
        // position -1 both give index 0. This relies on initViews having filled the array and on
        // the enum having at least one constant.
        if (mFavoriteItems.length > position && position >= 0)
            item = mFavoriteItems[position];
        else item = mFavoriteItems[0];

        return item;
    }

    public abstract void insertFragment(BaseFragment newFragment);

    protected class FavoritesAdapter extends BaseArrayAdapter<EFavoriteItem> {
        private class ViewHolder {
            public TextView itemName;
        }

        private int mSelectedPos;

        public FavoritesAdapter(Context context, EFavoriteItem[] items) {
            super(context, R.layout.list_item, items);

            // -1 matches no position, so no row starts highlighted.
            mSelectedPos = -1;
        }

        public void setSelected(int pos) {
            mSelectedPos = pos;
            // Redraws all rows so the old selection loses its highlight and the new one gains it.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View rowView = convertView;

            // A recycled row already carries its holder in the tag, so only new rows are inflated
            // and looked up.
            if (rowView == null) {
                vh = new ViewHolder();

                rowView = mInflater.inflate(R.layout.list_item, parent, false);

                vh.itemName = rowView.findViewById(R.id.itemName);

                rowView.setTag(vh);
            } else {
                vh = (ViewHolder) rowView.getTag();
            }

            vh.itemName.setText(getItem(position).getName());

            // The background is set on every bind, because a recycled row may still carry the
            // other state.
            if (position == mSelectedPos) {
                rowView.setBackgroundResource(R.color.bg_list_item_selected);
            } else {
                rowView.setBackgroundResource(R.drawable.bg_list_item_selector);
            }

            return rowView;
        }
    }
}

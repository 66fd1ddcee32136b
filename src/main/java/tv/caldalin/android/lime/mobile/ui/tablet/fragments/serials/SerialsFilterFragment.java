/*
 * Genre filter list for series on tablet. When genres arrive through initViews or onGenresLoaded,
 * it installs a new SerialGenreSelectorAdapter, registers itself for clicks and hides the loading
 * block. The item with id 2147483647 is a main filter that excludes the other genres. Choosing it
 * clears the others, choosing any other genre deselects it, and emptying the selection selects it
 * again. After each click, the selected ids without the main id go to
 * viewModel.setSelectedGenreIds.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.model.GenreItem;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFilterFragment;

public class SerialsFilterFragment extends BaseMoviesFilterFragment {
    public static BaseFragment newInstance(String contentType) {
        SerialsFilterFragment fragment = new SerialsFilterFragment();
        fragment.setArguments(initArgs(contentType));
        return fragment;
    }

    public SerialsFilterFragment() {
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_menu_filter;
    }

    /**
     * A null list leaves the current adapter and loading block unchanged.
     */
    @Override
    protected void initViews(int countSeasons, List<GenreItem> list) {
        super.initViews(countSeasons, list);

        if (list != null) {
            BaseArrayAdapter<GenreItem> adapter = new SerialGenreSelectorAdapter(mContext, list);
            getListView().setAdapter(adapter);
            setOnItemClickListener(this);
            hideLoadingBlock();
        }
    }

    @Override
    public void onGenresLoaded(List<GenreItem> list) {
        super.onGenresLoaded(list);

        if (list != null) {
            BaseArrayAdapter<GenreItem> adapter = new SerialGenreSelectorAdapter(mContext, list);
            getListView().setAdapter(adapter);
            setOnItemClickListener(this);
            hideLoadingBlock();
        }
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrameIfNotExist(fragment);
    }

    /**
     * Order matters: checkFilterId runs before the toggle, and checkNoSelection runs after it.
     * Example with main selected and genres A(5) and B(7): clicking A deselects main and selects
     * A, so ids are [5]. Clicking A again deselects it, leaves nothing selected, reselects main,
     * and sends an empty list because the main id is filtered out. Clicking main while it is
     * already selected toggles it off, and checkNoSelection turns it straight back on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseArrayAdapter<GenreItem> adapter = (SerialGenreSelectorAdapter) getListView().getAdapter();
        GenreItem item = adapter.getItem(position);
        checkFilterId(item);
        item.setSelected(!item.isSelected());
        checkNoSelection();
        adapter.notifyDataSetChanged();
        List<Long> ids = new ArrayList<>();
        // getSelectedItemIds includes the main filter's id, so it is skipped here.
        for (long id2 : ((SerialGenreSelectorAdapter) adapter).getSelectedItemIds()) {
            if (id2 != 2147483647) {
                ids.add(id2);
            }
        }
        viewModel.setSelectedGenreIds(ids, true);
    }

    /**
     * getSelectedItems already excludes the main item, so a size of zero means no real genre is
     * selected.
     */
    private void checkNoSelection() {
        if (((SerialGenreSelectorAdapter) getListAdapter()).getSelectedItems().size() == 0) {
            changeSelectionOfMainFilter(true);
        }
    }

    private void checkFilterId(GenreItem item) {
        if (item.getId() == 2147483647) {
            unSelectAlreadySelectedItems();
        } else {
            changeSelectionOfMainFilter(false);
        }
    }

    /**
     * getItemMainFilter returns the first item with id 2147483647, or null if the list has none.
     */
    private void changeSelectionOfMainFilter(boolean isSelected) {
        ((SerialGenreSelectorAdapter) getListAdapter()).getItemMainFilter().setSelected(isSelected);
    }

    private void unSelectAlreadySelectedItems() {
        for (GenreItem _item : ((SerialGenreSelectorAdapter) getListAdapter()).getSelectedItems()) {
            _item.setSelected(false);
        }
    }

    /**
     * An inner, non-static class, so that it can read the fragment's mContext for the font assets.
     */
    private class SerialGenreSelectorAdapter extends BaseArrayAdapter<GenreItem> {
        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        public SerialGenreSelectorAdapter(Context context, List<GenreItem> objects) {
            super(context, R.layout.list_item_filter, objects);
            // Both typefaces are loaded once for each adapter, and a new adapter is built on every
            // genre load.
            typefaceMedium = Typeface.createFromAsset(SerialsFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            typefaceLight = Typeface.createFromAsset(SerialsFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterHolder holder;

            // Recycled rows reuse the holder stored in their tag, so the lookups happen only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new FilterHolder();
                convertView = mInflater.inflate(R.layout.list_item_filter, parent, false);
                holder.itemName = convertView.findViewById(R.id.itemName);
                holder.itemImage = convertView.findViewById(R.id.itemImage);
                convertView.setTag(holder);
            } else {// we've just avoided calling findViewById() on resource every time
                // just use the viewHolder
                holder = (FilterHolder) convertView.getTag();
            }

            GenreItem item = getItem(position);

            holder.itemName.setText(item.getName());

            if (item.isSelected()) {
                // The content description is "1" on selected rows and empty on others, which
                // exposes the selection state on the row view.
                convertView.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            } else {
                convertView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                // The image is cleared so that a recycled row from a selected item does not keep
                // the marker.
                holder.itemImage.setImageDrawable(null);
            }

            return convertView;
        }

        public GenreItem getItemMainFilter() {
            for (int i = 0; i < this.getCount(); i++) {
                GenreItem _item = this.getItem(i);
                if (_item.getId() == 2147483647) {
                    return _item;
                }
            }
            return null;
        }

        /**
         * Leaves out the main filter item even when it is selected.
         */
        public List<GenreItem> getSelectedItems() {
            List<GenreItem> _selectedItems = new ArrayList<>();
            for (int i = 0; i < this.getCount(); i++) {
                GenreItem _item = this.getItem(i);
                if (_item.isSelected() && _item.getId() != 2147483647) {
                    _selectedItems.add(_item);
                }
            }
            return _selectedItems;
        }

        /**
         * Unlike getSelectedItems, this includes the main filter's id. The list is copied into a
         * primitive array in a second pass.
         */
        public long[] getSelectedItemIds() {
            List<Long> _selectedItemIds = new ArrayList<>();
            for (int i = 0; i < this.getCount(); i++) {
                GenreItem _item = this.getItem(i);
                if (_item.isSelected()) {
                    _selectedItemIds.add(_item.getId());
                }
            }
            long[] _selectedItemsIdsArray = new long[_selectedItemIds.size()];
            for (int i = 0; i < _selectedItemIds.size(); i++) {
                _selectedItemsIdsArray[i] = _selectedItemIds.get(i);
            }
            return _selectedItemsIdsArray;
        }

        private class FilterHolder {
            public TextView itemName;
            public ImageView itemImage;
        }
    }
}

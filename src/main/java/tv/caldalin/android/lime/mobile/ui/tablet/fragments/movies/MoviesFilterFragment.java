/*
 * A genre filter for movies. Genres arrive through initViews or onGenresLoaded and are wrapped
 * each time in a fresh GenreSelectorAdapter, which shows selected rows with a medium font and a
 * marker icon. A tap toggles one genre under a rule that keeps the main filter (id
 * Integer.MAX_VALUE) and the specific genres mutually exclusive: choosing the main filter clears
 * all others, choosing a genre clears the main filter, and an empty selection falls back to the
 * main filter. The resulting genre ids, without the main filter id, are passed to the view model.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies;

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

public class MoviesFilterFragment extends BaseMoviesFilterFragment {

    /**
     * The meta type string goes into the fragment arguments via the inherited initArgs, so it is
     * kept when Android re-creates the fragment.
     */
    public static BaseFragment newInstance(String requestMetaType) {
        MoviesFilterFragment fragment = new MoviesFilterFragment();
        fragment.setArguments(initArgs(requestMetaType));
        return fragment;
    }

    public MoviesFilterFragment() {
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mResIdLayout = R.layout.fragment_tablet_menu_filter;

    }

    @Override
    @SuppressWarnings("unchecked")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads whichever adapter initViews or onGenresLoaded set last.
        GenreSelectorAdapter genreSelectorAdapter = (GenreSelectorAdapter)getListView().getAdapter();
        GenreItem genreItem = genreSelectorAdapter.getItem(position);

        // Applied before the toggle. For the main filter it clears every other genre; for any
        // other genre it clears the main filter.
        checkFilterId(genreItem);

        // Example: with only the main filter selected, tapping genre 7 first clears the main
        // filter and then selects 7.
        genreItem.setSelected(!genreItem.isSelected());

        // If the tap left no specific genre selected, the main filter is selected again. Tapping
        // the main filter while it is selected therefore leaves it selected: it is cleared here
        // and then restored.
        checkNoSelection();
        genreSelectorAdapter.notifyDataSetChanged();

        ArrayList<Long> selectedCategories = new ArrayList<>();

        // The main filter id is dropped, so a selection of the main filter alone sends an empty
        // list.
        for (long id1: genreSelectorAdapter.getSelectedItemIds()) {
            if (id1 != 2147483647L) {
                selectedCategories.add(id1);
            }
        }

        viewModel.setSelectedGenreIds(selectedCategories, true);
    }

    @Override
    protected void initViews(int layoutViewsResourceId, List<GenreItem> data) {
        super.initViews(layoutViewsResourceId, data);

        // Null data skips both the adapter setup and hideLoadingBlock.
        if (data != null) {
            GenreSelectorAdapter adapter = new GenreSelectorAdapter(mContext, data);
            getListView().setAdapter(adapter);
            this.setOnItemClickListener(this);
            this.hideLoadingBlock();
        }
    }

    @Override
    public void onGenresLoaded(List<GenreItem> genres) {
        // Same setup as initViews, so whichever path delivers genres last owns the list adapter.
        super.onGenresLoaded(genres);

        if (genres != null) {
            GenreSelectorAdapter adapter = new GenreSelectorAdapter(mContext, genres);
            getListView().setAdapter(adapter);
            this.setOnItemClickListener(this);
            this.hideLoadingBlock();
        }
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrameIfNotExist(fragment);
    }

    private class GenreSelectorAdapter extends BaseArrayAdapter<GenreItem> {

        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        public GenreSelectorAdapter(Context context, List<GenreItem> data) {
            super(context, R.layout.list_item_filter, data);
            // Both typefaces are loaded from assets once per adapter instance, not once per row.
            typefaceMedium = Typeface.createFromAsset(MoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            typefaceLight = Typeface.createFromAsset(MoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FilterHolder holder;

            // Rows are recycled: a new view and FilterHolder are built only when convertView is
            // null; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                holder = new FilterHolder();
                convertView = mInflater.inflate(R.layout.list_item_filter, parent, false);

                holder.itemName = convertView.findViewById(R.id.itemName);
                holder.itemImage = convertView.findViewById(R.id.itemImage);

                convertView.setTag(holder);
            } else {
                holder = (FilterHolder)convertView.getTag();
            }

            GenreItem item = getItem(position);

            holder.itemName.setText(item.getName());
            // Both branches reset the font, marker and content description, so a recycled row does
            // not keep the look of the row it showed before.
            if (item.isSelected()) {
                convertView.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            } else {
                convertView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.itemImage.setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Returns the first row whose id is Integer.MAX_VALUE, or null if the list has none.
         */
        public GenreItem getItemMainFilter() {
            for (int i = 0; i < getCount(); i++) {
                GenreItem item = getItem(i);
                if (item.getId() == 2147483647L) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Selected rows without the main filter. Its size drives checkNoSelection, and its items
         * are what unSelectAlreadySelectedItems clears.
         */
        public List<GenreItem> getSelectedItems() {
            List<GenreItem> result = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                GenreItem item = getItem(i);
                if (item.isSelected() && (item.getId() != 2147483647L)) {
                    result.add( item );
                }
            }
            return result;
        }

        /**
         * Unlike getSelectedItems, this keeps the main filter id, which onItemClick removes
         * afterwards. The ids are copied in list order into a primitive array.
         */
        public long[] getSelectedItemIds() {
            List<Long> result = new ArrayList<>();
            for (int i = 0; i < getCount();i++) {
                GenreItem item = getItem(i);
                if (item.isSelected()) {
                    result.add(item.getId());
                }
            }
            long[] selectedIds = new long[result.size()];

            for (int i = 0; i < result.size(); i++) {
                selectedIds[i] = result.get(i);
            }

            return selectedIds;
        }

        private class FilterHolder{
            public TextView itemName;
            public ImageView itemImage;
        }
    }

    private void checkNoSelection() {
        // Counts only specific genres, so a selected main filter alone still counts as empty here
        // and is selected again.
        if (((GenreSelectorAdapter)getListAdapter()).getSelectedItems().size() == 0) {
            changeSelectionOfMainFilter(true);
        }
    }

    private void checkFilterId(GenreItem genreItem) {
        // the entry with id Integer.MAX_VALUE is the main filter
        if (genreItem.getId() == 2147483647L){
            unSelectAlreadySelectedItems();
        } else {
            changeSelectionOfMainFilter(false);
        }
    }

    private void changeSelectionOfMainFilter(boolean flagSelection) {
        GenreSelectorAdapter adapter = (GenreSelectorAdapter)getListAdapter();
        adapter.getItemMainFilter().setSelected(flagSelection);

    }

    @SuppressWarnings("unchecked")
    private void unSelectAlreadySelectedItems() {

        GenreSelectorAdapter adapter = (GenreSelectorAdapter)getListAdapter();

        // The list is built in full before the loop, so clearing items while iterating does not
        // change what is iterated.
        List<GenreItem> selectedItem = adapter.getSelectedItems();
        for (GenreItem item: selectedItem){
            item.setSelected(false);
        }
    }
}

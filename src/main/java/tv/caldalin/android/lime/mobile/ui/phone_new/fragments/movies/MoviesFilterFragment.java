/*
 * Shows the genres as a multi-select list in which the item with id MAIN_FILTER_ID
 * (Integer.MAX_VALUE) is kept mutually exclusive with every other genre. The list is filled from
 * data given to initViews or from onGenresLoaded. Each tap flips one item, applies the exclusivity
 * rules, redraws the rows and pushes the ids of the selected non-main genres to the view model.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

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
     * Id главного элемента фильтра
     */
    static final long MAIN_FILTER_ID = 2147483647L;

    public static BaseFragment newInstance(String tvContentType) {
        BaseFragment f = new MoviesFilterFragment();
        f.setArguments(BaseMoviesFilterFragment.initArgs(tvContentType));
        return f;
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
    protected void initViews(int tvContentType, List<GenreItem> data) {
        super.initViews(tvContentType, data);

        // With null data, hideLoadingBlock is not called and no adapter is set. Otherwise a new
        // adapter replaces any earlier one, and this fragment becomes the item click listener.
        if (data != null) {
            GenreSelectorAdapter adapter = new GenreSelectorAdapter(mContext, data);
            getListView().setAdapter(adapter);
            setOnItemClickListener(this);
            hideLoadingBlock();
        }
    }

    @Override
    public void onGenresLoaded(List<GenreItem> result) {
        super.onGenresLoaded(result);

        // Same adapter setup as in initViews, for genres delivered through this callback.
        if (result != null) {
            GenreSelectorAdapter adapter = new GenreSelectorAdapter(mContext, result);
            getListView().setAdapter(adapter);
            setOnItemClickListener(this);
            hideLoadingBlock();
        }
    }

    private class GenreSelectorAdapter extends BaseArrayAdapter<GenreItem> {

        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        /**
         * Both typefaces are loaded from assets once per adapter and reused for every row: medium
         * for selected rows, light for the rest.
         */
        public GenreSelectorAdapter(Context context, List<GenreItem> data) {
            super(context, R.layout.list_item_filter, data);
            typefaceMedium = Typeface.createFromAsset(MoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            typefaceLight = Typeface.createFromAsset(MoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            FilterHolder holder;
            View rowView = view;

            // View-holder reuse: a row is inflated and its child views cached in the tag only when
            // no recycled view is supplied.
            if (rowView == null) {
                holder = new FilterHolder();
                rowView = mInflater.inflate(R.layout.list_item_filter, parent, false);
                holder.itemName = rowView.findViewById(R.id.itemName);
                holder.itemImage = rowView.findViewById(R.id.itemImage);
                rowView.setTag(holder);
            } else {
                holder = (FilterHolder) rowView.getTag();
            }
            GenreItem item = getItem(position);

            holder.itemName.setText(item.getName());
            // Each branch sets the description, typeface and image, because a recycled row may
            // still carry the other state from its previous item.
            if (item.isSelected()) {
                rowView.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            } else {
                rowView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.itemImage.setImageDrawable(null);
            }
            return rowView;
        }

        private class FilterHolder {
            public TextView itemName;
            public ImageView itemImage;
        }

        /**
         * Linear scan that returns the first item with MAIN_FILTER_ID, or null if there is none.
         * changeSelectionOfMainFilter calls setSelected on the result, so the list must contain
         * the main item.
         */
        public GenreItem getItemMainFilter() {
            for (int i = 0; i < getCount(); i++) {
                GenreItem genreItem = getItem(i);
                if (genreItem.getId() == MAIN_FILTER_ID) {
                    return genreItem;
                }
            }
            return null;
        }

        /**
         * Returns the selected items except the main one, in a new list; an empty result is how
         * checkNoSelection detects that no real genre is chosen.
         */
        public List<GenreItem> getSelectedItems() {
            List<GenreItem> result = new ArrayList<GenreItem>();

            for (int i = 0; i < getCount(); i++) {
                GenreItem genreItem = getItem(i);
                if (genreItem.isSelected() && genreItem.getId() != MAIN_FILTER_ID) {
                    result.add(genreItem);
                }
            }
            return result;
        }

        /**
         * Unlike getSelectedItems, this includes the main item's id when it is selected. The ids
         * are copied into a primitive array in list order, e.g. main then genre 5 selected gives
         * {2147483647, 5}.
         */
        public long[] getSelectedItemIds() {
            List<Long> result = new ArrayList<Long>();

            for (int i = 0; i < getCount(); i++) {
                GenreItem genreItem = getItem(i);
                if (genreItem.isSelected()) result.add(genreItem.getId());
            }

            long[] res = new long[result.size()];
            for (int i = 0; i < result.size(); i++) {
                res[i] = result.get(i).longValue();
            }
            return res;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Order matters: checkFilterId clears the other side before the toggle, and
        // checkNoSelection re-selects the main item after it if no real genre remains. Example:
        // with only genre 5 selected, tapping 5 deselects it, so the main item is selected and the
        // view model gets an empty list. Tapping the main item while it alone is selected turns it
        // off, and checkNoSelection turns it back on.
        GenreSelectorAdapter genreSelectorAdapter = (GenreSelectorAdapter) getListView().getAdapter();

        GenreItem genreItem = genreSelectorAdapter.getItem(position);
        checkFilterId(genreItem);
        genreItem.setSelected(!genreItem.isSelected());
        checkNoSelection();
        genreSelectorAdapter.notifyDataSetChanged();

        // The main id is stripped before reporting, so the view model receives only real genre
        // ids; after a tap, an empty list goes with the main item being selected.
        ArrayList<Long> selectedGenres = new ArrayList<Long>();
        for (long selectedId : genreSelectorAdapter.getSelectedItemIds()) {
            if (selectedId != MAIN_FILTER_ID) {
                selectedGenres.add(selectedId);
            }
        }
        viewModel.setSelectedGenreIds(selectedGenres, true);
    }

    @Override
    public void insertFragment(BaseFragment f) {
        mContextCaster.castTablet().replaceParentContainerInnerFrameIfNotExist(f);
    }

    /**
     * Проверяем, что нет ни одного выбранного элемента.
     * Если так, то выбираем главный элемент
     */
    private void checkNoSelection() {
        if (((GenreSelectorAdapter) getListAdapter()).getSelectedItems().size() == 0) {
            changeSelectionOfMainFilter(true);
        }
    }

    /**
     * Проверяем нажатый элемент списка
     */
    private void checkFilterId(GenreItem g) {
        // Runs before the toggle: tapping the main item clears every other selection, and tapping
        // any other item clears the main one.
        if (g.getId() == MAIN_FILTER_ID) {
            unSelectAlreadySelectedItems();
        } else {
            changeSelectionOfMainFilter(false);
        }
    }

    /**
     * Меняем выбор главного элемента фильтра
     * @param state новое состояние выбора
     */
    private void changeSelectionOfMainFilter(boolean state) {
        ((GenreSelectorAdapter) getListAdapter()).getItemMainFilter().setSelected(state);
    }

    private void unSelectAlreadySelectedItems() {
        // getSelectedItems builds a new list, so clearing flags while iterating does not change
        // the list being walked.
        for (GenreItem g : ((GenreSelectorAdapter) getListAdapter()).getSelectedItems()) {
            g.setSelected(false);
        }
    }
}

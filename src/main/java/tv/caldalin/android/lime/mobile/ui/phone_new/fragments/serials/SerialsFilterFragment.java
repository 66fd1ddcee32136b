/*
 * Shows a genre filter list for series and turns each tap into a list of selected genre ids for
 * the view model. When genres arrive, onGenresLoaded binds them to the private adapter and routes
 * clicks to onItemClick. Each click adjusts selection through the helper methods, redraws the
 * rows, then pushes the chosen ids. The only selection state is the selected flag on each
 * GenreItem held by the adapter. The all-genres item is selected again after any click that leaves
 * no real genre selected.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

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

public class SerialsFilterFragment extends BaseMoviesFilterFragment
{
	// Id of the item that stands for "all genres"
	private static final long ALL_GENRES_ID = 2147483647L;

	/**
	 * Arguments come from the inherited initArgs for the given filter string and are attached
	 * before the fragment is returned.
	 */
	public static BaseFragment newInstance(String filterString)
	{
		SerialsFilterFragment fragment = new SerialsFilterFragment();

		Bundle args = initArgs(filterString);
		fragment.setArguments(args);

		return fragment;
	}

	public SerialsFilterFragment()
	{
		super(IFrame.NO_ACTIONS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_tablet_menu_filter;
	}

    @Override
    protected void initViews(int MIN_FILTER_MENU_WIDTH_DP, List<GenreItem> genres) {
        super.initViews(MIN_FILTER_MENU_WIDTH_DP, genres);
    }

    @Override
	public void onGenresLoaded(List<GenreItem> genres)
	{
		super.onGenresLoaded(genres);

		// A null list still reaches the base handler first, but then no adapter is set and the
		// loading block is left as it was.
		if (genres == null)
		{
			return;
		}

        // A new adapter is built on every load, so the initial selection is whatever flags the
        // incoming GenreItem objects already carry.
        SerialGenreSelectorAdapter adapter = new SerialGenreSelectorAdapter(mContext, genres);
		getListView().setAdapter(adapter);
		// The fragment itself receives row taps, which are handled in onItemClick.
		setOnItemClickListener(this);
		hideLoadingBlock();
	}

	/**
	 * The order matters: checkFilterId adjusts the other items before the tapped one is toggled,
	 * checkNoSelection restores the all-genres item if no real genre is left, and the rows are
	 * redrawn before the ids are sent. Example: if only the all-genres item is selected and it is
	 * tapped, nothing else is cleared, it toggles off, zero real genres remain, it is selected
	 * again, and the view model gets an empty list. If genre 5 is tapped instead, all-genres is
	 * deselected, 5 is selected and [5] is sent.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
	{
		SerialGenreSelectorAdapter adapter = (SerialGenreSelectorAdapter) getListView().getAdapter();
		GenreItem selectedItem = adapter.getItem(i);
		checkFilterId(selectedItem);
		selectedItem.setSelected(!selectedItem.isSelected());

		checkNoSelection();
		adapter.notifyDataSetChanged();

		ArrayList<Long> selectedIds = new ArrayList<>();
		// getSelectedItemIds includes the all-genres id, so it is dropped here; a selection of
		// only the all-genres item therefore yields an empty list.
		for (long id : adapter.getSelectedItemIds()) {
			if (id != ALL_GENRES_ID) selectedIds.add(id);
		}
		viewModel.setSelectedGenreIds(selectedIds, true);

	}

	@Override
	public void insertFragment(BaseFragment fragment)
	{
		mContextCaster.castTablet().replaceParentContainerInnerFrameIfNotExist(fragment);
	}

	/**
	 * getSelectedItems leaves out the all-genres item, so a size of zero means no real genre is
	 * selected.
	 */
	private void checkNoSelection() {
		if (((SerialGenreSelectorAdapter) getListAdapter()).getSelectedItems().size() == 0) {
			changeSelectionOfMainFilter(true);
		}
	}

	/**
	 * Если выбран элемент для показа всех жанров(видео) то остальные жанры засекты должны быть
	 * снять выбор иначе просто нужно снять выбор с главного айтема
	 */
	private void checkFilterId(GenreItem selectedItem) {
		if (selectedItem.getId() == ALL_GENRES_ID) {
			unSelectAlreadySelectedItems();
		}
		else {
			changeSelectionOfMainFilter(false);
		}
	}

	/**
	 * Finds the all-genres item through getItemMainFilter and sets its selected flag to the given
	 * value.
	 */
	private void changeSelectionOfMainFilter(boolean bool) {
		((SerialGenreSelectorAdapter) getListAdapter()).getItemMainFilter().setSelected(bool);
	}

	/**
	 * Only real genres are cleared, because getSelectedItems skips the all-genres item. The loop
	 * walks a freshly built list, so flipping flags does not disturb the iteration.
	 */
	private void unSelectAlreadySelectedItems() {
		for (GenreItem item : ((SerialGenreSelectorAdapter) getListAdapter()).getSelectedItems()) {
			item.setSelected(false);
		}
	}

    /**
     * Draws each GenreItem with the medium font and a marker when it is selected, and with the
     * light font and no image otherwise. Both typefaces are read from assets once per adapter
     * instance, not once per row.
     */
    private class SerialGenreSelectorAdapter extends BaseArrayAdapter<GenreItem>
    {
        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        public SerialGenreSelectorAdapter(Context context, List<GenreItem> items)
        {
            super(context, R.layout.list_item_filter, items);

            typefaceMedium = Typeface.createFromAsset(SerialsFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            typefaceLight = Typeface.createFromAsset(SerialsFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            FilterHolder holder;
            View rowView = convertView;

            // Rows are recycled: a row is inflated and its views cached in a FilterHolder tag only
            // when convertView is null; otherwise the cached holder is reused.
            if (rowView == null)
            {
                holder = new FilterHolder();
                rowView = mInflater.inflate(R.layout.list_item_filter, parent, false);
                holder.itemName = rowView.findViewById(R.id.itemName);
                holder.itemImage = rowView.findViewById(R.id.itemImage);
                rowView.setTag(holder);
            }
            else
            {
                holder = (FilterHolder) rowView.getTag();
            }

            GenreItem item = getItem(position);

            holder.itemName.setText(item.getName());

            // Both branches set the font, the image and the content description, so a recycled row
            // never keeps the look of the item it showed before.
            if (item.isSelected())
            {
                rowView.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            }
            else
            {
                rowView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.itemImage.setImageDrawable(null);
            }

            return rowView;
        }

		/**
		 * Scans in list order and returns the first item whose id is ALL_GENRES_ID, or null if
		 * there is none.
		 */
		public GenreItem getItemMainFilter() {
			for (int i = 0; i < getCount(); i++) {
				GenreItem item = getItem(i);
				if (item.getId() == ALL_GENRES_ID) {
					return item;
				}
			}
			return null;
		}

		/**
		 * Returns real genres only: the all-genres item is excluded even when it is selected.
		 * checkNoSelection and unSelectAlreadySelectedItems rely on this.
		 */
		public List<GenreItem> getSelectedItems() {
			List<GenreItem> selectedItem = new ArrayList<>();
			for (int i = 0; i < getCount(); i++) {
				GenreItem item = getItem(i);
				if (item.isSelected() && item.getId() != ALL_GENRES_ID) {
					selectedItem.add(item);
				}
			}
			return selectedItem;
		}

		/**
		 * Unlike getSelectedItems, this keeps the all-genres id. The ids are copied into a
		 * primitive array in list order.
		 */
		public long[] getSelectedItemIds() {
			List<Long> ids = new ArrayList<>();
			for (int i = 0; i < getCount(); i++)
			{
				GenreItem item = getItem(i);
				if (item.isSelected()) {
					ids.add(item.getId());
				}
			}
			long[] arr = new long[ids.size()];
			for (int i = 0; i < ids.size(); i++) arr[i] = ids.get(i);
			return arr;
		}

        private class FilterHolder
        {
            public TextView itemName;
            public ImageView itemImage;
        }
    }

}

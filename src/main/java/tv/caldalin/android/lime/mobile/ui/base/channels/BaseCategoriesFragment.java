/*
 * Shows a selectable list of channel categories, loaded asynchronously by a loader that is
 * restarted each time the activity is created. initViews receives the category list and either
 * shows an empty-state message or builds a CategoriesAdapter whose rows draw each item's selected
 * flag. Subclasses supply the layout, the click handling and insertFragment. They call the
 * protected helpers to keep the main filter (id 0) and the favourite filter (id Long.MAX_VALUE)
 * exclusive with the other categories, and to fall back to the main filter when nothing is
 * selected.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.ChannelSubjectLoader;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseArrayAdapter;

/**
 * mAdapter stays null until initViews receives a non-empty list, so helpers that use it must not
 * run before then.
 */
public abstract class BaseCategoriesFragment extends BaseListLoaderFragment<List<ChannelSubjectDomain>> implements AdapterView.OnItemClickListener {

    protected CategoriesAdapter mAdapter;
    private Unbinder unbinder;

    public abstract void insertFragment(BaseFragment fragment);

    public BaseCategoriesFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.title_categories;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mResIdLayout must already be set before this runs. ButterKnife binds the annotated views
        // of the runtime class to the inflated root, and the returned Unbinder is kept for
        // onDestroyView.
        View rootView = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // restartLoader, unlike initLoader, discards any earlier loader under the same id, so the
        // categories are fetched again each time. onCreateLoader below supplies the loader, and
        // this fragment receives its callbacks.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references bound in onCreateView so they are not held after the view
        // is gone.
        unbinder.unbind();
    }

    @Override
    protected void initViews(int rndId, List<ChannelSubjectDomain> data) {

        // Loader results can arrive after the fragment is detached, and getString needs an
        // attached fragment.
        if (!isAdded())
            return;

        // A null or empty list shows the no-categories message and leaves mAdapter as it was,
        // either null or the previous adapter.
        if (data == null || data.size() == 0) {
            showMessageBlock(getString(R.string.message_no_channel_categories_content));
            return;
        }

        hideLoadingBlock();

        // The adapter wraps the list that the content filters manager returns for data, not data
        // itself.
        List<ChannelSubjectDomain> categories = BaseApp.getInstance().getContentFiltersManager().setSelectedCategories(data);

        mAdapter = new CategoriesAdapter(mContext, categories);

        setListAdapter(mAdapter);

        setOnItemClickListener(this);
    }

    @Override
    public Loader<List<ChannelSubjectDomain>> onCreateLoader(int i, Bundle bundle) {
        return new ChannelSubjectLoader(getActivity());
    }
    
    //если ничего не выбрано то выбираем основной фильтр
    protected void checkNoSelection() {
        // Call this only after initViews has installed a CategoriesAdapter as the list adapter.
        CategoriesAdapter adapter = (CategoriesAdapter) getListAdapter();
        if (adapter.getSelectedItems().size() == 0)
            changeSelectionOfMainFilter(true);
    }

    //если выбрали основной фильтр, то остальные снимаются
    protected void checkFilterId(ChannelSubjectDomain item) {
        // Example: tapping the main filter (id 0) clears every selected item, while tapping a
        // category with id 5 clears the main and favourite filters instead. A favourite item (id
        // Long.MAX_VALUE) first takes the else branch, then the block below also clears the other
        // selections and the main filter again.
        if (item.subject.getId() == 0L) {
            unSelectAlreadySelectedItems();
        } else {
            changeSelectionOfMainFilter(false);
            changeSelectionOfFavouriteFilter(false);
        }
        //если выбрали избранное, то остальные снимаются
        if (item.subject.getId() == Long.MAX_VALUE) {
            unSelectAlreadySelectedItems();
            changeSelectionOfMainFilter(false);
        }
    }

    //класс адаптера для списка категорий
    public class CategoriesAdapter extends BaseArrayAdapter<ChannelSubjectDomain> {

        public CategoriesAdapter(Context context, List<ChannelSubjectDomain> categories) {
            super(context, R.layout.list_item, categories);
        }

        private int mSelectedPos = -1;

        /**
         * Both typefaces are loaded from assets once per adapter, so getView reuses them for every
         * row instead of reloading them.
         */
        private Typeface typefaceMedium = Typeface.createFromAsset(BaseCategoriesFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        private Typeface typefaceLight = Typeface.createFromAsset(BaseCategoriesFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");

        public void setSelected(int position) {
            mSelectedPos = position;
            // setListSelection belongs to the enclosing fragment, and notifyDataSetChanged forces
            // the visible rows to redraw.
            setListSelection(position);
            notifyDataSetChanged();
        }

        public long getItemIdByPosition(int position) {
            ChannelSubjectDomain subject = getItem(position);
            // Returns the category's subject id, so 0 for the main filter and Long.MAX_VALUE for
            // the favourite filter.
            return subject.subject.getId();
        }

        /*
         * Holder class
         */
        private class CategoryHolder {
            public TextView itemName;
            public ImageView itemImage;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryHolder holder;

            View row = convertView;

            // Rows are recycled. A row is inflated and its views cached in a CategoryHolder tag
            // only when convertView is null; otherwise the cached holder is reused, so the code
            // below must reset every piece of row state.
            if (row == null) {
                holder = new CategoryHolder();

                row = mInflater.inflate(R.layout.list_item_filter, parent, false);

                holder.itemName = row.findViewById(R.id.itemName);
                holder.itemImage = row.findViewById(R.id.itemImage);

                row.setTag(holder);
            } else {
                holder = (CategoryHolder) row.getTag();
            }

            ChannelSubjectDomain subject = getItem(position);
            holder.itemName.setText(subject.subject.getName());

            // Both branches set the content description, typeface and image so a recycled row
            // never keeps the previous item's look. The content description is "1" for a selected
            // row and empty otherwise.
            if (subject.isSelected()) {
                row.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            } else {
                row.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.itemImage.setImageDrawable(null);
            }
            return row;
        }

        public ChannelSubjectDomain getItemMainFilter() {
            // Linear scan that returns the first item with id 0, or null when the list has none.
            for (int i = 0; i < getCount(); i++) {
                ChannelSubjectDomain subject = getItem(i);
                if (subject.subject.getId() == 0L)
                    return subject;
            }
            return null;
        }

        /**
         * Same scan for id Long.MAX_VALUE; it returns null when absent, which
         * changeSelectionOfFavouriteFilter checks for.
         */
        public ChannelSubjectDomain getItemFavoriteFilter() {
            for (int i = 0; i < getCount(); i++) {
                ChannelSubjectDomain subject = getItem(i);
                if (subject.subject.getId() == Long.MAX_VALUE)
                    return subject;
            }
            return null;
        }

        public List<ChannelSubjectDomain> getSelectedItems() {
            List<ChannelSubjectDomain> subjectWithUserCategory = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                ChannelSubjectDomain subject = getItem(i);
                if (subject.isSelected()&& subject.subject.getId()!=(Integer.MAX_VALUE))
                    subjectWithUserCategory.add(subject);
            }
            return subjectWithUserCategory;
        }

        /**
         * Collects the id of every selected item with no id excluded, then copies the boxed Longs
         * into a primitive array in list order. For example, selected ids 0 and 5 give {0, 5}, and
         * no selection gives an empty array.
         */
        public long[] getSelectedItemIds() {
            List<Long> subjectWithUserCategory = new ArrayList<>();
            for (int i = 0; i < getCount(); i++) {
                ChannelSubjectDomain subject = getItem(i);
                if (subject.isSelected()) {
                    subjectWithUserCategory.add(subject.subject.getId());
                }
            }
            long[] items = new long[subjectWithUserCategory.size()];
            for (int i = 0; i < subjectWithUserCategory.size(); i++) {
                items[i] = subjectWithUserCategory.get(i);
            }
            return items;
        }
    }

    //установить состояние "выбранный" для заданного элемента списка
    protected void setSelected(int position) {
        // Does nothing before initViews has created the adapter.
        if (mAdapter!=null) {
            mAdapter.setSelected(position);
        }
    }

    //получить id элемента списка по позиции (позициия начинается с нуля)
    protected long getItemIdByPosition(int position){
        // Returns 0 when no adapter exists yet, which is the same value as the main filter's id.
        if (mAdapter!=null) {
            return mAdapter.getItemIdByPosition(position);
        } else
            return 0;
    }

    private void changeSelectionOfMainFilter(boolean selected) {
        // Expects the list to contain an item with id 0, since getItemMainFilter returns null
        // otherwise.
        mAdapter.getItemMainFilter().setSelected(selected);
    }

    private void changeSelectionOfFavouriteFilter(boolean selected) {
        ChannelSubjectDomain subject = mAdapter.getItemFavoriteFilter();
        if (subject!=null)
            subject.setSelected(selected);
    }

    private void unSelectAlreadySelectedItems() {
        // Iterates over a fresh list from getSelectedItems, so clearing the flags does not alter
        // the collection being iterated.
        for (ChannelSubjectDomain subject : mAdapter.getSelectedItems()) {
            subject.setSelected(false);
        }
    }
}

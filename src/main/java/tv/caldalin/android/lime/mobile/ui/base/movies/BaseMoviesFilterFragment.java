/*
 * Builds a movie filter panel with two tabs, genres and parameters (sorting, purchase type,
 * providers, countries and year ranges). onActivityCreated sets up the views, gets a
 * MoviesFilterViewModel and gives it the meta content type from the arguments. It then observes
 * the view model's dictionary LiveData to fill the adapters and provider buttons, and asks it to
 * load everything. Taps toggle selection flags on items or views and pass the selections to the
 * view model. Whenever the filters-changed LiveData emits, applyFilters gathers every selection
 * into a FilterValue for the registered listener. A broadcast receiver, registered in onResume and
 * unregistered in onPause, switches back to the genre tab when loading completes.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ctrlplusz.anytextview.AnyButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.model.GenreItem;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.IChangeFilterListener;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.DpPxUtils;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.sdk.sdp.objects.YearRange;

/**
 * Genres reach this class through the view model's LiveData and onGenresLoaded rather than through
 * a Loader, so onCreateLoader returns null. Subclasses must implement insertFragment.
 */
public abstract class BaseMoviesFilterFragment extends BaseListLoaderFragment<List<GenreItem>> implements AdapterView.OnItemClickListener {
    /**
     * Key under which initArgs stores the meta content type. onActivityCreated reads it back and
     * falls back to MetaContentType.video when the key is absent.
     */
    protected static String ARGS_META_CONTENT_TYPE = "args_meta_content_type";


    @BindView(R.id.btnFilterGenre)
    TextView btnFilterGenre;
    @BindView(R.id.btnFilterParams)
    TextView btnFilterParams;

    @BindView(R.id.blockFilters)
    ViewGroup blockFilters;
    @BindView(R.id.blockGenres)
    ViewGroup blockGenres;

    @BindView(R.id.rvListSorting)
    RecyclerView rvListSorting;
    @BindView(R.id.rvYears)
    protected RecyclerView rvYears;


    @BindView(R.id.rvCountries)
    protected RecyclerView rvCountries;

    @BindView(R.id.providersContainer)
    LinearLayout providersContainer;

    @BindView(R.id.btnFilterPurchaseSubscription)
    AnyButton btnFilterPurchaseSubscription;
    @BindView(R.id.btnFilterPurchaseTransaction)
    AnyButton btnFilterPurchaseTransaction;

    /**
     * Holds the provider buttons in display order. It is rebuilt on every provider list emission
     * and scanned by providerButtonClickListener to collect selected ids.
     */
    ArrayList<AnyButton> providerButtonList = new ArrayList<>();

    private View.OnClickListener providerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the tapped button, then rescans every button and sends the full set of
            // selected ids, not just the change. Each id comes from the DictionarySelectableItem
            // stored as the button's tag.
            view.setSelected(!view.isSelected());
            List<Long> selectedItems = new ArrayList<>();
            for(AnyButton anyButton : providerButtonList){
                if(anyButton.isSelected()){
                    selectedItems.add(((DictionarySelectableItem)anyButton.getTag()).getDictionary().getId());
                }
            }
            BaseMoviesFilterFragment.this.onProvidersSelected(selectedItems);
        }
    };

    private IChangeFilterListener mChangeFilterListener;

    protected SortingListAdapter sortingListAdapter;

    protected YearRangeListAdapter yearRangeListAdapter;

    protected CountryListAdapter countryListAdapter;

    private Unbinder unbinder;

    private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast can arrive while the fragment is detached, and touching views then
            // would fail, so it is ignored.
            if (!isAdded()) {
                return;
            }
            onClickTabBtn(btnFilterGenre);
        }
    };

    protected MoviesFilterViewModel viewModel;

    /**
     * System inflater fetched in onCreate. The provider observer uses it to create buttons without
     * a parent.
     */
    LayoutInflater inflater;

    public BaseMoviesFilterFragment(IFrame iFrame) {
        super(iFrame);
    }

    public static Bundle initArgs(String metaContentType) {

        Bundle args = new Bundle();
        args.putString(ARGS_META_CONTENT_TYPE, metaContentType);

        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdTitle = R.string.btn_movies_genre;

        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered on every resume to pair with the unregister in onPause, so the receiver is
        // only active while the fragment is resumed.
        mContext.registerReceiver(mLoaderCompleteReceiver, new IntentFilter(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);
        // The Unbinder is kept so that onDestroyView can release the ButterKnife bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    private void onProvidersSelected(List<Long> selectedProviderIdList){
        viewModel.setSelectedProviderIds(selectedProviderIdList,true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must come before the observers below, because they call setList on the
        // adapters it creates.
        initViews();

        // The genre tab is shown first.
        onClickTabBtn(btnFilterGenre);

        viewModel = prepareViewModel();
        // getArguments() must be non-null here, so the fragment must be created with a Bundle such
        // as one from initArgs.
        viewModel.setMetaContentType(getArguments().getString(ARGS_META_CONTENT_TYPE, MetaContentType.video.toString()));

        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

        // The view lifecycle owner detaches these observers when the view is destroyed, so a
        // recreated view does not stack duplicate observers.
        viewModel.getGenreListLiveData().observe(viewLifecycleOwner, this::onGenresLoaded);

        //DICTIONARIES LISTENERS
        viewModel.getCountryListLiveData().observe(viewLifecycleOwner, countryIdLongList -> {
            // Copies each dictionary entry's id, name and selection state into a CountryItem,
            // which the adapter toggles in place.
            List<CountryItem> countryItemList = new ArrayList();
            for(DictionarySelectableItem item : countryIdLongList){
                CountryItem countryItem = new CountryItem(item.getDictionary().getId(),item.getDictionary().getName(),item.isSelected());
                countryItemList.add(countryItem);
            }

            countryListAdapter.setList(countryItemList);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvCountries.getLayoutParams();
            int someContainerHeight = (int) DpPxUtils.convertDpToPixel(60f, mContext);
            // Row count is size divided by 3, rounded up, to match the 3-column grid, and capped
            // at 3 rows of 60dp. For example, 7 countries gives 2 + 1 = 3 rows and 14 gives 5,
            // capped to 3. An empty list gives 0 and is bumped to one row. A further 5dp is added
            // afterwards.
            int height = Math.min(countryIdLongList.size() / 3 + ((countryIdLongList.size() % 3 == 0) ? 0 : 1), 3) * someContainerHeight;
            if (height == 0)
                height = someContainerHeight;
            params.height = height + (int) DpPxUtils.convertDpToPixel(5f, mContext);
            rvCountries.setLayoutParams(params);
        });

        // Rubric lists are observed but not displayed.
        viewModel.getRubricListLiveData().observe(viewLifecycleOwner, rubricIdLongList -> {

        });
        viewModel.getProviderListLiveData().observe(viewLifecycleOwner, providersIdLongList -> {
            // Both the container and providerButtonList are cleared so buttons from a previous
            // emission neither stay visible nor get scanned for selection.
            providersContainer.removeAllViews();
            providerButtonList.clear();
            for(DictionarySelectableItem item : providersIdLongList){
                // The button is inflated with no parent. Its LinearLayout params only exist after
                // addView, so the cast below must stay after that call.
                AnyButton myButton = (AnyButton) inflater.inflate(R.layout.item_any_button, null, false);
                myButton.setText(item.getDictionary().getName());

                myButton.setTag(item);
                myButton.setSelected(item.isSelected());

                myButton.setOnClickListener(providerButtonClickListener);
                providersContainer.addView(myButton);
                providerButtonList.add(myButton);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myButton.getLayoutParams();
                // Sets a 15-pixel left margin in raw pixels, not dp.
                params.setMargins(15,0,0,0);

                myButton.setLayoutParams(params);
            }
            providersContainer.invalidate();
        });

        viewModel.getYearRangeListLiveData().observe(viewLifecycleOwner, yearRangeList -> {

            List<YearRangeItem> yearRangeItemList = new ArrayList<>();
            for(YearRange yearRange : yearRangeList){
                // Every emission creates items with isSelected false, whatever the adapter showed
                // before.
                YearRangeItem yearRangeItem = new YearRangeItem(yearRange,false);
                yearRangeItemList.add(yearRangeItem);
            }
            yearRangeListAdapter.setList(yearRangeItemList);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rvYears.getLayoutParams();
            int someContainerHeight = (int) DpPxUtils.convertDpToPixel(52f, mContext);
            // Same sizing rule as countries, with 52dp rows and no extra padding. For example, 4
            // ranges gives 1 + 1 = 2 rows, or 104dp.
            int height = Math.min(yearRangeList.size() / 3 + ((yearRangeList.size() % 3 == 0) ? 0 : 1), 3) * someContainerHeight;
            if(height == 0){
                height = someContainerHeight;
            }
            params.height = height;
            rvYears.setLayoutParams(params);

        });

        // Every filter change ends here. Purchase toggles, sorting taps and the view model's own
        // setters set this LiveData, and each emission rebuilds and sends the full filter.
        viewModel.getFiltersChangedLiveData().observe(viewLifecycleOwner, fillerChangedAction -> {
           Log.d(mTag,"in viewModel.getFiltersChangedLiveData(), fillerChangedAction: " + fillerChangedAction);
           applyFilters();
        });

        // Loading starts only after every observer is attached, so no emission is missed.
        viewModel.loadAllData();
    }

    protected void applyFilters(){
        // With no listener set, for example after onDestroyView has cleared it, a filter change
        // sends nothing.
        if (mChangeFilterListener != null) {
            // Genre, provider, country and year selections come from the view model. The sort tag
            // comes from the adapter, and the purchase types come from the toggle buttons'
            // selected state.
            mChangeFilterListener.onChangeFilter(new FilterValue(viewModel.getSelectedGenreIds(), sortingListAdapter.getSelectedItem().getSortingTag(), getPurchaseTypes(), getProviderIds(), getCountryIds(), getYears()));
        }
    }

    public MoviesFilterViewModel prepareViewModel(){
        // Scoped to this fragment by default. It is public so that a subclass can override it to
        // return another instance.
        return ViewModelProviders.of(this).get(MoviesFilterViewModel.class);
    }

    private void initViews() {
        initSortingFilter();
        initListCountries();
        initListYears();
        initPurchaseFilter();
    }

    private void initPurchaseFilter() {
        // Purchase toggles keep their state only in the view's selected flag, which
        // getPurchaseTypes reads back. Setting the filters-changed value is what triggers
        // applyFilters.
        btnFilterPurchaseSubscription.setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            viewModel.getFiltersChangedLiveData().setValue(true);
        });
        btnFilterPurchaseTransaction.setOnClickListener(view -> {
            view.setSelected(!view.isSelected());
            viewModel.getFiltersChangedLiveData().setValue(true);
        });
    }

    public List<String> getPurchaseTypes() {
        // Adds "svod" for the subscription button and then "tvod" for the transaction button. If
        // neither is selected, the list is empty.
        List<String> purchaseTypes = new ArrayList<>();
        if (btnFilterPurchaseSubscription.isSelected()) {
            purchaseTypes.add("svod");
        }
        if (btnFilterPurchaseTransaction.isSelected()) {
            purchaseTypes.add("tvod");
        }
        return purchaseTypes;
    }

    public List<Long> getProviderIds(){
        return viewModel.getProviderIds();
    }

    public List<Long> getCountryIds(){
        return viewModel.getSelectedCountryIds();
    }

    public List<String> getYears() {
        return viewModel.getSelectedYears();
    }

    private void initListCountries() {
        // The 3-column grid is what the divide-by-3 height calculation in the country observer
        // assumes.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        rvCountries.setLayoutManager(layoutManager);
        countryListAdapter = new CountryListAdapter(mContext, new ArrayList<CountryItem>());
        rvCountries.setAdapter(countryListAdapter);
    }

    private void initListYears() {
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        rvYears.setLayoutManager(layoutManager);
        yearRangeListAdapter = new YearRangeListAdapter(mContext, new ArrayList<YearRangeItem>());
        rvYears.setAdapter(yearRangeListAdapter);
    }

    private void onCountryFilterClicked(CountryItem countryItem) {
        // Flips the flag on the shared CountryItem, redraws the whole list, then sends the
        // adapter's full selected id list to the view model.
        countryItem.isSelected = !countryItem.isSelected;
        countryListAdapter.notifyDataSetChanged();

        viewModel.setSelectedCountryIds(countryListAdapter.getSelectedCountryIdList(),true);

    }

    private void onYearRangeItemSelected(int position){
        // position is the one captured when the row was bound, and it indexes the adapter's
        // current list.
        final YearRangeItem yearRangeItem = yearRangeListAdapter.getItem(position);
        yearRangeItem.isSelected = !yearRangeItem.isSelected;
        yearRangeListAdapter.notifyDataSetChanged();

        viewModel.setSelectedYears(yearRangeListAdapter.getSelectedYears());
    }

    private void initSortingFilter() {
        // DEFAULT must stay first and preselected, because reset selects index 0 and
        // getSelectedItem falls back to index 0.
        SortingItem[] sortingItems = {
                new SortingItem(SortingItem.SortingType.DEFAULT, getString(R.string.sorting_content_default), true),
                new SortingItem(SortingItem.SortingType.BY_NAME, getString(R.string.sorting_content_name), false),
                new SortingItem(SortingItem.SortingType.BY_INGEST_DATE, getString(R.string.sorting_content_ingest_date), false),
                new SortingItem(SortingItem.SortingType.BY_NEW_RELEASES, getString(R.string.sorting_content_new_releases), false)};
        sortingListAdapter = new SortingListAdapter(mContext, Arrays.asList(sortingItems));
        rvListSorting.setLayoutManager(new LinearLayoutManager(mContext));
        // The divider applies only to the vertical sorting list, not to the grids.
        rvListSorting.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
        rvListSorting.setAdapter(sortingListAdapter);
    }

    private void onSortingTypeSelected(int position){
        // position is unused, because the adapter has already updated its selection before calling
        // here.
        viewModel.getFiltersChangedLiveData().setValue(true);
    }

    @Override
    public Loader<List<GenreItem>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    /**
     * Empty hook that receives each genre list emission. Subclasses override it to show genres.
     */
    public void onGenresLoaded(List<GenreItem> list) {

    }

    @Override
    public void onPause() {
        super.onPause();

        // clearData nulls the receiver in onDestroyView, hence the null check.
        if (mLoaderCompleteReceiver != null)
            mContext.unregisterReceiver(mLoaderCompleteReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding clears the ButterKnife view fields, so no code may touch bound views after
        // this.
        unbinder.unbind();

        clearData();
    }

    private void clearData() {
        mLoaderCompleteReceiver = null;
        // After this, applyFilters sends nothing until setOnChangeFilterListener is called again.
        mChangeFilterListener = null;
    } 

    @OnClick(R.id.buttonReset)
    public void onClickResetBtn(View v) {
        // Resets sorting to DEFAULT and clears both purchase toggles locally. The other filters
        // are reset through the view model.
        sortingListAdapter.setSelectedItem(0);
        btnFilterPurchaseTransaction.setSelected(false);
        btnFilterPurchaseSubscription.setSelected(false);
        viewModel.resetFilters();
    }

    @OnClick({R.id.btnFilterGenre, R.id.btnFilterParams})
    public void onClickTabBtn(View v) {
        // Only the two tab ids are handled. Any other view is ignored.
        switch (v.getId()) {
            case R.id.btnFilterGenre:
                updateTabPanel(true, false);
                break;
            case R.id.btnFilterParams:
                updateTabPanel(false, true);
                break;
        }
    }

    public void resetGenresViews() {
        // Clears the genre selection with null, then simulates a tap on position 0 when the list
        // view is an AdapterView.
        viewModel.setSelectedGenreIds(null,false);

        if (getListView() instanceof AdapterView) {
            onItemClick(getListView(), getListView(), 0, 0L);
        }
    }

    private void updateTabPanel(boolean isGenreVisible, boolean isFilterVisible) {
        // Only the first flag picks which panel is visible. The second flag only sets the
        // highlight on the parameters tab.
        if (isGenreVisible) {
            blockGenres.setVisibility(View.VISIBLE);
            blockFilters.setVisibility(View.GONE);
        } else {
            blockGenres.setVisibility(View.GONE);
            blockFilters.setVisibility(View.VISIBLE);
        }

        updateTabView(btnFilterGenre, isGenreVisible);
        updateTabView(btnFilterParams, isFilterVisible);
    }

    private void updateTabView(TextView v, boolean selected) {
        v.setSelected(selected);
    }

    public void setOnChangeFilterListener(IChangeFilterListener filterListener) {
        mChangeFilterListener = filterListener;
    }

    private void resetFiltersViews() {

    }

    public abstract void insertFragment(BaseFragment fragment);

    /**
     * Pairs a YearRange with a mutable selection flag that the adapter toggles in place.
     */
    static class YearRangeItem{
        public YearRange yearRange;
        public boolean isSelected;

        public YearRangeItem(YearRange yearRange, boolean isSelected){
            this.yearRange = yearRange;
            this.isSelected = isSelected;
        }
    }

    private class YearRangeListAdapter extends BaseRecyclerArrayAdapter<YearRangeItem, YearRangeListAdapter.YearRangeViewHolder> {
        public YearRangeListAdapter(Context context, List<YearRangeItem> list) {
            super(context, R.layout.item_any_button, list);
        }

        @Override
        public YearRangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = mInflater.inflate(R.layout.item_any_button, parent, false);
            // The cast works because inflating with the RecyclerView as parent yields params made
            // by its GridLayoutManager. The margins are 10 pixels on the top and left.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            params.setMargins(10, 10, 0, 0);
            v.setLayoutParams(params);
            return new YearRangeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(YearRangeViewHolder holder, final int position) {
            final YearRangeItem yearRangeItem = getItem(position);

            holder.btnYearRange.setText(yearRangeItem.yearRange.name);
            holder.btnYearRange.setSelected(yearRangeItem.isSelected);

            // The listener is replaced on each bind and captures that bind's position.
            holder.btnYearRange.setOnClickListener(v -> onYearRangeItemSelected(position));
        }

        public List<String> getSelectedYears() {
            // Formats each selected range as fromYear-toYear. For example, a range from 2010 to
            // 2019 becomes "2010-2019".
            List<String> selectedYearsList = new ArrayList<>();
            for (YearRangeItem item : getItems()) {
                if (item.isSelected) {
                    selectedYearsList.add(item.yearRange.fromYear + "-" + item.yearRange.toYear);
                }
            }
            return selectedYearsList;
        }

        private class YearRangeViewHolder extends RecyclerView.ViewHolder {
            AnyButton btnYearRange;

            public YearRangeViewHolder(View itemView) {
                super(itemView);
                // The inflated root view itself is the button, so no child lookup is needed.
                btnYearRange = (AnyButton) itemView;
            }
        }
    }

    static class CountryItem{
        public String name;
        public boolean isSelected;
        public Long id;

        public CountryItem(Long id, String name, boolean isSelected){
            this.id = id;
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    static class CountryViewHolder extends RecyclerView.ViewHolder {
        public AnyButton tvCountry;

        public CountryViewHolder(View itemView) {
            super(itemView);
            // As with years, the item view itself is the button.
            tvCountry = (AnyButton) itemView;
        }
    }

    private class CountryListAdapter extends BaseRecyclerArrayAdapter<CountryItem, CountryViewHolder> {
        public CountryListAdapter(Context context, List<CountryItem> list) {
            super(context, R.layout.item_any_button, list);
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = mInflater.inflate(R.layout.item_any_button, parent, false);
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) v.getLayoutParams();
            params.setMargins(10, 10, 0, 0);
            v.setLayoutParams(params);
            return new CountryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, final int position) {
            final CountryItem countryItem = getItem(position);

            holder.tvCountry.setText(countryItem.name);
            holder.tvCountry.setSelected(countryItem.isSelected);

            // Captures the CountryItem itself rather than its position, so the toggle changes that
            // exact object.
            holder.tvCountry.setOnClickListener(v -> onCountryFilterClicked(countryItem));
        }

        public List<Long> getSelectedCountryIdList() {
            List<Long> selectedCountryIdList = new ArrayList<>();
            // Walks the items by index, so ids come back in display order.
            for (int i = 0; i < getItemCount(); i++) {
                CountryItem item = getItem(i);
                if (item.isSelected) {
                    selectedCountryIdList.add(item.id);
                }
            }
            return selectedCountryIdList;
        }
    }

    static class SortingItem {
        enum SortingType {
            DEFAULT, BY_NAME, BY_INGEST_DATE, BY_NEW_RELEASES;
        }

        public SortingType sortingType;
        public String name;
        public boolean isSelected;

        public SortingItem(SortingType sortingType, String name, boolean isSelected) {
            this.sortingType = sortingType;
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getSortingTag() {
            // Maps the sorting type to the tag sent in FilterValue. DEFAULT and any unmatched
            // value share the last branch.
            switch (sortingType) {
                case BY_NAME:
                    return "name";
                case BY_INGEST_DATE:
                    return "startDate_desc";
                case BY_NEW_RELEASES:
                    return "newRelease_desc";
                case DEFAULT:
                default:
                    return "";
            }
        }
    }

    private class SortingListAdapter extends BaseRecyclerArrayAdapter<SortingItem, SortingListAdapter.SortingViewHolder> {
        private Typeface typefaceMedium;
        private Typeface typefaceLight;

        public SortingListAdapter(Context context, List<SortingItem> list) {
            super(context, R.layout.list_item_filter, list);
            // Both fonts are loaded from the assets once per adapter and reused on every bind.
            typefaceMedium = Typeface.createFromAsset(BaseMoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Medium.ttf");
            typefaceLight = Typeface.createFromAsset(BaseMoviesFilterFragment.this.mContext.getAssets(), "fonts/Roboto-Light.ttf");
        }

        @Override
        public SortingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SortingViewHolder(mInflater.inflate(R.layout.list_item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(SortingViewHolder holder, final int position) {
            final SortingItem item = getItem(position);
            holder.itemName.setText(item.name);

            // The selected row gets the medium font and the marker icon. Other rows get the light
            // font and have their image cleared, so recycled views do not keep a stale marker.
            if (item.isSelected) {
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemImage.setImageResource(R.drawable.ic_filter_marker_selected);
            } else {
                holder.itemName.setTypeface(typefaceLight);
                holder.itemImage.setImageDrawable(null);
            }

            holder.itemView.setOnClickListener(v -> {
                setSelectedItem(position);
                onSortingTypeSelected(position);
            });
        }

        public void setSelectedItem(int position) {
            // Leaves exactly one item selected when position is in range. An out-of-range position
            // clears them all, and getSelectedItem then falls back to item 0.
            for (int i = 0; i < getItemCount(); i++) {
                SortingItem selectedItem = getItem(i);
                selectedItem.isSelected = false;
                if (position == i) {
                    selectedItem.isSelected = true;
                }

            }
            notifyDataSetChanged();
        }

        public SortingItem getSelectedItem() {
            for (int i = 0; i < getItemCount(); i++) {
                SortingItem selectedItem = getItem(i);
                if (selectedItem.isSelected) {
                    return selectedItem;
                }
            }
            // With nothing selected, item 0 is returned, so the list must not be empty.
            return getItem(0);
        }

        private class SortingViewHolder extends RecyclerView.ViewHolder {
            public TextView itemName;
            public ImageView itemImage;

            public SortingViewHolder(View itemView) {
                super(itemView);
                itemName = itemView.findViewById(R.id.itemName);
                itemImage = itemView.findViewById(R.id.itemImage);
            }
        }
    }
}

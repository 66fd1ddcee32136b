/*
 * Builds a main page: a banner carousel on top and a vertical stack of category strips below it.
 * Each strip is fed by LiveData from MainFragmentViewModel, and each tap is turned into a call to
 * an abstract onSelect or showTab method that a subclass implements. The call order is fixed.
 * onCreateView binds the views, and onActivityCreated creates the view model and runs updateView,
 * which sets up the banner holder, the loader callbacks, the strips and the scroll animation.
 * onResume, pull-to-refresh, load-complete broadcasts and onFragmentUpdateData all end in
 * updateData, and onDestroyView undoes setup through clearMemory. A null viewModel marks a
 * fragment whose setup was skipped, and updateData does nothing for it.
 */
package tv.caldalin.android.lime.mobile.ui.base.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.LoadChannelsFromServer;
import tv.caldalin.android.lime.mobile.loaders.async.RecommendationsLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.BannersCallback;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.model.BannersAndContentModel;
import tv.caldalin.android.lime.mobile.model.ContentWithProgress;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.ui.adapter.BannersViewHolder;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.views.MainPageCategoryView;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseMainFragment extends BaseFragment implements SwipyRefreshLayout.OnRefreshListener, BannersCallback {

    /**
     * Id under which the banner and recommendation loader is registered with the LoaderManager;
     * restartLoader and destroyLoader must use the same value to reach the same loader.
     */
    private static final int         BANNERS_LOADER_OBJECTS_ID = 1235;
    /**
     * Content description given to the toolbar on every resume and on every data update.
     */
    private static final String      toolbarDescription        = "mMainPage";

    @BindView(R.id.banner_page)
    FrameLayout bannerPage;
    @BindView(R.id.frameWhiteLine)
    FrameLayout frameWhiteLine;
    @BindView(R.id.image_button_next_banner)
    ImageButton nextBanner;
    @BindView(R.id.image_button_back_banner)
    ImageButton backBanner;
    @BindView(R.id.sv_main_page)
    NestedScrollView svMainPage;
    @BindView(R.id.fab_return_to_up_page)
    FloatingActionButton fabReturnToUpPage;
    @BindView(R.id.tabBtnSeries)
    View tabBtnSeries;
    @BindView(R.id.tabBtnMovie)
    View tabBtnMovie;
    @BindView(R.id.tabBtnLiveGames)
    View tabBtnLiveGames;
    @BindView(R.id.gvRecomMovies)
    LinearLayout gvRecomItems;
    /**
     * Scale the back-to-top button was last animated to. animationHomeButton starts from here and
     * skips calls that ask for the same value.
     */
    private float lastScale;
    @BindView(R.id.refresh)
    SwipyRefreshLayout mSwipeRefreshLayout;

    private BannersViewHolder bannersViewHolder;
    private Unbinder                           unbinder;

    /**
     * Built in initLoaders but not started there; updateData passes it to restartLoader, and
     * clearMemory sets it to null.
     */
    private LoaderManager.LoaderCallbacks<BannersAndContentModel> recomDataCallBack;
    private MainPageCategoryView
            channelsList, topTenList, movieList,
            recordedProgramList, seriesList, providerList,
            continueWatchingList, recomList;




    /**
     * Stays null when onActivityCreated returns early, which turns updateData into a no-op.
     */
    private MainFragmentViewModel viewModel;

    /**
     * Label passed to the time-metrics manager with every CLICK_ON_ITEM event started on this
     * page.
     */
    private String clickOnItem = "Время нажатия на иконку элемента на главном экране: ";


    public BaseMainFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mResIdLayout comes from the parent fragment, so each subclass chooses which layout is
        // inflated; it must contain every id bound above.
        View view = inflater.inflate(mResIdLayout, container, false);
        // Kept so onDestroyView can unbind; all bound view fields are unusable until this line and
        // after unbind.
        unbinder = ButterKnife.bind(this, view);
        frameWhiteLine.setVisibility(EAppVariant.Companion
                .isBannerWhiteLineVisible(BaseBuildConfigConstants.APP_VARIANT) ? View.VISIBLE : View.GONE);
        return view;
    }

    private void updateView() {
        // Created before initLoaders, because initLoaders only shows cached banners when this
        // holder is non-null.
        bannersViewHolder = new BannersViewHolder((ABaseActivity) getActivity(), bannerPage, this);

        initLoaders();
        initList();
        initAnimation();

        // The live-games tab is made visible only for this variant. The code here never hides it,
        // so for other variants it keeps whatever visibility the layout gives it.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.PRIME_TEL)
            tabBtnLiveGames.setVisibility(View.VISIBLE);
    }

    private void initLoaders() {
        // Shows the last cached result right away, so the carousel is not empty while the loader
        // runs. Nothing is shown from the cache unless it holds at least one banner.
        BannersAndContentModel bannersCached = RecommendationsLoader.getCachedBannersContent();
        if (bannersCached != null && !bannersCached.getBanners().isEmpty() && bannersViewHolder != null) {
            if (!bannersCached.getRecomContents().isEmpty()) {
                bannersViewHolder.setContent(bannersCached.getRecomContents());
            }
            bannersViewHolder.setImages(bannersCached.getBanners());
        }

        // onLoadFinished only pushes parts that are non-null and non-empty. An empty or null
        // result therefore leaves the cached banners and content on screen instead of clearing
        // them.
        recomDataCallBack = new LoaderManager.LoaderCallbacks<BannersAndContentModel>() {
            @Override
            public Loader<BannersAndContentModel> onCreateLoader(int id, Bundle args) {
                // A fresh RecommendationsLoader is built each time updateData restarts the loader,
                // since restartLoader drops the previous instance.
                return new RecommendationsLoader(getContext(), true);
            }

            @Override
            public void onLoadFinished(Loader<BannersAndContentModel> loader, BannersAndContentModel bannersAndContentModel) {
                if (bannersAndContentModel != null && bannersViewHolder != null) {
                    if (bannersAndContentModel.getRecomContents() != null && !bannersAndContentModel.getRecomContents().isEmpty()) {
                        bannersViewHolder.setContent(bannersAndContentModel.getRecomContents());
                    }
                    if (bannersAndContentModel.getBanners() != null && !bannersAndContentModel.getBanners().isEmpty()) {
                        bannersViewHolder.setImages(bannersAndContentModel.getBanners());
                    }
                }
            }

            @Override
            public void onLoaderReset(Loader<BannersAndContentModel> loader) {

            }
        };




    }

    @Override
    public void onBannerWithExternalUrlClicked(String url) {
        // Any failure is caught and only its stack trace printed; this includes an unparsable URL
        // and the case where no app can handle the view intent. The tap then does nothing visible.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void selectItemById(List<Object> items, long itemId) {
        // Linear search that stops at the first item whose id equals itemId. The id is taken from
        // a different wrapped object for each item type. Items of other types are skipped, and
        // when nothing matches, selectItem gets null.
        Object selectedObject = null;
        for (int i = 0; i < items.size() && selectedObject == null; i++) {
            Object o = items.get(i);

            // MovieDomain is checked first. An item that is both a MovieDomain and one of the
            // later types is therefore matched by its metaContent id.
            if (o instanceof MovieDomain) {
                if (((MetaContentDomain) o).metaContent.getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof SerialDomain) {
                if (((MetaSerialContentDomain) o).metaContent.getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof SerialSeasonDomain) {
                if (((SerialSeasonDomain) o).bundle.getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof ChannelDomain) {
                if (((ChannelDomain) o).channel.getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof EPGDomain) {
                if (((EPGDomain) o).epg.getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof MetaContent) {
                if (((MetaContent) o).getId() == itemId) {
                    selectedObject = o;
                }
            } else if (o instanceof ServiceDomain) {
                if (((ServiceDomain) o).service.getId() == itemId) {
                    selectedObject = o;
                }
            }
        }

        // Called even when no item matched; selectItem then only records the click event.
        selectItem(selectedObject);
    }

    protected void selectItem(Object selectedObject) {
        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
        // The click timing event starts before the null check, so a tap that selects nothing still
        // starts an event.
        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                timeMetricsManager.tagControlPlayerData, clickOnItem);
        if (selectedObject != null) {
            boolean isFromContinueWatching = false;
            Object selectedObject2 = selectedObject;

            // A ContentWithProgress wrapper is unwrapped to choose the branch, and the flag
            // records that it came from continue watching.
            if (selectedObject2 instanceof ContentWithProgress) {
                selectedObject2 = ((ContentWithProgress) selectedObject).getContent();
                isFromContinueWatching = true;
            }

            if (selectedObject2 instanceof MovieDomain) {
                // Movies, programs, raw MetaContent and unknown types keep the wrapper when
                // unwrapped, so the handler also gets the progress. Series, services, seasons and
                // channels always get the unwrapped domain object.
                onSelectMovie(!isFromContinueWatching ? (MovieDomain) selectedObject2 : selectedObject);
            } else if (selectedObject2 instanceof SerialDomain) {
                onSelectSeries((MetaSerialContentDomain) selectedObject2);
            } else if (selectedObject2 instanceof ServiceDomain) {
                onSelectService((ServiceDomain) selectedObject2);
            } else if (selectedObject2 instanceof SerialSeasonDomain) {
                SerialSeasonDomain season = (SerialSeasonDomain) selectedObject2;
                // Converts the season number to a zero-based position: season 3 becomes position
                // 2. A season numbered 0 would give -1.
                int seasonNumber = season.seasonNumber - 1;
                onSelectSeason(new MetaSerialContentDomain(season.metaContent), seasonNumber);
            } else if (selectedObject2 instanceof ChannelDomain) {
                onSelectChannel((ChannelDomain) selectedObject2);
            } else if (selectedObject2 instanceof EPGDomain) {
                EPGDomain epgDomain = (EPGDomain) selectedObject2;
                onSelectProgramm(!isFromContinueWatching ? epgDomain : selectedObject);
            } else if (selectedObject2 instanceof MetaContent) {
                // A bare MetaContent is wrapped in a MetaContentDomain so onSelectMovie gets the
                // same type it gets from the movie strip.
                onSelectMovie(!isFromContinueWatching ? new MetaContentDomain((MetaContent) selectedObject2) : selectedObject);
            } else
                onSelectMovie(!isFromContinueWatching ? selectedObject2 : selectedObject);
        }
    }
    public abstract void onSelectContinueWatchingFullList();


    public void updateData() {
        // viewModel is only set in onActivityCreated. Broadcasts, resume or refresh that arrive
        // before that, or after a skipped setup, do nothing.
        if (viewModel == null)
            return;
        // restartLoader discards any running or finished banner loader and starts a new one
        // through recomDataCallBack, so each call fetches again.
        getLoaderManager().restartLoader(BANNERS_LOADER_OBJECTS_ID, null, recomDataCallBack);
        viewModel.update();
    }

    private MainFragmentViewModel prepareViewModel() {
        // Scoped to this fragment, so a recreated view of the same fragment instance gets the same
        // view model and its LiveData.
        return ViewModelProviders.of(this).get(MainFragmentViewModel.class);

    }



    protected void initList() {
        // Clears the container first, so calling initList again rebuilds the strips instead of
        // adding a second copy of each.
        gvRecomItems.removeAllViews();
        fabReturnToUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && isAdded()) {
                    // The button is set to scale 0 at once, without animating, before jumping to
                    // the top. lastScale is not changed here.
                    fabReturnToUpPage.setScaleX(0);
                    fabReturnToUpPage.setScaleY(0);
                    svMainPage.fullScroll(NestedScrollView.FOCUS_UP);
                }
            }
        });

        // The view's lifecycle, not the fragment's, owns every observer below. Observers are then
        // removed when the view is destroyed, even though the fragment and view model live on.
        LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
        channelsList = new MainPageCategoryView(mContext);
        // Strips are added in this order: channels, top ten, recorded, series, movies, TV
        // programs, recommendations. Continue watching is appended last, or placed first for one
        // variant.
        channelsList.setCategoryId(MainPageCategoryView.Companion.getCHANNEL(), R.string.channel);
        channelsList.setItemClickListener(new MainPageCategoryView.ItemClickListener<ChannelDomain>() {
            @Override
            public void onItemClicked(ChannelDomain model) {
                // Every strip's click listener drops taps that arrive after the fragment is
                // detached. It starts the timing event itself because it calls the handler
                // directly, without going through selectItem.
                if (getActivity() != null && isAdded()) {
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectChannel(model);
                }
            }
        });
        viewModel.getChannels().observe(lifecycleOwner, new Observer<List<ChannelDomain>>() {
            @Override
            public void onChanged(final List<ChannelDomain> result) {
                channelsList.showChannels(result);
            }
        });
        gvRecomItems.addView(channelsList);

        if (EAppVariant.Companion.isShowTop10ProgramsOnMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            topTenList = new MainPageCategoryView(mContext);
            topTenList.setCategoryId(MainPageCategoryView.Companion.getTOP_PROGRAMS(), R.string.top_ten_programs);
            topTenList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object o) {
                    // The item can come bare or inside a ContentWithProgress; either way it is
                    // cast to EPGDomain. Any other type would throw ClassCastException here,
                    // before the attached check.
                    EPGDomain currentProgram = o instanceof ContentWithProgress ? (EPGDomain) ((ContentWithProgress) o).getContent() : (EPGDomain) o;
                    if (getActivity() != null && isAdded()) {
                        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                timeMetricsManager.tagControlPlayerData, clickOnItem);
                        onSelectProgramm(currentProgram);
                    }
                }
            });
            viewModel.getTopProgramm().observe(lifecycleOwner, new Observer<List<Object>>() {
                @Override
                public void onChanged(final List<Object> result) {
                    topTenList.showPrograms(result);
                }
            });
            gvRecomItems.addView(topTenList);
        }

        if (EAppVariant.Companion.isShowRecordedProgramsOnMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            recordedProgramList = new MainPageCategoryView(mContext);
            recordedProgramList.setCategoryId(MainPageCategoryView.Companion.getRECORDED_PROGRAMS(), R.string.fv_records);
            recordedProgramList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object o) {
                    EPGDomain currentProgram = o instanceof ContentWithProgress ? (EPGDomain) ((ContentWithProgress) o).getContent() : (EPGDomain) o;
                    if (getActivity() != null && isAdded()) {
                        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                timeMetricsManager.tagControlPlayerData, clickOnItem);
                        onSelectProgramm(currentProgram);
                    }
                }
            });
            viewModel.getRecordedProgramList().observe(lifecycleOwner, new Observer<List<Object>>() {
                @Override
                public void onChanged(final List<Object> result) {
                    recordedProgramList.showPrograms(result);
                }
            });
            gvRecomItems.addView(recordedProgramList);
        }

        // The preference decides both whether the series tab button is visible and whether the
        // series strip is built. Its default is false, so the strip is hidden until the flag has
        // been stored.
        if (PreferenceUtils.getBoolean("key_server_have_serial", false)) {
            tabBtnSeries.setVisibility(View.VISIBLE);

            seriesList = new MainPageCategoryView(mContext);
            seriesList.setCategoryId(MainPageCategoryView.Companion.getSERIES(), R.string.tab_series);
            seriesList.setItemClickListener(new MainPageCategoryView.ItemClickListener<MetaSerialContentDomain>() {
                @Override
                public void onItemClicked(MetaSerialContentDomain model) {
                    if (getActivity() != null && isAdded()) {
                        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                timeMetricsManager.tagControlPlayerData, clickOnItem);
                        onSelectSeries(model);
                    }
                }
            });
            viewModel.getSeries().observe(lifecycleOwner, new Observer<List<MetaSerialContentDomain>>() {
                @Override
                public void onChanged(List<MetaSerialContentDomain> DataModels) {
                    seriesList.showSeries(DataModels);
                }
            });
            gvRecomItems.addView(seriesList);
        } else
            tabBtnSeries.setVisibility(View.GONE);

        // The same rule as series, for the movie tab and strip.
        if (PreferenceUtils.getBoolean("key_server_have_movie", false)) {
            tabBtnMovie.setVisibility(View.VISIBLE);

            movieList = new MainPageCategoryView(mContext);
            movieList.setCategoryId(MainPageCategoryView.Companion.getMOVIE(), R.string.movie);
            movieList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
                @Override
                public void onItemClicked(Object o) {
                    // Movie strip items are cast to MetaContentDomain, bare or unwrapped from
                    // ContentWithProgress, before onSelectMovie gets them.
                    MetaContentDomain metaContent = o instanceof ContentWithProgress ? (MetaContentDomain) ((ContentWithProgress) o).getContent() : (MetaContentDomain) o;
                    if (getActivity() != null && isAdded()) {
                        TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                        timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                                timeMetricsManager.tagControlPlayerData, clickOnItem);
                        onSelectMovie(metaContent);
                    }
                }
            });
            viewModel.getMovie().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
                @Override
                public void onChanged(final List<Object> result) {
                    movieList.showMovies(result);
                }
            });

            gvRecomItems.addView(movieList);
        } else
            tabBtnMovie.setVisibility(View.GONE);

        // The TV programs strip and the recommendations strip are always added, whatever the
        // variant or the preferences.
        providerList = new MainPageCategoryView(mContext);
        providerList.setCategoryId(MainPageCategoryView.Companion.getPROGRAM(), R.string.provider_category_name_tv_programs);
        providerList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
            @Override
            public void onItemClicked(Object o) {
                EPGDomain currentProgram = o instanceof ContentWithProgress ? (EPGDomain) ((ContentWithProgress) o).getContent() : (EPGDomain) o;

                if (getActivity() != null && isAdded()) {
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectProgramm(currentProgram);
                }
            }
        });

        viewModel.getProgram().observe(lifecycleOwner, new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> result) {
                providerList.showPrograms(result);
            }
        });
        gvRecomItems.addView(providerList);

        recomList = new MainPageCategoryView(mContext);
        recomList.setCategoryId(MainPageCategoryView.Companion.getRECOMMENDATION(), R.string.recommendation);
        recomList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
            @Override
            public void onItemClicked(Object o) {
                // Recommendations can hold mixed types, so this listener goes through selectItem,
                // which picks the handler by type and starts the timing event.
                if ((getActivity() != null) && isAdded())
                    selectItem(o);
            }
        });
        viewModel.getRecomendation().observe(lifecycleOwner, new Observer<List<Object>>() {
            @Override
            public void onChanged(List<Object> result) {
                recomList.showRecomendedContent(result);
            }
        });

        gvRecomItems.addView(recomList);

        if (EAppVariant.Companion.isShowContinueWatchingMainPage(BaseBuildConfigConstants.APP_VARIANT)) {
            addContinueWatchingStrip();
        }
        // Clears the pull-to-refresh spinner once the strips exist. Their data arrives later
        // through the observers.
        hideLoadingBlock();
    }

    private void addContinueWatchingStrip() {
        // -1 makes addView append the strip after all the others. The MEDIANET variant uses 0
        // instead, which puts it above the channels strip.
        int indexForContinueWatching = -1;
        if (EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
            indexForContinueWatching = 0;
        }

        continueWatchingList = new MainPageCategoryView(mContext);
        continueWatchingList.setCategoryId(MainPageCategoryView.Companion.getCONTINUE_WATCHING(), R.string.continue_watching);
        continueWatchingList.setItemClickListener(new MainPageCategoryView.ItemClickListener<Object>() {
            @Override
            public void onItemClicked(Object o) {
                if (getActivity() != null && isAdded()) {
                    TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
                    timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM,
                            timeMetricsManager.tagControlPlayerData, clickOnItem);
                    onSelectContinueWatchingObject(o);
                }
            }
        });
        // Handed to onSelectContinueWatchingObject as it is, without the type dispatch in
        // selectItem.
        viewModel.getContinueWatchingList().observe(getViewLifecycleOwner(), new Observer<List<Object>>() {
            @Override
            public void onChanged(final List<Object> result) {
                continueWatchingList.showContinueWatchingList(result);
            }
        });
        gvRecomItems.addView(continueWatchingList, indexForContinueWatching);
    }

    public abstract void onSelectSeries(MetaSerialContentDomain object);

    public abstract void onSelectSeason(MetaSerialContentDomain object, int position);

    public abstract void onSelectService(ServiceDomain object);

    public abstract void onSelectMovie(Object object);

    public abstract void onSelectChannel(ChannelDomain object);

    public abstract void onSelectProgramm(Object object);

    public abstract void onSelectContinueWatchingObject(Object object);

    public abstract void showSearch();

    public abstract void showTabTv();

    public abstract void showTabMy();

    public abstract void showTabSeries();

    public abstract void showTabMovies();

    public abstract void showTabSettings();

    public void initAnimation() {
        // Resets the tracked scale to match a button that starts hidden. The first animation then
        // grows it from 0.
        lastScale = 0;
        svMainPage.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (getActivity() != null && isAdded()) {
                    // The "back to top" button grows from 0 to 1 while scrolling through the second tenth of the view
                    float range = (float) v.getBottom() / 10;
                    float height = scrollY;

                    if (height < range)
                        animationHomeButton(0);
                    else if (height >= range && height <= 2 * range) {
                        float scale = (height - range) / range;
                        // Clamps the result to [0, 1]. For scrollY in [range, 2*range] the formula
                        // already stays in that range, so this only guards against float edge
                        // cases.
                        scale = scale < 0 ? 0 : scale > 1 ? 1 : scale;
                        animationHomeButton(scale);
                    } else {
                        animationHomeButton(1);
                    }
                }
            }
        });
    }

    private void animationHomeButton(float scale) {
        // Skips the call when the target has not changed. Otherwise each scroll event in the fully
        // hidden or fully shown zone would start a new animator set.
        if (scale == lastScale)
            return;

        AnimatorSet animationSet = new AnimatorSet();
        // Both axes animate from the last target to the new one, so the button scales evenly.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleX", lastScale, scale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleY", lastScale, scale);

        // Stored before start so the next call begins from this target even if this animation has
        // not finished.
        lastScale = scale;

        animationSet.playTogether(animatorX, animatorY);
        animationSet.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A one-shot flag: it is reset before the web form opens, so the form shows once per
        // request and not on every later view creation.
        boolean openWebFormFromContinueWatching = PreferenceUtils.getBoolean("key_open_subscribe_web_from", false);
        if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT) && openWebFormFromContinueWatching) {
            PreferenceUtils.putBoolean("key_open_subscribe_web_from", false);
            AuthorizationWithWebFormManager.Companion.showWebForm(mContext);
        }

        // With more than one fragment on the back stack, setup is skipped entirely. The refresh
        // listener is not set, the view model stays null, and there are no strips, banners or
        // scroll animation.
        if (mContext.getCountFragmentsInBackStack() > 1)
            return;
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // The view model must exist before updateView, because initList subscribes to its LiveData
        // right away.
        viewModel = prepareViewModel();
        updateView();
    }




    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The search item opens search. Every other item is still consumed, because true is
        // returned in all cases.
        if (R.id.menuItemSearch == item.getItemId()) {
            showSearch();
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Teardown runs while the bound views are still attached. unbind comes after it, because
        // clearMemory and the strips it clears may still refer to bound views.
        clearMemory();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes both the banners and the view model data every time the page comes to the
        // front.
        updateData();
        if (bannersViewHolder != null)
            bannersViewHolder.resumeSwitch();
        updateToolbarContentDescription(toolbarDescription);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE());
        filter.addAction(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE);
        // Registered here and unregistered in onPause, so the receiver is registered only while
        // the page is resumed. Unregistering without a matching register would throw.
        mContext.registerReceiver(mLoaderCompleteReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannersViewHolder != null)
            bannersViewHolder.pauseSwitch();
        mContext.unregisterReceiver(mLoaderCompleteReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the web-form login manager; super is not called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        updateData();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Stops the spinner at once instead of when the data arrives. A bottom pull therefore just
        // dismisses the indicator without loading anything.
        hideLoadingBlock();
        switch (direction) {
            case BOTH:
            case TOP:
                updateData();
                break;
            case BOTTOM:
                break;
        }
    }

    private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment is detached are ignored. Both actions
            // handled below cause the same full reload.
            if (isAdded()) {
                String action = intent.getAction();
                if (action == null)
                    return;

                if (action.equals(MovieLoaderService.Companion.getACTION_MOVIES_LOADING_COMPLETE()))
                    updateData();
                else if (action.equals(LoadChannelsFromServer.ACTION_RELOAD_CHANNELS_COMPLETE)) {
                    updateData();
                }
            }
        }
    };

    @OnClick({R.id.tabBtnTv, R.id.tabBtnMy, R.id.tabBtnSeries, R.id.tabBtnMovie, R.id.tabBtnSettings,
            R.id.tabBtnLiveGames})
    public void onClickTabBtn(View v) {
        // Debounce: the last-click time is kept in MainPageCategoryView's companion. A tap that
        // comes within the delay window after the previous recorded click is dropped, and a
        // dropped tap does not move the window.
        double now = System.currentTimeMillis();
        if (now - MainPageCategoryView.Companion.getLastClickTime() > MainPageCategoryView.Companion.getMAX_CLICK_DELAY()) {
            MainPageCategoryView.Companion.setLastClickTime(now);

            switch (v.getId()) {
                case R.id.tabBtnTv:
                    showTabTv();
                    break;
                case R.id.tabBtnMy:
                    showTabMy();
                    break;
                case R.id.tabBtnSeries:
                    showTabSeries();
                    break;
                case R.id.tabBtnMovie:
                    showTabMovies();
                    break;
                case R.id.tabBtnSettings:
                    showTabSettings();
                    break;
                case R.id.tabBtnLiveGames:
                    onTabLiveGames();
                    break;
            }
        }
    }

    /**
     * Every "%s" in the configured path is replaced with the account number. With no path
     * configured, the tab does nothing.
     */
    private void onTabLiveGames() {
        String abonnentNumber = PreferenceUtils.getKeyServiceAccountNumber();
        String livegamesPath = PreferenceUtils.getLiveGamesPathSettings();
        if (livegamesPath != null) {
            livegamesPath = livegamesPath.replace("%s", abonnentNumber);
            Intent openUrl = new Intent(Intent.ACTION_VIEW);
            openUrl.setData(Uri.parse(livegamesPath));
            startActivity(openUrl);
        }
    }


    /**
     * The base loading block and the pull-to-refresh spinner are kept in step. The null check
     * covers calls made before binding.
     */
    @Override
    protected void showLoadingBlock() {
        super.showLoadingBlock();
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected void hideLoadingBlock() {
        super.hideLoadingBlock();
        if (mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void clearMemory() {
        // This guard matches the one in onActivityCreated. When setup was skipped, teardown is
        // skipped too, also once the back stack has shrunk since.
        if (mContext.getCountFragmentsInBackStack() > 1 || bannersViewHolder == null)
            return;

        // The switch is stopped before the holder is destroyed. Then the strips are cleared and
        // both references dropped, so a later updateData cannot reach them.
        bannersViewHolder.destroySwitch();
        bannersViewHolder.destroy();
        clearCategory();
        bannersViewHolder = null;
        recomDataCallBack = null;

        // The loader is destroyed last. A load already in flight then no longer reaches the
        // callback set to null above.
        getLoaderManager().destroyLoader(BANNERS_LOADER_OBJECTS_ID);
    }

    private void clearCategory() {
        // Only the channels, top ten, movie, TV program and recommendation strips are cleared
        // here. Each one found is emptied and its reference set to null.
        if (channelsList != null) {
            channelsList.clearData();
            channelsList = null;
        }
        if (topTenList != null) {
            topTenList.clearData();
            topTenList = null;
        }
        if (movieList != null) {
            movieList.clearData();
            movieList = null;
        }
        if (providerList != null) {
            providerList.clearData();
            providerList = null;
        }
        if (recomList != null) {
            recomList.clearData();
            recomList = null;
        }
    }
}

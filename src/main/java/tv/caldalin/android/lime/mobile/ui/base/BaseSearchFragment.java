/*
 * Searches programme listings and movie/series content for the text typed into the toolbar, or
 * spoken through voice recognition, and shows the hits as up to four horizontal category rows.
 * Each text change of three or more characters is debounced and then restarts two loaders with the
 * same query. Each finished loader splits its result into past/future programmes or movies/series,
 * stores them in the shared lists the rows read from, and refreshes those rows. Two flags track
 * which loader is still running, so the loading block and the empty-result message change only
 * after both have delivered. Subclasses supply the toolbar element and the click handlers for each
 * kind of item.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ctrlplusz.anytextview.AnyTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.ISearchItem;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.SearchLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.BaseAsyncTaskLoader;
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.DelayedActionExecutor;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.utils.toolbar.EToolbarElement;
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.lime.mobile.views.AbstractCategoryListView;
import tv.caldalin.android.lime.mobile.views.CustomEditText;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseSearchFragment extends BaseListLoaderFragment<List<? extends ISearchItem>> {

    /**
     * Loader ids passed to restartLoader and matched again in onCreateLoader and initViews(int,
     * List); each id keeps its own loader, so both searches can run at the same time.
     */
    private static final int ID_LOADER_EPGS = 3052;
    private static final int ID_LOADER_MOVIES = 79432;
    /**
     * Request code that ties a voice recognition result in onActivityResult to the intent started
     * by startVoiceRecognitionActivity.
     */
    private static final int REQUEST_CODE = 1234;
    /**
     * Debounce time in milliseconds. A search starts only after this long passes after a text
     * change, so typing "abcd" quickly starts one search instead of two.
     */
    public final int MAX_SEARCH_DELAY = 700;
    //delay to prevent multiple clicks
    public static final int MAX_CLICK_DELAY = 1500;
    /**
     * Static, so one timestamp is shared by every instance of this class and its subclasses, and
     * by both programme and movie rows. A click on any row blocks clicks on all rows for
     * MAX_CLICK_DELAY milliseconds.
     */
    public static double lastClickTime = 0;
    public double lastSearchTime = 0;
    protected CustomEditText etSearch;

    protected int mResIdLayoutItemEpg;
    protected int mResIdLayoutItemMovie;

    AbstractCategoryListView categoryFutureProgramView, categoryPastProgramView;
    AbstractCategoryListView categoryMovieView, categorySerialView;

    @BindView(R.id.search_title)
    AnyTextView searchTitle;

    @BindView(R.id.search_message)
    AnyTextView searchMessage;

    @BindView(R.id.mTabSearchBlock)
    ScrollView mSearchResultBlock;

    @BindView(R.id.categoriesLayout)
    LinearLayout categoriesLayout;

    private Unbinder unbinder;
    private String toolbarDescription = "mSearchPage";

    /**
     * Backing lists for the four category rows. They are filled in place rather than replaced,
     * because the row adapters built in initViews() read these same list objects for their counts
     * and bindings.
     */
    List<EPGDomain> pastPrograms = new ArrayList<>();
    List<EPGDomain> futurePrograms = new ArrayList<>();
    List<MetaContentDomain> movieContent = new ArrayList<>();
    List<MetaContentDomain> serialContent = new ArrayList<>();
    /**
     * Last query of more than two characters. The text watcher stores it and the delayed callback
     * reads it. It is not cleared when the text gets shorter, and it survives view recreation, so
     * onActivityCreated can rerun the search.
     */
    private String searchString = "";

    /**
     * Set to true in onCreateLoader and back to false when that loader's data is delivered. Each
     * delivery checks the other flag to decide whether both searches have finished.
     */
    private boolean startMovieLoader = false;
    private boolean startEpgLoader = false;
    private EpgImageManager epgImageManager;

    /**
     * Formats for the programme date and start time on EPG rows. Neither sets a locale or time
     * zone, so the device defaults apply.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");


    /**
     * The EPG image manager is taken from the application singleton once per fragment and reused
     * for every programme row bind.
     */
    public BaseSearchFragment(IFrame frame) {
        super(frame);
        this.epgImageManager = BaseApp.getInstance().getEpgImageManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mResIdMenu = R.menu.menu_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the @BindView fields to the inflated root. The returned unbinder is released in
        // onDestroyView, so the bound views must not be used after that.
        final View root = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters. initViews() needs the bound views and creates the category rows.
        // initToolbar() then takes the search field and attaches the watcher, which refers to
        // those rows and the result block.
        initViews();
        updateToolbarContentDescription(toolbarDescription);
        initToolbar();

        // Reruns the kept query when the view is rebuilt, for example after returning from a
        // detail screen. The result block is shown and the prompt hidden right away, instead of
        // waiting for the debounce.
        if (searchString.length() > 2) {
            mSearchResultBlock.setVisibility(View.VISIBLE);
            searchTitle.setVisibility(View.GONE);
            searchMessage.setVisibility(View.GONE);
            startLoaders(searchString);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu click listener is attached once the menu exists. Only the voice search item is
        // acted on, but every item click is reported as consumed.
        initToolbarItemClickListener();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text is cleared while the watcher is still attached, and the views are unbound last.
        // Any watcher callback caused by the clearing can therefore still reach the bound views.
        mContext.hideKeyboard();
        etSearch.setText("");
        etSearch.removeTextChangedListener();
        this.unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the web-form authorization manager first, whatever its
        // request code. Voice results are then handled here before the base class runs.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, this.mContext);
        /*Google voice search*/
        if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            // The recognizer returns its candidates ordered by confidence. Only the first one is
            // used as the query.
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (!thingsYouSaid.isEmpty()) {
                String voiceSearchText = thingsYouSaid.get(0);
                // Putting the spoken text into the field also triggers the text watcher. Loaders
                // are started here directly as well, so the search does not wait for the debounce.
                etSearch.setText(voiceSearchText);
                etSearch.requestFocus();
                startLoaders(voiceSearchText);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public Loader<List<? extends ISearchItem>> onCreateLoader(int id, Bundle args) {
        // Both searches go through SearchLoader and differ only in the type argument. Any unknown
        // id, or the movie id when the server has no movie catalogue, gets an EmptyLoader.
        switch (id) {
            case ID_LOADER_EPGS:
                startEpgLoader = true;
                // search type 0: programmes
                return new SearchLoader(mContext, 0, args);
            case ID_LOADER_MOVIES:
                startMovieLoader = true;
                // The movie search runs only when the "key_server_have_movie" preference is true.
                // Otherwise an EmptyLoader is returned, but startMovieLoader has already been set
                // and is cleared again when that loader delivers.
                if (PreferenceUtils.getBoolean("key_server_have_movie", false)) {
                    // search type 1: content
                    return new SearchLoader(mContext, 1, args);
                }
                return new EmptyLoader<>(this.getContext());
            default:
                return new EmptyLoader<>(this.getContext());
        }
    }

    @Override
    protected void checkLoaderException(Loader<List<? extends ISearchItem>> loader) {
    }

    @Override
    protected void initViews(int loaderId, List<? extends ISearchItem> data) {
        // The result block is made visible even if the fragment is no longer added. Lists and rows
        // are touched only while it is added.
        mSearchResultBlock.setVisibility(View.VISIBLE);
        if (isAdded()) {
            // The loader id decides the element type. EPG results are cast to EPGDomain and movie
            // results to MetaContentDomain, both unchecked, which relies on SearchLoader returning
            // the matching type for each search type.
            switch (loaderId) {
                case ID_LOADER_EPGS:
                    startEpgLoader = false;
                    futurePrograms.clear();
                    pastPrograms.clear();
                    // A null result hides both programme rows.
                    if (data != null) {
                        // One result list is split in two by start time. Each programme lands in
                        // exactly one row, because the two filters use the same comparison with
                        // opposite outcomes.
                        futurePrograms.addAll(filterFutureEpg((List<EPGDomain>) data));
                        pastPrograms.addAll(filterPastEpg((List<EPGDomain>) data));
                        categoryFutureProgramView.updateCategory();
                        categoryPastProgramView.updateCategory();
                        categoryFutureProgramView.setVisibility(futurePrograms.isEmpty() ? View.GONE : View.VISIBLE);
                        categoryPastProgramView.setVisibility(pastPrograms.isEmpty() ? View.GONE : View.VISIBLE);
                        mSearchResultBlock.setVisibility(View.VISIBLE);
                    } else {
                        categoryPastProgramView.setVisibility(View.GONE);
                        categoryFutureProgramView.setVisibility(View.GONE);
                    }
                    // Only the loader that finishes last updates the title and hides the loading
                    // block. If the movie search is still running, it does that when it delivers.
                    if (!startMovieLoader) {
                        setSearchTitle(false);
                        hideLoadingBlock();
                    }
                    break;
                case ID_LOADER_MOVIES:
                    startMovieLoader = false;
                    // The lists and rows are touched only when the movie preference is on. When it
                    // is off, categoryMovieView and categorySerialView were never created in
                    // initViews().
                    if (PreferenceUtils.getBoolean("key_server_have_movie", false)) {
                        movieContent.clear();
                        serialContent.clear();
                        // Unlike the EPG branch, an empty result hides both rows here without
                        // updating them.
                        if (data != null && !data.isEmpty()) {
                            movieContent.addAll(filterMovies((List<MetaContentDomain>) data));
                            serialContent.addAll(filterSerials((List<MetaContentDomain>) data));
                            categoryMovieView.updateCategory();
                            categorySerialView.updateCategory();
                            categoryMovieView.setVisibility(movieContent.isEmpty() ? View.GONE : View.VISIBLE);
                            categorySerialView.setVisibility(serialContent.isEmpty() ? View.GONE : View.VISIBLE);
                            mSearchResultBlock.setVisibility(View.VISIBLE);
                        } else {
                            categoryMovieView.setVisibility(View.GONE);
                            categorySerialView.setVisibility(View.GONE);
                        }
                    }
                    // Mirrors the EPG branch. This loader finishes the screen only if the EPG
                    // search has already delivered.
                    if (!startEpgLoader) {
                        setSearchTitle(false);
                        hideLoadingBlock();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * true shows the typing prompt. false shows nothing if any of the four lists has items, and
     * otherwise shows the "nothing found" title and message.
     */
    private void setSearchTitle(boolean typeText) {
        if (typeText) {
            searchTitle.setVisibility(View.VISIBLE);
            searchMessage.setVisibility(View.VISIBLE);
            searchTitle.setText(R.string.search_title);
            searchMessage.setText(R.string.search_message);
        } else {
            if (futurePrograms.size() > 0 || pastPrograms.size() > 0 || movieContent.size() > 0 || serialContent.size() > 0) {
                searchTitle.setVisibility(View.GONE);
                searchMessage.setVisibility(View.GONE);
            } else {
                searchTitle.setVisibility(View.VISIBLE);
                searchMessage.setVisibility(View.VISIBLE);
                searchTitle.setText(R.string.search_title_no_found);
                searchMessage.setText(R.string.search_message_no_found);
            }
        }
    }

    private void initToolbarItemClickListener() {
        // The listener goes on the toolbar element chosen by the subclass through getToolbar().
        mContext.setToolbarOnMenuItemClickListener(getToolbar(), new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (R.id.menuItemSearchVoice == item.getItemId()) {
                    startVoiceRecognitionActivity();
                }
                return true;
            }
        });
    }

    private void initToolbar() {
        // The search field lives in the activity's toolbar, not in this fragment's layout. That is
        // why it is looked up here and its listeners are removed in onDestroyView.
        etSearch = (CustomEditText) mContext.getViewElement(EToolbarElement.SEARCH_EDIT_TEXT);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The keyboard search key only hides the keyboard and consumes the event. The
                // search itself always comes from the debounced text watcher.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    if (mContext != null) {
                        mContext.hideKeyboard();
                    }
                    return true;
                }
                return false;
            }
        });
        etSearch.setTextChangedListener(new TextWatcher() {
            // Each watcher owns one executor. The callback reads the searchString field when the
            // delay ends, so it searches the latest stored text, not the text from when the delay
            // started.
            DelayedActionExecutor.DelayedActionListener callback = new DelayedActionExecutor.DelayedActionListener() {
                @Override
                public void run() {
                    startLoaders(searchString);
                }
            };
            DelayedActionExecutor delayedActionExecutor = new DelayedActionExecutor(MAX_SEARCH_DELAY, callback);

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The old results are hidden on every change, whatever the new length. They come
                // back only when a loader delivers.
                mSearchResultBlock.setVisibility(View.GONE);
                // Three characters is the minimum query. For "ab" the else branch runs, and for
                // "abc" a delayed search is scheduled and the loading block shown.
                if (charSequence.length() > 2) {
                    delayedActionExecutor.start();
                    showLoadingBlock();
                    searchString = charSequence.toString();
                } else {
                    // Below three characters, any pending search is paused, the typing prompt is
                    // shown, and the list adapter is cleared.
                    delayedActionExecutor.pause();
                    setSearchTitle(true);
                    hideLoadingBlock();
                    setListAdapter(null);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Both loaders are restarted with the same args. restartLoader drops any earlier loader with
     * the same id, so results for an outdated query are not delivered.
     */
    private void startLoaders(String searchString) {
        Bundle loaderArgs = BaseAsyncTaskLoader.getBaseArgs(searchString);
        // Nothing is started without a context or when the base args helper returns null.
        if (mContext == null || mContext.getSupportFragmentManager() == null || loaderArgs == null) {
            return;
        }
        // If the loaders' executor rejects the task, the exception is only printed. No search runs
        // and the loading block stays as it is.
        try {
            mContext.getSupportLoaderManager().restartLoader(ID_LOADER_EPGS, loaderArgs, this);
            mContext.getSupportLoaderManager().restartLoader(ID_LOADER_MOVIES, loaderArgs, this);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the image fetchers and the category rows once per view. Rows are added in the order
     * past, future, movies, series, and that is their on-screen order.
     */
    private void initViews() {
        // These fetchers and the request manager are captured by every row's bind callback, so
        // image sizes are computed once per view rather than per row.
        final RequestManager mRequestManager = Glide.with(getContext());
        final IconFetcher mProgramsScreenFetcher = programsInitScreenParams();
        final IconFetcher mChannelLogoScreenFetcher = channelLogoInitScreenParams();
        final IconFetcher mMovieScreenFetcher = metaContentInitScreenParams();

        mSearchResultBlock.setVisibility(View.GONE);
        final LayoutInflater from = LayoutInflater.from(getContext());
        // Each row's adapter reads the matching field list on every call. getCount and
        // onBindViewHolder see whatever initViews(int, List) last put there, and updateCategory()
        // is what makes the row reread it.
        categoryPastProgramView = new AbstractCategoryListView<EPGDomain, EpgViewHolder>(getContext(), new AbstractCategoryListView.ItemBindListener<EPGDomain, EpgViewHolder>() {
            @Override
            public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = from.inflate(R.layout.list_item_search_epg_tablet_new, parent, false);
                return new EpgViewHolder(view);
            }

            @Override
            public void onBindViewHolder(EpgViewHolder holder, int position) {
                programOnBindViewHolder(holder, pastPrograms.get(position), mProgramsScreenFetcher, mChannelLogoScreenFetcher, mRequestManager);
            }

            @Override
            public int getCount() {
                return pastPrograms.size();
            }

            @Override
            public int getItemType(int position) {
                return 0;
            }
        }, getString(R.string.search_btn_tab_tv_first));
        categoryFutureProgramView = new AbstractCategoryListView<EPGDomain, EpgViewHolder>(getContext(), new AbstractCategoryListView.ItemBindListener<EPGDomain, EpgViewHolder>() {
            @Override
            public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View view = from.inflate(R.layout.list_item_search_epg_tablet_new, parent, false);
                return new EpgViewHolder(view);
            }

            @Override
            public void onBindViewHolder(EpgViewHolder holder, int position) {
                programOnBindViewHolder(holder, futurePrograms.get(position), mProgramsScreenFetcher, mChannelLogoScreenFetcher, mRequestManager);
            }

            @Override
            public int getCount() {
                return futurePrograms.size();
            }

            @Override
            public int getItemType(int position) {
                return 0;
            }
        }, getString(R.string.search_btn_tab_tv_second));

        // All rows start hidden and are shown only after a loader delivers a non-empty split.
        categoryFutureProgramView.setVisibility(View.GONE);
        categoryPastProgramView.setVisibility(View.GONE);
        categoriesLayout.addView(categoryPastProgramView);
        categoriesLayout.addView(categoryFutureProgramView);

        final PurchaseIconDataBinder purchaseIconDataBinder = new PurchaseIconDataBinder(this.getContext());
        // The movie and series rows exist only when the server reports a movie catalogue. The
        // movie branch of initViews(int, List) checks the same preference before touching them.
        if (PreferenceUtils.getBoolean("key_server_have_movie", false)) {
            categoryMovieView = new AbstractCategoryListView<EPGDomain, MovieViewHolder>(getContext(), new AbstractCategoryListView.ItemBindListener<EPGDomain, MovieViewHolder>() {
                @Override
                public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    final View view = from.inflate(R.layout.list_item_search_epg_tablet, parent, false);
                    return new MovieViewHolder(view);
                }

                @Override
                public void onBindViewHolder(MovieViewHolder holder, int position) {
                    movieOnBindViewHolder(holder, movieContent.get(position), mMovieScreenFetcher, mRequestManager, purchaseIconDataBinder);
                }

                @Override
                public int getCount() {
                    return movieContent.size();
                }

                @Override
                public int getItemType(int position) {
                    return 0;
                }
            }, getString(R.string.search_btn_tab_movies));
            categorySerialView = new AbstractCategoryListView<EPGDomain, MovieViewHolder>(getContext(), new AbstractCategoryListView.ItemBindListener<EPGDomain, MovieViewHolder>() {
                @Override
                public MovieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    final View view = from.inflate(R.layout.list_item_search_epg_tablet, parent, false);
                    return new MovieViewHolder(view);
                }

                @Override
                public void onBindViewHolder(MovieViewHolder holder, int position) {
                    movieOnBindViewHolder(holder, serialContent.get(position), mMovieScreenFetcher, mRequestManager, purchaseIconDataBinder);
                }

                @Override
                public int getCount() {
                    return serialContent.size();
                }

                @Override
                public int getItemType(int position) {
                    return 0;
                }
            }, getString(R.string.search_btn_tab_series));

            categoryMovieView.setVisibility(View.GONE);
            categorySerialView.setVisibility(View.GONE);
            categoriesLayout.addView(categoryMovieView);
            categoriesLayout.addView(categorySerialView);
        }
        // Starts in the typing prompt state, with no loading indicator.
        setSearchTitle(true);
        hideLoadingBlock();
    }

    /**
     * Asks for free-form speech, with a prompt string, through the system recognizer. The result
     * arrives in onActivityResult under REQUEST_CODE.
     */
    private void startVoiceRecognitionActivity() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, this.getString(R.string.message_search_voice_speak));
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException | IllegalStateException e) {
            e.printStackTrace();
            ToastUtils.show(mContext, R.string.message_error_voice);
            Intent viewIntent =
                    new Intent("android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.voicesearch"));
            startActivity(viewIntent);
        }
    }


    /**
     * Keeps programmes whose start time is strictly before the DateInApp clock, so programmes now
     * on air count as past. With now at 1000, a start of 999 is past and a start of 1000 is
     * future.
     */
    private List<EPGDomain> filterPastEpg(List<EPGDomain> epgDomains) {
        List<EPGDomain> pastEpgDomains = new ArrayList<>();
        long currentTimeGmt = DateInApp.getInst().getNewDateLong();
        if (epgDomains != null) {
            for (EPGDomain e : epgDomains) {
                if (currentTimeGmt > e.epg.getStartDate().getTime()) {
                    pastEpgDomains.add(e);
                }
            }
        }
        return pastEpgDomains;
    }

    /**
     * Complement of filterPastEpg. A programme starting exactly at the current time, or later, is
     * kept here.
     */
    private List<EPGDomain> filterFutureEpg(List<EPGDomain> epgDomains) {
        List<EPGDomain> futureEpgDomains = new ArrayList<>();
        long currentTimeGmt = DateInApp.getInst().getNewDateLong();
        if (epgDomains != null) {
            for (EPGDomain e : epgDomains) {
                if (currentTimeGmt > e.epg.getStartDate().getTime()) {
                    continue;
                }
                futureEpgDomains.add(e);
            }
        }
        return futureEpgDomains;
    }

    /**
     * Keeps only items of type video. Series and any other types, such as episodes, are left out
     * of this row.
     */
    private List<MetaContentDomain> filterMovies(List<MetaContentDomain> metaContentDomains) {
        List<MetaContentDomain> moviesDomain = new ArrayList<>();
        if (metaContentDomains != null) {
            for (MetaContentDomain m : metaContentDomains) {
                if (m.metaContent.getType() == MetaContentType.video) {
                    moviesDomain.add(m);
                }
            }
        }
        return moviesDomain;
    }

    /**
     * Keeps only items of type series. Together with filterMovies, any item of another type
     * appears in neither row.
     */
    private List<MetaContentDomain> filterSerials(List<MetaContentDomain> metaContentDomains) {
        List<MetaContentDomain> serialDomain = new ArrayList<>();
        if (metaContentDomains != null) {
            for (MetaContentDomain m : metaContentDomains) {
                if (m.metaContent.getType() == MetaContentType.series) {
                    serialDomain.add(m);
                }
            }
        }
        return serialDomain;
    }

    /**
     * Height comes from width divided by a float coefficient read from dimens. With a width of 320
     * px and a coefficient of 1.5, the height is 213, because the int cast truncates 213.33.
     */
    private IconFetcher programsInitScreenParams() {
        final Resources resources = getResources();

        final int searchImageWidth = resources.getDimensionPixelSize(R.dimen.main_content_image_width);
        final TypedValue value = new TypedValue();
        resources.getValue(R.dimen.main_content_height_coefficient, value, true);
        final int searchImageHeight = (int) (searchImageWidth / value.getFloat());

        return IconFetcher.buildItemCrop(getActivity(), searchImageWidth, searchImageHeight);
    }

    /**
     * Channel logos use the same dimension for width and height, so the crop is square.
     */
    private IconFetcher channelLogoInitScreenParams() {
        final Resources resources = getResources();

        int w = resources.getDimensionPixelSize(R.dimen.search_channel_logo_size);
        int h = resources.getDimensionPixelSize(R.dimen.search_channel_logo_size);

        return IconFetcher.buildItemCrop(getActivity(), w, h);
    }

    /**
     * Assumes the fragment's context is a FragmentActivity when casting; the other two fetchers
     * use getActivity() instead.
     */
    private IconFetcher metaContentInitScreenParams() {
        final Resources resources = getResources();
        final int w = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width);
        final int h = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height);
        return IconFetcher.buildItemCrop(((FragmentActivity) getContext()), w, h);
    }

    /**
     * Binds one programme row: sizing, texts, a state badge chosen by comparing the device clock
     * with start and end, images, and a debounced click. Every view that a branch may change is
     * reset first, because rows are reused.
     */
    private void programOnBindViewHolder(EpgViewHolder epgViewHolder, final EPGDomain epg, IconFetcher programsScreenFetcher, IconFetcher channelLogoFetcher, RequestManager requestManager) {
        // Access level and state indicator are always hidden, and the play indicator is always
        // shown. The badge branches below only pick its image.
        epgViewHolder.accessLevelItem.setVisibility(View.GONE);
        epgViewHolder.ivIndicatorState.setVisibility(View.GONE);
        epgViewHolder.ivIndicatorPlay.setVisibility(View.VISIBLE);
        DateTime currentTime = DateTime.now();
        ImageView placeholder = ((ImageView) epgViewHolder.itemView.findViewById(R.id.placeholder));
        // The image, placeholder and name are sized to the fetcher's width and height, so every
        // row matches the crop the fetcher requests.
        epgViewHolder.image.setLayoutParams(new ConstraintLayout.LayoutParams(programsScreenFetcher.getImageWidth(), programsScreenFetcher.getImageHeight()));
        placeholder.setLayoutParams(new ConstraintLayout.LayoutParams(programsScreenFetcher.getImageWidth(), programsScreenFetcher.getImageHeight()));
        ViewGroup.LayoutParams lp = epgViewHolder.name.getLayoutParams();
        lp.width = programsScreenFetcher.getImageWidth();
        epgViewHolder.name.setLayoutParams(lp);

        epgViewHolder.name.setText(epg.epg.getName());
        // The date and time texts both come from the start time and are formatted with the default
        // time zone.
        long elementDate = (epg.epg.getStartDate().getTime());
        epgViewHolder.dateEpg.setText(dateFormat.format(elementDate));
        epgViewHolder.timeEpg.setText(timeFormat.format(elementDate));
        // Live means start < now < end, using DateTime.now() rather than the DateInApp clock that
        // the past/future split uses. If now equals the start or end exactly, no branch runs and
        // the play image is left as it was.
        if (currentTime.isAfter(epg.epg.getStartDate().getTime()) && currentTime.isBefore(epg.epg.getEndDate().getTime())) { //live
            epgViewHolder.ivIndicatorState.setImageResource(R.drawable.badge_live);
            epgViewHolder.ivIndicatorPlay.setImageResource(R.drawable.badge_03);
            toggleRecord(epgViewHolder, epg);
        } else if (currentTime.isBefore(epg.epg.getStartDate().getTime())) {
            epgViewHolder.ivIndicatorPlay.setImageResource(R.drawable.badge_01);
        } else if (currentTime.isAfter(epg.epg.getEndDate().getTime())) {
            epgViewHolder.ivIndicatorPlay.setImageResource(R.drawable.badge_02);
            toggleRecord(epgViewHolder, epg);
        }
        // Programme image and channel logo loading are delegated to EpgImageManager, which
        // receives the placeholder so it can manage it alongside the image.
        epgImageManager.setImageForView(getContext(), epg, programsScreenFetcher, requestManager, epgViewHolder.image, ((ImageView) epgViewHolder.itemView.findViewById(R.id.placeholder)));
        epgImageManager.setChannelLogoForView(getContext(), epg, channelLogoFetcher, requestManager, epgViewHolder.channelLogo);

        epgViewHolder.setContentDescription();

        // A click is accepted only if more than MAX_CLICK_DELAY ms have passed since the last
        // accepted one. With the last click at 10000 ms, a click at 11000 is ignored and one at
        // 11600 goes through and becomes the new reference.
        epgViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final double elapsedTime = (double) System.currentTimeMillis();
                if (elapsedTime - lastClickTime > MAX_CLICK_DELAY) {
                    lastClickTime = elapsedTime;
                    getOnItemClickListenerEpg().onItemClicked(epg);
                }
            }
        });
    }

    private void toggleNotification(EpgViewHolder epgViewHolder, EPGDomain epgDomain) {
        if (epgDomain.notification != null) {
            epgViewHolder.ivIndicatorPlay.setVisibility(View.VISIBLE);
            epgViewHolder.ivIndicatorPlay.setImageResource(R.drawable.ic_list_remind_normal);
        }
    }

    /**
     * When the programme has a recording, this replaces whatever play badge was set with the
     * recording badge and makes sure it is visible.
     */
    private void toggleRecord(EpgViewHolder epgViewHolder, EPGDomain epgDomain) {
        if (epgDomain.recordedProgram != null) {
            epgViewHolder.ivIndicatorPlay.setVisibility(View.VISIBLE);
            epgViewHolder.ivIndicatorPlay.setImageResource(R.drawable.badge_04);
        }
    }

    /**
     * Binds one movie or series row. Poster loading goes through Glide without a view target, and
     * the drawable is applied by hand once it is ready.
     */
    private void movieOnBindViewHolder(MovieViewHolder movieViewHolder, final MetaContentDomain metaContent, IconFetcher metaContentInitScreenFetcher, RequestManager requestManager, PurchaseIconDataBinder purchaseIconDataBinder) {

        // Access level and both indicators are always hidden on these rows. The purchase icon is
        // the only badge, and only one app variant sets it.
        movieViewHolder.accessLevelItem.setVisibility(View.GONE);
        movieViewHolder.ivIndicatorState.setVisibility(View.GONE);
        movieViewHolder.ivIndicatorPlay.setVisibility(View.GONE);
        final ImageView placeholder = ((ImageView) movieViewHolder.itemView.findViewById(R.id.placeholder));
        final ImageView tvMovieScreen = movieViewHolder.itemView.findViewById(R.id.tvMovieScreen);

        movieViewHolder.image.setLayoutParams(new ConstraintLayout.LayoutParams(metaContentInitScreenFetcher.getImageWidth(), metaContentInitScreenFetcher.getImageHeight()));
        placeholder.setLayoutParams(new ConstraintLayout.LayoutParams(metaContentInitScreenFetcher.getImageWidth(), metaContentInitScreenFetcher.getImageHeight()));

        // The bound item is kept on the image view so a late image for a previous item is ignored,
        // and a reused row drops the previous item's image until its own arrives.
        tvMovieScreen.setTag(R.id.tvMovieScreen, metaContent);
        // Clearing the drawable and showing the placeholder matter when a row is reused. Episodes
        // load no image, so without this they would keep the poster of the previous item.
        tvMovieScreen.setImageDrawable(null);
        placeholder.setVisibility(View.VISIBLE);
        String metaContentName = metaContent.metaContent.getName();
        // Episodes show their episode name, or the standard prefix followed by the number when the
        // name is empty. With an empty name and number 5, the text is that prefix plus "5".
        if (metaContent.metaContent.getType().equals(MetaContentType.episode)) {
            String episodeName = metaContent.metaContent.getEpisodeName();
            metaContentName = TextUtils.isEmpty(episodeName) ? getResources().getString(R.string.episode_name_standard) + metaContent.metaContent.getEpisodeNumber() : episodeName;
        } else {
            // No request is made when the item has no logo URL, so the row keeps the placeholder.
            String previewUrl = metaContent.getLogo();
            if (previewUrl != null) {
                // submit() loads into a future target rather than the view. The listener is the
                // only thing that applies the result, and a failed load leaves the placeholder
                // showing.
                requestManager
                        .load(metaContentInitScreenFetcher.fullUrl(previewUrl))
                        .addListener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Glide calls onResourceReady off the main thread here, so the
                                // view change is posted to the view's queue.
                                tvMovieScreen.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An identity check against the tag set before the load.
                                        // If the row has been rebound to another item in the
                                        // meantime, this late image is thrown away.
                                        if (tvMovieScreen.getTag(R.id.tvMovieScreen) != metaContent) {
                                            return;
                                        }
                                        placeholder.setVisibility(View.INVISIBLE);
                                        tvMovieScreen.setImageDrawable(resource);
                                    }
                                });
                                // Returning true tells Glide the resource was handled by the
                                // listener.
                                return true;
                            }
                        })
                        .submit();
            }
        }

        // Shares the static lastClickTime with programme rows, so the 1500 ms lockout applies
        // across both kinds of row.
        movieViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final double elapsedTime = (double) System.currentTimeMillis();
                if (elapsedTime - lastClickTime > MAX_CLICK_DELAY) {
                    lastClickTime = elapsedTime;
                    getOnItemClickListenerMovie().onItemClicked(metaContent);
                }
            }
        });

        // The title width matches the poster width from the fetcher, so long names wrap under the
        // image instead of widening the row.
        ViewGroup.LayoutParams lp = movieViewHolder.name.getLayoutParams();
        lp.width = metaContentInitScreenFetcher.getImageWidth();
        movieViewHolder.name.setLayoutParams(lp);
        movieViewHolder.name.setText(metaContentName);

        // The purchase icon is bound for only one app variant. In every other variant it keeps
        // whatever the layout sets.
        if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
            purchaseIconDataBinder.bind(movieViewHolder.purchaseTypeIcon, metaContent);
        }

    }

    /**
     * Holds the views of a movie or series row, looked up once by id from
     * list_item_search_epg_tablet. The poster view shares its id with the image used for the
     * stale-load tag.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public RelativeLayout accessLevelItem;
        public TextView accessLevel;
        public ImageView image;
        public ImageView ivIndicatorState;
        public ImageView ivIndicatorPlay;
        public ImageView purchaseTypeIcon;

        public MovieViewHolder(View itemView) {
            super(itemView);

            accessLevel = itemView.findViewById(R.id.accessLevel);
            accessLevelItem = itemView.findViewById(R.id.accessLevelContainer);
            name = itemView.findViewById(R.id.tvMovieName);
            image = itemView.findViewById(R.id.tvMovieScreen);
            ivIndicatorState = itemView.findViewById(R.id.ivIndicatorState);
            ivIndicatorPlay = itemView.findViewById(R.id.ivIndicatorPlay);
            purchaseTypeIcon = itemView.findViewById(R.id.purchaseTypeIcon);

            // In one app variant the title and access level are always hidden for movie rows,
            // however the bind step sets their text.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                name.setVisibility(View.GONE);
                accessLevelItem.setVisibility(View.GONE);
            }
        }

        public void setContentDescription() {
            name.setContentDescription("/name");
            image.setContentDescription("/image");

        }
    }

    /**
     * Holds the views of a programme row from list_item_search_epg_tablet_new, including the date,
     * time and channel logo that movie rows lack.
     */
    class EpgViewHolder extends RecyclerView.ViewHolder {
        public TextView accessLevel;
        public RelativeLayout accessLevelItem;
        public TextView timeEpg;
        public TextView dateEpg;
        public TextView name;
        public ImageView image;
        public ImageView channelLogo;
        public ImageView ivIndicatorState;
        public ImageView ivIndicatorPlay;

        public EpgViewHolder(View itemView) {
            super(itemView);

            accessLevel = itemView.findViewById(R.id.accessLevel);
            accessLevelItem = itemView.findViewById(R.id.accessLevelContainer);
            name = itemView.findViewById(R.id.tvMovieName);
            dateEpg = itemView.findViewById(R.id.dateEpg);
            timeEpg = itemView.findViewById(R.id.timeEpg);
            image = itemView.findViewById(R.id.tvMovieScreen);
            channelLogo = itemView.findViewById(R.id.channelLogo);
            ivIndicatorState = itemView.findViewById(R.id.ivIndicatorState);
            ivIndicatorPlay = itemView.findViewById(R.id.ivIndicatorPlay);
        }

        public void setContentDescription() {
            name.setContentDescription("/name");
            image.setContentDescription("/image");
        }
    }

    /**
     * Callback given the bound item of a clicked row. Subclasses return one implementation for
     * programmes and one for meta content.
     */
    public interface ItemClickListener<T> {
        void onItemClicked(T element);
    }

    /**
     * Which toolbar element receives the menu item click listener that starts voice search.
     */
    public abstract EToolbarElement getToolbar();

    /**
     * Returned on each accepted programme row click, so it must not be null by the time a row is
     * clicked.
     */
    public abstract ItemClickListener<EPGDomain> getOnItemClickListenerEpg();

    /**
     * Returned on each accepted movie or series row click, with the same non-null requirement as
     * the programme listener.
     */
    public abstract ItemClickListener<MetaContentDomain> getOnItemClickListenerMovie();

    public abstract void insertFragment(BaseFragment fragment);
}

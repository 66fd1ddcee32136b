/*
 * Shows a grid of movie or series posters, adds pages as the user scrolls down, and reloads from
 * the start when the filter changes or a loader-complete broadcast arrives. onCreate reads the
 * arguments, onViewCreated finds the views and wires the LiveData observers, and onActivityCreated
 * builds the poster fetcher, adapter, grid and up button in that order. Every load goes through
 * loadFilmsByFilter to MovieViewModel, whose filmsLiveData hands the list back to onLoaded. A tap
 * on a poster passes an access check before a subclass-supplied fragment is pushed on top.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager
import tv.caldalin.android.lime.mobile.services.MovieLoaderService
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue
import tv.caldalin.android.lime.mobile.ui.adapter.MetaContentFilter
import tv.caldalin.android.lime.mobile.ui.adapter.MoviesAdapter
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

/**
 *  Фрагмент списка фильмов
 */
abstract class BaseMoviesFragment(iFrame: IFrame) : BaseFragment(iFrame), CoroutineScope {

    /**
     * Created in initGridView and set to null in onDestroyView; every use goes through ?., so
     * calls made after the view is gone do nothing.
     */
    private var mAdapter: MoviesAdapter? = null
    internal var gvCurMovies: RecyclerView? = null

    /** Вьюха с кнопкой "Вверх" */
    internal var fabReturnToUpPage: FloatingActionButton? = null
    /**
     * When the broadcast arrives, sorting by name is switched off and loading restarts from
     * position 0 as a new filter. onResume registers the receiver only for video and series types.
     */
    private var mLoaderCompleteReceiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            sortByName = false
            restartLoader()
        }
    }
    /** Сортировка по имени */
    private var sortByName = true
    /** id жанров */
    private var mGenresIds: LongArray? = null

    /**
     * Main dispatcher plus parentJob, so coroutines in this scope run on the main thread and stop
     * when onDestroyView cancels parentJob.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    val parentJob: CompletableJob = Job()

    /**
     * The filter sent with every load; it is replaced whenever adapterFilterLiveData emits a
     * non-null value.
     */
    var filterValue = FilterValue()
    /**
     * String form of a MetaContentType; it picks the toolbar description and the broadcast action,
     * and it is copied into the view model.
     */
    var metaContentType = MetaContentType.video.toString()
    /** Значение фильтра для адаптера */
    val adapterFilterLiveData = MutableLiveData<FilterValue>()

    /** Вью модель */
    private lateinit var movieViewModel: MovieViewModel

    private var metaContentFilter: MetaContentFilter? = null
    /**
     * Position the last page request started from. The scroll listener compares against it so one
     * position never requests twice, and onLoaded scrolls back to it.
     */
    var lastVisibleItemPosition = 0
    /** Индексатор фильмов по строке сетки */
    lateinit var gridLayoutManager: GridLayoutManager

    /** Текущий скейл кнопки "домой" */
    private var lastScale: Float = 0.toFloat()

    /** Загрузчик картинок для фильмов */
    private lateinit var mMovieScreenFetcher: IconFetcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.title_movies
        // arguments!! throws if the fragment was created without a bundle such as the one initArgs
        // builds.
        mGenresIds = arguments!!.getLongArray(ARGS_GENRES_IDS)
        metaContentType =
            arguments!!.getString(ARGS_METACONTENT_TYPE, MetaContentType.video.toString())
        mCustomRandomIdLoader = -1686452220
        // Any type other than video, not only series, gets the series description.
        toolbarDescription =
            if (metaContentType == MetaContentType.video.toString()) "mMoviesPage"
            else "mSerialsPage"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout must contain gvCurMovies and fab_return_to_up_page; otherwise findViewById
        // gives null and the ?. calls skip the grid and button.
        return inflater.inflate(mResIdLayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Reset on every new view, because the loader receiver turns it off.
        sortByName = true

        gvCurMovies = view.findViewById(R.id.gvCurMovies)
        fabReturnToUpPage = view.findViewById(R.id.fab_return_to_up_page)
        // Scoped to the fragment, so the same view model outlives a recreated view; its content
        // type is set before any load is requested.
        movieViewModel = prepareViewModel()
        movieViewModel.metaContentType = metaContentType
        // Bound to the view lifecycle, so the observer is removed with the view; null lists are
        // ignored.
        movieViewModel.filmsLiveData.observe(viewLifecycleOwner, Observer { list ->
            if (list != null) onLoaded(list)
        })
        // A new filter resets the paging position to 0 and loads with isNewFilter true, so results
        // start from the top.
        adapterFilterLiveData.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                filterValue = it
                lastVisibleItemPosition = 0
                loadFilmsByFilter(lastVisibleItemPosition, true)
            }
        })
    }

    /**
     * Подготавливает вью модель
     */
    private fun prepareViewModel(): MovieViewModel {
            return ViewModelProviders.of(this).get(MovieViewModel::class.java)
    }

    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        updateToolbarContentDescription(toolbarDescription)
    }

    /**
     * Получение размеров из конфигурационного файла для обложек фильмов
     */
    private fun initScreenParams() {
        // Pixel sizes of one poster; the fetcher crops images to them, and calculateSpanCount
        // reuses the width.
        val posterWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val posterHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext, posterWidth, posterHeight)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbarContentDescription(toolbarDescription)
        // Must run before initGridView, because the adapter takes mMovieScreenFetcher and the
        // lateinit would throw if it were unset.
        initScreenParams()
        initGridView()
        initFab()
    }

    /** Инициализация кнопки вверх */
    private fun initFab() {
        fabReturnToUpPage?.setOnClickListener {
            // Ignores taps that arrive after the fragment is detached.
            if (activity != null && isAdded) {
                gvCurMovies?.smoothScrollToPosition(0)
            }
        }
    }

    /** Инициализация рисовалки грида фильмов */
    private fun initGridView() {
        val context = mContext
        mAdapter = MoviesAdapter(context, null, mMovieScreenFetcher, clickCallback, this)
        gvCurMovies?.adapter = mAdapter
        // Three columns until the grid has been measured and the layout listener below sets the
        // real count.
        gridLayoutManager = GridLayoutManager(activity, 3)

        // Runs once after the first layout, when measuredWidth is known, then removes itself. A
        // count of 0, when the grid is narrower than one poster, is raised to 1 because a
        // GridLayoutManager needs at least one span.
        gvCurMovies?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (isAdded) {
                    val vto = gvCurMovies?.viewTreeObserver
                    if (vto != null) {
                        vto.removeOnGlobalLayoutListener(this)
                    }
                    val columnCount = calculateSpanCount()
                    gridLayoutManager.spanCount = if (columnCount == 0) 1 else columnCount
                    gridLayoutManager.requestLayout()
                }
            }
        })

        gvCurMovies?.layoutManager = gridLayoutManager

        // Paging: only a downward scroll while the view model allows more data is considered. With
        // 60 items and last visible item 56, 60 - 56 = 4 ≤ 5, so the next page loads from 56.
        // Further scroll events at 56 fail the position check and do not request again.
        gvCurMovies?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var scrollDown: Boolean = false

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                scrollDown = dy > 0

                if (scrollDown && movieViewModel.shouldLoadNewData) {
                    Log.d(mTag, "reloadData on scrollDown")
                    val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()

                    if ((mAdapter?.itemCount ?: 0) - lastVisibleItem <= 5) {
                        if (lastVisibleItemPosition != lastVisibleItem) {
                            lastVisibleItemPosition = lastVisibleItem
                            loadNewMovies(lastVisibleItem)
                        }
                    }
                }
            }
        })
    }

    /**
     * On each scroll state change, the up button is scaled to 0 while the first visible item lies
     * in the first three rows, and to 1 otherwise. With 3 spans the threshold is 9, so first
     * visible item 12 shows the button.
     */
    val buttonAnimationListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            val firstAnimateFrameIndex = gridLayoutManager.spanCount * 3
            if (gridLayoutManager.findFirstVisibleItemPosition() < firstAnimateFrameIndex)
                animationHomeButton(0f)
            else
                animationHomeButton(1f)
        }
    }

    /** Пересчет кол-ва фильмов по горизонтали для грида */
    private fun calculateSpanCount(): Int {
        val imageWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        return calculateColumns(context, imageWidth, 0)
    }

    private fun calculateColumns(context: Context?, itemWidth: Int, padding: Int): Int {
        val paddingGrid = resources.getDimensionPixelOffset(R.dimen.padding_8dp)
        val measuredWidth = gvCurMovies?.measuredWidth
        // Usable width divided by item width plus padding on both sides, using integer division.
        // Example: width 1080, grid padding 24, poster 300, padding 0 gives (1080 - 48) / 300 = 3.
        // A null view counts as width 0 and gives 0 columns.
        return ((measuredWidth ?: 0) - 2 * paddingGrid) / (itemWidth + 2 * padding)
    }

    override fun onResume() {
        super.onResume()
        updateToolbarContentDescription(toolbarDescription)
        if (metaContentType == MetaContentType.video.toString())
            // Video and series listen to different broadcast actions; other types register no
            // receiver.
            mContext.registerReceiver(mLoaderCompleteReceiver, IntentFilter(MovieLoaderService.EVENT_MOVIE_LOADER_RECEIVER))
        else if (metaContentType == MetaContentType.series.toString())
            mContext.registerReceiver(mLoaderCompleteReceiver, IntentFilter("event_serial_loader_receiver"))
    }

    override fun onPause() {
        super.onPause()
        // This unregisters only for the content types that onResume registers a receiver for.
        if (mLoaderCompleteReceiver != null &&
            (metaContentType == MetaContentType.video.toString() ||
                metaContentType == MetaContentType.series.toString()))
            mContext.unregisterReceiver(mLoaderCompleteReceiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels coroutines in this scope and drops the adapter, so later results are not drawn
        // into a detached grid.
        parentJob.cancel()
        mAdapter = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Once the fragment is destroyed, onPause can no longer unregister the receiver, because it
        // is null.
        mLoaderCompleteReceiver = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only forwards the result to the web-form authorization manager.
        AuthorizationWithWebFormManager.onActivityResult(requestCode, resultCode, data, mContext)
    }

    /**
     * Прорисовываем фильмы и скроллим вниз
     * @param content контент для прорисовки
     */
    private fun onLoaded(content: List<MetaContentDomain>) {
        // Hides the block shown by loadFilmsByFilter, then replaces the adapter content with the
        // whole list.
        hideLoadingBlock()
        mAdapter?.setContent(content)
        // After a new filter the position is 0, so this scrolls back to the top; after paging it
        // keeps the spot that triggered the load.
        gvCurMovies?.smoothScrollToPosition(lastVisibleItemPosition)
        if (gvCurMovies != null)
            initAnimation()
    }

    /** Инициализация аниме для кнопки */
    fun initAnimation() {
        // Starts the button state as hidden. Removing the listener before adding it keeps repeated
        // loads from registering it twice.
        lastScale = 0f
        gvCurMovies?.removeOnScrollListener(buttonAnimationListener)
        gvCurMovies?.addOnScrollListener(buttonAnimationListener)
    }

    /**
     * Анимация кнопки "домой"
     * @param newScale степень анимации
     */
    private fun animationHomeButton(newScale: Float) {
        // Skips unchanged targets, so repeated scroll state changes do not restart the animation.
        if (newScale == lastScale) return

        val set = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleX", lastScale, newScale)
        val scaleY = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleY", lastScale, newScale)
        // Updated before start, so the next call animates from this target, even if this animation
        // is still running.
        lastScale = newScale
        set.playTogether(scaleX, scaleY)
        set.duration = 250
        set.start()
    }

    /**
     * Обработчик нажатия на фильм
     * @param mContentD контент, который нажат
     */
    private fun onMetaClick(mContentD: MetaContentDomain) {
        // Access is computed from the tapped item's metaContent.
        val accessToContent = AccessToContentManager.getAccessToContentForMetaContent(mContext,
            mContentD.metaContent)
        // The access check decides whether the item opens. The listener carries the item and this
        // fragment to the next step.
        AccessToContentManager.onAccessDeniedForMovie(mContext, accessToContent,
            OpenContentPinListener(mContentD, this))
    }

    fun loadNewMovies(lastVisibleItemPosition: Int) {
        // Next page with the current filter; isNewFilter false tells the view model this is not a
        // fresh query.
        loadFilmsByFilter(lastVisibleItemPosition, false)
    }

    fun loadFilmsByFilter(lastVisibleItemPosition: Int, isNewFilter: Boolean) {
        // Hidden again in onLoaded when the view model posts the list.
        showLoadingBlock()
        movieViewModel.loadFilmsByFilter(
            fromPosition = lastVisibleItemPosition,
            filterValue = filterValue,
            isNewFilter = isNewFilter
        )
    }

    /**
     * Вставить фрагмент фильма
     * @param metaContentD контент
     */
    internal fun insertMovieFragment(metaContentD: MetaContentDomain) {
        // The subclass decides which fragment opens a movie; a null result opens nothing.
        insertFragment(getMovieFragment(metaContentD))
    }

    abstract fun getMovieFragment(metaContentD: MetaContentDomain): BaseFragment?

    internal fun insertSeriesFragment(metaContentD: MetaContentDomain) {
        insertFragment(getSerialFragment(metaContentD))
    }

    protected fun restartLoader() {
        // Reloads from position 0 as a new query while keeping the current filterValue.
        loadFilmsByFilter(0, true)
    }

    /**
     * Вставляем фрагмент
     * @param fragment фрагмент для вставки
     */
    open fun insertFragment(fragment: BaseFragment?) {
        if (fragment != null) {
            // Pushed on top of the current screen together with its menu.
            mContextCaster.castTablet().addFragmentOnTopWithMenu(fragment)
        }
    }

    protected override fun showLoadingBlock() {
        super.showLoadingBlock()
    }

    fun setAdapterFilter(filter: FilterValue?) {
        // setValue, so it is called on the main thread; a null is stored but the observer ignores
        // it.
        adapterFilterLiveData.value = filter
    }

    abstract fun getSerialFragment(metaContentD: MetaContentDomain): BaseFragment?

    /**
     * Обработчик нажатия на фильм
     */
    val clickCallback = object : MoviesAdapter.OnItemClickCallback {
        override fun onClick(movieDomain: MetaContentDomain) {
            // Routes adapter taps through the access check in onMetaClick.
            onMetaClick(movieDomain)
        }
    }

    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares one value, which each
         * onCreate overwrites.
         */
        private var toolbarDescription: String = "mMoviesPage"

        private val ARGS_GENRES_IDS = "args_genres_ids"
        private val ARGS_METACONTENT_TYPE = "args_metacontent_type"

        /**
         * Builds the bundle onCreate reads: genre ids and the content type string.
         */
        fun initArgs(categoryIds: LongArray, metaContentType: String) = Bundle().apply {
            putLongArray(ARGS_GENRES_IDS, categoryIds)
            putString(ARGS_METACONTENT_TYPE, metaContentType)
        }
    }
}

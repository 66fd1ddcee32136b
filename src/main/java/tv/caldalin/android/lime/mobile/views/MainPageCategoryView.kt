/*
 * Builds one titled, horizontally scrolling row of content items for a main page, shows it only
 * while it has items and passes taps on to a caller-supplied listener. After setCategoryId, the
 * caller feeds data through one of the show methods. Each show method keeps one RecyclerView
 * adapter and reuses it when the same kind is already attached, or clears it and hides the row
 * when the list is empty. Every adapter routes taps through the view's onItemClicked, whose
 * debounce clock sits in the companion object and so is shared by all instances. The integer
 * constants serve both as category ids and as RecyclerView view types.
 */
package tv.caldalin.android.lime.mobile.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import java.text.SimpleDateFormat
import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.EpisodeSeasonDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialSeasonDomain
import tv.caldalin.android.lime.mobile.managers.ContentDescriptionManager
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.model.ContentWithProgress
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.smartplayer.enums.EAppVariant

/**
 * setCategoryId must run before any other public method. categoryName and categoryList are
 * lateinit and are only assigned there, so an earlier show call or clearData throws
 * UninitializedPropertyAccessException.
 */
class MainPageCategoryView : LinearLayout {

    /**
     * The same numbers identify a row's category (categoryId) and an item's view type. For
     * example, MOVIE is both the category a MoviesArrayAdapter is built with and the type
     * RecomArrayAdapter returns for a MovieDomain.
     */
    companion object {
        val MOVIE = 0
        val SERIES = 1
        val CHANNEL = 2
        val PROGRAM = 3
        val PROVIDER = 4
        val SEASON = 5
        val EPISODE = 6
        val RECOMMENDATION = 7
        val TOP_PROGRAMS = 8
        val RECORDED_PROGRAMS = 9
        val CONTINUE_WATCHING = 10
        val FULL_LIST_COVER = 11

        /**
         * Minimum gap in milliseconds between two accepted clicks, compared against
         * System.currentTimeMillis differences in onItemClicked.
         */
        val MAX_CLICK_DELAY = 1500
        /**
         * This lives in the companion, so one value is shared by every MainPageCategoryView. A tap
         * in one row therefore also blocks taps in every other row for MAX_CLICK_DELAY.
         */
        var lastClickTime = 0.0
    }

    /**
     * Callback for a tapped row. It receives whatever object the active adapter reports for that
     * row.
     */
    interface ItemClickListener<in T> {
        fun onItemClicked(item: T)
    }

    private lateinit var categoryName: TextView
    private lateinit var categoryList: RecyclerView

    /**
     * Held as ItemClickListener<Any> so that any adapter's item can be passed in; null means taps
     * are swallowed.
     */
    private var itemClickListener: ItemClickListener<Any>? = null
    /**
     * Created on the first setStartMarginForList call and reused afterwards. clearData removes it
     * and sets it back to null.
     */
    private var paddingItemDecoration: PaddingItemDecoration? = null

    /**
     * Chosen by the caller. It is handed to every adapter created here and decides their layout
     * and image sizes, e.g. PROVIDER selects the provider layout.
     */
    private var categoryId = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The order matters. The layout must be inflated before the RecyclerView can get a layout
     * manager and a decoration, and before the title can be set.
     */
    fun setCategoryId(categoryId: Int, categoryNameId: Int) {
        this.categoryId = categoryId
        inflateLayout()
        initRecyclerView()

        setStartMarginForList()
        setCategoryName(categoryNameId)

        // The row starts hidden and only becomes visible once a show method receives a non-empty
        // list.
        this.visibility = View.GONE
    }

    /**
     * The cast is unchecked. The listener is later called with the raw object of the tapped row,
     * e.g. a ChannelDomain when the row is fed through showChannels, whatever its declared type
     * parameter.
     */
    fun setItemClickListener(itemClickListener: ItemClickListener<*>) {
        this.itemClickListener = itemClickListener as ItemClickListener<Any>
    }

    /**
     * Detaches the listener, child views, decoration and adapter. It must follow setCategoryId:
     * paddingItemDecoration is asserted non-null here and set to null at the end, so a second call
     * without setCategoryId in between throws NullPointerException.
     */
    fun clearData() {
        itemClickListener = null
        categoryList.removeAllViews()

        categoryList.removeItemDecoration(paddingItemDecoration!!)
        categoryList.adapter = null
        paddingItemDecoration = null
    }

    /**
     * Inflating with this as root attaches the layout's views to this LinearLayout, which is why
     * findViewById on this view can then locate categoryName and categoryList.
     */
    private fun inflateLayout() {
        val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.list_item_category, this)
        categoryName = findViewById(R.id.categoryName)
        categoryList = findViewById(R.id.categoryList)
    }

    private fun initRecyclerView() {
        // Horizontal and not reversed, so items run left to right in list order.
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        categoryList.layoutManager = layoutManager
    }

    private fun setStartMarginForList() {
        val marginValue = 32f
        // With COMPLEX_UNIT_PX, applyDimension returns the value unchanged, so margin is 32 pixels
        // on every screen density.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, marginValue, context.resources.displayMetrics).toInt()

        // When a decoration already exists, it is removed before being resized and added again, so
        // the list never carries it twice.
        if (paddingItemDecoration == null) {
            paddingItemDecoration = PaddingItemDecoration(margin)
        } else {
            categoryList.removeItemDecoration(paddingItemDecoration!!)
            paddingItemDecoration!!.setSize(margin)
        }
        if (paddingItemDecoration != null) {
            categoryList.addItemDecoration(paddingItemDecoration!!)
        }
    }

    /**
     * This is the pattern every show method follows. An empty list drops the adapter and hides the
     * row. Otherwise the attached adapter is updated in place, or one is created on first use or
     * after an empty list cleared it.
     */
    fun showRecomendedContent(data: List<Any>) {
        if (data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            // ContinueWatchingListAdapter extends RecomArrayAdapter, so this cast also accepts it.
            // After showContinueWatchingList has run, new data here goes into that adapter, cover
            // item included.
            var adapter: RecomArrayAdapter? = categoryList.adapter as RecomArrayAdapter?

            if (adapter == null) {
                adapter = RecomArrayAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike showRecomendedContent, null is accepted and treated like an empty list.
     */
    fun showMovies(data: List<Any>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            // The cast throws ClassCastException if a different adapter class is attached, so a
            // given row should be fed through only one kind of show method.
            var adapter = categoryList.adapter as MoviesArrayAdapter?
            if (adapter == null) {
                adapter = MoviesArrayAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    /**
     * Same flow as showMovies, but the items are bound as programs through ProgramArrayAdapter.
     */
    fun showPrograms(data: List<Any>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            var adapter = categoryList.adapter as ProgramArrayAdapter?

            if (adapter == null) {
                adapter = ProgramArrayAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    /**
     * Same flow for serial content. The adapter's click callback is typed to
     * MetaSerialContentDomain, and onItemClicked accepts it as Any.
     */
    fun showSeries(data: List<MetaSerialContentDomain>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            var adapter = categoryList.adapter as SeriesArrayAdapter?
            if (adapter == null) {
                adapter = SeriesArrayAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    /**
     * Same flow for channels, using the channel layout and channel logo sizes chosen by
     * categoryId.
     */
    fun showChannels(data: List<ChannelDomain>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            var adapter = categoryList.adapter as ChannelsArrayAdapter?

            if (adapter == null) {
                adapter = ChannelsArrayAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    fun showContinueWatchingList(data: List<Any>?) {
        if (data == null || data.isEmpty()) {
            categoryList.adapter = null
            this.visibility = View.GONE
        } else {
            // The attached adapter is read as the base RecomArrayAdapter. A plain
            // RecomArrayAdapter left by showRecomendedContent would therefore be updated here
            // without getting the cover row.
            var adapter: RecomArrayAdapter? = categoryList.adapter as RecomArrayAdapter?

            if (adapter == null) {
                // This is only created when no adapter is attached, so the cover item at position
                // 0 appears only if this branch built the adapter.
                adapter = ContinueWatchingListAdapter(data, context, categoryId, ::onItemClicked)
                categoryList.adapter = adapter
            } else {
                adapter.updateData(data)
            }

            this.visibility = View.VISIBLE
        }
    }

    /**
     * Mixed-content adapter that picks a view type per item from its runtime class. It unwraps
     * ContentWithProgress and hands each row to the shared bind functions for that type. It is
     * open so that ContinueWatchingListAdapter can put a cover in front.
     */
    open class RecomArrayAdapter(
            recomContents: List<Any>?,
            context: Context,
            val categoryId: Int,
            val onItemClicked: (Any) -> Unit
    ) : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * Reassigned by initScreenParams before each bind, so it always holds the image sizing for
         * the type of the last row bound.
         */
        private lateinit var mMovieScreenFetcher: IconFetcher
        /**
         * Only assigned by the PROGRAM branch of initScreenParams. onBindViewHolder runs that
         * branch just before binding a program row, so it is set before it is read.
         */
        private lateinit var mChannelScreenFetcher: IconFetcher
        private var epgImageManager: EpgImageManager = BaseApp.getInstance().epgImageManager
        /**
         * Default-locale formats passed to programOnBindViewHolder for the date and the clock time
         * of programs.
         */
        private val dateFormat = SimpleDateFormat("dd.MM.yyyy")
        private val timeFormat = SimpleDateFormat("HH:mm")
        private val mRequestManager = Glide.with(context)

        private val mPurchaseIconDataBinder: PurchaseIconDataBinder

        /**
         * Starts empty, so a null constructor list yields zero rows instead of a crash.
         */
        private var recomContents: List<Any> = ArrayList()

        init {
            if (recomContents != null) {
                this.recomContents = recomContents
            }
            // Called with MOVIE so that mMovieScreenFetcher is initialized even before the first
            // bind.
            initScreenParams(context, MOVIE)

            mPurchaseIconDataBinder = PurchaseIconDataBinder(context)
        }

        /**
         * The list is replaced without copying. notifyDataSetChanged makes RecyclerView rebind
         * every visible row.
         */
        fun updateData(itemsDomains: List<Any>) {
            this.recomContents = itemsDomains
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemLayoutTypeReference: Int = when (viewType) {
                // For content types, the layout depends on the row's category rather than the
                // item. In a PROVIDER category every content item uses the provider layout, and
                // elsewhere even a provider item gets the main content layout.
                PROVIDER, MOVIE, SERIES, SEASON, EPISODE -> if (categoryId != PROVIDER) R.layout.list_item_main_content else R.layout.list_item_provider_content
                PROGRAM -> R.layout.list_item_program
                CHANNEL -> R.layout.list_item_channel_content
                else -> 0
            }

            val view = LayoutInflater.from(parent.context)
                    .inflate(itemLayoutTypeReference, parent, false)
            val holder = ItemViewHolder(view, viewType)

            // Layouts may lack these views, so the nullable holder fields are set only when
            // present. The IMDb block appears only in the LIME variant.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }

            // In the MEDIANET variant, poster-style items show no title or access level. Channel
            // and program rows keep theirs.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET && (viewType == EPISODE || viewType == MOVIE || viewType == SERIES || viewType == SEASON)) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }
            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val itemRecom = getItem(position)
            val itemRecomType = getItemViewType(position)

            // A continue-watching entry is a ContentWithProgress wrapper, and the type switch
            // below works on the wrapped content.
            val item = when (itemRecom) {
                is ContentWithProgress -> {
                    itemRecom.content
                }
                else -> {
                    itemRecom
                }
            }

            // When unwrapping yields null, the row is hidden instead of bound.
            if (item != null){
                // Runs on every bind because one adapter mixes types. For example, a
                // SerialSeasonDomain row resets mMovieScreenFetcher to SEASON sizing before it is
                // used.
                initScreenParams(holder.itemView.context, itemRecomType)
                when {
                    itemRecomType == MOVIE -> {
                        holder.itemView.visibility = View.VISIBLE
                        // MOVIE and PROVIDER rows pass itemRecom, which may still be the
                        // ContentWithProgress wrapper. The other branches pass the unwrapped item.
                        movieOnBindViewHolder(
                                holder,
                                itemRecom,
                                mMovieScreenFetcher,
                                mRequestManager,
                                mPurchaseIconDataBinder,
                                MOVIE,
                                onItemClicked)
                    }
                    itemRecomType == SERIES -> {
                        holder.itemView.visibility = View.VISIBLE
                        seriesOnBindViewHolder(holder, item as MetaSerialContentDomain, mMovieScreenFetcher, mRequestManager, mPurchaseIconDataBinder, SERIES, onItemClicked)
                    }
                    itemRecomType == SEASON -> {
                        holder.itemView.visibility = View.VISIBLE
                        seasonOnBindViewHolder(holder, item as SerialSeasonDomain, mMovieScreenFetcher, mRequestManager, SEASON, onItemClicked)
                    }
                    itemRecomType == EPISODE -> {
                        holder.itemView.visibility = View.VISIBLE
                        // An episode is bound through the movie path by wrapping its metaContent
                        // in a MetaContentDomain.
                        val episodeDomain = MetaContentDomain(
                                (item as EpisodeSeasonDomain).metaContent)
                        movieOnBindViewHolder(holder, episodeDomain, mMovieScreenFetcher, mRequestManager, mPurchaseIconDataBinder, EPISODE, onItemClicked)
                    }
                    itemRecomType == CHANNEL -> {
                        holder.itemView.visibility = View.VISIBLE
                        channelOnBindViewHolder(holder, item as ChannelDomain, mMovieScreenFetcher, mRequestManager, onItemClicked)
                    }
                    itemRecomType == PROGRAM -> {
                        holder.itemView.visibility = View.VISIBLE
                        // Program rows need two fetchers: the PROGRAM-sized content fetcher and
                        // the channel fetcher set by initScreenParams just above.
                        programOnBindViewHolder(holder, itemRecom, mMovieScreenFetcher, mChannelScreenFetcher, mRequestManager, epgImageManager, dateFormat, timeFormat, onItemClicked)
                    }
                    itemRecomType == PROVIDER -> {
                        holder.itemView.visibility = View.VISIBLE
                        movieOnBindViewHolder(
                                holder,
                                itemRecom,
                                mMovieScreenFetcher,
                                mRequestManager,
                                mPurchaseIconDataBinder,
                                PROVIDER,
                                onItemClicked)
                    }
                }
            } else {
                // Recycled holders may have been hidden earlier, which is why each branch above
                // sets VISIBLE again.
                holder.itemView.visibility = View.GONE
            }
        }

        override fun getItemViewType(position: Int): Int {
            var item = getItem(position)
            if (item is ContentWithProgress) {
                item = item.content
            }

            // Types are checked in this order, and any class not listed falls to PROVIDER. For
            // example, ContentWithProgress(content = a ChannelDomain) returns CHANNEL, while an
            // unknown object returns PROVIDER.
            return when (item) {
                is MovieDomain -> MOVIE
                is SerialDomain -> SERIES
                is SerialSeasonDomain -> SEASON
                is ChannelDomain -> CHANNEL
                is EPGDomain -> PROGRAM
                is EpisodeSeasonDomain -> EPISODE
                else -> PROVIDER
            }
        }

        override fun getItemCount(): Int {
            return recomContents.size
        }

        protected fun getItem(pos: Int): Any {
            return recomContents[pos]
        }

        /**
         * Returns the wrapper itself, or null when the entry at pos carries no progress.
         */
        protected fun getItemWithProgress(pos: Int): ContentWithProgress? {
            val item = recomContents[pos]
            return if (item is ContentWithProgress) {
                item
            } else {
                null
            }
        }

        /**
         * Same unwrapping as getItemViewType, but it returns the content instead of its type.
         */
        protected fun getItemContent(pos: Int): Any {
            val item = recomContents[pos]
            return if (item is ContentWithProgress) {
                item.content
            } else {
                item
            }
        }

        /**
         * EPISODE and any type other than the ones listed match no branch, so the fetchers keep
         * whatever an earlier call assigned.
         */
        private fun initScreenParams(context: Context, itemTypeValue: Int) {
            when {
                itemTypeValue == MOVIE -> mMovieScreenFetcher = contentInitScreenParams(context, MOVIE)
                itemTypeValue == SERIES -> mMovieScreenFetcher = contentInitScreenParams(context, SERIES)
                itemTypeValue == CHANNEL -> mMovieScreenFetcher = channelsInitScreenParams(context, CHANNEL)
                itemTypeValue == PROGRAM -> {
                    mMovieScreenFetcher = contentInitScreenParams(context, PROGRAM)
                    mChannelScreenFetcher = channelsInitScreenParams(context, PROGRAM)
                }
                itemTypeValue == PROVIDER -> mMovieScreenFetcher = contentInitScreenParams(context, PROVIDER)
                itemTypeValue == SEASON -> mMovieScreenFetcher = contentInitScreenParams(context, SEASON)
            }
        }
    }

    /**
     * Shows a fixed cover tile in front of the list. The cover takes position 0 in place of the
     * first entry without adding to the item count.
     */
    class ContinueWatchingListAdapter(
            data: List<Any>?,
            context: Context,
            categoryId: Int,
            onItemClicked: (Any) -> Unit) :
            RecomArrayAdapter(data, context, categoryId, onItemClicked) {

        /**
         * Position 0 is always the cover, whatever the entry at index 0 is. The remaining
         * positions use the base type detection.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == 0) {
                return FULL_LIST_COVER
            } else {
                return super.getItemViewType(position)
            }
        }

        /**
         * The cover uses its own layout. The variant-specific visibility rules in the base
         * onCreateViewHolder are skipped for it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val holder: ItemViewHolder
            if (viewType == FULL_LIST_COVER) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_full_list_cover, parent, false)
                holder = ItemViewHolder(view, viewType)
            } else {
                holder = super.onCreateViewHolder(parent, viewType)
            }

            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            if (getItemViewType(position) == FULL_LIST_COVER) {
                // Tapping the cover sends the first list entry to onItemClicked, so the listener
                // receives that entry itself and not a separate cover marker. position is captured
                // at bind time.
                holder.itemView.setOnClickListener {
                    val item = getItem(position)
                    onItemClicked(item)
                }
            } else {
                super.onBindViewHolder(holder, position)
            }
        }
    }

    /**
     * Single-type adapter. Every row is bound with movieOnBindViewHolder using the row's
     * categoryId, which also serves as the only view type.
     */
    class MoviesArrayAdapter(
            private var movieDomains: List<Any>?,
            context: Context,
            val categoryId: Int,
            val onItemClicked: (Any) -> Unit)
        : RecyclerView.Adapter<ItemViewHolder>() {

        private val mRequestManager: RequestManager = Glide.with(context)
        /**
         * Property initializers run in declaration order before init, and this one uses only
         * context and categoryId, so it does not depend on the null handling below.
         */
        private val mMovieScreenFetcher: IconFetcher = contentInitScreenParams(context, categoryId)

        private val mPurchaseIconDataBinder: PurchaseIconDataBinder = PurchaseIconDataBinder(context)

        /**
         * Replaces a null list so that the !! in getItemCount and getItem always succeeds.
         */
        init {
            if (movieDomains == null) {
                this.movieDomains = ArrayList()
            }
        }

        /**
         * Provider and program categories derive the width from the height. For example, a 300 px
         * height with a coefficient of 1.5 gives a width of (300 × 1.5).toInt() = 450 px, while
         * other categories read both sizes from dimens.
         */
        private fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val contentWidth: Int
            val contentHeight: Int
            if (categoryId == PROVIDER || categoryId == PROGRAM) {
                contentHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
                val aspectRatioTypedValue = TypedValue()
                resources.getValue(R.dimen.main_content_height_coefficient, aspectRatioTypedValue, true)
                val heightCoefficient = aspectRatioTypedValue.float
                contentWidth = (contentHeight * heightCoefficient).toInt()
            } else {
                contentWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
                contentHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
            }

            // The context must be a FragmentActivity; any other Context throws ClassCastException
            // here during construction.
            return IconFetcher.buildItemCrop((context as FragmentActivity?)!!, contentWidth, contentHeight)
        }

        fun updateData(itemsDomains: List<Any>?) {
            this.movieDomains = itemsDomains ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemLayoutTypeReference = if (categoryId != PROVIDER) R.layout.list_item_main_content else R.layout.list_item_provider_content

            val view = LayoutInflater.from(parent.context).inflate(itemLayoutTypeReference, parent, false)
            // The holder is tagged with categoryId instead of viewType. The two are equal here
            // because getItemViewType returns categoryId.
            val holder = ItemViewHolder(view, categoryId)

            // Unlike RecomArrayAdapter, MEDIANET hides the title and access level for every item
            // in the row, whatever its type.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }
            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            movieOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher, mRequestManager, mPurchaseIconDataBinder, categoryId, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return categoryId
        }

        override fun getItemCount(): Int {
            return movieDomains!!.size
        }

        private fun getItem(pos: Int): Any {
            return movieDomains!![pos]
        }
    }

    /**
     * Same structure and sizing rules as MoviesArrayAdapter, but it holds MetaSerialContentDomain
     * items and binds them with seriesOnBindViewHolder.
     */
    class SeriesArrayAdapter(private var itemsDomains: List<MetaSerialContentDomain>?,
                             context: Context,
                             val categoryId: Int,
                             val onItemClicked: (MetaSerialContentDomain) -> Unit)
        : RecyclerView.Adapter<ItemViewHolder>() {

        private val mRequestManager: RequestManager = Glide.with(context)
        private val mMovieScreenFetcher: IconFetcher = contentInitScreenParams(context, categoryId)
        private val mPurchaseIconDataBinder: PurchaseIconDataBinder = PurchaseIconDataBinder(context)

        init {
            if (itemsDomains == null) {
                this.itemsDomains = ArrayList()
            }
        }

        /**
         * Identical to the sizing in MoviesArrayAdapter: the width comes from height times the
         * coefficient for PROVIDER and PROGRAM, and from dimens otherwise.
         */
        private fun contentInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val contentWidth: Int
            val contentHeight: Int

            if (categoryId == PROVIDER || categoryId == PROGRAM) {
                contentHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
                val aspectRatioTypedValue = TypedValue()
                resources.getValue(R.dimen.main_content_height_coefficient, aspectRatioTypedValue, true)
                val heightCoefficient = aspectRatioTypedValue.float
                contentWidth = (contentHeight * heightCoefficient).toInt()
            } else {
                contentWidth = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
                contentHeight = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
            }

            return IconFetcher.buildItemCrop((context as FragmentActivity?)!!, contentWidth, contentHeight)
        }

        fun updateData(itemsDomains: List<MetaSerialContentDomain>?) {
            this.itemsDomains = itemsDomains ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemLayoutTypeReference = if (categoryId != PROVIDER) R.layout.list_item_main_content else R.layout.list_item_provider_content

            val view = LayoutInflater.from(parent.context).inflate(itemLayoutTypeReference, parent, false)
            val holder = ItemViewHolder(view, categoryId)

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                holder.name?.visibility = View.GONE
                holder.accessLevelItem?.visibility = View.GONE
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                holder.imdbContainer?.visibility = View.VISIBLE
            } else {
                holder.imdbContainer?.visibility = View.GONE
            }

            return holder
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            seriesOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher, mRequestManager, mPurchaseIconDataBinder, categoryId, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return categoryId
        }

        override fun getItemCount(): Int {
            return itemsDomains!!.size
        }

        private fun getItem(pos: Int): MetaSerialContentDomain {
            return itemsDomains!![pos]
        }
    }

    /**
     * Adapter for channel logos. It always uses the channel layout, and categoryId only picks the
     * logo size.
     */
    class ChannelsArrayAdapter(itemsDomains: List<ChannelDomain>?,
                               private val context: Context,
                               private val categoryId: Int,
                               private val onItemClicked: (ChannelDomain) -> Unit)
        : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * Declared before the init block, so the init below overwrites this null with the given
         * list or an empty one.
         */
        private var itemsDomains: List<ChannelDomain>? = null

        private val mRequestManager = Glide.with(context)
        private val mMovieScreenFetcher = channelsInitScreenParams(context, categoryId)

        init {
            if (itemsDomains == null) {
                this.itemsDomains = ArrayList()
            } else {
                this.itemsDomains = itemsDomains
            }
        }

        /**
         * A CHANNEL category uses the channel content size, and any other category uses the
         * smaller search logo size. For example, ProgramArrayAdapter with categoryId PROGRAM gets
         * the search logo size.
         */
        private fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val contentWidth = resources.getDimensionPixelSize(
                    if (categoryId == CHANNEL) R.dimen.content_image_size_channel_width else R.dimen.search_channel_logo_width)
            val contentHeight = resources.getDimensionPixelSize(
                    if (categoryId == CHANNEL) R.dimen.content_image_size_channel_height else R.dimen.search_channel_logo_height)

            // A direct cast: a context that is not a FragmentActivity throws ClassCastException.
            return IconFetcher.buildItemCrop(context as FragmentActivity, contentWidth, contentHeight)
        }

        fun updateData(itemsDomains: List<ChannelDomain>?) {
            this.itemsDomains = itemsDomains ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_channel_content, parent, false)
            return ItemViewHolder(view, categoryId)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            channelOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher, mRequestManager, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return categoryId
        }

        override fun getItemCount(): Int {
            return itemsDomains!!.size
        }

        private fun getItem(pos: Int): ChannelDomain {
            return itemsDomains!![pos]
        }
    }

    /**
     * Adapter for program rows. It binds each entry with programOnBindViewHolder, using one
     * fetcher for the program image and one for its channel logo.
     */
    class ProgramArrayAdapter(
            itemsDomains: List<Any>?,
            context: Context,
            private val categoryId: Int,
            private val onItemClicked: (Any) -> Unit)
        : RecyclerView.Adapter<ItemViewHolder>() {

        private var itemsDomains: List<Any>? = null
        private var epgImageManager: EpgImageManager = BaseApp.getInstance().epgImageManager
        private val dateFormat: SimpleDateFormat
        private val timeFormat: SimpleDateFormat

        private val mRequestManager = Glide.with(context)
        /**
         * Program images take their height from main_content_image_height, and their width from
         * that height times main_content_height_coefficient.
         */
        private val mMovieScreenFetcher = programsInitScreenParams(context)
        /**
         * With categoryId equal to PROGRAM, this gets the search logo size, because only CHANNEL
         * selects the larger channel dimens.
         */
        private val mChannelScreenFetcher = channelsInitScreenParams(context, categoryId)

        init {
            if (itemsDomains == null) {
                this.itemsDomains = ArrayList()
            } else {
                this.itemsDomains = itemsDomains
            }
            // The formats are vals without initializers, so Kotlin requires this init block to
            // assign them exactly once.
            dateFormat = SimpleDateFormat("dd.MM.yyyy")
            timeFormat = SimpleDateFormat("HH:mm")
        }

        private fun channelsInitScreenParams(context: Context, categoryId: Int): IconFetcher {
            val resources = context.resources
            val contentWidth = resources.getDimensionPixelSize(
                    if (categoryId == CHANNEL) R.dimen.content_image_size_channel_width else R.dimen.search_channel_logo_width)
            val contentHeight = resources.getDimensionPixelSize(
                    if (categoryId == CHANNEL) R.dimen.content_image_size_channel_height else R.dimen.search_channel_logo_height)

            return IconFetcher.buildItemCrop(context as FragmentActivity, contentWidth, contentHeight)
        }

        private fun programsInitScreenParams(context: Context): IconFetcher {
            val resources = context.resources

            val contentHeight = resources.getDimensionPixelSize(R.dimen.main_content_image_height)
            val aspectRatioTypedValue = TypedValue()
            resources.getValue(R.dimen.main_content_height_coefficient, aspectRatioTypedValue, true)
            val heightCoefficient = aspectRatioTypedValue.float
            val contentWidth = (contentHeight * heightCoefficient).toInt()

            return IconFetcher.buildItemCrop((context as FragmentActivity?)!!, contentWidth, contentHeight)
        }

        fun updateData(itemsDomains: List<Any>?) {
            this.itemsDomains = itemsDomains ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_program, parent, false)
            return ItemViewHolder(view, categoryId)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            programOnBindViewHolder(holder, getItem(position), mMovieScreenFetcher, mChannelScreenFetcher, mRequestManager, epgImageManager, dateFormat, timeFormat, onItemClicked)
        }

        override fun getItemViewType(position: Int): Int {
            return categoryId
        }

        override fun getItemCount(): Int {
            return itemsDomains!!.size
        }

        private fun getItem(pos: Int): Any {
            return itemsDomains!![pos]
        }
    }

    /**
     * Debounces taps across every row. For example, with lastClickTime at 10000, a tap at 11000
     * (gap 1000) is dropped and one at 11600 (gap 1600) is accepted. The initial value of 0.0 lets
     * the first tap through.
     */
    private fun onItemClicked(itemD: Any) {
        val now = System.currentTimeMillis().toDouble()
        if (now - lastClickTime > MAX_CLICK_DELAY) {
            // The timestamp is updated even when no listener is set, so a tap with no listener
            // still blocks the next one for MAX_CLICK_DELAY.
            lastClickTime = now
            if (itemClickListener != null) {
                itemClickListener!!.onItemClicked(itemD)
            }
        }
    }

    /**
     * Shows the resource text exactly as written, not upper-cased, and passes the same resource id
     * to ContentDescriptionManager.
     */
    private fun setCategoryName(categoryNameId: Int) {
        categoryName.isAllCaps = false
        categoryName.text = resources.getString(categoryNameId)
        ContentDescriptionManager.setContentDesc(categoryName, categoryNameId, true)
    }
}

/*
 * Base screen for a paged list of catch-up programs: each row shows a program's date, time,
 * channel logo, screenshot and description, and has a play button. onActivityCreated builds the
 * image fetchers, adds the divider and a scroll listener, sets an empty adapter, gets the
 * CatchUpViewModel, observes its epgLiveData and then requests the first page. Each emission goes
 * through initViews, which passes the list to the adapter. A scroll that reaches the last row asks
 * the view model for more data from that position. Tapping play starts a content access check, and
 * its result object receives this fragment and the program's EPG; subclasses implement
 * playEpgInNewFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.my

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.app.BaseApp
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields
import tv.caldalin.android.lime.mobile.db.domen.CatchUpProgramDomain
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain
import tv.caldalin.android.lime.mobile.enums.EAppMode
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.managers.EpgImageManager
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration
import tv.caldalin.android.sdk.sdp.objects.EPG

abstract class BaseMyCatchUpFragment(iFrame: IFrame?) : BaseListFragment<List<CatchUpProgramDomain>>(iFrame) {

    /**
     * Row index that triggered the latest page request; initViews scrolls back to it after new
     * data arrives, and 0 means no scroll.
     */
    var lastVisibleItemPosition: Int = 0
    /**
     * Assigned in onActivityCreated; subscribeUi, restartLoader and the scroll listener read it,
     * so they must not run before that assignment.
     */
    lateinit var mViewModel: CatchUpViewModel
    private var mAdapter: CatchUpAdapter? = null
    /**
     * Built in initScreenParams and read by the adapter when binding rows: this one sizes channel
     * logos, programIconFetcher sizes program screenshots.
     */
    private var mChannelIconFetcher: IconFetcher? = null
    private var programIconFetcher: IconFetcher? = null


    /**
     * Prepare fragment variables
     * @param savedInstanceState saved instance state object
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate so this title resource is the one the fragment keeps.
        mResIdTitle = R.string.title_movies
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        return inflater.inflate(mResIdLayout, container, false)
    }

    /**
     * prepareViewModel
     */
    fun prepareViewModel(): CatchUpViewModel {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so repeated calls
        // return the same instance while the fragment's ViewModelStore lives.
        return ViewModelProviders.of(this).get(CatchUpViewModel::class.java)
    }

    /**
     * Do some work in onFragmentUpdateData
     */
    override fun onFragmentUpdateData() {
        super.onFragmentUpdateData()
        // The toolbar description is set again here, in onResume and in onActivityCreated, always
        // with the same constant.
        updateToolbarContentDescription(toolbarDescription)
    }

    /**
     * Set up the list, its adapter and the view model, then start loading
     * @param savedInstanceState saved instance state object
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before any row is bound, because onBindViewHolder dereferences
        // programIconFetcher with !!.
        initScreenParams()
        updateToolbarContentDescription(toolbarDescription)
        recyclerView.addItemDecoration(DividerItemDecoration(mContext, RecyclerView.VERTICAL))
        // loads the next page when scrolled down to the last item
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Holds only the direction of the latest scroll event; it is overwritten on every
            // callback.
            var scrollDown = false
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollDown = dy > 0
                // dy > 0 means the list moved toward its end; the view model's shouldLoadNewData
                // flag gates further requests.
                if (scrollDown && mViewModel.shouldLoadNewData) {
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    // A request fires only when the last row is visible: with 20 rows, the last
                    // visible position must be 19, which is stored and passed to loadCatchUpEpgs.
                    if (lastVisiblePosition == (mAdapter?.itemCount ?: 0) - 1) {
                        lastVisibleItemPosition = lastVisiblePosition
                        mViewModel.loadCatchUpEpgs(lastVisiblePosition)
                    }
                }
            }
        })
        // The adapter starts empty and gets its data only through initViews.
        mAdapter = CatchUpAdapter(context, ArrayList())
        recyclerView.setAdapter(mAdapter)
        mViewModel = prepareViewModel()
        // The observer is attached before restartLoader so the first page's emission is delivered
        // to initViews.
        subscribeUi()
        restartLoader()
    }

    /**
     * subscribeUi
     */
    fun subscribeUi() {
        // Observing with viewLifecycleOwner stops delivery when the fragment's view is destroyed;
        // a null emission is treated as an empty list.
        mViewModel.epgLiveData.observe(this.viewLifecycleOwner, Observer { data: List<CatchUpProgramDomain>? ->
            initViews(data ?: emptyList())
        })
    }

    /**
     * Do some work in onResume method
     */
    override fun onResume() {
        super.onResume()
        updateToolbarContentDescription(toolbarDescription)
    }

    fun initViews(data: List<CatchUpProgramDomain>) {
        // Emissions that arrive while the fragment is not added to an activity are ignored.
        if (isAdded) {
            hideLoadingBlock()
            if (null != mAdapter) {
                mAdapter!!.setList(data)
            }
            // Restores the user's place after a paged load: if position 19 triggered the request
            // and the new list has 40 rows, the list smooth-scrolls to 19. The first page leaves
            // lastVisibleItemPosition at 0, so no scroll happens.
            if (data.size > 0 && lastVisibleItemPosition > 0) {
                recyclerView.smoothScrollToPosition(lastVisibleItemPosition)
            }
            // An empty result replaces the hidden loading block with the message block.
            if (data.size == 0) {
                showMessageBlock()
            }
        }
    }


    protected fun restartLoader() {
        // Offset 0 requests the first page; later pages come from the scroll listener with the
        // last row's position.
        mViewModel.loadCatchUpEpgs(0)
    }

    /**
     * Initialize screen parameters for epg screens
     */
    private fun initScreenParams() {
        var width: Int
        var height: Int
        // Width and height both come from fav_channel_logo_height, so channel logos are cropped to
        // a square.
        width = resources.getDimensionPixelSize(R.dimen.fav_channel_logo_height)
        height = resources.getDimensionPixelSize(R.dimen.fav_channel_logo_height)
        // mContext is cast to FragmentActivity, so a host of any other type throws
        // ClassCastException here.
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, width, height)
        width = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_width)
        height = resources.getDimensionPixelSize(R.dimen.epg_programm_screen_height)
        programIconFetcher = IconFetcher.buildItemCrop(mContext as FragmentActivity, width, height)
    }

    /**
     * Start playing epg in new fragment
     * @param epg epg object
     * @see tv.caldalin.android.sdk.sdp.objects.EPG
     */
    abstract fun playEpgInNewFragment(epg: EPG?)

    /**
     * View holder for a catch-up program item
     */
    inner class CatchUpViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var tvDate: TextView
        var tvTime: TextView
        var tvChannelName: TextView
        var tvProgrammName: TextView
        var tvDescriptionFull: TextView
        var tvRecordAvailableStatus: TextView
        var ivChannelLogo: ImageView
        var ivProgrammScreenshot: ImageView
        var ivProgramScreen: View
        var play: View
        var ivRecord: ImageView
        var addRecordLayout: View
        // Set on every bind, so a click acts on the program currently shown in this recycled row.
        var catchUpEPGDomaInVh: CatchUpProgramDomain? = null

        init {
            tvDate = itemView.findViewById<TextView>(R.id.tvDate)
            tvTime = itemView.findViewById<TextView>(R.id.tvTime)
            tvChannelName = itemView.findViewById<TextView>(R.id.tvChannelName)
            tvProgrammName = itemView.findViewById<TextView>(R.id.tvProgrammName)
            tvDescriptionFull = itemView.findViewById<TextView>(R.id.tvDescriptionFull)
            tvRecordAvailableStatus = itemView.findViewById<TextView>(R.id.tvRecordAvailableDate)
            ivChannelLogo = itemView.findViewById<ImageView>(R.id.ivChannelLogo)
            ivProgrammScreenshot = itemView.findViewById<ImageView>(R.id.ivProgrammScreenshot)
            ivProgramScreen = itemView.findViewById(R.id.ivProgramScreen)
            play = itemView.findViewById(R.id.play)
            ivRecord = itemView.findViewById(R.id.ivRecord)
            addRecordLayout = itemView.findViewById(R.id.addRecordLayout)
            // The row, play and addRecordLayout all route here, but onClick only reacts to the
            // play view's id.
            itemView.setOnClickListener(this)
            play.setOnClickListener(this)
            addRecordLayout.setOnClickListener(this)

        }



        /**
         * On click
         * @param v view clicked
         */
        override fun onClick(v: View) {
            if (v.id == R.id.play) {
                playEpg(catchUpEPGDomaInVh)
            }
        }

        /**
         * Check access
         * @param epg epg object for checking access
         * @see tv.caldalin.android.sdk.sdp.objects.EPG
         */
        fun checkAccess(epg: EPG?) {
            if (null != epg) {
                // Playback starts from the callback only after the content access check answers; a
                // null epg skips the check and nothing plays.
                AccessToContentManager.getAccessToContentForChannel(mContext, null, EPGDomain(epg),
                        PlayCatchUpAccessResult(this@BaseMyCatchUpFragment, epg))
            }

        }

        /**
         * Play epg
         * @param catchUpProgramDomain catch-up program to play
         */
        fun playEpg(catchUpProgramDomain: CatchUpProgramDomain?) {
            // A null program or a program without an EPG leads to no access check and no playback.
            checkAccess(catchUpProgramDomain?.epg)
        }

    }

    private inner class CatchUpAdapter(context: Context?, data: List<CatchUpProgramDomain>) :
            BaseRecyclerArrayAdapter<CatchUpProgramDomain, CatchUpViewHolder>(context, R.layout.list_item_records, data) {

        private val mContext: Context
        private val epgImageManager: EpgImageManager
        private val mRequestManager: RequestManager
        private val csl: ColorStateList
        private val epgDescription: String

        init {
            // The !! throws if the adapter is created with a null context.
            mContext = context!!
            epgImageManager = BaseApp.getInstance().epgImageManager
            // One Glide RequestManager tied to this context serves every logo and screenshot load
            // in the adapter.
            mRequestManager = Glide.with(mContext)
            // The color selector and description label are loaded once and reused on every bind.
            csl = mRes.getColorStateList(R.color.epg_item_text_selector)
            epgDescription = mRes.getString(R.string.epg_description)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatchUpViewHolder {
            // curMode picks the tablet layout or the phone layout for each new holder.
            return if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode) {
                CatchUpViewHolder(mInflater.inflate(R.layout.list_item_records, parent, false))
            } else {
                CatchUpViewHolder(mInflater.inflate(R.layout.list_item_records_phone, parent, false))
            }
        }

        override fun onBindViewHolder(holder: CatchUpViewHolder, position: Int) {
            val item = getItem(position)!!
            holder.catchUpEPGDomaInVh = item
            val epg = item.epg
            val channelLogo = item.channelLogo
            // Date and time are formatted from the same start timestamp in milliseconds.
            holder.tvDate.text = ATransientFields.DATE_FORMATTER.print(item.epg.startDate.time)
            holder.tvTime.text = ATransientFields.TIME_FORMATTER.print(item.epg.startDate.time)
            // Only tablet rows show the channel name; phone rows leave tvChannelName untouched.
            if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode) {
                holder.tvChannelName.text = item.channelName
            }
            holder.tvProgrammName.text = epg.name
            holder.tvRecordAvailableStatus.text = mContext.getString(R.string.record_available,
                    item.catchUpDateTimeString)
            // The selector is applied to the channel name only in tablet mode, matching where that
            // name is filled.
            var txtColors = emptyArray<TextView>()
            if (BaseRecyclerArrayAdapter.AdapterMode.TABLET == curMode) {
                txtColors = arrayOf<TextView>(holder.tvDate, holder.tvTime, holder.tvChannelName, holder.tvProgrammName)
            } else {
                txtColors = arrayOf<TextView>(holder.tvDate, holder.tvTime, holder.tvProgrammName)
            }
            updateTextColors(csl, *txtColors)
            // A null description becomes an empty string, so the row shows just the label.
            val description = if (null != epg.description) epg.description else ""
            setEpgDescription(holder, description)
            // If loading the logo fails, the channel placeholder drawable is shown instead.
            mRequestManager.load(mChannelIconFetcher?.fullUrl(channelLogo)).error(R.drawable.ic_placeholder_chanel).into(holder.ivChannelLogo)
            val epgDomain = EPGDomain(epg)
            epgImageManager.setImageForView(mContext, epgDomain, programIconFetcher!!, mRequestManager, holder.ivProgrammScreenshot)
            // The placeholder background shows behind the screenshot while it loads or if it has
            // none.
            holder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_placeholder_program))
            // The record icon is hidden in every row this adapter binds.
            holder.ivRecord.visibility = View.GONE
            // Each bind sets fresh layout params so every row fills the width and wraps its
            // height.
            val param = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            holder.itemView.layoutParams = param

        }

        /**
         * Set epg description
         * @param holder [CatchUpViewHolder]
         * @param description output text
         */
        private fun setEpgDescription(holder: CatchUpViewHolder, description: String) {
            val span = StyleSpan(Typeface.BOLD)
            // In phone mode tryFlowText lays out the label and text beside the screenshot and
            // record area; in other modes the text goes straight into tvDescriptionFull.
            if (BaseApp.getInstance().appMode === EAppMode.PHONE_MODE) {
                epgImageManager.tryFlowText(
                        "$epgDescription $description",
                        holder.ivProgramScreen,
                        holder.tvDescriptionFull,
                        holder.addRecordLayout,
                        span)
            } else {
                val str = SpannableString("$epgDescription $description")
                // Only the label is bold: if it has 12 characters, indices 0 to 11 are bold, and
                // the space and description after it stay normal.
                str.setSpan(span, 0, epgDescription.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.tvDescriptionFull.text = str
            }
        }

        /**
         * Used with either three or four views, depending on the adapter mode.
         */
        fun updateTextColors(csl: ColorStateList?, vararg tvS: TextView) {
            for (tv in tvS) {
                tv.setTextColor(csl)
            }
        }
    }

    companion object {

        /**
         * The only value this class passes to updateToolbarContentDescription.
         */
        private const val toolbarDescription = "catchUpPage"
    }

}

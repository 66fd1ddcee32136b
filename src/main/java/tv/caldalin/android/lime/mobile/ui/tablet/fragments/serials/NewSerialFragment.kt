/*
 * Tablet version of a serial detail screen. Its tablet layout id is set in onCreate, before the
 * view is built. On the first layout pass of the main panel it sizes the shared player to that
 * panel and puts it in preview size, and onDestroyView turns manual positioning off again. It also
 * builds crop fetchers for season and episode images and opens a movie fragment for a chosen item.
 * The three purchase handlers are declared again only to carry @Subscribe for the event bus; each
 * one passes the event to the base class.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseNewSerialFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment
import tv.caldalin.android.lime.mobile.utils.DpPxUtils
import tv.caldalin.android.lime.mobile.utils.IconFetcher
import tv.caldalin.android.sdk.sdp.objects.MetaContent

class NewSerialFragment : BaseNewSerialFragment() {

    lateinit var mainPanel: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set after super.onCreate, and onCreateView runs after onCreate in the fragment
        // lifecycle, so the id is in place when the view is created.
        resLayoutId = R.layout.fragment_new_serial_tablet
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The base view is unwrapped with !!, so a null view from super throws here. The lateinit
        // mainPanel is first assigned here and must not be read before this point.
        mainPanel = view!!.findViewById<LinearLayout>(R.id.mainPanel)
        // Sizes the player to the panel once its first layout is known
        mainPanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // Runs once. The width is the panel's laid-out width (left 0, right 1280 gives 1280
            // px), while the height comes from bgPlayer's layout params rather than from the
            // panel. The listener then removes itself, so later layout changes do not resize the
            // player again.
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The player must exist by the first layout pass, or !! throws.
                val player = controlLimeMoviePlayer!!
                player.setIsPositionPlayerManually(true)
                player.setPlayerWidth(right - left)
                player.setPlayerHeight(bgPlayer.layoutParams.height)
                player.toPreviewSize()
                mainPanel.removeOnLayoutChangeListener(this)
            }
        })

        return view
    }

    override fun initScreenParams() {
        val resources = resources
        val w = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_width)
        val h = resources.getDimensionPixelSize(R.dimen.content_image_size_movie_height)
        // Season thumbnails use fixed values of 215 by 119 passed through DpPxUtils and cut to
        // Int. Movie thumbnails use the two dimension resources above.
        val seasonW = DpPxUtils.convertDpToPixel(215f, activity).toInt()
        val seasonH = DpPxUtils.convertDpToPixel(119f, activity).toInt()
        seasonScreenFetcher = IconFetcher.buildItemCrop(activity, seasonW, seasonH)
        movieScreenFetcher = IconFetcher.buildItemCrop(activity, w, h)
    }

    override fun onDestroyView() {
        // Clears the manual-position flag set in the layout listener before the base tears the
        // view down. The !! throws if the player is already null.
        controlLimeMoviePlayer!!.setIsPositionPlayerManually(false)
        super.onDestroyView()
    }

    override fun getOldMovieFragment(metaContentDomain: MetaContentDomain): BaseFragment {
        // Passes the content id as a Long, the provider id and the fixed values true, 0L and
        // false.
        return ParentMovies1Fragment.newInstance(metaContentDomain.metaContent.id.toLong(), metaContentDomain.providerId, true, 0L, false)
    }

    @Subscribe
    public override fun onVodBuySuccessEvent(event: ByVodMovieSuccessEvent) {
        super.onVodBuySuccessEvent(event)
    }

    @Subscribe
    public override fun onSuccessPay(event: SuccessPayEvent?) {
        super.onSuccessPay(event)
    }

    @Subscribe
    public override fun onPurchaseError(event: PurchaseErrorEvent?) {
        super.onPurchaseError(event)
    }

    companion object {

        /**
         * Factory method for create new instance of NewSerialFragment fragment
         *
         * @param metaContent - movie data
         * @return new Instance Fragment
         */
        fun newInstance(metaContent: MetaContent): NewSerialFragment {
            val fragment = NewSerialFragment()
            // Only the content goes into the arguments, with no playback position.
            fragment.arguments = BaseNewSerialFragment.initArgs(metaContent)
            return fragment
        }

        fun newInstance(metaContent: MetaContent, mediaPosition: Long, fromContinueWatching: Boolean): NewSerialFragment {
            val fragment = NewSerialFragment()
            // Also stores the resume position and the continue-watching flag for the base to read
            // from the arguments.
            fragment.arguments = BaseNewSerialFragment.initArgs(metaContent, mediaPosition, fromContinueWatching)
            return fragment
        }
    }

}

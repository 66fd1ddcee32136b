/*
 * Tablet movie details screen that runs in the IFrame.TABLET_MENU frame of
 * BaseMovieItemInfoFragment. Both a click on the pay-or-play button and a message to
 * emulateClickButton call onPayOrPlayButtonClicked. When a pay-button update runs, a
 * MovieItemPlayFragment built from mMovieItem and the fragment arguments is placed in the tablet
 * parent container. Bus events drive the rest: a VOD purchase hides the pay button and posts
 * BuySuccessPlayerResume, a successful payment or a cancelled intro shows it again, and an error
 * dialog first posts StopPlayerEvent.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.event.BusProvider
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.CancelIntroViewEvent
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent
import tv.caldalin.android.lime.mobile.event.StopPlayerEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMovieItemInfoFragment
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment

/**
 * Страница описание фильма
 *
 * @see BaseMovieItemInfoFragment
 * @see IFrame
 */
class MovieItemInfoFragment : BaseMovieItemInfoFragment(IFrame.TABLET_MENU) {

    companion object {

        /**
         * Arguments come from BaseMovieItemInfoFragment.initArgs; this overload leaves out the
         * continue-watching flag.
         */
        fun newInstance(id: Long, provider: Long, startPlay: Boolean, progress: Int,
                seasonId: Long?): BaseFragment {
            val fragment = MovieItemInfoFragment()
            fragment.arguments = BaseMovieItemInfoFragment.initArgs(id, provider,
                    startPlay, progress, seasonId)
            return fragment
        }

        fun newInstance(id: Long, provider: Long, startPlay: Boolean, progress: Int,
                seasonId: Long?, fromContinueWatching: Boolean): BaseFragment {
            val fragment = MovieItemInfoFragment()
            fragment.arguments = BaseMovieItemInfoFragment.initArgs(id, provider,
                    startPlay, progress, seasonId, fromContinueWatching)
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdTitle = R.string.empty_str
        mResIdLayout = R.layout.fragment_tablet_menu_movie_item_info
    }

    override fun onUpdatePayButton() {
        super.onUpdatePayButton()
        // The play fragment is rebuilt on every pay-button update from the current mMovieItem
        // fields. The season id is read from the raw "args_season_id" key: a null arguments Bundle
        // gives null, but a Bundle without the key gives 0, because Bundle.getLong defaults to 0.
        val fragment = MovieItemPlayFragment.newInstance(metaContentId,
                mProviderId, getName(mMovieItem), mMovieItem.filmUrl,
                mMovieItem.trailerUrl, mMovieItem.genresIds,
                mMovieItem.isPurchased, mMovieItem.metaContent.duration.toLong(),
                mMovieItem.logo, startPlay, progress, arguments
                ?.getLong("args_season_id"), fromContinueWatching)
        insertFragment(fragment)
    }

    /**
     * Same action as a message with what WHAT sent to emulateClickButton.
     */
    internal var playListener: View.OnClickListener = View.OnClickListener { onPayOrPlayButtonClicked() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btnMoviePayOrPlay).setOnClickListener(playListener)
    }

    @Subscribe
    override fun onShowErrorDialogSelected(event: ErrorDialogEvent) {
        //  necessity stop player when dialog error show
        BusProvider.getInstanceBus().post(StopPlayerEvent())
        // The OK button of this dialog leaves the screen through mContext.onBackPressed.
        mContext.showDialog(AlertDialogFragment.newInstanceOk(getString(R.string.dialog_title_alert)
                , event.errorMessage, (object : ADialog.ABtnListener() {

            override fun doOkClick() {
                mContext.onBackPressed()
            }

        })))
    }

    @Subscribe
    fun onVodBuySuccessEvent(@Suppress("UNUSED_PARAMETER") event: ByVodMovieSuccessEvent) {
        // Shows the success message, hides the pay button, then posts BuySuccessPlayerResume on
        // the same bus, in that order.
        mContext.showMessageOnTop(R.string.message_purchase_success)
        changeVisibilityOfPayButton(false)
        BusProvider.getInstanceBus().post(BuySuccessPlayerResume())
    }

    override fun insertFragment(fragment: BaseFragment) {
        // Every inserted fragment goes to the tablet parent's inner container frame via
        // castTablet(), replacing what is shown there.
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment)
    }

    @Subscribe
    public override fun onSelectMovie(event: SelectedMovieEvent) {
        // Only selections from recommendations reach the base handler; any other
        // SelectedMovieEvent is ignored by this screen.
        if (event.fromRecommended) {
            super.onSelectMovie(event)
        }
    }

    internal val WHAT = 1
    /**
     * A message whose what equals WHAT (1) acts exactly like tapping the pay-or-play button; any
     * other what value is dropped.
     */
    internal var emulateClickButton: Handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == WHAT) {
                onPayOrPlayButtonClicked()
            }
        }
    }

    override fun getNewSerialFragment(metaContentDomain: MetaContentDomain?): BaseFragment? {
        // A null domain yields null, so no serial fragment is produced for it.
        return if (metaContentDomain != null) {
            NewSerialFragment.newInstance(metaContentDomain.metaContent)
        } else {
            null
        }
    }

    @Subscribe
    fun onSuccessPay(@Suppress("UNUSED_PARAMETER") event: SuccessPayEvent) {
         // The cost data is marked active before updatePayButton, so the refresh sees the new
         // state, and the button is shown afterwards.
         mCostData.isActive = true
         updatePayButton(mCostData)
         changeVisibilityOfPayButton(true)
    }

    @Subscribe
    fun onCancelIntroViewEvent(@Suppress("UNUSED_PARAMETER") event: CancelIntroViewEvent) {
        changeVisibilityOfPayButton(true)
    }

    @Subscribe
    override fun onPurchaseError(event: PurchaseErrorEvent?) {
        // Forwards to the base handler; the override only adds @Subscribe here.
        super.onPurchaseError(event)
    }

}

/*
 * Phone version of the new-serial screen, built on BaseNewSerialFragment. It picks its own layout,
 * builds its arguments through the base initArgs helpers, and re-declares three purchase event
 * handlers so they carry @Subscribe. When the base asks for a movie fragment, it turns a movie
 * domain object into a MovieItemPlayFragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials

import android.os.Bundle

import com.squareup.otto.Subscribe

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseNewSerialFragment
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemPlayFragment
import tv.caldalin.android.sdk.sdp.objects.MetaContent

class NewSerialFragment : BaseNewSerialFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assigned after super.onCreate and in onCreate, which runs before the fragment creates
        // its view.
        resLayoutId = R.layout.fragment_phone_new_serial
    }

    companion object {
        fun newInstance(metaContent: MetaContent): NewSerialFragment {
            val f = NewSerialFragment()
            f.arguments = BaseNewSerialFragment.initArgs(metaContent)

            return f
        }

        /**
         * Use this variant to resume a serial: mediaPosition and fromContinueWatching go into the
         * arguments next to the MetaContent.
         */
        fun newInstance(metaContent: MetaContent, mediaPosition: Long, fromContinueWatching: Boolean): NewSerialFragment {
            val f = NewSerialFragment()
            f.arguments = BaseNewSerialFragment.initArgs(metaContent, mediaPosition,
                    fromContinueWatching)

            return f
        }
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

    /**
     * Flattens the domain object into MovieItemPlayFragment arguments, converting filmDuration
     * with toLong and the three ratings with toFloat.
     */
    override fun getOldMovieFragment(movie: MetaContentDomain): BaseFragment {
        return MovieItemPlayFragment.newInstance(movie.metaContent.id, movie.providerId,
                movie.metaContent.name, movie.filmUrl, movie.trailerUrl, movie.genresIds,
                movie.isPurchased, movie.filmDuration.toLong(), movie.logo, movie.kinopoiskRating.toFloat(),
                movie.imdbRating.toFloat(), movie.rating.toFloat())

    }
}

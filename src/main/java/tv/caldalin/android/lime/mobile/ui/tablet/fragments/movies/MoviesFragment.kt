/*
 * Tablet movie list built on BaseMoviesFragment with IFrame.NO_ACTIONS, limited to the given
 * categories and to video meta-content. It sets its own layout and opens each chosen movie in a
 * ParentMovies1Fragment.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment
import tv.caldalin.android.sdk.sdp.objects.MetaContentType

/**
 * Страница фильмов
 *
 * @see BaseMoviesFragment
 * @see IFrame
 */
class MoviesFragment : BaseMoviesFragment(IFrame.NO_ACTIONS) {

    companion object {

        fun newInstance(categoryIds: LongArray): BaseFragment {
            val fragment = MoviesFragment()
            // The content type goes into the arguments as the string form of
            // MetaContentType.video.
            fragment.arguments = initArgs(categoryIds, MetaContentType.video.toString())
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_tablet_content_movies
    }

    /**
     * Returns null for serials, so this screen supplies no serial fragment.
     */
    override fun getSerialFragment(metaContentD: MetaContentDomain): BaseFragment? = null

    /**
     * isPurchased is passed as the startPlay argument and progress is 0; the continue-watching
     * flag is not written, so the parent reads false.
     */
    override fun getMovieFragment(metaContentD: MetaContentDomain): BaseFragment =
            ParentMovies1Fragment.newInstance(metaContentD.metaContent.id,
                    metaContentD.providerId, metaContentD.isPurchased, 0)

}

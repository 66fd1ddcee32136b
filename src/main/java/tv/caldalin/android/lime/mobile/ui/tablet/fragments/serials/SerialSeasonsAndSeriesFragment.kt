/*
 * Tablet screen listing a serial's seasons and episodes, built on the base with IFrame.NO_ACTIONS.
 * onCreate sets the tablet layout id. When an item is chosen, insertFragment builds an info
 * fragment for it, wraps it in ParentSerials2Fragment and pushes the result on top of the tablet
 * host with its menu.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials

import android.os.Bundle

import tv.caldalin.android.lime.mobile.R
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain
import tv.caldalin.android.lime.mobile.enums.IFrame
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment
import tv.caldalin.android.lime.mobile.ui.base.serials.BaseSerialSeasonsAndSeriesFragment
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.MovieItemInfoFragment

class SerialSeasonsAndSeriesFragment : BaseSerialSeasonsAndSeriesFragment(IFrame.NO_ACTIONS) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mResIdLayout = R.layout.fragment_tablet_content_serial_seasons
    }

    override fun insertFragment(movieD: MetaContentDomain) {
        // mContextCaster must resolve to the tablet host, and the wrapper is cast to BaseFragment
        // before it is added.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(ParentSerials2Fragment.newInstance(getSerialInfoFragment(movieD)) as BaseFragment)
    }

    private fun getSerialInfoFragment(movieD: MetaContentDomain): BaseFragment {
        return MovieItemInfoFragment.newInstance(
                movieD.metaContent.id!!.toLong(),
                movieD.providerId,
                true, 0, viewModel.lastSelectedSeasonId)
    }

    companion object {

        fun newInstance(serialId: Long, seasonSelect: Int): BaseFragment {
            val fragment = SerialSeasonsAndSeriesFragment()
            fragment.arguments = BaseSerialSeasonsAndSeriesFragment.initArgs(serialId, seasonSelect)
            return fragment
        }
    }
}

/*
 * Series content list for tablet, built on BaseMoviesFragment. Its arguments carry the genre ids
 * and the series content type, and it swaps in its own layout during onCreate. The two detail
 * hooks decide what opens for an item: series open a NewSerialFragment built from the item's
 * metaContent, while the movie hook returns null.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SerialsFragment extends BaseMoviesFragment{
    public SerialsFragment(){
        super(IFrame.NO_ACTIONS);
    }

    /**
     * ParentSerials0Fragment creates this with the single id 2147483647, and the filter later
     * changes the genres through setAdapterFilter.
     */
    public static BaseFragment newInstance(long[] genreIds){
        BaseFragment f = new SerialsFragment();

        f.setArguments(BaseMoviesFragment.Companion.initArgs(genreIds, MetaContentType.series.toString()));

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this overrides any layout value the base class sets
        // there.
        mResIdLayout = R.layout.fragment_tablet_content_movies;
    }

    @Override
    public BaseFragment getMovieFragment(MetaContentDomain domain){
        // This list shows series, so no movie detail fragment is supplied.
        return null;
    }

    @Override
    public BaseFragment getSerialFragment(MetaContentDomain domain){
        return NewSerialFragment.Companion.newInstance(domain.metaContent);
    }
}

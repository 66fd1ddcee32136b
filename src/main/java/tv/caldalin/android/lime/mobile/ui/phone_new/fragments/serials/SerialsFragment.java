/*
 * Series catalogue screen built on the shared movies fragment. newInstance packs the favorite ids
 * and the series content type into the arguments, and the item hooks decide which detail screen is
 * built. A picked series opens a NewSerialFragment for its meta content, while getMovieFragment
 * returns null.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMoviesFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SerialsFragment extends BaseMoviesFragment
{
	public SerialsFragment()
	{
		super(IFrame.NO_ACTIONS);
	}

    public static BaseFragment newInstance(long[] favoriteIds)
	{
		BaseFragment fragmentSerials = new SerialsFragment();

        // The content type string comes from MetaContentType.series, which ties this list to
        // series.
        Bundle args = BaseMoviesFragment.Companion.initArgs(favoriteIds, MetaContentType.series.toString());

		fragmentSerials.setArguments(args);

		return fragmentSerials;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mResIdLayout = R.layout.fragment_tablet_content_movies;
	}

	@Override
	public BaseFragment getSerialFragment(MetaContentDomain metaContentDomain)
	{
		return NewSerialFragment.Companion.newInstance(metaContentDomain.metaContent);
	}

	@Override
	public BaseFragment getMovieFragment(MetaContentDomain metaContentDomain)
	{
		return null;
	}
}

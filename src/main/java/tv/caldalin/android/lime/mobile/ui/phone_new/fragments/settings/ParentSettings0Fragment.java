/*
 * Two-pane settings container that puts a SettingsListFragment in the menu pane and offers no
 * content fragment of its own. It names parentFrameMenu0 and parentFrameContent0 as the pane
 * views, and its layout is set in the constructor rather than in onCreate.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteChannelsFragment;

public class ParentSettings0Fragment extends BaseParentFragment
{
	public static BaseParentFragment newInstance()
	{
		return new ParentSettings0Fragment();
	}

	public ParentSettings0Fragment()
	{
		mResIdLayout = R.layout.fragment_base_parent0;
	}

	@Override
	public void onFragmentUpdateData()
	{
		super.onFragmentUpdateData();

		// Calls the base getContentFragment rather than this class's override, which always
		// returns null. Only a FavoriteChannelsFragment found there is asked to refresh.
		BaseFragment fragment = super.getContentFragment();
		if (fragment instanceof FavoriteChannelsFragment)
		{
			fragment.onFragmentUpdateData();
		}
	}

	@Override
	protected BaseFragment getMenuFragment()
	{
		return SettingsListFragment.newInstance();
	}

	@Override
	protected BaseFragment getContentFragment()
	{
		return null;
	}

	@Override
	protected int getIdViewContent()
	{
		return R.id.parentFrameContent0;
	}

	@Override
	protected int getIdViewMenu()
	{
		return R.id.parentFrameMenu0;
	}
}

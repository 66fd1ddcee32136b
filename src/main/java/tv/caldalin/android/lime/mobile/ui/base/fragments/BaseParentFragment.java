/*
 * Hosts a menu fragment and a content fragment as children in two containers of its own layout.
 * Subclasses name the two container ids. After activity creation the ids are checked and both
 * children are taken from the getters; then each resume places them through the tablet helper with
 * the child fragment manager. Destroying the view removes both children and clears the fields, so
 * isContentEmpty reports true until content is set again.
 */
package tv.caldalin.android.lime.mobile.ui.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import tv.caldalin.android.lime.mobile.enums.IFrame;

public abstract class BaseParentFragment extends BaseFragment {

	protected BaseFragment mMenuF;
	protected BaseFragment mContentF;

	public BaseParentFragment() {
		super(IFrame.TABLET_MENU);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout id held by the base class without attaching it, because the fragment
		// system adds the returned view to the container itself.
		View rootView = inflater.inflate(mResIdLayout, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Fails fast with IllegalArgumentException when either container id is -1, before any
		// child is placed.
		checkIds();
		mMenuF = getMenuFragment();
		mContentF = getContentFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		FragmentManager fragmentManager = getChildFragmentManager();

		// Runs on every resume, so both children are placed again each time the fragment returns
		// to the foreground.
		mContextCaster.castTablet().replaceInnerFrame(getIdViewMenu(), mMenuF, fragmentManager);
		mContextCaster.castTablet().replaceInnerFrame(getIdViewContent(), mContentF, fragmentManager);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearData();
	}

	private void clearData() {
		FragmentManager fragmentManager =  getChildFragmentManager();

		mContextCaster.castTablet().removeInnerFrame(mMenuF, fragmentManager);
		mContextCaster.castTablet().removeInnerFrame(mContentF, fragmentManager);

		mContentF = null;
		mMenuF = null;
	}

	public boolean isContentEmpty(){
		return (mContentF == null);
	}

	public void setMenuFragment(BaseFragment menuF) {
		this.mMenuF = menuF;
	}

	public void setContentFragment(BaseFragment contentF) {
		this.mContentF = contentF;
	}

	protected BaseFragment getMenuFragment(){
		return mMenuF;
	}

	protected BaseFragment getContentFragment(){
		return mContentF;
	}

	public void replaceParentContentInnerFrame(BaseFragment frame) {
		this.mContentF = frame;
		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentManager.beginTransaction().replace(getIdViewContent(), this.mContentF).commit();
	}

	protected abstract int getIdViewMenu();

	protected abstract int getIdViewContent();

	private boolean isNull(Object obj) {
		return obj == null;
	}

	private void checkIds() {
		if (getIdViewMenu() == -1 || getIdViewContent() == -1) {
			throw new IllegalArgumentException(" please override getIdViewMenu and getIdViewContent");
		}
	}

}

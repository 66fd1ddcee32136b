/*
 * Shows a selectable list of channel subjects loaded by ChannelSubjectLoader. On each tap it
 * toggles the tapped entry and lets the inherited checkFilterId and checkNoSelection adjust the
 * rest of the selection. It then redraws the list and posts the selected ids on the shared bus as
 * a SelectedCategoryChannelEvent. This subclass picks only the layout, the loader and the frame
 * replacement; list handling comes from BaseCategoriesFragment.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.content.Loader;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.ChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.SelectedCategoryChannelEvent;
import tv.caldalin.android.lime.mobile.loaders.async.ChannelSubjectLoader;
import tv.caldalin.android.lime.mobile.ui.base.channels.BaseCategoriesFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;

public class CategoriesFragment extends BaseCategoriesFragment {

    public static BaseFragment newInstance() {
        return new CategoriesFragment();
    }

    public CategoriesFragment() {
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so anything that reads mResIdLayout must run
        // later than onCreate for this layout to apply.
        mResIdLayout = R.layout.fragment_tablet_menu_categories;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChannelSubjectDomain channelSubject = mAdapter.getItem(position);

        // Runs before the toggle, so the inherited handling sees the tapped entry in its old
        // selected state.
        checkFilterId(channelSubject);

        if (channelSubject != null) {
            channelSubject.setSelected(!channelSubject.isSelected());

        }

        // Checked after the toggle, when the adapter holds the final state of this tap.
        checkNoSelection();
        mAdapter.notifyDataSetChanged();

        // The ids are read after all changes of this tap, so listeners get the whole current
        // selection, not only the tapped entry.
        sendEventByContentFragment(mAdapter.getSelectedItemIds());
    }

    @Override
    protected void initViews(int headerToNeedLayoutId, List<ChannelSubjectDomain> dataForRender) {
        super.initViews(headerToNeedLayoutId, dataForRender);
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    public Loader<List<ChannelSubjectDomain>> onCreateLoader(int id, Bundle args) {
        return new ChannelSubjectLoader(getActivity());
    }

    private void sendEventByContentFragment(long[] selectedCategoryId) {
        BusProvider.getInstanceBus().post(new SelectedCategoryChannelEvent(selectedCategoryId));
    }

}

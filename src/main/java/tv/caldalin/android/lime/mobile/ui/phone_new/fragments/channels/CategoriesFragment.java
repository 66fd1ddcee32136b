/*
 * Shows channel categories as a menu where each tap turns one category on or off, then announces
 * the selection. Rows come from ChannelSubjectLoader through the base class's loader and adapter.
 * After each tap, the ids of all selected rows are posted on the shared event bus. Any subscriber
 * can apply them, such as the channels list through onSelectedCategoryChannelEvent.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels;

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

    //region [ CONSTRUCTORS ]
    public static BaseFragment newInstance() {
        return new CategoriesFragment();
    }

    public CategoriesFragment() {
        // Built with IFrame.NO_ACTIONS.
        super(IFrame.NO_ACTIONS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_menu_categories;
    }

    //endregion

    //region [ LISTENERS ]

    //region [ Item Click ]

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The order is fixed: checkFilterId sees the row before its flag flips, and
        // checkNoSelection runs after the flip and before the refresh.
        ChannelSubjectDomain channelSubjectDomain = mAdapter.getItem(position);

        checkFilterId(channelSubjectDomain);
        channelSubjectDomain.setSelected(!channelSubjectDomain.isSelected());
        checkNoSelection();
        mAdapter.notifyDataSetChanged();
        // The selected ids are read after the toggle and the checks, so the event carries the new
        // selection.
        sendEventByContentFragment(mAdapter.getSelectedItemIds());
    }

    //endregion

    //endregion

    //region [ OVERRIDEN METHODS ]

    @Override
    protected void initViews(int resIdLayout, List<ChannelSubjectDomain> listContent) {
        // Only delegates to the base class.
        super.initViews(resIdLayout, listContent);
    }

    //endregion

    @Override
    public void insertFragment(BaseFragment fragment) {
        // A new fragment replaces the inner frame of the host's parent container rather than being
        // stacked on top.
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    public Loader<List<ChannelSubjectDomain>> onCreateLoader(int id, Bundle args) {
        // The loader that supplies the category rows, created with the host activity.
        return new ChannelSubjectLoader(getActivity());
    }

    //region [ METHODS ]

    private void sendEventByContentFragment(long[] args) {
        // Posted on the shared bus. Every registered subscriber of SelectedCategoryChannelEvent
        // receives the id array.
        BusProvider.getInstanceBus().post(new SelectedCategoryChannelEvent(args));
    }

    //endregion

}

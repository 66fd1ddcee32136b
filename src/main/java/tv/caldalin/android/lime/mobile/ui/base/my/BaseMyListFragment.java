/*
 * Shows a list of EMyItem entries grouped under sticky section headers and keeps one of them
 * selected. Selecting a row highlights it and asks the subclass to swap the content area through
 * replaceContainerFragment. onCreate reads an optional page index from the arguments, and
 * onCreateView inflates and binds the layout. onActivityCreated builds the adapter from the items
 * for the build variant, app mode and multiroom flag, then attaches divider and header
 * decorations. onDestroyView undoes all of this. The selected position is a fragment field that
 * the adapter writes on selection and reads while binding rows, and activity results go to the
 * web-form authorization manager.
 */
package tv.caldalin.android.lime.mobile.ui.base.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.ContentDescriptionManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;

public abstract class BaseMyListFragment extends BaseListFragment<Integer> {

    protected AppMode appMode;
    /**
     * Arguments key whose int value is the ordinal of the EMyItem page to open.
     */
    protected static final String MY_ITEM_PAGE="MY_ITEM_PAGE";
    public enum AppMode {
        TABLET,
        PHONE
    }

    private static final String toolbarDescription="mMyPage";
    private Unbinder unbinder;

    private StickyRecyclerHeadersDecoration mHeaderDecorator;
    private DividerItemDecoration mDividerDecoration;

    protected SettingsAdapter mAdapter;
    private RecyclerView rvList;
    /**
     * Written by SettingsAdapter.setSelected and read in onBindViewHolder; its default of 0
     * highlights the first row even before any selection has replaced the container.
     */
    private int mSelectedPos;

    /**
     * Stays null when the fragment is created without arguments.
     */
    protected EMyItem selectedPage;


    public BaseMyListFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.title_settings;
        // Reset to TABLET on every onCreate; a subclass can change it afterwards through
        // setAppMode.
        appMode = AppMode.TABLET;
        //if we create the fragment with argument, we set the EMyItem by its index in the arguments
        Bundle b = getArguments();
        if (b != null) {
            // The stored value is an ordinal: a missing key reads as 0, giving the first EMyItem
            // constant, and an index past the last constant throws.
            selectedPage = EMyItem.values()[b.getInt(MY_ITEM_PAGE)];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(mResIdLayout, container, false);
        // The unbinder is kept so onDestroyView can release these bindings.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so getRecyclerView has a list to return.
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }



    @Override
    public void onResume() {
        super.onResume();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();

        // Decorations and listeners come off the RecyclerView before the references are dropped,
        // so nothing stays attached to the destroyed view.
        if (mHeaderDecorator != null) {
            rvList.removeItemDecoration(mHeaderDecorator);
        }
        if (mDividerDecoration != null) {
            rvList.removeItemDecoration(mDividerDecoration);
        }
        rvList.clearOnChildAttachStateChangeListeners();
        rvList.clearOnScrollListeners();
        rvList = null;
        mAdapter = null;
        mHeaderDecorator = null;
        mDividerDecoration = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the authorization manager with the context, so a web-form login can finish
        // here.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    protected void initViews() {
        // The items are copied into an ArrayList so the adapter gets a list that can be changed.
        List<EMyItem> settings = new ArrayList<>(
                Arrays.asList(EMyItem.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT, mContext.getAppMode(), MetaDataManager.Companion.isMultiroom())));

        mAdapter = new SettingsAdapter(mContext, settings);

        rvList = getRecyclerView();

        // Decorations from an earlier initViews call are removed first; without this, each extra
        // call would add another divider and header layer.
        if (mHeaderDecorator != null) {
            rvList.removeItemDecoration(mHeaderDecorator);
        }
        if (mDividerDecoration != null) {
            rvList.removeItemDecoration(mDividerDecoration);
        }
        mDividerDecoration = new DividerItemDecoration(mContext, 1);
        rvList.addItemDecoration(mDividerDecoration);
        // The header decoration reads header ids and views from the adapter, so the adapter must
        // exist before this line.
        mHeaderDecorator = new StickyRecyclerHeadersDecoration(mAdapter);
        rvList.addItemDecoration(mHeaderDecorator);
        rvList.setAdapter(mAdapter);


    }

    /**
     * Besides moving the highlight, this also replaces the container content through the adapter.
     */
    protected void setSelectedPosition(int pos) {
        if (mAdapter != null) {
            mAdapter.setSelected(pos);
        }
    }

    protected void setSelectedItem(EMyItem item) {
        if (mAdapter == null)
            return;

        int count = mAdapter.getItemCount();
        // The loop has no break, so every matching position is selected in turn: with duplicates,
        // the last match stays highlighted and the container is replaced once per match.
        for (int i = 0; i < count; i++) {
            if (item.equals(mAdapter.getItem(i))) {
                setSelectedPosition(i);
            }
        }
    }

    protected void setAppMode(AppMode mode){
        appMode=mode;
    }

    public abstract void insertFragment(BaseFragment fragment);
    protected abstract void replaceContainerFragment(EMyItem item);


    // Settings Sticky Headers Adapter
    protected class SettingsAdapter extends BaseRecyclerArrayAdapter<EMyItem, SettingViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        /**
         * Both fonts are loaded from assets each time an adapter is created.
         */
        private Typeface typefaceMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        private Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");

        public SettingsAdapter(Context context, List<EMyItem> values) {
            super(context, R.layout.list_item, values);
        }

        public void setSelected(int pos) {
            mSelectedPos = pos;
            // Rebinding every row clears the old highlight and draws the new one.
            notifyDataSetChanged();
            EMyItem item = getItem(pos);
            replaceContainerFragment(item);


        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item, parent, false);

            return new SettingViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, final int pos) {
            EMyItem item = getItem(pos);
            holder.eSetting = item;

            int name = item.getName();
            holder.itemName.setText(name);
            // The content description doubles as a selection marker: "1" on the selected row,
            // empty on the others.
            if (pos == mSelectedPos) {

                holder.itemView.setContentDescription("1");
                holder.itemName.setTypeface(typefaceMedium);
                holder.view.setBackgroundResource(R.color.bg_list_item_selected);
            } else {

                holder.itemView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.view.setBackgroundResource(android.R.color.transparent);
            }


            ContentDescriptionManager.setContentDesc(holder.itemName, name);

            // The listener is created on each bind and captures the position from that bind.
            View.OnClickListener cl = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Ignores clicks that arrive after the fragment has left its activity.
                    if (getActivity() == null || !isAdded())
                        return;

                    setSelectedPosition(pos);
                }
            };
            holder.itemView.setOnClickListener(cl);


        }

        @Override
        public long getHeaderId(int position) {
            // An item that is null gets header id 0, the same section as group 0.
            if (getItem(position) != null)
                return getItem(position).getGroupId();
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = mInflater.inflate(R.layout.list_item_settings_section, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            String title = null;
            int sectionId = getItem(position).getGroupId();
            // Only group 0 gets a title; any other id leaves title null, which sets empty text.
            switch (sectionId) {
                case 0: // my section
                    title = getString(R.string.settings_section_my);
                    break;
            }

            headerHolder.tvSectionName.setText(title);
        }
    }

    // Settings Items Holder
    class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView itemName;
        private EMyItem eSetting;
        public View view;
        public SettingViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.itemName);
            view = itemView;

        }

    }

    // Settings Headers Holder
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSectionName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvSectionName = itemView.findViewById(R.id.tvSectionName);

        }
    }

}

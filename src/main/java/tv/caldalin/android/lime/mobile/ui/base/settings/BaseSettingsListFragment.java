/*
 * Builds the settings menu as a RecyclerView list. The items come from ESettingsItem for the
 * current app variant, app mode and multiroom flag. initViews creates a SettingsAdapter over those
 * items, attaches a divider decoration and sets the adapter. Tapping a row goes through
 * SettingViewHolder to setSelectedPosition. That stores the index in mSelectedPos, which the outer
 * fragment and the adapter share, redraws the list, and hands the chosen item to the subclass
 * through replaceContainerFragment. onDestroyView undoes the view setup and drops the adapter, so
 * initViews must run again before selection has any effect.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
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
import tv.caldalin.android.lime.mobile.enums.ESettingsItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.ContentDescriptionManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;

/**
 * The layout comes from mResIdLayout, which this class reads in onCreateView but never assigns
 * itself.
 */
public abstract class BaseSettingsListFragment extends BaseListFragment<Integer> {
    private RecyclerView rvList;
    private Unbinder unbinder;
    /**
     * Passed to updateToolbarContentDescription both on resume and whenever the fragment's data is
     * updated.
     */
    private String toolbarDescription = "mSettingsPage";

    /**
     * Index of the highlighted row, written by SettingsAdapter.setSelected and read in
     * onBindViewHolder. It starts at 0, so the first row is drawn as selected before any tap.
     */
    private int mSelectedPos;

    protected SettingsAdapter mAdapter;
    private StickyRecyclerHeadersDecoration mHeaderDecorator;
    private DividerItemDecoration mDividerDecoration;

    public abstract void insertFragment(BaseFragment fragment);

    /**
     * Called from setSelectedPosition with the item under the tapped row, so the subclass can show
     * the matching content.
     */
    protected abstract void replaceContainerFragment(ESettingsItem eSetting);

    public BaseSettingsListFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.title_settings;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);

        // The Unbinder is kept so onDestroyView can release the bindings for this view.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list is built here, after the base class has finished its own setup, so it is
        // rebuilt each time the view is recreated.
        initViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();

        // Clear references and decorators
        if (mHeaderDecorator != null)
            rvList.removeItemDecoration(mHeaderDecorator);
        if (mDividerDecoration != null)
            rvList.removeItemDecoration(mDividerDecoration);

        // Listeners and decorations are cleared and references dropped because the fragment can
        // outlive its view, and holding them would keep the destroyed hierarchy alive.
        rvList.clearOnChildAttachStateChangeListeners();
        rvList.clearOnScrollListeners();

        rvList = null;

        // Once mAdapter is null, setSelectedPosition does nothing until initViews creates a new
        // adapter.
        mAdapter.clear();
        mAdapter = null;
        mHeaderDecorator = null;
        mDividerDecoration = null;
    }

    protected void initViews() {
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList to give the
        // adapter a resizable one.
        List<ESettingsItem> settings = new ArrayList<>(Arrays.asList(ESettingsItem.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT, mContext.getAppMode(), true, MetaDataManager.Companion.isMultiroom())));

        mAdapter = new SettingsAdapter(mContext, settings);

        rvList = getRecyclerView();

        // Any earlier decorations are removed before a new divider is added, so repeated initViews
        // calls do not stack dividers.
        if (mHeaderDecorator != null)
            rvList.removeItemDecoration(mHeaderDecorator);
        if (mDividerDecoration != null)
            rvList.removeItemDecoration(mDividerDecoration);

        // 1 = vertical list orientation
        mDividerDecoration = new DividerItemDecoration(
                mContext, 1);

        rvList.addItemDecoration(mDividerDecoration);

        rvList.setAdapter(mAdapter);
    }

    /**
     * This is the single selection path. It updates the highlight first, then asks the subclass to
     * swap in content for that item. It is a no-op while the adapter is null.
     */
    protected void setSelectedPosition(int position) {
        if (mAdapter != null) {
            mAdapter.setSelected(position);
            replaceContainerFragment(mAdapter.getItem(position));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    protected class SettingsAdapter extends BaseRecyclerArrayAdapter<ESettingsItem, SettingViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        /**
         * Both fonts are loaded from assets once per adapter instance. Selected rows use the
         * medium face and all other rows the light face.
         */
        private Typeface typefaceMedium = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
        private Typeface typefaceLight = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");

        public void setSelected(int pos) {
            // This writes the outer fragment's field. notifyDataSetChanged rebinds every visible
            // row, so the old and the new selection are both redrawn.
            mSelectedPos = pos;
            this.notifyDataSetChanged();
        }

        public SettingsAdapter(Context context, List<ESettingsItem> listItems) {
            // The list_item layout is passed to the base adapter, but onCreateViewHolder inflates
            // the same layout itself.
            super(context, R.layout.list_item, listItems);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingViewHolder(mInflater.inflate(R.layout.list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            ESettingsItem eSetting = getItem(position);

            holder.eSetting = eSetting;

            int resIdName = eSetting.getName();
            // The server row's name is a format string filled with a backend type word. An empty
            // stored server URL gives the US label. A stored URL equal to a non-empty custom
            // backend URL gives the custom label. Any other value inserts an empty string.
            if (resIdName == R.string.settings_server) {
                String password = PreferenceUtils.getString("key_server_url", "");
                String passwordBackendUS = PreferenceUtils.getString("key_backend_custom_url", "");

                String type = "";
                if (password.equals("")) {
                    type = getString(R.string.backend_type_us);
                } else if (password.equals("")) {
                    type = getString(R.string.backend_type_eu);
                } else if (password.equals(passwordBackendUS) && !TextUtils.isEmpty(passwordBackendUS)) {
                    type = getString(R.string.backend_type_custom);
                }

                String name = getResources().getString(resIdName, type);

                holder.itemName.setText(name);
            } else
                holder.itemName.setText(resIdName);

            ContentDescriptionManager.setContentDesc(holder.itemName, resIdName);

            // Each branch sets the font, the content description and the background, because
            // recycled holders keep whatever state they last had. Example: after a tap on row 3,
            // setSelected(3) rebinds the list. Row 3 gets the medium font, description "1" and the
            // selected background, and row 0 returns to the light font and a transparent
            // background.
            if (position == mSelectedPos) {
                holder.itemName.setTypeface(typefaceMedium);
                holder.itemView.setContentDescription("1");
                holder.view.setBackgroundResource(R.color.bg_list_item_selected);
            } else {
                holder.itemView.setContentDescription("");
                holder.itemName.setTypeface(typefaceLight);
                holder.view.setBackgroundResource(android.R.color.transparent);
            }
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with the same group id share one header id. A null item falls back to id 0.
            long id = 0;
            if (getItem(position) != null)
                id = getItem(position).getGroupId();

            return id;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.list_item_settings_section, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;

            String sectionName = null;
            int groupId = getItem(position).getGroupId();

            // Only groups 1 and 2 have section titles. Any other group id leaves sectionName null,
            // and that null is what the header text receives.
            switch (groupId) {
                case 1:
                    sectionName = getString(R.string.settings_section_hardware);
                    break;
                case 2:
                    sectionName = getString(R.string.settings_section_info);
                    break;
            }

            headerViewHolder.tvSectionName.setText(sectionName);
        }
    }

    /**
     * Holds the name view and the row's item. Each holder routes clicks on its row to
     * setSelectedPosition.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder{
        public TextView itemName;
        public View view;
        private ESettingsItem eSetting;

        public SettingViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.itemName);

            view = itemView;
            // Instance field initializers run before the constructor body, so onClickListener is
            // already assigned when it is attached here.
            itemView.setOnClickListener(onClickListener);
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's current place in the laid-out list, and that
                // index drives both the highlight and the content swap.
                setSelectedPosition(getLayoutPosition());
            }
        };
    }
    /**
     * Holds the section title view, which onBindHeaderViewHolder fills from the item's group id.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSectionName;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvSectionName = itemView.findViewById(R.id.tvSectionName);
        }
    }
}

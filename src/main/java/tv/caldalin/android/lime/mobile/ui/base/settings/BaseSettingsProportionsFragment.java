/*
 * Builds the video settings list: aspect-ratio choices from EProportions for the current app
 * variant, with group 1 entries removed, plus three toggle rows (alternative display, decoding
 * type and DRM ignore). initViews reads the four stored preferences into a VideoSettingsAdapter
 * and attaches it with a divider. Row taps go through ProportionViewHolder's listener to the
 * adapter, which updates its fields and redraws. onPause writes all four values back to
 * AspectRatioPreference and DisplayPreference, and onDestroyView detaches the adapter and
 * decorations.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import tv.caldalin.android.lime.mobile.enums.EProportions;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.smartplayer.preference.AspectRatioPreference;
import tv.caldalin.android.smartplayer.preference.DisplayPreference;

public abstract class BaseSettingsProportionsFragment extends BaseListFragment<Integer> {

    /**
     * The two decoding type values stored through DisplayPreference. The SIX_OPTION row switches
     * between them, and only SOFTWARE_MUX shows the checked icon.
     */
    public static final int DECODING_TYPE_SYSTEM        	= 0;
    public static final int DECODING_TYPE_SOFTWARE_MUX   	= 1;

    /**
     * Created in initViews and cleared and set to null in onDestroyView, so it only exists while
     * the view does.
     */
    private VideoSettingsAdapter vsAdapter;

    /**
     * Only removed here when it is non-null. It is never added in this class.
     */
    private StickyRecyclerHeadersDecoration headersDecoration;
    private DividerItemDecoration dividerItemDecoration;

    private Unbinder unbinder;

    public BaseSettingsProportionsFragment(IFrame enumId) {
        super(enumId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title resource to the aspect-ratio heading before the base class builds the
        // view.
        mResIdTitle = R.string.video_settings_default_aspect_ratio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reads the adapter back from the recycler, so this relies on initViews having attached a
        // VideoSettingsAdapter. Each pause saves the selected ordinal and the three toggles,
        // whether or not they were changed.
        VideoSettingsAdapter adapter = (VideoSettingsAdapter) getRecyclerAdapter();
        AspectRatioPreference.saveType(getContext(), adapter.getSelected());
        DisplayPreference.saveAlternative(getContext(), adapter.getAlternativeDisplay());
        DisplayPreference.saveDecodingType(getContext(), adapter.getDecodingTypeDisplay());
        DisplayPreference.setIgrnoreDrmSL(getContext(), adapter.getIgnoreDrmSL());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds first, then empties and drops the adapter. After that both decorations are
        // removed so that a recreated view does not stack a second divider.
        unbinder.unbind();
        vsAdapter.clear();
        vsAdapter = null;
        if (headersDecoration != null) {
            getRecyclerView().removeItemDecoration(headersDecoration);
        }
        if (dividerItemDecoration != null) {
            getRecyclerView().removeItemDecoration(dividerItemDecoration);
        }
        setRecyclerAdapter(null);
    }

    //----------------------------------------------------------------------------------------------
    private void initViews() {
        Context context = getContext();
        // The stored values seed the adapter. The selected value is an EProportions ordinal, which
        // setSelected also stores.
        int selected = AspectRatioPreference.getType(context);
        boolean alternativeEnable = DisplayPreference.isAlternative(context);
        int typeDisplay = DisplayPreference.getDecodingType(context);
        boolean ignoreDrm = DisplayPreference.isIgnoreDRMSL(context);

        // The options depend on the build variant. Every entry whose group id is 1 is then
        // dropped, so only the other groups reach the list.
        EProportions[] ePropArr = EProportions.getSettingsByVariant(BaseBuildConfigConstants.APP_VARIANT);

        List<EProportions> filteredEPropsList = new ArrayList<>();
        for (EProportions p : ePropArr) {
            if (p.getGroupId() != 1)
                filteredEPropsList.add(p);
        }

        ePropArr = filteredEPropsList.toArray(new EProportions[]{});

        List<EProportions> ePropList = new ArrayList<>(Arrays.asList(ePropArr));
        vsAdapter = new VideoSettingsAdapter(context, ePropList, selected, alternativeEnable, typeDisplay, ignoreDrm);
        setRecyclerAdapter(vsAdapter);
        // Removes any decorations left from an earlier call before adding the new divider, so that
        // repeated calls keep exactly one divider.
        if (headersDecoration != null) {
            getRecyclerView().removeItemDecoration(headersDecoration);
        }
        if (dividerItemDecoration != null) {
            getRecyclerView().removeItemDecoration(dividerItemDecoration);
        }
        dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
        getRecyclerView().addItemDecoration(dividerItemDecoration);
    }

    //----------------------------------------------------------------------------------------------
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView tvSectionName;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvSectionName = itemView.findViewById(R.id.tvSectionName);
        }
    }

    //----------------------------------------------------------------------------------------------
    class ProportionViewHolder extends RecyclerView.ViewHolder {
        public TextView tvRatioName;
        public ImageView ivRatioType;

        private EProportions eProportions;

        /**
         * The listener is created once per holder but reads eProportions when clicked, so it
         * always acts on the item bound most recently.
         */
        private View.OnClickListener onClickListener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoSettingsAdapter adapter = (VideoSettingsAdapter) getRecyclerAdapter();
                        // The three toggle rows flip their own state. Every other row becomes the
                        // aspect-ratio selection, stored by its enum ordinal.
                        if (EProportions.FIVE_OPTION == eProportions) {
                            adapter.triggerAlternativeDisplay();
                        }
                        else if (EProportions.SIX_OPTION == eProportions) {
                            adapter.triggerDecodingTypeDisplay();
                        } else if (EProportions.SEVEN_OPTION == eProportions) {
                            adapter.triggerIgrnoreDrmSL();
                        } else {
                            adapter.setSelected(eProportions.ordinal());
                        }
                    }
                };

        public ProportionViewHolder(View itemView) {
            super(itemView);
            tvRatioName = itemView.findViewById(R.id.tvRatioName);
            ivRatioType = itemView.findViewById(R.id.ivRatioType);
            itemView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Adapter for settings screen video list
     */
    protected class VideoSettingsAdapter extends BaseRecyclerArrayAdapter<EProportions, ProportionViewHolder>
            implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        /**
         * Working copies of the four preferences. They are changed by row taps, read by onPause,
         * and all start from the values passed to the constructor.
         */
        private boolean mAlternativeDisplayEnable;
        private int mSelectedPos;
        private int mDecodingTypeDisplayEnable;
        private boolean mIgnoreDrmSL;

        public VideoSettingsAdapter(Context context, List<EProportions> data, int selected, boolean alternativeDisplayEnable, int decodingDisplayEnable, boolean ignoreDrmSL) {
            super(context, R.layout.list_item_proportion, data);
            mSelectedPos = selected;
            mAlternativeDisplayEnable = alternativeDisplayEnable;
            mDecodingTypeDisplayEnable = decodingDisplayEnable;
            mIgnoreDrmSL = ignoreDrmSL;
        }

        @Override
        public ProportionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProportionViewHolder(mInflater.inflate(R.layout.list_item_proportion, parent, false));
        }

        @Override
        public void onBindViewHolder(ProportionViewHolder holder, int position) {
            final EProportions ePropsItem = getItem(position);


            // The description is "1" when this row's position equals the selected value, or when
            // any of the three toggles is on. Otherwise it is empty. With
            // mAlternativeDisplayEnable true, every row gets "1".
            if (position == mSelectedPos) {
                //Selection has been done
                holder.itemView.setContentDescription("1");
            } else if (mAlternativeDisplayEnable) {
                holder.itemView.setContentDescription("1");
            } else if (mDecodingTypeDisplayEnable == 1) {
                holder.itemView.setContentDescription("1");
            } else if (mIgnoreDrmSL) {
                holder.itemView.setContentDescription("1");
            }

            else {
                holder.itemView.setContentDescription("");
            }

            // The holder stores its item so that the click listener can tell which option was
            // tapped.
            holder.eProportions = ePropsItem;
            holder.tvRatioName.setText(ePropsItem.getStrId());
            // The icon bitmap is decoded from resources on every bind. Its drawable depends on
            // both the item and the current selection or toggle state.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), getImageResource(ePropsItem, position));
            holder.ivRatioType.setImageBitmap(bm);
        }



        @Override
        public long getHeaderId(int position) {
            EProportions structItem = getItem(position);
            if (structItem != null)
                return structItem.getGroupId();
            else
                return 0L;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new HeaderViewHolder(mInflater.inflate(R.layout.list_item_settings_video_section, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            EProportions item = getItem(position);
            String sectionTitle = null;
            // Group 0 gets the aspect-ratio title and group 1 the playback title. Any other id
            // leaves the title null.
            switch (item.getGroupId()) {
                case 0:
                    sectionTitle = getString(R.string.video_settings_default_aspect_ratio);
                    break;

                case 1:
                    sectionTitle = getString(R.string.video_settings_playback);
                    break;
            }
            headerViewHolder.tvSectionName.setText(sectionTitle);
        }

        /**
         * The four ratio options show their enabled image only when position equals mSelectedPos.
         * The three toggle options show a check that follows their own flag. Any other option uses
         * the letter-box images.
         */
        private int getImageResource(EProportions eProportions, int position) {
            int res;
            switch (eProportions) {
                case ONE_OPTION:
                    if (position == mSelectedPos) {
                        res = R.drawable.ic_player_aspect_ratio_letter_box_enabled;
                    }
                    else {
                        res = R.drawable.ic_player_aspect_ratio_letter_box_disabled;
                    }
                    break;
                case TWO_OPTION:
                    if (position == mSelectedPos) {
                        res = R.drawable.ic_player_aspect_ratio_pan_and_scan_enabled;
                    }
                    else {
                        res = R.drawable.ic_player_aspect_ratio_pan_and_scan_disabled;
                    }
                    break;
                case THREE_OPTION:
                    if (position == mSelectedPos) {
                        res = R.drawable.ic_player_aspect_ratio_fullscreen_enabled;
                    }
                    else {
                        res = R.drawable.ic_player_aspect_ratio_fullscreen_disabled;
                    }
                    break;
                case FOUR_OPTION:
                    if (position == mSelectedPos) {
                        res = R.drawable.ic_player_aspect_ratio_combined_enabled;
                    }
                    else {
                        res = R.drawable.ic_player_aspect_ratio_combined_disabled;
                    }
                    break;
                case FIVE_OPTION:
                    if (mAlternativeDisplayEnable) {
                        res = R.drawable.ic_check_on;
                    }
                    else {
                        res = R.drawable.ic_check_off;
                    }
                    break;
                case SIX_OPTION:
                    // The check is on only for SOFTWARE_MUX (1). SYSTEM (0), or any other stored
                    // number, shows the unchecked icon.
                    if (mDecodingTypeDisplayEnable == DECODING_TYPE_SOFTWARE_MUX) {
                        res = R.drawable.ic_check_on;
                    }
                    else {
                        res = R.drawable.ic_check_off;
                    }
                    break;
                case SEVEN_OPTION:
                    if (mIgnoreDrmSL) {
                        res = R.drawable.ic_check_on;
                    }
                    else {
                        res = R.drawable.ic_check_off;
                    }
                    break;
                default:
                    if (position == mSelectedPos) {
                        res = R.drawable.ic_player_aspect_ratio_letter_box_enabled;
                    }
                    else {
                        res = R.drawable.ic_player_aspect_ratio_letter_box_disabled;
                    }
                    break;
            }

            return res;
        }

        private void triggerAlternativeDisplay() {
            mAlternativeDisplayEnable = !mAlternativeDisplayEnable;
            this.notifyDataSetChanged();
        }

        private void triggerIgrnoreDrmSL() {
            mIgnoreDrmSL = !mIgnoreDrmSL;
            this.notifyDataSetChanged();
        }

        public boolean getAlternativeDisplay() {
            return mAlternativeDisplayEnable;
        }

        public boolean getIgnoreDrmSL() {
            return mIgnoreDrmSL;
        }

        private void triggerDecodingTypeDisplay() {
            // Anything other than SYSTEM switches to SYSTEM. For example, 0 becomes 1, 1 becomes
            // 0, and a stored 2 becomes 0.
            mDecodingTypeDisplayEnable = (mDecodingTypeDisplayEnable == DECODING_TYPE_SYSTEM) ? DECODING_TYPE_SOFTWARE_MUX : DECODING_TYPE_SYSTEM;
            this.notifyDataSetChanged();
        }

        public int getDecodingTypeDisplay() {
            return mDecodingTypeDisplayEnable;
        }

        /**
         * Stores the value and redraws everything, because both the previous and the new selected
         * rows have to change their images.
         */
        private void setSelected(int selected) {
            mSelectedPos = selected;
            notifyDataSetChanged();
        }

        private int getSelected() {
            return mSelectedPos;
        }
    }
}

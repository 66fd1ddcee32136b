/*
 * Shows the user's network recordings as a list, with a line summarising recording quota above it,
 * and lets the user play, remove or re-record each entry. Each resume starts two separate
 * NpvrManager requests: the record list goes to initViews, which builds a RecordsAdapter, and the
 * quota status fills the text above the list. The two callbacks share the flags loadNpvrError and
 * loadStatusError, so the message block appears only once both requests have failed. Row clicks go
 * through RecordViewHolder, which looks up the EPG entry, may confirm through a dialog, calls
 * NpvrManager and then updates the adapter in place. Playback of a finished recording passes an
 * access check and is then handed to the subclass through runRecordInNewFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.db.domen.ATransientFields;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.enums.EAppMode;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.base.EmptyLoader;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.EpgManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.ToastUtils;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.sdk.sdp.objects.EPG;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;
import tv.caldalin.android.sdk.sdp.objects.QuotaStatus;
import tv.caldalin.android.sdk.sdp.objects.UnsupportedDeviceTypes;

/**
 * Base list fragment for recordings; a subclass supplies the root layout through mLayoutId and the
 * playback screen through runRecordInNewFragment.
 */
public abstract class BaseFavoriteRecordsFragment extends BaseListLoaderFragment<List<RecordedProgramDomain>> {

    /**
     * Bound by ButterKnife in onCreateView and released in onDestroyView, so callbacks that arrive
     * later must check for null before touching it.
     */
    @BindView(R.id.quotaStatusText)
    TextView quotaStatusText;
    @BindView(R.id.quotaStatusContainer)
    LinearLayout quotaStatusContainer;
    /**
     * Built in initScreenParams and used in onBindViewHolder to turn each channel logo path into
     * the URL that Glide loads.
     */
    private IconFetcher mChannelIconFetcher;
    private IconFetcher programIconFetcher;
    /**
     * Inflated as the root view in onCreateView, so it must hold a valid layout id by then, and
     * that layout must contain quotaStatusText and quotaStatusContainer for binding.
     */
    protected int mLayoutId;
    /**
     * Replaced by a new adapter on each non-empty load; the holder click handlers notify through
     * this field, so they refresh whichever adapter is current.
     */
    protected RecordsAdapter mAdapter;
    private Unbinder unbinder;
    /**
     * Used by the holder actions to create, remove and cancel recordings; onResume loads through
     * its own local instance.
     */
    private NpvrManager npvrManager = new NpvrManager();
    /**
     * Set when the quota request fails and cleared when it succeeds; initViews reads it so the
     * message block needs both failures.
     */
    private boolean loadStatusError = false;
    /**
     * Set when the record list comes back null or empty and cleared when it has items; the quota
     * error callback reads it.
     */
    private boolean loadNpvrError = false;
    /**
     * Kept so the next load can remove the old decoration before adding a new one.
     */
    private DividerItemDecoration mDivider;

    /**
     * The frame value is only passed on to BaseListLoaderFragment.
     */
    public BaseFavoriteRecordsFragment(IFrame frame) {
        super(frame);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited title resource before any view exists.
        mResIdTitle = R.string.fv_records;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view to the container
        // itself.
        View view = inflater.inflate(mLayoutId, container, false);
        // Binds quotaStatusText and quotaStatusContainer; the returned Unbinder is released in
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The icon fetchers built here must exist before any row is bound, because
        // onBindViewHolder uses both of them.
        initScreenParams();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Both requests run on every resume, so returning to the screen reloads the list and the
        // quota text; the two callbacks may finish in either order.
        NpvrManager npvrManager = new NpvrManager();
        npvrManager.getRecords(new NpvrManager.ICallback<List<RecordedProgramDomain>>() {
            @Override
            public void onSuccess(List<RecordedProgramDomain> data) {
                // initViews ignores the id argument, so 0 is passed.
                initViews(0, data);
            }

            @Override
            public void onError(Throwable th) {
                // A failed load is treated like an empty list: initViews receives null and sets
                // loadNpvrError.
                initViews(0, null);
            }
        });

        npvrManager.getNpvrQuotaStatus(new NpvrManager.ICallback<QuotaStatus>() {
            @Override
            public void onSuccess(QuotaStatus quotaStatus) {

                // The view may already be unbound or detached when the response arrives; in that
                // case nothing is updated.
                if (quotaStatusText != null && getContext() != null) {
                    quotaStatusContainer.setVisibility(View.VISIBLE);
                    loadStatusError = false;
                    // All three values start at zero, so a null status or a missing field prints
                    // as 00:00.
                    Long quotaUsed = 0L;
                    Long quotaEnabled = 0L;
                    Long quotaLimit = 0L;

                    if (quotaStatus != null) {
                        // An unlimited quota replaces the whole summary with one string and skips
                        // the numbers.
                        if (quotaStatus.getQuotaUnlimited() != null && quotaStatus.getQuotaUnlimited()) {
                            quotaStatusText.setText(getString(R.string.npvr_quota_unlimited));
                            return;
                        }

                        if (quotaStatus.getQuotaLimit() != null) {
                            quotaLimit = quotaStatus.getQuotaLimit();
                        }

                        if (quotaStatus.getQuotaUsed() != null) {
                            quotaUsed = quotaStatus.getQuotaUsed();
                        }

                        if (quotaStatus.getQuotaEnabled() != null) {
                            // Converted with Long.valueOf so all three values share the Long type
                            // that getTimeInFormat takes.
                            quotaEnabled = Long.valueOf(quotaStatus.getQuotaEnabled());
                        }
                    }

                    // The quota string takes the used, enabled and limit times as its three
                    // arguments, in that order.
                    quotaStatusText.setText(getString(
                            R.string.npvr_quota,
                            getTimeInFormat(quotaUsed),
                            getTimeInFormat(quotaEnabled),
                            getTimeInFormat(quotaLimit)
                    ));
                }
            }

            @Override
            public void onError(Throwable th) {
                // Only the container is hidden here; the message block appears only if the record
                // list has also failed.
                if (isAdded() && quotaStatusContainer != null) {
                    quotaStatusContainer.setVisibility(View.GONE);
                    loadStatusError = true;
                    if (loadNpvrError) {
                        showMessageBlock();
                    }

                }
            }
        });
    }

    /**
     * Formats a second count as hours and minutes and drops the leftover seconds. Example: 3725
     * gives 3725 / 3600 = 1 hour and (3725 % 3600) / 60 = 125 / 60 = 2 minutes, printed as
     * "01:02". Hours above 99 print with more digits, so 360000 gives "100:00". Callers always
     * pass a non-null value, since each of the three values starts at 0L.
     */
    private String getTimeInFormat(Long seconds) {
        return String.format("%02d:%02d", (seconds / 3600), (seconds % 3600) / 60);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding clears the bound view fields, which is why the asynchronous callbacks check
        // them for null.
        unbinder.unbind();
    }

    @Override
    public Loader<List<RecordedProgramDomain>> onCreateLoader(int id, Bundle args) {
        // The loader supplies no records; the list is filled by the NpvrManager callbacks in
        // onResume, which call initViews directly.
        return new EmptyLoader<>(mContext);
    }

    @Override
    protected void initViews(int id, List<RecordedProgramDomain> data) {
        // A callback may arrive after the fragment is detached; the check keeps resource and
        // RecyclerView access out of that state.
        if (isAdded()) {
            hideLoadingBlock();
            // A non-empty list builds a fresh adapter each time, so the server copy replaces any
            // items that earlier clicks changed locally.
            if (data != null && data.size() > 0) {
                loadNpvrError = false;
                mAdapter = new RecordsAdapter(mContext, data);
                // A load runs on every resume, so the previous divider decoration is removed
                // before a new one is added, keeping a single divider on the RecyclerView.
                if (mDivider != null) {
                    getRecyclerView().removeItemDecoration(mDivider);
                }
                mDivider = new DividerItemDecoration(mContext, 1);
                getRecyclerView().addItemDecoration(mDivider);
                getRecyclerView().setAdapter(mAdapter);
            } else {
                // An empty list counts as a failed load. The message block waits until the quota
                // request has also failed, and whichever of the two callbacks finishes last shows
                // it.
                loadNpvrError = true;
                if (loadStatusError) {
                    showMessageBlock();
                }
            }
        }
    }

    /**
     * Builds both icon fetchers from dimension resources: channel logos use the favourites logo
     * dimension, and programme screenshots use the EPG screenshot width and height.
     */
    private void initScreenParams() {
        int chanelLogoWidth = getResources().getDimensionPixelSize(R.dimen.fav_channel_logo_height);
        int chanelLogoHeight = getResources().getDimensionPixelSize(R.dimen.fav_channel_logo_height);
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext, chanelLogoWidth, chanelLogoHeight);

        int programmLogoWidfh = getResources().getDimensionPixelSize(R.dimen.epg_programm_screen_width);
        int programmLogoHeight = getResources().getDimensionPixelSize(R.dimen.epg_programm_screen_height);
        programIconFetcher = IconFetcher.buildItemCrop(mContext, programmLogoWidfh, programmLogoHeight);
    }

    /**
     * Binds RecordedProgramDomain items to rows. It picks a tablet or phone row layout by adapter
     * mode and fills in the date, status, description, channel logo and programme screenshot.
     */
    public class RecordsAdapter extends BaseRecyclerArrayAdapter<RecordedProgramDomain, BaseFavoriteRecordsFragment.RecordViewHolder> {

        private int mOpenPos = -1;

        private EpgImageManager epgImageManager;

        private final RequestManager mRequestManager;

        private ColorStateList csl;
        private String epgDescription;

        public RecordsAdapter(Context context, List<RecordedProgramDomain> objects) {
            super(context, R.layout.list_item_records, objects);

            // csl and epgDescription are resolved once here rather than on every bind.
            epgImageManager = BaseApp.getInstance().getEpgImageManager();
            // Glide requests are tied to the fragment's context, and one request manager serves
            // both the channel logo and the screenshot.
            mRequestManager = Glide.with(BaseFavoriteRecordsFragment.this.mContext);
            csl = mRes.getColorStateList(R.color.epg_item_text_selector);
            epgDescription = mRes.getString(R.string.epg_description);
        }

        @Override
        public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecordViewHolder vh;
            // Only in tablet mode does onBindViewHolder set and colour tvChannelName.
            if (AdapterMode.TABLET == getCurMode()) {
                View view = mInflater.inflate(R.layout.list_item_records, parent, false);
                vh = new BaseFavoriteRecordsFragment.RecordViewHolder(view);
            } else {
                View view = mInflater.inflate(R.layout.list_item_records_phone, parent, false);
                vh = new BaseFavoriteRecordsFragment.RecordViewHolder(view);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final BaseFavoriteRecordsFragment.RecordViewHolder holder, int position) {

            final RecordedProgramDomain recordInVH = getItem(position);
            // Stored on the holder so the click handlers act on the record shown now, even after
            // the row is recycled.
            holder.recordInVh = recordInVH;
            final NPVRRecord npvrRecord = recordInVH.getNpvrRecord();
            final EPG epg = recordInVH.getNpvrRecord().getEpg();
            String channelLogoUrl = recordInVH.getChannelLogo();


            holder.tvDate.setText(ATransientFields.DATE_FORMATTER.print(npvrRecord.getEpg().getStartDate().getTime()));
            holder.tvTime.setText(ATransientFields.TIME_FORMATTER.print(npvrRecord.getEpg().getStartDate().getTime()));
            if (AdapterMode.TABLET == getCurMode()) {
                holder.tvChannelName.setText(recordInVH.getEhannelName());
            }
            holder.tvProgrammName.setText(epg.getName());

            // The stored status is an ordinal of NPVRStatus, so it must lie between 0 and the
            // number of values minus one; any other value throws ArrayIndexOutOfBoundsException.
            RecordedProgramDomain.NPVRStatus npvrStatus = RecordedProgramDomain.NPVRStatus.values()[npvrRecord.getStatus()];

            // Visibility is reset on every bind because a recycled row may have hidden the label
            // for an earlier item.
            holder.tvRecordAvailableStatus.setVisibility(View.VISIBLE);
            if (npvrStatus == RecordedProgramDomain.NPVRStatus.RECORDED) {
                if (npvrRecord.getValidToDate() != null) {
                    // The valid-to value is treated as seconds and multiplied by 1000L for the
                    // millisecond formatters, so 1,700,000,000 becomes 1,700,000,000,000; date and
                    // time are joined with a space.
                    String dateValidTo = ATransientFields.DATE_FORMATTER.print(npvrRecord.getValidToDate() * 1000L) + " "
                            + ATransientFields.TIME_FORMATTER.print(npvrRecord.getValidToDate() * 1000L);
                    // For RECORDED the status string takes the formatted expiry as its argument;
                    // the other states use their string without arguments.
                    String validTo = BaseFavoriteRecordsFragment.this.getContext().getString(npvrStatus.getStringRes(), dateValidTo);
                    holder.tvRecordAvailableStatus.setText(validTo);
                } else {
                    // A recorded item without an expiry shows no status line at all.
                    holder.tvRecordAvailableStatus.setVisibility(View.GONE);
                }
            } else {
                holder.tvRecordAvailableStatus.setText(BaseFavoriteRecordsFragment.this.getContext().getString(npvrStatus.getStringRes()));
            }

            if (AdapterMode.TABLET == getCurMode()) {
                updateTextColors(csl, holder.tvDate,
                        holder.tvTime,
                        holder.tvChannelName,
                        holder.tvProgrammName);
            } else {
                updateTextColors(csl, holder.tvDate,
                        holder.tvTime,
                        holder.tvProgrammName);
            }

            // A null description becomes an empty string, so the bold label still appears on its
            // own.
            setEpgDescription(holder, epg.getDescription() != null ? epg.getDescription() : "");

            // A failed logo load falls back to the channel placeholder drawable.
            mRequestManager.load(mChannelIconFetcher.fullUrl(channelLogoUrl))
                    .error(R.drawable.ic_placeholder_chanel)
                    .into(holder.ivChannelLogo);

            epgImageManager.setImageForView(BaseFavoriteRecordsFragment.this.getContext(),
                    new EPGDomain(epg),
                    programIconFetcher,
                    mRequestManager,
                    holder.ivProgrammScreenshot);

            // The placeholder colour is set as the background behind whatever image
            // EpgImageManager loads.
            holder.ivProgrammScreenshot.setBackgroundColor(ContextCompat.getColor(BaseFavoriteRecordsFragment.this.getContext(), R.color.bg_placeholder_program));

            //rec icon
            switch (npvrStatus){
                // ACTIVE shows the selected record icon and RECORDED shows the trash icon; the
                // cancelled and error states share the normal record icon. A tap on this area is
                // handled in RecordViewHolder.onClick.
                case ACTIVE:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_selected_new);
                    break;
                case RECORDED:
                    holder.ivRecord.setImageResource(R.drawable.ic_trash_normal);
                    break;
                case CANCELED_BY_TIME:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
                case CANCELED_BY_USER:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
                case ERROR:
                    holder.ivRecord.setImageResource(R.drawable.ic_list_record_normal_new);
                    break;
            }

            // Layout parameters are set on every bind, so each row fills the width and wraps its
            // height.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            holder.itemView.setLayoutParams(lp);
        }

        /**
         * Prefixes the description with the epg_description label and makes that label bold. In
         * phone mode the text goes to EpgImageManager.tryFlowText with the screenshot and button
         * views; otherwise the span is applied here. Example: a 12-character label gets a bold
         * span over indices 0 to 11, and the space and the description stay regular.
         */
        private void setEpgDescription(BaseFavoriteRecordsFragment.RecordViewHolder holder, String description){
            StyleSpan bs = new StyleSpan(Typeface.BOLD);
            if (BaseApp.getInstance().getAppMode() == EAppMode.PHONE_MODE) {
                epgImageManager.tryFlowText(epgDescription + " " + description, holder.ivProgramScreen, holder.tvDescriptionFull, holder.addRecordLayout, bs);
            } else {
                SpannableString descriptionStr = new SpannableString(epgDescription + " " + description);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the bold span from spreading to text inserted at
                // its edges.
                descriptionStr.setSpan(bs, 0, epgDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.tvDescriptionFull.setText(descriptionStr);
            }
        }

        /**
         * Gives each view the same colour state list, so their text colours change with view state
         * as the selector defines.
         */
        public void updateTextColors(ColorStateList csl, TextView... views) {
            for (TextView tv : views)
                tv.setTextColor(csl);
        }
    }

    /**
     * Holds a row's views and handles its clicks. It is an inner class, so the handlers can reach
     * the fragment's npvrManager, mAdapter and mContext.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvDate;
        public TextView tvTime;
        public TextView tvChannelName;
        public TextView tvProgrammName;
        public ImageView ivChannelLogo;
        public ImageView ivProgrammScreenshot;
        public View ivProgramScreen;
        public View play;
        public TextView tvDescriptionFull;
        public View addRecordLayout;
        public TextView tvRecordAvailableStatus;

        /**
         * Set in onBindViewHolder and read by every click handler.
         */
        private RecordedProgramDomain recordInVh;
        public ImageView ivRecord;

        public RecordViewHolder(View viev) {
            super(viev);

            tvDate = viev.findViewById(R.id.tvDate);
            tvTime = viev.findViewById(R.id.tvTime);
            tvChannelName = viev.findViewById(R.id.tvChannelName);
            tvProgrammName = viev.findViewById(R.id.tvProgrammName);
            tvDescriptionFull = viev.findViewById(R.id.tvDescriptionFull);
            tvRecordAvailableStatus = viev.findViewById(R.id.tvRecordAvailableDate);
            ivChannelLogo = viev.findViewById(R.id.ivChannelLogo);
            ivProgrammScreenshot = viev.findViewById(R.id.ivProgrammScreenshot);
            ivProgramScreen = viev.findViewById(R.id.ivProgramScreen);
            play = viev.findViewById(R.id.play);
            ivRecord = viev.findViewById(R.id.ivRecord);
            addRecordLayout = viev.findViewById(R.id.addRecordLayout);


            // The row root, the play view and the record area share this listener; onClick
            // dispatches on the view id.
            viev.setOnClickListener(this);
            play.setOnClickListener(this);
            addRecordLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the play and addRecordLayout ids are handled; other ids fall through with no
            // action.
            switch (v.getId()) {
                case R.id.play:
                    runRecord(recordInVh);
                    break;
                case R.id.addRecordLayout:
                    // The record area acts by state. Active and recorded items are offered for
                    // removal, an item cancelled by the user is recorded again, and the other
                    // states only show a toast.
                    RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[recordInVh.getNpvrRecord().getStatus()];
                    switch (status) {
                        case ACTIVE:
                        case RECORDED:
                            getEpgById();
                            break;
                        case CANCELED_BY_TIME:
                            ToastUtils.show(mContext, R.string.record_canceled_time);
                            break;
                        case CANCELED_BY_USER:
                            // The EPG entry decides between re-recording the series and the single
                            // programme. A non-empty series number with getRecSeries true picks
                            // the series; otherwise, or if the lookup fails, only this programme
                            // is recorded.
                            new EpgManager().getEpgById(recordInVh.getEpgId(), new EpgManager.ICallback<EPGDomain>() {
                                @Override
                                public void onSuccess(EPGDomain data) {
                                    if (data.epg != null && !TextUtils.isEmpty(data.epg.getSeriesNumber()) && data.epg.getRecSeries()) {
                                        reselectRecordSeries(data);
                                    } else {
                                        reselectRecord();
                                    }
                                }

                                @Override
                                public void onError(Throwable th) {
                                    reselectRecord();
                                }
                            });
                            break;
                        case ERROR:
                            ToastUtils.show(mContext, R.string.record_canceled_error);
                            break;
                    }
                    break;
            }
        }

        /**
         * Fetches the EPG entry before removal. If the lookup fails, removeRecordDialog(null)
         * removes the record at once, with no confirmation dialog.
         */
        private void getEpgById() {
            new EpgManager().getEpgById(recordInVh.getEpgId(), new EpgManager.ICallback<EPGDomain>() {
                @Override
                public void onSuccess(EPGDomain data) {
                    cancelRecord(data);
                }

                @Override
                public void onError(Throwable th) {
                    removeRecordDialog(null);
                }
            });
        }


        /**
         * The series dialog appears only when the EPG entry has a series number and this record is
         * marked as a series recording; otherwise a plain confirmation is shown.
         */
        private void cancelRecord(EPGDomain data) {

            if (data.epg != null && !TextUtils.isEmpty(data.epg.getSeriesNumber()) && recordInVh.getRecSeries()) {
                removeRecordSeriesDialog(data);
            } else {
                removeRecordDialog(data);
            }
        }

        /**
         * The list dialog offers three choices: index 0 cancels the series, index 1 removes only
         * this record, and index 2, the cancel button, matches no case and does nothing.
         */
        private void removeRecordSeriesDialog(EPGDomain data) {
            ADialog dialog = AlertDialogFragment.newInstanceList(
                    "\n" + getString(R.string.dialog_title_rec_item_remove_title) + "\n",
                    new String[]{getString(R.string.dialog_title_rec_series_cancel_btn),
                            getString(R.string.dialog_title_rec_item_remove_btn),
                            getString(R.string.btn_cancel)},
                    new ADialog.OnSingleChoiceListItemClickListener() {
                        @Override
                        public void onSingleChoiceListItemClick(int whitchCLick) {
                            // The choice may come after the fragment is detached; in that case the
                            // check stops the network calls.
                            if (isAdded()) {
                                switch (whitchCLick) {
                                    case 0:
                                        cancelRecordSeries(data);
                                        break;
                                    case 1:
                                        removeRecord();
                                        break;
                                }
                            }
                        }
                    });

            mContext.showDialog(dialog);
        }

        private void removeRecordDialog(EPGDomain data) {
            // A null entry comes from a failed lookup in getEpgById. Without it the dialog has no
            // programme name, so the record is removed at once.
            if (data == null) {
                removeRecord();
                return;
            }


            RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[recordInVh.getNpvrRecord().getStatus()];

            Integer titleRes = 0;

            // Only ACTIVE gets its own wording; every other state reuses the recorded message.
            switch (status) {
                case ACTIVE:
                    titleRes = R.string.dialog_title_rec_remove_active;
                    break;
                case RECORDED:
                    titleRes = R.string.dialog_title_rec_remove_recorded;
                    break;
                default:
                    titleRes = R.string.dialog_title_rec_remove_recorded;
                    break;
            }

            // The message string takes the programme name as its argument; the record is removed
            // only on OK.
            ADialog dialog = AlertDialogFragment.newInstanceOkCancel(
                    BaseFavoriteRecordsFragment.this.getString(R.string.dialog_title_alert),
                    BaseFavoriteRecordsFragment.this.getString(titleRes, data.epg.getName()),
                    new ADialog.ABtnListener() {
                        @Override
                        public void doOkClick() {
                            removeRecord();
                        }

                        @Override
                        public void doCancelClick() {
                            super.doCancelClick();
                        }
                    });
            mContext.showDialog(dialog);
        }


        /**
         * Creates the recording again for this EPG id, and on success sets the local status to
         * ACTIVE without reloading the list. If the response carries a QuotaStatus listing device
         * types that cannot play the recording, they are joined with ", " and shown as a warning.
         * Errors leave the row unchanged.
         */
        private void reselectRecord() {
            npvrManager.createRecord(recordInVh.getEpgId(), new NpvrManager.ICallbackWithQuotaStatus<RecordedProgramDomain>() {
                @Override
                public void onSuccess(RecordedProgramDomain data, Object statusInfo) {
                    changeRecordStatus(RecordedProgramDomain.NPVRStatus.ACTIVE.ordinal());
                    if (statusInfo != null && statusInfo instanceof QuotaStatus) {
                        QuotaStatus quotaStatus = (QuotaStatus) statusInfo;
                        if (quotaStatus.getUnsupportedDeviceTypes() != null && !quotaStatus.getUnsupportedDeviceTypes().isEmpty()) {
                            mContext.showMessage(EMessageType.MESSAGE_WARN_RECORD_UNSUPPORTED_DEVICES,
                                    TextUtils.join(", ", UnsupportedDeviceTypes.getMappedUnsupportedDeviceTypes(quotaStatus.getUnsupportedDeviceTypes())));
                        }
                    }
                }

                @Override
                public void onError(Throwable th) {

                }
            });
        }

        /**
         * Removes the recording on the server. Only on success does removeRecord(int) take it out
         * of the local list, so a failed call leaves the row visible.
         */
        private void removeRecord() {
            npvrManager.removeRecord(recordInVh.getEpgId(), new NpvrManager.ICallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    removeRecord(RecordedProgramDomain.NPVRStatus.CANCELED_BY_USER.ordinal());
                }

                @Override
                public void onError(Throwable th) {

                }
            });
        }

        /**
         * Works like reselectRecord but records the whole series named by the EPG's series number,
         * with the same ACTIVE update and device warning.
         */
        private void reselectRecordSeries(EPGDomain data) {
            npvrManager.createRecordSeries(recordInVh.getEpgId(), data.epg.getSeriesNumber(), new NpvrManager.ICallbackWithQuotaStatus<RecordedProgramDomain>() {
                @Override
                public void onSuccess(RecordedProgramDomain data, Object statusInfo) {
                    changeRecordStatus(RecordedProgramDomain.NPVRStatus.ACTIVE.ordinal());

                    if (statusInfo != null && statusInfo instanceof QuotaStatus) {
                        QuotaStatus quotaStatus = (QuotaStatus) statusInfo;
                        if (quotaStatus.getUnsupportedDeviceTypes() != null && !quotaStatus.getUnsupportedDeviceTypes().isEmpty()) {
                            mContext.showMessage(EMessageType.MESSAGE_WARN_RECORD_UNSUPPORTED_DEVICES,
                                    TextUtils.join(", ", UnsupportedDeviceTypes.getMappedUnsupportedDeviceTypes(quotaStatus.getUnsupportedDeviceTypes())));
                        }
                    }
                }

                @Override
                public void onError(Throwable th) {

                }
            });
        }

        /**
         * Cancels the series recording. When the server returns a record, its series flag is
         * copied to this row; the adapter is refreshed either way.
         */
        private void cancelRecordSeries(EPGDomain data) {
            npvrManager.cancelRecordSeries(recordInVh.getEpgId(), data.epg.getSeriesNumber(), new NpvrManager.ICallback<RecordedProgramDomain>() {
                @Override
                public void onSuccess(RecordedProgramDomain data) {
                    if (data != null) {
                        recordInVh.setRecSeries(data.getRecSeries());
                    }
                    mAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Throwable th) {

                }
            });
        }

        /**
         * Updates the row in place: it sets the status ordinal, flips the selected flag and
         * redraws every row through notifyDataSetChanged.
         */
        private void changeRecordStatus(int status) {
            recordInVh.getNpvrRecord().setStatus(status);
            recordInVh.setSelected(!recordInVh.isSelected());
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Local side of the network removeRecord: drops the item from the list returned by
         * getItems, then updates the removed object's status and selected flag before notifying
         * the adapter.
         */
        private void removeRecord(int status) {
            mAdapter.getItems().remove(recordInVh);

            recordInVh.getNpvrRecord().setStatus(status);
            recordInVh.setSelected(!recordInVh.isSelected());
            mAdapter.notifyDataSetChanged();
        }

        /**
         * Playback needs an access check on the programme's channel. Only a granted result opens
         * the recording through the subclass; a denial does nothing here.
         */
        void checkRecord(final RecordedProgramDomain program) {
            EPGDomain currentEpg = new EPGDomain(program.getNpvrRecord().getEpg());
            AccessToContentManager.getAccessToContentForChannel(mContext, null, currentEpg, new AccessToContentManager.IAccessChannelResult() {
                @Override
                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel state) {
                    runRecordInNewFragment(program);
                }

                @Override
                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel state) {

                }
            });
        }

        /**
         * Only a RECORDED item can be played. An active recording is not finished yet, and the
         * other states show a toast saying why playback is unavailable.
         */
        void runRecord(RecordedProgramDomain program) {

            RecordedProgramDomain.NPVRStatus status = RecordedProgramDomain.NPVRStatus.values()[program.getNpvrRecord().getStatus()];

            switch (status) {
                case ACTIVE:
                    ToastUtils.show(mContext, R.string.channel_records_no_finished);
                    break;
                case RECORDED:
                    checkRecord(program);
                    break;
                case CANCELED_BY_TIME:
                    ToastUtils.show(mContext, R.string.record_canceled_time);
                    break;
                case CANCELED_BY_USER:
                    ToastUtils.show(mContext, R.string.record_canceled_user);
                    break;
                case ERROR:
                    ToastUtils.show(mContext, R.string.record_canceled_error);
                    break;
            }
        }
    }

    /**
     * Opens the given recorded programme for playback; each subclass decides where. It is reached
     * only after checkRecord's access check succeeds.
     */
    public abstract void runRecordInNewFragment(RecordedProgramDomain program);
}

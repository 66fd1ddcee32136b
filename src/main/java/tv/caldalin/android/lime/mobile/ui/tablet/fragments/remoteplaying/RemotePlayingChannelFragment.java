/*
 * Shows a program that a remote device is playing on a channel: its name, genre, credits, image
 * and description. It also forwards the on-screen arrow and center buttons to a
 * RemoteControlManager bound to that device. onCreate reads the arguments packed by newInstance
 * and loads the channel and program from the local content resolver. onActivityCreated then sizes
 * the image and fills the views; if the stored program has no description, a loader fetches it and
 * the loader callback fills it in later. The watch-here button works out a resume position from
 * the device's last saved media position, then opens either a recorded-program player or the
 * channel list on this device.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.EpgGenreDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.RecordedProgramDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.EpgDescriptionLoader;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.managers.dataManagers.NpvrManager;
import tv.caldalin.android.lime.mobile.model.RemoteControlManager;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.IBaseRemotePlayingFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.PlayerFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.channels.ParentChannels1Fragment;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.ActionType;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * Loader results are the program description as a String, delivered to initViews(int, String); key
 * presses come in through the IBaseRemotePlayingFragment methods at the end.
 */
public class RemotePlayingChannelFragment extends BaseLoaderFragment<String> implements IBaseRemotePlayingFragment {

    @BindView(R.id.tvEpgName)
    TextView tvEpgName;

    @BindView(R.id.btnLeft)
    ImageView leftBtn;

    @BindView(R.id.btnDown)
    ImageView downBtn;

    @BindView(R.id.btnRight)
    ImageView rightBtn;

    @BindView(R.id.btnUp)
    ImageView upBtn;

    @BindView(R.id.btnCenter)
    ImageView centerBtn;

    @BindView(R.id.tvEpgAnchorPersonLabel)
    TextView tvEpgAnchorPersonLabel;
    @BindView(R.id.tvEpgAnchorPerson)
    TextView tvEpgAnchorPerson;
    @BindView(R.id.tvEpgActorsLabel)
    TextView tvEpgActorsLabel;
    @BindView(R.id.tvEpgActors)
    TextView tvEpgActors;
    @BindView(R.id.tvEpgDirectorLabel)
    TextView tvEpgDirectorLabel;
    @BindView(R.id.tvEpgDirector)
    TextView tvEpgDirector;
    @BindView(R.id.tvEpgProducerLabel)
    TextView tvEpgProducerLabel;
    @BindView(R.id.tvEpgProducer)
    TextView tvEpgProducer;
    @BindView(R.id.tvEpgScreenWriterLabel)
    TextView tvEpgScreenWriterLabel;
    @BindView(R.id.tvEpgScreenWriter)
    TextView tvEpgScreenWriter;

    @BindView(R.id.tvEpgGenreLabel)
    TextView tvEpgGenreLabel;

    @BindView(R.id.tvEpgGenre)
    TextView tvEpgGenre;

    @BindView(R.id.ivEpgScreen)
    ImageView ivEpgScreen;

    @BindView(R.id.tvAbout)
    TextView tvAbout;

    /**
     * Set in onCreateView and released in onDestroyView, so the bound views are only valid between
     * those two calls.
     */
    private Unbinder unbinder;

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARGS_CATEGORY_ID = "args_category_id";
    private static final String ARGS_CHANNEL_ID = "args_channel_id";
    private static final String ARGS_PROGRAMM = "args_PROGRAMM";
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_STB_UID = "args_stb_uid";
    private static final String ARGS_NPVR = "args_npvr";

    private static final String TAG = "RemotePlayingChannelFragment" + "Tablet";

    /**
     * Stays null when the fragment has no arguments, which is why every key-press method checks it
     * first.
     */
    private RemoteControlManager remoteControlManager;

    /**
     * Identifies the remote device both for the remote control and for looking up its saved
     * playback position in replaceFragment.
     */
    private String remoteDeviceUid;

    private long categoryId;
    private long channelId;
    /**
     * Zero means no program was passed, in which case the channel's current program is used.
     */
    private long programmId;
    /**
     * Chooses what the watch-here button opens: the recorded-program player when true, the channel
     * list otherwise.
     */
    private boolean isNpvr;

    private int positionForReturn;
    private ChannelDomain channelDomain;
    /**
     * Null when neither the given program nor the channel's current program could be loaded; every
     * view method then falls back to hiding or blanking its rows.
     */
    private EPGDomain epgDomain;
    private RequestManager mRequestManager;

    /**
     * Built in initScreenParams; initViews reads its width and height, so it must exist before
     * initViews runs.
     */
    private IconFetcher mEpgIconFetcher;
    private EpgImageManager epgImageManager = BaseApp.getInstance().getEpgImageManager();
    /**
     * Filled only by the NPVR success callback, just before it is handed to the player.
     */
    private String dvrProgramUrl = "";

    /**
     * Same as the six-argument form with isNpvr false, so the button opens the channel list.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, long programId, int positionForReturn, String uidSubj) {
        return newInstance(categoryId, channelId, programId, positionForReturn, uidSubj, false);

    }

    /**
     * Values go into the arguments Bundle rather than fields, so Android can restore them when it
     * recreates the fragment; onCreate reads them back.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, long programId, int positionForReturn, String uidSubj, boolean isNpvr) {
        BaseFragment fragment = new RemotePlayingChannelFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_CATEGORY_ID, categoryId);
        args.putLong(ARGS_CHANNEL_ID, channelId);
        args.putLong(ARGS_PROGRAMM, programId);
        args.putInt(ARGS_POSITION, positionForReturn);
        args.putString(ARGS_STB_UID, uidSubj);
        args.putBoolean(ARGS_NPVR, isNpvr);
        fragment.setArguments(args);
        return fragment;
    }

    public RemotePlayingChannelFragment() {
        super(IFrame.TABLET_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryId = getArguments().getLong(ARGS_CATEGORY_ID);
            channelId = getArguments().getLong(ARGS_CHANNEL_ID);
            positionForReturn = getArguments().getInt((ARGS_POSITION));
            programmId = getArguments().getLong((ARGS_PROGRAMM));
            remoteDeviceUid = getArguments().getString((ARGS_STB_UID));
            isNpvr = getArguments().getBoolean(ARGS_NPVR);
            // One remote control per fragment, tied to the device uid from the arguments.
            remoteControlManager = new RemoteControlManager(remoteDeviceUid, getContext());

            // Returns null if the channel is not stored locally, which also leaves epgDomain null
            // when no program id was given.
            channelDomain = ChannelDomain.load(mContext.getContentResolver(), channelId);
            // A program id of 0 means no program was given, so the channel's current program is
            // shown. If the channel is not stored locally, no program is shown.
            if (programmId != 0) {
                epgDomain = ChannelWorker.getEpgById(mContext.getContentResolver(), programmId);
            } else if (channelDomain != null) {
                epgDomain = ChannelWorker.getEpgById(mContext.getContentResolver(), channelDomain.getCurProgramId());
            }
        }
        // Glide requests are scoped to mContext and later used by the image manager to load the
        // program picture.
        mRequestManager = Glide.with(mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tablet_remote_playing_channel, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainTabletActivity) getActivity()).hidePlayer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initViews sizes the image from the fetcher that initScreenParams creates.
        initScreenParams();

        initViews();
    }

    @Override
    protected void initViews(int loaderId, String data) {
        hideLoadingBlock();
        if (data != null) {
            tvAbout.setText(data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super so the views are released only once the base class has finished with
        // them.
        unbinder.unbind();
    }

    @OnClick(R.id.btnWatchHere)
    public void onClickBtnWatchHere(View v) {
        replaceFragment();
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        if (epgDomain != null) {
            return new EpgDescriptionLoader(mContext, epgDomain.epg.getId(), epgDomain.epg.getName());
        }
        return null;
    }

    /**
     * Height follows from the configured width and aspect coefficient; for example, a width of 400
     * px with a coefficient of 1.6 gives 400 / 1.6 = 250 px.
     */
    private void initScreenParams() {
        Resources res = getResources();
        final int sizeW = res.getDimensionPixelSize(R.dimen.content_image_size_epg_width_big);
        TypedValue typedValue = new TypedValue();
        res.getValue(R.dimen.main_content_height_coefficient, typedValue, true);
        final int sizeH = (int) ((float) sizeW / typedValue.getFloat());

        mEpgIconFetcher = IconFetcher.buildItemCrop(mContext, sizeW, sizeH);
    }

    private void initViews() {
        // Skips all work if the fragment is no longer attached, since the bound views and
        // resources would be unavailable.
        if (isAdded()) {
            if (epgDomain != null) {
                tvEpgName.setText(epgDomain.epg.getName());

                initGenreLayout(EpgGenreDictionaryDomain.load(mContext.getContentResolver(), epgDomain.epg.getGenreId()));
                initAddedInfoLayouts(epgDomain);

                // Pins the image view to the fetcher's size so the cropped picture fits it
                // exactly.
                ivEpgScreen.setLayoutParams(new LinearLayout.LayoutParams(mEpgIconFetcher.getImageWidth(), mEpgIconFetcher.getImageHeight()));

                epgImageManager.setImageForView(getContext(), epgDomain, mEpgIconFetcher, mRequestManager, ivEpgScreen);

                // Only null triggers a fetch; an empty but non-null description is shown as is.
                String descrTxt = epgDomain.epg.getDescription();
                if (descrTxt == null) {
                    showLoadingBlock();
                    tvAbout.setText(mContext.getString(R.string.empty_str));
                    // restartLoader drops any earlier loader with the same id, so a stale
                    // description cannot overwrite the new one.
                    mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
                } else {
                    hideLoadingBlock();
                    tvAbout.setText(descrTxt);
                }

            } else {
                initAddedInfoLayouts(null);
                tvAbout.setText(mContext.getString(R.string.empty_str));
                initGenreLayout(null);
                hideLoadingBlock();
            }
        }
    }


    /**
     * Each credit row and its label are shown together only when the value is non-empty;
     * TextUtils.isEmpty treats null and "" alike, so both hide the row.
     */
    private void initAddedInfoLayouts(EPGDomain epgDomain) {
        if (epgDomain != null) {
            // anchorperson
            if (!TextUtils.isEmpty(epgDomain.epg.getAnchorperson())) {
                tvEpgAnchorPerson.setText(epgDomain.epg.getAnchorperson());
                tvEpgAnchorPerson.setVisibility(View.VISIBLE);
                tvEpgAnchorPersonLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgAnchorPerson.setVisibility(View.GONE);
                tvEpgAnchorPersonLabel.setVisibility(View.GONE);
            }
            // actors
            if (!TextUtils.isEmpty(epgDomain.epg.getActors())) {
                tvEpgActors.setText(epgDomain.epg.getActors());
                tvEpgActors.setVisibility(View.VISIBLE);
                tvEpgActorsLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgActors.setVisibility(View.GONE);
                tvEpgActorsLabel.setVisibility(View.GONE);
            }
            // director
            if (!TextUtils.isEmpty(epgDomain.epg.getDirector())) {
                tvEpgDirector.setText(epgDomain.epg.getDirector());
                tvEpgDirector.setVisibility(View.VISIBLE);
                tvEpgDirectorLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgDirector.setVisibility(View.GONE);
                tvEpgDirectorLabel.setVisibility(View.GONE);
            }
            // producer
            if (!TextUtils.isEmpty(epgDomain.epg.getProducer())) {
                tvEpgProducer.setText(epgDomain.epg.getProducer());
                tvEpgProducer.setVisibility(View.VISIBLE);
                tvEpgProducerLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgProducer.setVisibility(View.GONE);
                tvEpgProducerLabel.setVisibility(View.GONE);
            }
            // screenwriter
            if (!TextUtils.isEmpty(epgDomain.epg.getScreenwriter())) {
                tvEpgScreenWriter.setText(epgDomain.epg.getScreenwriter());
                tvEpgScreenWriter.setVisibility(View.VISIBLE);
                tvEpgScreenWriterLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgScreenWriter.setVisibility(View.GONE);
                tvEpgScreenWriterLabel.setVisibility(View.GONE);
            }
        } else {
            tvEpgAnchorPerson.setVisibility(View.GONE);
            tvEpgAnchorPersonLabel.setVisibility(View.GONE);
            tvEpgActors.setVisibility(View.GONE);
            tvEpgActorsLabel.setVisibility(View.GONE);
            tvEpgDirector.setVisibility(View.GONE);
            tvEpgDirectorLabel.setVisibility(View.GONE);
            tvEpgProducer.setVisibility(View.GONE);
            tvEpgProducerLabel.setVisibility(View.GONE);
            tvEpgScreenWriter.setVisibility(View.GONE);
            tvEpgScreenWriterLabel.setVisibility(View.GONE);
        }
    }

    /**
     * The genre text is set only when a genre was found; the row and its label are hidden
     * otherwise.
     */
    private void initGenreLayout(EpgGenreDictionaryDomain epgGenreDictionaryDomain) {
        if (epgGenreDictionaryDomain != null) {
            tvEpgGenre.setText(epgGenreDictionaryDomain.genre.getName());
        }
        tvEpgGenre.setVisibility(epgGenreDictionaryDomain != null ? View.VISIBLE : View.GONE);
        tvEpgGenreLabel.setVisibility(epgGenreDictionaryDomain != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Reloads the channel instead of using the field, and does nothing if there is no context or
     * the channel is not stored.
     */
    public void replaceFragment() {
        if (mContext == null)
            return;
        ChannelDomain channelDomain = ChannelDomain.load(mContext.getContentResolver(), channelId);
        if (channelDomain != null) {
            if (epgDomain != null && epgDomain.epg != null) {
                // Resume position in milliseconds; it stays 0, meaning start from the beginning,
                // when no position is stored for this program and device.
                long progress = 0;
                final MediaPositionDomain mediaPositionDomain = MediaPositionDomain.loadByIdAndUid(mContext.getContentResolver(), epgDomain.epg.getId(), remoteDeviceUid);
                if (mediaPositionDomain != null) {
                    Log.d(TAG, "mediaPositionDomain.value: " + mediaPositionDomain.value);
                    //prepare correct position
                    if (DateInApp.getInst().getNewDateLong() - mediaPositionDomain.date.getMillis() < 2 * 60 * 1000) {
                        if (mediaPositionDomain.action.equals(ActionType.PLAY.name())){
                            int diff = (new DateTime().getSecondOfDay() - mediaPositionDomain.date.getSecondOfDay()) * 1000;
                            progress = mediaPositionDomain.value * 1000L + diff;
                        }
                        else {
                            // A recent position saved under any action other than PLAY is used
                            // unchanged, converted from seconds to milliseconds.
                            progress = mediaPositionDomain.value * 1000L;
                        }
                    } else {
                        // A position older than two minutes is also used unchanged.
                        progress = mediaPositionDomain.value * 1000L;
                    }
                }
                // Final copy so the anonymous callback below can read it.
                final long progressNpvr = progress;
                Log.d(TAG, "progress: " + progressNpvr);
                if(isNpvr){
                    NpvrManager npvrManager = new NpvrManager();
                    // Asynchronous: the player opens only after the record arrives, and if the
                    // request fails nothing is opened.
                    npvrManager.getRecord(epgDomain.epg.getId(), new NpvrManager.ICallback<RecordedProgramDomain>() {

                        @Override
                        public void onSuccess(RecordedProgramDomain data) {
                            NPVRRecord npvrRecord = data.getNpvrRecord();
                            dvrProgramUrl = npvrRecord.getDvrProgramUrl();
                            // Clears back to the first fragment, then shows the player with the
                            // record's URL and the resume position.
                            mContextCaster.castTablet().addFragmentWithResetToFirst(
                                    PlayerFragment.Companion.newInstance(
                                            epgDomain.epg.getChannelId(),
                                            epgDomain.epg.getId(),
                                            dvrProgramUrl,
                                            progressNpvr));
                        }

                        @Override
                        public void onError(Throwable er) {

                        }
                    });
                } else {
                    // Opens the channel list focused on this channel and program, resuming at the
                    // computed position.
                    mContextCaster.castTablet().addFragmentWithResetToFirst(ParentChannels1Fragment.newInstance(ChannelsFragment.newInstance(categoryId, channelId, 0, epgDomain.epg.getId(), progressNpvr)));
                }
            } else {
                // No program: passes 0 as the program and -1 as the position.
                mContextCaster.castTablet().addFragmentWithResetToFirst(ParentChannels1Fragment.newInstance(ChannelsFragment.newInstance(categoryId, channelId, 0, 0L, -1L)));
            }
        }
    }

    @OnClick({R.id.btnLeft, R.id.btnRight, R.id.btnUp, R.id.btnDown, R.id.btnCenter})
    public void onClickControlBtns(View view) {
        // Maps each on-screen button to the key-press method of the same direction.
        switch (view.getId()) {
            case R.id.btnLeft:
                OnKeyPressLeft();
                break;
            case R.id.btnRight:
                OnKeyPressRight();
                break;
            case R.id.btnUp:
                OnKeyPressUp();
                break;
            case R.id.btnDown:
                OnKeyPressDown();
                break;
            case R.id.btnCenter:
                OnKeyPressCenter();
                break;
        }
    }

    @Override
    public void OnKeyPressUp() {
        // Each key method forwards to the remote device and does nothing when no manager was
        // created.
        if (remoteControlManager != null)
            remoteControlManager.OnKeyPressUp();
    }

    @Override
    public void OnKeyPressDown() {
        if (remoteControlManager != null)
            remoteControlManager.OnKeyPressDown();
    }

    @Override
    public void OnKeyPressCenter() {
        if (remoteControlManager != null)
            remoteControlManager.OnKeyPressCenter();
    }

    @Override
    public void OnKeyPressLeft() {
        if (remoteControlManager != null)
            remoteControlManager.OnKeyPressLeft();
    }

    @Override
    public void OnKeyPressRight() {
        if (remoteControlManager != null)
            remoteControlManager.OnKeyPressRight();
    }

}

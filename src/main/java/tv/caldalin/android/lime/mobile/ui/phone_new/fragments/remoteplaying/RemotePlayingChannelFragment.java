/*
 * Shows details of the programme playing on a remote device, sends D-pad clicks to that device and
 * lets the user continue playback on the phone. onCreate reads the arguments, loads the programme
 * and channel through the content resolver and shuts down both local players. onActivityCreated
 * sizes the programme image, then fills the views; a missing description is fetched by a loader
 * and delivered to initViews(int, String). The "watch here" button works out a resume position
 * from the saved media position for this device, then opens either a recorded-programme player or
 * the channel programme player.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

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

import androidx.annotation.Nullable;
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
import tv.caldalin.android.lime.mobile.player.LimeChannelPlayer;
import tv.caldalin.android.lime.mobile.player.LimeMoviePlayer;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.overall.fragments.IBaseRemotePlayingFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.PlayerFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.EpgPlayFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.channels.ParentChannels2Fragment;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.ActionType;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

/**
 * Phone fragment showing the programme played on a remote device, with remote control buttons.
 */

public class RemotePlayingChannelFragment extends BaseLoaderFragment<String> implements IBaseRemotePlayingFragment {
    /**
     * Tag for the debug and error logs written in replaceFragment.
     */
    private static final String TAG = RemotePlayingChannelFragment.class.getSimpleName();

    @BindView(R.id.tvAbout)
    TextView tvAbout;

    @BindView(R.id.ivEpgScreen)
    ImageView ivEpgScreen;

    @BindView(R.id.tvEpgName)
    TextView tvEpgName;

    @BindView(R.id.tvEpgGenre)
    TextView tvEpgGenre;

    @BindView(R.id.tvEpgGenreLabel)
    TextView tvEpgGenreLabel;

    @BindView(R.id.tvEpgAnchorPerson)
    TextView tvEpgAnchorPerson;

    @BindView(R.id.tvEpgAnchorPersonLabel)
    TextView tvEpgAnchorPersonLabel;

    @BindView(R.id.tvEpgActors)
    TextView tvEpgActors;

    @BindView(R.id.tvEpgActorsLabel)
    TextView tvEpgActorsLabel;

    @BindView(R.id.tvEpgDirector)
    TextView tvEpgDirector;

    @BindView(R.id.tvEpgDirectorLabel)
    TextView tvEpgDirectorLabel;

    @BindView(R.id.tvEpgProducer)
    TextView tvEpgProducer;

    @BindView(R.id.tvEpgProducerLabel)
    TextView tvEpgProducerLabel;

    @BindView(R.id.tvEpgScreenWriter)
    TextView tvEpgScreenWriter;

    @BindView(R.id.tvEpgScreenWriterLabel)
    TextView tvEpgScreenWriterLabel;

    /**
     * D-pad buttons; their clicks all go through onClickControlBtns to the remote control manager.
     */
    @BindView(R.id.btnUp)
    ImageView upBtn;
    @BindView(R.id.btnRight)
    ImageView rightBtn;
    @BindView(R.id.btnDown)
    ImageView downBtn;
    @BindView(R.id.btnLeft)
    ImageView leftBtn;
    @BindView(R.id.btnCenter)
    ImageView centerBtn;

    @BindView(R.id.mainContent)
    LinearLayout mainContent;

    /**
     * Built by initScreenParams, which must run before initViews because initViews reads its width
     * and height for the image layout.
     */
    private IconFetcher mEpgIconFetcher;
    /**
     * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String ARGS_CATEGORY_ID = "args_category_id";
    private static final String ARGS_CHANNEL_ID = "args_channel_id";
    private static final String ARGS_POSITION = "args_position";
    private static final String ARGS_PROGRAMM = "args_PROGRAMM";
    private static final String ARGS_STB_UID = "args_stb_uid";
    private static final String ARGS_NPVR = "args_npvr";

    private Unbinder unbinder;
    private long categoryId;
    private long channelId;
    /**
     * Zero means no programme was given, and onCreate then falls back to the channel's current
     * programme.
     */
    private long programmId;
    private ChannelDomain channelDomain;
    private EPGDomain epgDomain;
    /**
     * Handed on unchanged to EpgPlayFragment when playback moves to the phone.
     */
    private int positionForReturn;
    private RequestManager mRequestManager;
    /**
     * Field initializer runs at construction, so the application instance must already exist when
     * the fragment is created.
     */
    private EpgImageManager epgImageManager = BaseApp.getInstance().getEpgImageManager();
    /**
     * Identifies the remote device; used both to build the remote control manager and to look up
     * the saved media position.
     */
    private String remoteDeviceUid;
    /**
     * Stays null when the fragment has no arguments, which is why every key-press method checks it
     * first.
     */
    private RemoteControlManager remoteControlManager;
    /**
     * Chooses between the recorded-programme player and the channel player in replaceFragment.
     */
    private boolean isNpvr;
    /**
     * Filled from the NPVR record inside the asynchronous callback in replaceFragment.
     */
    private String dvrProgramUrl = "";


    /**
     * Shortcut for a live channel: the same as the full factory with isNpvr false.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, long epgId, int position, String stb_uid) {
        return newInstance(categoryId, channelId, epgId, position, stb_uid, false);
    }

    /**
     * Values go into the arguments bundle rather than fields so that onCreate can read them again
     * after the fragment is recreated.
     */
    public static BaseFragment newInstance(long categoryId, long channelId, long epgId, int position, String stb_uid, boolean isNpvr) {
        BaseFragment fragment = new RemotePlayingChannelFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_CATEGORY_ID, categoryId);
        args.putLong(ARGS_CHANNEL_ID, channelId);
        args.putLong(ARGS_PROGRAMM, epgId);
        args.putInt(ARGS_POSITION, position);
        args.putString(ARGS_STB_UID, stb_uid);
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

        Bundle args = getArguments();

        // Without arguments all fields keep their defaults: epgDomain stays null, so initViews
        // shows the empty layout, and remoteControlManager stays null, so the D-pad does nothing.
        if (args != null) {
            categoryId = args.getLong(ARGS_CATEGORY_ID);
            channelId = args.getLong(ARGS_CHANNEL_ID);
            positionForReturn = args.getInt(ARGS_POSITION);
            programmId = args.getLong(ARGS_PROGRAMM);
            remoteDeviceUid = args.getString(ARGS_STB_UID);
            isNpvr = args.getBoolean(ARGS_NPVR);
            remoteControlManager = new RemoteControlManager(remoteDeviceUid, getContext());

            // Example: with programmId 0 the channel is loaded first and its getCurProgramId()
            // result picks the programme; with a non-zero id that programme is loaded directly.
            if (programmId != 0) {
                epgDomain = ChannelWorker.getEpgById(mContext.getContentResolver(), programmId);
                channelDomain = ChannelDomain.load(mContext.getContentResolver(), channelId);
            } else {
                channelDomain = ChannelDomain.load(mContext.getContentResolver(), channelId);
                // An unknown channel id leaves epgDomain null as well.
                if (channelDomain != null) {
                    epgDomain = ChannelWorker.getEpgById(mContext.getContentResolver(), channelDomain.getCurProgramId());
                }
            }
        }

        // Stops, hides and destroys both the channel and the movie player, so nothing plays
        // locally while the phone acts as a remote.
        LimeChannelPlayer.getInstance(mContext).stop();
        LimeMoviePlayer.getInstance(mContext).stop();
        LimeChannelPlayer.getInstance(mContext).hidePlayer();
        LimeMoviePlayer.getInstance(mContext).hidePlayer();
        LimeChannelPlayer.getInstance(mContext).onDestroy();
        LimeMoviePlayer.getInstance(mContext).onDestroy();

        // Glide request manager later passed to the image manager to load the programme picture.
        mRequestManager = Glide.with(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phone_remote_playing_channel, container, false);
        // The binder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((MainPhoneActivityNew) getActivity()).hidePlayer();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Order matters: initViews reads the icon fetcher that initScreenParams creates.
        initScreenParams();
        initViews();

    }

    @Override
    protected void initViews(int loaderId, String data) {
        // Loader result for the description; a null result leaves the empty text that initViews
        // set before starting the loader.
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

        // Releases the ButterKnife bindings so that the view fields no longer point at the
        // destroyed views.
        unbinder.unbind();
    }

    @OnClick(R.id.btnComingEpg)
    public void onClickBtnWatchHere(View button) {
        replaceFragment();
    }

    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        // Returns no loader when no programme is known; initViews only restarts the loader when a
        // programme exists.
        return epgDomain != null && epgDomain.epg != null ? new EpgDescriptionLoader(mContext, epgDomain.epg.getId(), epgDomain.epg.getName()) : null;
    }


    private void initScreenParams() {
        Resources res = this.getResources();

        int width = res.getDimensionPixelSize(R.dimen.content_image_size_epg_width_big);

        TypedValue heightCoeff = new TypedValue();
        res.getValue(R.dimen.main_content_height_coefficient, heightCoeff, true);

        // Height is the width divided by the coefficient, for example a width of 320 px and a
        // coefficient of 1.6 give 200 px.
        int height = (int) ((float) (width) / heightCoeff.getFloat());


        mEpgIconFetcher = IconFetcher.buildItemCrop(mContext, width, height);
    }

    private void initViews() {
        // Skips all view work when the fragment is not attached to its activity.
        if (isAdded()) {
            if (epgDomain != null && epgDomain.epg != null) {

                tvEpgName.setText(epgDomain.epg.getName());

                // Genre name comes from the dictionary table; a missing entry hides both the genre
                // and its label.
                EpgGenreDictionaryDomain dictionary = EpgGenreDictionaryDomain.load(mContext.getContentResolver(), epgDomain.epg.getGenreId());
                initGenreLayout(dictionary);

                initAddedInfoLayouts(epgDomain);

                // Fixes the image view to the size the icon fetcher crops to.
                ivEpgScreen.setLayoutParams(new LinearLayout.LayoutParams(mEpgIconFetcher.getImageWidth(), mEpgIconFetcher.getImageHeight()));

                epgImageManager.setImageForView(getContext(), epgDomain, mEpgIconFetcher, mRequestManager, ivEpgScreen);


                String epgDescription = epgDomain.epg.getDescription();
                // Only a null description triggers loading; an empty string is shown as it is. The
                // loader restarts under mCustomRandomIdLoader and its result arrives in
                // initViews(int, String).
                if (epgDescription == null) {
                    showLoadingBlock();
                    tvAbout.setText(mContext.getString(R.string.empty_str));
                    mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
                } else {
                    hideLoadingBlock();
                    tvAbout.setText(epgDescription);
                }
            } else {
                // No programme: every credit field, the genre and the description are cleared or
                // hidden, and the loading block is removed.
                initAddedInfoLayouts(null);
                tvAbout.setText(mContext.getString(R.string.empty_str));
                initGenreLayout(null);
                hideLoadingBlock();
            }
        }

    }

    /**
     * For each credit field the value and its label become visible together only when the text is
     * non-empty. The parameter shadows the field of the same name.
     */
    private void initAddedInfoLayouts(EPGDomain epgDomain) {
        if (epgDomain != null && epgDomain.epg != null) {
            if (!TextUtils.isEmpty(epgDomain.epg.getAnchorperson())) {
                tvEpgAnchorPerson.setText(epgDomain.epg.getAnchorperson());
                tvEpgAnchorPerson.setVisibility(View.VISIBLE);
                tvEpgAnchorPersonLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgAnchorPerson.setVisibility(View.GONE);
                tvEpgAnchorPersonLabel.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(epgDomain.epg.getActors())) {
                tvEpgActors.setText(epgDomain.epg.getActors());
                tvEpgActors.setVisibility(View.VISIBLE);
                tvEpgActorsLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgActors.setVisibility(View.GONE);
                tvEpgActorsLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(epgDomain.epg.getDirector())) {
                tvEpgDirector.setText(epgDomain.epg.getDirector());
                tvEpgDirector.setVisibility(View.VISIBLE);
                tvEpgDirectorLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgDirector.setVisibility(View.GONE);
                tvEpgDirectorLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(epgDomain.epg.getProducer())) {
                tvEpgProducer.setText(epgDomain.epg.getProducer());
                tvEpgProducer.setVisibility(View.VISIBLE);
                tvEpgProducerLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgProducer.setVisibility(View.GONE);
                tvEpgProducerLabel.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(epgDomain.epg.getScreenwriter())) {
                tvEpgScreenWriter.setText(epgDomain.epg.getScreenwriter());
                tvEpgScreenWriter.setVisibility(View.VISIBLE);
                tvEpgScreenWriterLabel.setVisibility(View.VISIBLE);
            } else {
                tvEpgScreenWriter.setVisibility(View.GONE);
                tvEpgScreenWriterLabel.setVisibility(View.GONE);
            }
        } else {
            // A null programme hides all credit values and labels.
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

    private void initGenreLayout(EpgGenreDictionaryDomain dictionary) {
        // Text is set only when there is a dictionary entry; the visibility calls hide both views
        // otherwise.
        if (dictionary != null) tvEpgGenre.setText(dictionary.genre.getName());
        tvEpgGenre.setVisibility(dictionary != null ? View.VISIBLE : View.GONE);
        tvEpgGenreLabel.setVisibility(dictionary != null ? View.VISIBLE : View.GONE);
    }

    public void replaceFragment() {
        // Returns with no effect when there is no context, for example once the fragment is
        // detached.
        if (mContext == null) return;

        if (epgDomain != null && epgDomain.epg != null) {
            // Position last reported for this programme by the remote device; it is logged only
            // when it exists.
            MediaPositionDomain mediaPositionDomain = MediaPositionDomain.loadByIdAndUid(mContext.getContentResolver(), epgDomain.epg.getId(), remoteDeviceUid);
            if (mediaPositionDomain != null)
                Log.d(TAG, "mediaPositionDomain.value: " + mediaPositionDomain.value);


            ChannelDomain channel = ChannelDomain.load(mContext.getContentResolver(), channelId);
            // An unknown channel means no player is opened.
            if (channel == null) return;

            // Resume position in milliseconds; it stays 0 when no saved position exists.
            long progress = 0;
            if (mediaPositionDomain != null) {
                // a playing position saved less than 2 minutes ago is advanced by the time elapsed since then
                if ((DateInApp.getInst().getNewDateLong() - mediaPositionDomain.date.getMillis()) < 120000) {
                    // While the remote was playing, the seconds elapsed since the report are added
                    // to the saved position.
                    if (mediaPositionDomain.action.equals(ActionType.PLAY.name())) {
                        DateTime serverDate = new DateTime();
                        // Example: reported at second 3600 of the day with value 50, now at second
                        // 3660, gives 60000 + 50000 = 110000 ms.
                        long timeFromUpdate = (serverDate.getSecondOfDay() - mediaPositionDomain.date.getSecondOfDay()) * 1000;
                        progress = timeFromUpdate + (mediaPositionDomain.value * 1000L);
                    } else {
                        // Any other action, such as a pause, means the position has not moved
                        // since the report.
                        progress = mediaPositionDomain.value * 1000L;
                    }

                } else {
                    // Reports older than two minutes are used without adding elapsed time.
                    progress = mediaPositionDomain.value * 1000L;
                }
            }

            // Final copy so that the anonymous callback below can capture it.
            final long progressNpvr = progress;

            Log.d(TAG, "progress: " + progressNpvr);

            if (isNpvr) {
                // The record is fetched asynchronously. Only a non-null result opens the player,
                // and an error is only logged, so the user stays on this screen in both of those
                // cases.
                new NpvrManager().getRecord(epgDomain.epg.getId(), new NpvrManager.ICallback<RecordedProgramDomain>() {
                    @Override
                    public void onSuccess(RecordedProgramDomain recordedProgram) {
                        if(recordedProgram != null) {
                            NPVRRecord npvrRecord = recordedProgram.getNpvrRecord();
                            dvrProgramUrl = npvrRecord.getDvrProgramUrl();
                            // Opens the player with the recording's DVR URL and the resume
                            // position, resetting the tablet back stack to its first entry.
                            mContextCaster.castTablet().addFragmentWithResetToFirst(PlayerFragment.Companion.newInstance(epgDomain.epg.getChannelId(),
                                    epgDomain.epg.getId(), dvrProgramUrl, progressNpvr ));
                        }
                    }
                    @Override
                    public void onError(Throwable error) {
                        Log.e("RemotePlayingFragment", Log.getStackTraceString(error));
                    }
                });
            } else {
                // Live path: an EpgPlayFragment for this channel, programme, category, return
                // position and resume position, wrapped in ParentChannels2Fragment.
                mContextCaster.castTablet().addFragmentWithResetToFirst(ParentChannels2Fragment.newInstance(
                        EpgPlayFragment.Companion.newInstance(
                                channelId,
                                epgDomain.epg.getId(),
                                categoryId,
                                positionForReturn,
                                progressNpvr
                        )
                ));
            }
        }
    }


    @OnClick({R.id.btnLeft, R.id.btnUp, R.id.btnRight, R.id.btnDown, R.id.btnCenter})
    public void onClickControlBtns(View button) {
        // Routes each D-pad view id to its key-press method; any other id is ignored.
        switch (button.getId()) {
            case R.id.btnUp:
                OnKeyPressUp();
                break;
            case R.id.btnDown:
                OnKeyPressDown();
                break;
            case R.id.btnLeft:
                OnKeyPressLeft();
                break;
            case R.id.btnRight:
                OnKeyPressRight();
                break;
            case R.id.btnCenter:
                OnKeyPressCenter();
                break;
            default:
                break;
        }
    }

    /**
     * Each key-press method forwards to the remote control manager only when one was created in
     * onCreate.
     */
    @Override
    public void OnKeyPressUp() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressUp();
        }
    }

    @Override
    public void OnKeyPressDown() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressDown();
        }
    }

    @Override
    public void OnKeyPressCenter() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressCenter();
        }
    }

    @Override
    public void OnKeyPressLeft() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressLeft();
        }
    }

    @Override
    public void OnKeyPressRight() {
        if (remoteControlManager != null) {
            remoteControlManager.OnKeyPressRight();
        }
    }
}

/*
 * Shows the current profile's saved media positions (movies and programs) in a list, lets the user
 * delete one entry or all of them, and opens an entry after an access check. onActivityCreated
 * builds the image fetchers and restarts the loader. Its result goes to initViews, which either
 * builds a MediaPositionsAdapter or shows the empty-message block. The adapter picks a holder per
 * row from the content type and fills it by loading domain objects through the ContentResolver. A
 * tap on Remove runs a background delete that reloads the list on success. A tap on Show runs an
 * access check and, once allowed, calls the subclass's insertFragment.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.content.ChannelWorker;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.content.MetaDataManager;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.MediaPositionDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.async.MediaPositionsLoader;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.UpdateProfileAccessLevelIdTask;
import tv.caldalin.android.lime.mobile.loaders.async.tasks.WeakAsyncTask;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.EpgImageManager;
import tv.caldalin.android.lime.mobile.ui.SplashActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseRecyclerArrayAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.views.DividerItemDecoration;
import tv.caldalin.android.sdk.SdkException;
import tv.caldalin.android.sdk.sdp.objects.Profile;

/**
 * Subclasses implement the three insertFragment overloads, which open a channel, a program
 * together with its saved position, or a catalog item once access is granted.
 */
public abstract class BaseFavoriteHistoryFragment extends BaseListLoaderFragment<List<MediaPositionDomain>> {

    /**
     * Layout inflated in onCreateView, so a subclass must set it before that call. It must contain
     * a clearAll view, or binding fails.
     */
    protected int mLayoutId;

    /**
     * Null until the first non-empty load. Each non-empty load replaces it, and an empty load
     * clears it in place. Program holders read it to get their row's media position.
     */
    protected MediaPositionsAdapter mAdapter;

    /**
     * Built in initScreenParams and used while binding rows, so they must exist before the
     * loader's first result is shown.
     */
    private IconFetcher mProgrammScreenFetcher = null;
    private IconFetcher mChannelIconFetcher = null;
    private IconFetcher mMovieIconFetcher = null;
    private Unbinder unbinder;
    /**
     * Program rows print their start with DATE_FORMATTER_SMART (date and time on two lines) in
     * phone mode, and with DATE_FORMATTER (one line) in tablet mode.
     */
    public static final DateTimeFormatter DATE_FORMATTER_SMART = DateTimeFormat.forPattern("dd.MM\nHH:mm");
    public static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("dd.MM HH:mm");
    public static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");

    /**
     * View-type codes that onCreateViewHolder switches on to choose the holder class and row
     * layout.
     */
    private final static int TYPE_CHANNEL               = 0;
    private final static int TYPE_MOVIE                 = 1;
    private final static int TYPE_PROGRAM               = 2;

    /**
     * Called once access to a row's content is granted, either directly or after a correct PIN.
     * Each holder implements it to open its content.
     */
    private interface IAccessContentListener {
        void onAccess();
    }

    protected abstract void insertFragment(EPGDomain epg, MediaPositionDomain positionChannel);
    protected abstract void insertFragment(ChannelDomain chD);
    protected abstract void insertFragment(MetaContentDomain movieD);

    public BaseFavoriteHistoryFragment(IFrame iFrame) {
        super(iFrame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.settings_act_history;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(mLayoutId, container, false);
        // The Unbinder is kept so onDestroyView can remove the clearAll click binding.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fetchers come first because binding the loaded rows reads them.
        initScreenParams();

        // restartLoader throws away any earlier result, so the list is loaded again each time the
        // activity is created. restartLoader below uses the same loader id.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the clearAll listener that was bound in onCreateView.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to the web-form authorization manager along with the host
        // context.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public Loader<List<MediaPositionDomain>> onCreateLoader(int id, Bundle args) {
        // Each restart creates a new MediaPositionsLoader; the id and arguments are ignored.
        return new MediaPositionsLoader(mContext);
    }

    @Override
    protected void initViews(int id, List<MediaPositionDomain> data) {
        // A result can arrive after the fragment is detached, and using views or resources then
        // would fail, so the result is dropped.
        if(!isAdded()) {
            return;
        }

        hideLoadingBlock();
        // For a non-empty list, a new adapter replaces the old one. For a null or empty list, any
        // existing adapter is emptied so old rows disappear, and the message block is shown.
        if (data != null && data.size() > 0) {

            mAdapter = new MediaPositionsAdapter(mContext, data);
            getRecyclerView().addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));
            getRecyclerView().setAdapter(mAdapter);
        } else {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            showMessageBlock();
        }
    }

    @OnClick(R.id.clearAll)
    public void onClickBtn(View btn) {
        // A null position tells the task to delete every media position of the current profile.
        new DeleteMediaPositionAsyncTask(mContext, null).execute();
    }

    /**
     * Builds one resizing IconFetcher per row kind (program, channel, movie) from pixel sizes read
     * from dimension resources. Binding later calls fullUrl on them to build image addresses.
     */
    private void initScreenParams() {
        Resources resources = getResources();
        // icons
        int programmScreenShotWidth = resources.getDimensionPixelSize(R.dimen.channel_programm_screen_width);
        int programmScreenShotHeight = resources.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
        int channelScreenShotWidth = resources.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
        int channelScreenShotHeight = resources.getDimensionPixelSize(R.dimen.channel_programm_screen_height);
        int movieScreenShotWidth = resources.getDimensionPixelSize(R.dimen.movie_position_screen_width);
        int movieScreenShotHeight = resources.getDimensionPixelSize(R.dimen.movie_position_screen_height);
        mProgrammScreenFetcher = IconFetcher.buildItemResize(mContext, programmScreenShotWidth, programmScreenShotHeight);
        mChannelIconFetcher = IconFetcher.buildItemResize(mContext, channelScreenShotWidth, channelScreenShotHeight);
        mMovieIconFetcher = IconFetcher.buildItemResize(mContext, movieScreenShotWidth, movieScreenShotHeight);
    }

    /**
     * Uses the same loader id as onActivityCreated, so the current list loader is replaced and the
     * list reloads after a delete.
     */
    private void restartLoader() {
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    /**
     * The delete runs in the background. On success the task reloads the list itself.
     */
    private void deletePositionAndReloadList(MediaPositionDomain position) {
        new DeleteMediaPositionAsyncTask(mContext, position).execute();
    }

    /**
     * Common row holder. It finds the date, time, Remove and Show views and sends taps to delete
     * or open. positionInVh is set at the start of every bind, and it is the entry that Remove
     * deletes.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, IAccessContentListener {

        public TextView tvDate;
        public TextView tvTime;
        public LinearLayout btnRemove;
        public View btnShow;
        public MediaPositionDomain positionInVh;

        public BaseViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvTime = itemView.findViewById(R.id.tvTime);
            btnRemove = itemView.findViewById(R.id.btnRemove);
            btnShow = itemView.findViewById(R.id.btnShow);

            btnRemove.setOnClickListener(this);
            btnShow.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnRemove:
                    deletePositionAndReloadList(positionInVh);
                    break;
                case R.id.btnShow:
                    showContent();
                    break;
                default:
                    break;
            }
        }

        /**
         * Each subclass checks access for the domain object it holds and calls onAccess when
         * access is allowed.
         */
        abstract void showContent();
    }

    private abstract class BaseChannelHolder extends BaseViewHolder {

        public BaseChannelHolder(View itemView) {
            super(itemView);
        }

        /**
         * A null channel or listener does nothing. If access is granted, the listener runs at
         * once. If access is denied with a null access type, the app restarts through the splash
         * screen. Any other denial goes to the manager's denial handling, where a correct PIN
         * opens the content.
         */
        protected void showContent(final ChannelDomain channelD, final IAccessContentListener iAccessContentListener) {
            if(channelD == null || iAccessContentListener == null){
                return;

            }
            AccessToContentManager.getAccessToContentForChannel(mContext, channelD, null,new AccessToContentManager.IAccessChannelResult() {
                @Override
                public void onAccessGranted(AccessToContentManager.AccessToContentStateForChannel accessToContentStateForChannel) {
                    iAccessContentListener.onAccess();
                }

                @Override
                public void onAccessDenied(AccessToContentManager.AccessToContentStateForChannel accessToContentStateForChannel) {

                    if(AccessToContentManager.isNullAccessType(accessToContentStateForChannel)){
                        SplashActivity.Companion.restartAppReload(mContext);
                        return;
                    }

                    AccessToContentManager.onAccessDeniedForChannel(mContext, accessToContentStateForChannel, new APinListener() {
                        @Override
                        public void onOkPin() {
                            iAccessContentListener.onAccess();
                            // The listener runs before the task starts, so the content opens
                            // without waiting for the profile access level to be updated to the
                            // channel's level.
                            new UpdateProfileAccessLevelIdTask(mContext, channelD.channel.getAccessLevelId()).execute();
                        }
                    });

                }
            });
        }

    }

    /**
     * Channel row: Show runs the channel access check on channelD and opens it through
     * insertFragment(ChannelDomain).
     */
    private class PositionChannelViewHolder extends BaseChannelHolder {

        public ImageView ivChannelScreenshot;
        public TextView tvChannelName;
        public ChannelDomain channelD;

        public PositionChannelViewHolder(View itemView) {
            super(itemView);
            ivChannelScreenshot = itemView.findViewById(R.id.ivChannelLogo);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
        }

        @Override
        void showContent(){
            showContent(channelD, PositionChannelViewHolder.this);
        }

        @Override
        public void onAccess() {
            insertFragment(channelD);
        }
    }

    /**
     * Movie row. During bind, movieD is loaded from either MetaContentDomain or MovieDomain,
     * depending on the catalog mode.
     */
    private class PositionMovieViewHolder extends BaseViewHolder {

        public ImageView ivMovieScreenshot;
        public TextView tvMovieName;
        public TextView tvEpisodeName;
        public MovieDomain movieD;

        public PositionMovieViewHolder(View itemView) {
            super(itemView);
            tvMovieName = itemView.findViewById(R.id.tvMovieName);
            tvEpisodeName = itemView.findViewById(R.id.tvEpisodeName);
            ivMovieScreenshot = itemView.findViewById(R.id.ivMovieScreenshot);
        }

        @Override
        void showContent(){
            showContent(movieD, PositionMovieViewHolder.this);
        }

        /**
         * The access state is read synchronously. A null access type restarts the app. Otherwise
         * the state goes to onAccessDeniedForMovie, where a correct PIN opens the item and starts
         * a task that updates the profile access level with the item's level.
         */
        private void showContent(final MovieDomain movieD, final IAccessContentListener iAccessContentListener) {
            if(movieD == null || iAccessContentListener == null){
                return;
            }

            // This cast holds only when movieD came from MetaContentDomain.load, that is, in UC
            // catalog mode; a plain MovieDomain is not opened here.
            if(!(movieD instanceof MetaContentDomain)){
                return;
            }
            MetaContentDomain metaContentD = (MetaContentDomain) movieD;

            AccessToContentManager.AccessToContentUtilsStateForMovie accessToContentForMovie = AccessToContentManager.getAccessToContentForMovie(mContext, metaContentD);
            if (AccessToContentManager.isNullAccessType(accessToContentForMovie)) {
                SplashActivity.Companion.restartAppReload(mContext);
                return;
            }

            AccessToContentManager.onAccessDeniedForMovie(mContext, accessToContentForMovie, new APinListener() {
                @Override
                public void onOkPin() {
                    iAccessContentListener.onAccess();
                    new UpdateProfileAccessLevelIdTask(mContext, metaContentD.metaContent.getAccessLevel()).execute();
                }
            });
        }

        @Override
        public void onAccess() {
            // The item opens only in UC catalog mode, where bind stores a MetaContentDomain in
            // movieD. In other modes nothing happens.
            if(CheckCatalogUtil.isUCCatalog()){
                insertFragment((MetaContentDomain) movieD);
                return;
            }
        }
    }

    /**
     * Program row. It keeps the EPG entry loaded during bind and the channel loaded when Show is
     * tapped.
     */
    private class PositionProgramViewHolder extends BaseChannelHolder {

        public ImageView ivProgramScreenshot;
        public TextView tvChannelName;
        public TextView tvProgramName;
        public EPGDomain epgD;
        public ChannelDomain channelD;

        public PositionProgramViewHolder(View itemView) {
            super(itemView);
            ivProgramScreenshot = itemView.findViewById(R.id.ivProgrammScreenshot);
            tvChannelName = itemView.findViewById(R.id.tvChannelName);
            tvProgramName = itemView.findViewById(R.id.tvProgrammName);
        }

        @Override
        void showContent(){
            // On each tap, the channel is loaded fresh through the content resolver from the
            // program's channel id and then checked like a channel row. A row whose EPG entry was
            // not found does nothing.
            if(epgD != null){
                long channelId = epgD.epg.getChannelId();
                channelD = ChannelDomain.load(mContext.getContentResolver(), channelId);
                showContent(channelD, PositionProgramViewHolder.this);
            }
        }

        @Override
        public void onAccess() {
            // Also passes the row's media position, found by the holder's current adapter
            // position, so the subclass receives the saved position.
            insertFragment(epgD, mAdapter.getItem(getAdapterPosition()));
        }
    }

    /**
     * Deletes one media position, or all of them when built with null, for the current profile.
     * onPreExecute shows the loading block before the DAO delete runs in the background. On
     * success the local rows are removed and the list reloads. On failure only the loading block
     * is hidden, so the list stays as it was.
     */
    private class DeleteMediaPositionAsyncTask extends WeakAsyncTask<Void, Void, Boolean, Context> {

        private MediaPositionDomain mMediaPosition;

        public DeleteMediaPositionAsyncTask(Context target, MediaPositionDomain mMediaPosition) {
            super(target);
            this.mMediaPosition = mMediaPosition;
        }

        @Override
        protected Boolean doInBackground(Context context, Void... voids) {
            // Both DAO deletes are keyed by the id of the current profile from DataCache.
            Profile profile = DataCache.getInst().getCurProfile();
            if(mMediaPosition != null) {
                try {
                    // An SdkException is printed and reported as false, so onPostExecute leaves
                    // the local rows untouched.
                    MetaDataManager.Companion.getFactoryDAO().getMediaPositionsDAO().deleteMediaPosition(mMediaPosition.id.toString(), profile.getId());
                    return true;
                } catch (SdkException e) {
                    e.printStackTrace();
                    return false;
                }
            }else {
                try {
                    MetaDataManager.Companion.getFactoryDAO().getMediaPositionsDAO().deleteAllMediaPositions(profile.getId());
                    return true;
                } catch (SdkException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            super.onPostExecute(res);
            if (res) {
                if (mMediaPosition != null) {
                    // Local removal comes after the DAO delete succeeds, so the reloaded list no
                    // longer has the entry.
                    mMediaPosition.remove(mContext.getContentResolver());
                } else {
                    MediaPositionDomain.removeAll(mContext.getContentResolver());
                }
                restartLoader();
            } else {
                hideLoadingBlock();
            }
        }

        @Override
        protected void onPreExecute(Context target) {
            super.onPreExecute(target);
            showLoadingBlock();
        }

    }

    /**
     * Chooses a holder type from each position's content type and fills each row by loading the
     * matching domain object through the ContentResolver.
     */
    public class MediaPositionsAdapter extends BaseRecyclerArrayAdapter<MediaPositionDomain, BaseViewHolder> {

        /**
         * Both Glide request managers are built from the host context. Program images go through
         * the EPG image manager; movie logos are loaded directly.
         */
        private EpgImageManager epgImageManager = BaseApp.getInstance().getEpgImageManager();
        private final RequestManager programRequestManager;
        private final RequestManager movieRequestManager;

        private final ContentResolver mResolver;

        public MediaPositionsAdapter(Context context, List<MediaPositionDomain> list) {
            super(context, R.layout.list_item_notifications, list);
            programRequestManager = Glide.with(BaseFavoriteHistoryFragment.this.mContext);
            movieRequestManager = Glide.with(BaseFavoriteHistoryFragment.this.mContext);
            mResolver = BaseFavoriteHistoryFragment.this.mContext.getContentResolver();
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Tablet and phone modes use different row layouts for the same view types.
            if(AdapterMode.TABLET == getCurMode()){
                switch (viewType){
                    case TYPE_CHANNEL:
                        return new PositionChannelViewHolder(mInflater.inflate(R.layout.list_item_positions_channel, parent, false));
                    case TYPE_PROGRAM:
                        return new PositionProgramViewHolder(mInflater.inflate(R.layout.list_item_positions_program, parent, false));
                    case TYPE_MOVIE:
                        return new PositionMovieViewHolder(mInflater.inflate(R.layout.list_item_positions_movie, parent, false));
                    default:
                        return new PositionChannelViewHolder(mInflater.inflate(R.layout.list_item_positions_program, parent, false));
                }
            }else {
                switch (viewType){
                    case TYPE_CHANNEL:
                        return new PositionChannelViewHolder(mInflater.inflate(R.layout.list_item_positions_channel_phone, parent, false));
                    case TYPE_PROGRAM:
                        return new PositionProgramViewHolder(mInflater.inflate(R.layout.list_item_positions_program_phone, parent, false));
                    case TYPE_MOVIE:
                        return new PositionMovieViewHolder(mInflater.inflate(R.layout.list_item_positions_movie_phone, parent, false));
                    default:
                        return new PositionChannelViewHolder(mInflater.inflate(R.layout.list_item_positions_program_phone, parent, false));
                }
            }

        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            MediaPositionDomain mediaPosition = getItem(position);
            holder.positionInVh = mediaPosition;

            // Only movie and program rows are filled here; other content types are not bound.
            switch (mediaPosition.contentType){
                case VIDEOMOVIE:
                    // This cast relies on getItemViewType mapping VIDEOMOVIE to TYPE_MOVIE, which
                    // onCreateViewHolder turns into a PositionMovieViewHolder.
                    PositionMovieViewHolder holderMovie = (PositionMovieViewHolder) holder;

                    // only for UC catalog
                    holderMovie.tvEpisodeName.setVisibility(View.GONE);
                    if(CheckCatalogUtil.isUCCatalog()){
                        // In UC catalog mode the id is read as a long and the item is loaded as a
                        // MetaContentDomain. Otherwise MovieDomain loads it by the id unchanged.
                        MetaContentDomain movieDomain = MetaContentDomain.load(mResolver, mediaPosition.id.longValue());
                        holderMovie.movieD  = movieDomain;
                        if(movieDomain != null){
                            holderMovie.tvMovieName.setText(movieDomain.metaContent.getName());

                            // The episode line was hidden above so a recycled row does not keep
                            // it. It is shown again only for episodes.
                            if(movieDomain.isEpisode()){
                                holderMovie.tvEpisodeName.setVisibility(View.VISIBLE);
                                holderMovie.tvEpisodeName.setText(movieDomain.getFormatterEpisodeName());
                            }

                            String logoXXXX = movieDomain.getLogo();

                            // Without a logo the row's previous image is cleared, so a recycled
                            // row does not keep it.
                            if(logoXXXX != null){
                                movieRequestManager
                                    .load(mMovieIconFetcher.fullUrl(logoXXXX))
                                    .error(R.drawable.ic_placeholder_programm)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(holderMovie.ivMovieScreenshot);
                            } else {
                                movieRequestManager.clear(holderMovie.ivMovieScreenshot);
                            }

                            // The placeholder color sits behind the image while it loads or if it
                            // fails.
                            holderMovie.ivMovieScreenshot.setBackgroundColor(ContextCompat.getColor(BaseFavoriteHistoryFragment.this.getContext(), R.color.bg_placeholder_program));
                        }
                    }
                    else {
                        MovieDomain movieDomain = MovieDomain.load(mResolver, mediaPosition.id);
                        holderMovie.movieD  = movieDomain;
                        if(movieDomain != null){
                            holderMovie.tvMovieName.setText(movieDomain.movie.getName());

                            movieRequestManager
                                    .load(mMovieIconFetcher.fullUrl(movieDomain.movie.getLogo())).
                                    error(R.drawable.ic_placeholder_programm)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL).
                                    into(holderMovie.ivMovieScreenshot);
                            holderMovie.ivMovieScreenshot.setBackgroundColor(ContextCompat.getColor(BaseFavoriteHistoryFragment.this.getContext(), R.color.bg_placeholder_program));
                        }
                    }
                    break;
                case PROGRAM:
                    // start date may come with extra precision; bring it back to milliseconds
                    long time = mediaPosition.startDate.getTime();
                    // Example: a 16-digit value such as 1700000000000000 becomes 1700000000000,
                    // while a 13-digit millisecond value is kept as it is.
                    if (String.valueOf(time).length() > 15) {
                        time = time / 1000L;
                    }

                    // Tablet rows print the date and time on one line; phone rows print them on
                    // two.
                    if(AdapterMode.TABLET == getCurMode()){
                        holder.tvDate.setText(DATE_FORMATTER.print(time));
                    }else{
                        holder.tvDate.setText(DATE_FORMATTER_SMART.print(time));
                    }

                    // This cast relies on PROGRAM mapping to TYPE_PROGRAM, which creates a
                    // PositionProgramViewHolder.
                    PositionProgramViewHolder holderProgram = (PositionProgramViewHolder) holder;

                    // When no EPG entry is found, epgD is null and Show does nothing for this row.
                    EPGDomain epg = ChannelWorker.getEpgById(mResolver, mediaPosition.id);
                    holderProgram.epgD = epg;

                    if(epg != null){
                        // The channel name comes from the saved position, not from the EPG entry.
                        holderProgram.tvChannelName.setText(mediaPosition.channelName);
                        holderProgram.tvProgramName.setText(epg.epg.getName());

                        // Picking and loading the program image is left to EpgImageManager, using
                        // the program fetcher and request manager.
                        epgImageManager.setImageForView(BaseFavoriteHistoryFragment.this.getContext(), epg, mProgrammScreenFetcher,
                                programRequestManager, holderProgram.ivProgramScreenshot);
                        holderProgram.ivProgramScreenshot.setBackgroundColor(ContextCompat.getColor(BaseFavoriteHistoryFragment.this.getContext(), R.color.bg_placeholder_program));
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // VIDEOMOVIE maps to TYPE_MOVIE; every other content type, including PROGRAM, maps to
            // TYPE_PROGRAM.
            MediaPositionDomain medPos = getItem(position);

            switch (medPos.contentType){
                case VIDEOMOVIE:
                    return TYPE_MOVIE;
                case PROGRAM:
                default:
                    return TYPE_PROGRAM;
            }
        }

    }

}

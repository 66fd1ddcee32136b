/*
 * Shows the current profile's favourite channels as a grid of circular logos read from a cursor.
 * The user removes one by dragging its logo onto the delete button, or removes all through the
 * clear button after a message. The grid is refreshed by restarting the cursor loader on a
 * FavoritesUpdatedEvent, on onFragmentUpdateData, or one second after a delete request goes to
 * FavoritesService; initViews then swaps the new cursor into the inner adapter. Each grid cell's
 * touch listener starts a drag carrying the channel id as plain text, and the delete button's drag
 * listener reads that id back.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.provider.ChannelContract;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.FavoritesUpdatedEvent;
import tv.caldalin.android.lime.mobile.loaders.cursors.ChannelsByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.Profile;

public abstract class BaseSettingsFavouriteChannelsFragment extends BaseLoaderFragment<Cursor> implements AdapterView.OnItemClickListener {

    @BindView(R.id.gvProgramms)
    protected GridView gvProgramms;
    @BindView(R.id.btnDelete)
    protected Button btnDelete;
    @BindView(R.id.clearAll)
    protected Button btnRemoveAll;
    /**
     * The layout inflated in onCreateView; nothing here assigns it, so a subclass must set it
     * before the view is created.
     */
    protected int mLayoutId;
    protected ChannelsCursorAdapter mAdapter;

    private IconFetcher mChannelIconFetcher;

    private Unbinder unbinder;

    /**
     * Attached only to btnDelete. Returning true on ACTION_DRAG_STARTED tells Android this view
     * wants the rest of the drag's events, including ENTERED, EXITED, DROP and ENDED.
     */
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, final DragEvent event) {

            switch (event.getAction()) {

                case DragEvent.ACTION_DRAG_STARTED:
                case DragEvent.ACTION_DRAG_LOCATION:
                    // nothing to do
                    return true;

                // Highlights the delete button while a dragged logo hovers over it, and restores
                // the normal colour when the logo leaves.
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (v.getId() == btnDelete.getId())
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_pressed));
                    return true;

                case DragEvent.ACTION_DRAG_EXITED:
                    if (v.getId() == btnDelete.getId())
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    return true;

                case DragEvent.ACTION_DROP:
                    // The local state is the grid cell passed as the third argument of startDrag,
                    // so a drop onto that same view is refused.
                    if (event.getLocalState() == v)
                        return false;

                    if (v.getId() == btnDelete.getId()) {
                        // Without a current profile the drop is refused and nothing is deleted.
                        Profile curProfile = DataCache.getInst().getCurProfile();
                        if (curProfile == null) {
                            return false;
                        }

                        // The clip's first item holds the id text written by the adapter's touch
                        // listener, for example "42", parsed to 42L.
                        long channelId = Long.parseLong(event.getClipData().getItemAt(0).getText().toString());
                        // Looks up the favourite row for that channel. The service receives that
                        // row's contentId, not the channel id, and is only started when a row
                        // exists.
                        FavoritesDomain favoritesDomain = FavoritesDomain.load(mContext, Long.valueOf(channelId));
                        if (favoritesDomain != null) {
                            // 1 = delete a single favourite
                            Intent intent = FavoritesService.newIntent(mContext, favoritesDomain.contentId, 1);
                            mContext.startService(intent);
                        }
                        // The loading block is shown even when no favourite row was found, so the
                        // grid still reloads after the delay.
                        showLoadingBlock();

                        // The reload waits a fixed 1000 ms rather than being driven by the
                        // service. The posted runnable goes through restartLoader, whose null
                        // checks cover a context that is gone by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartLoader();
                            }
                        }, 1000);
                    }
                    return true;

                // Every view that accepted DRAG_STARTED receives DRAG_ENDED, so the button colour
                // is reset even when the logo was dropped elsewhere.
                case DragEvent.ACTION_DRAG_ENDED:
                    btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    return true;
            }

            return false;
        }
    };

    public BaseSettingsFavouriteChannelsFragment(IFrame frameId) {
        super(frameId);
    }

    /**
     * Otto delivers this event when favourites change; the loader is restarted so the grid
     * re-reads them.
     */
    @Subscribe
    public void favoritesUpdated(FavoritesUpdatedEvent event) {
        restartLoader();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title resource used by the base fragment.
        mResIdTitle = R.string.fv_channels;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewRoot = inflater.inflate(mLayoutId, container, false);
        // The unbinder is kept so that onDestroyView can clear the bound view fields.
        unbinder = ButterKnife.bind(this, viewRoot);
        return viewRoot;
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        restartLoader();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before the adapter binds any row, because bindView reads mChannelIconFetcher
        // for each logo URL.
        initScreenParams();

        mAdapter = new ChannelsCursorAdapter(mContext, mData, true);
        gvProgramms.setAdapter(mAdapter);
        // Item clicks reach this fragment through performItemClick, called from each cell's touch
        // listener on ACTION_UP.
        gvProgramms.setOnItemClickListener(this);
        gvProgramms.setVisibility(View.VISIBLE);

        btnDelete.setOnDragListener(onDragListener);

        btnRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.showMessage(EMessageType.MESSAGE_DELETE_FAVORITE_CHANNELS, new ABaseMessageActivity.MessageCallback() {
                    @Override
                    public void onMessageClose() {
                        Profile curProfile = DataCache.getInst().getCurProfile();
                        if (curProfile == null) {
                            return;
                        }

                        // Loads the profile's favourites of type "Channels". Only the first
                        // entry's contentId is sent, with action code 2, which is meant to remove
                        // all of them.
                        List<FavoritesDomain> favoritesDomains = FavoritesDomain.load(getContext(), "Channels", curProfile.getIdString());
                        if (favoritesDomains == null || favoritesDomains.isEmpty()) {
                            return;
                        }

                        // 2 = delete all favourites
                        Intent intent = FavoritesService.newIntent(mContext, favoritesDomains.get(0).contentId, 2);
                        mContext.startService(intent);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                restartLoader();
                            }
                        }, 1000);
                    }
                });
            }
        });

        // The first load and every restartLoader call use the same loader id, so each restart
        // replaces the earlier load instead of adding another.
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the web-form authorization manager; the superclass is not called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for channels with the single category id Long.MAX_VALUE; the same loader serves the
        // first load and every restart.
        ChannelsByCategoryCursorLoader cursorLoader = new ChannelsByCategoryCursorLoader(mContext, new long[]{Long.MAX_VALUE}, true);
        return cursorLoader;
    }

    @Override
    protected void initViews(int loaderId, Cursor cursor) {
        // A load can finish after the fragment is detached; in that case the result is ignored.
        if (isAdded()) {
            if (cursor == null) {
                super.initViews(loaderId, null);
            } else {
                // An empty cursor is passed to the base class as null, so the base class sees no
                // data, but the adapter still gets the empty cursor. The notification URI makes
                // the cursor observe ChannelContract changes.
                super.initViews(loaderId, cursor.getCount() > 0 ? cursor : null);
                cursor.setNotificationUri(mContext.getContentResolver(), ChannelContract.buildByUri());
                mAdapter.swapCursor(cursor);
            }
        }
    }

    public enum AdapterMode {
        TABLET_GRID, PHONE_GRID
    }

    /**
     * The null checks matter because delayed runnables and bus events can arrive after the
     * activity is gone.
     */
    private void restartLoader() {
        if (mContext != null && mContext.getSupportLoaderManager() != null)
            mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    private void initScreenParams() {
        Resources res = getResources();

        // The icon crop size comes from the circle dimensions, so fetched logos match the circular
        // views.
        int w = res.getDimensionPixelSize(R.dimen.favourite_channel_width_circle);
        int h = res.getDimensionPixelSize(R.dimen.favourite_channel_height_circle);
        mChannelIconFetcher = IconFetcher.buildItemCrop(mContext, w, h);
    }

    public abstract void insertFragment(BaseFragment baseFragment);

    /**
     * The mode starts as TABLET_GRID until setAdapterMode changes it. A single lastTimeActionDown
     * is shared by every cell in the grid.
     */
    public class ChannelsCursorAdapter extends BaseCursorAdapter {

        public class DragGridItemHolder {
            public CircleImageView channelIconView;
            public ChannelDomain channelDomain;
        }

        private long lastTimeActionDown = 0;
        private final RequestManager mRequestManager;
        private AdapterMode mCurMode;

        public ChannelsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            mRequestManager = Glide.with(mContext);
            mCurMode = AdapterMode.TABLET_GRID;

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = null;

            DragGridItemHolder holder = new DragGridItemHolder();
            // Both modes use the same icon view id and keep the holder in the view tag, which
            // bindView reads back.
            switch (mCurMode) {
                case TABLET_GRID:
                    view = mInflater.inflate(R.layout.list_item_favourite_channel, parent, false);
                    holder.channelIconView = view.findViewById(R.id.current_programm_chanel_icon);
                    view.setTag(holder);
                    break;

                case PHONE_GRID:
                    view = mInflater.inflate(R.layout.list_item_favourite_channel_phone, parent, false);
                    holder.channelIconView = view.findViewById(R.id.current_programm_chanel_icon);
                    view.setTag(holder);
                    break;
            }

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            DragGridItemHolder holder = (DragGridItemHolder) view.getTag();

            // Builds the channel from the cursor's current row. The drag handler later uses this
            // channel's id.
            ChannelDomain channelDomain = new ChannelDomain(cursor);
            holder.channelDomain = channelDomain;
            switch (mCurMode) {
                case TABLET_GRID:
                    mRequestManager.load(BaseSettingsFavouriteChannelsFragment.this.mChannelIconFetcher.fullUrl(channelDomain.channel.getLogo()))
                            .error(R.drawable.ic_placeholder_chanel).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.channelIconView);
                    break;
                case PHONE_GRID:
                    mRequestManager.load(BaseSettingsFavouriteChannelsFragment.this.mChannelIconFetcher.fullUrl(channelDomain.channel.getLogo()))
                            .error(R.drawable.ic_placeholder_chanel).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.channelIconView);
                    break;
            }
            // Position and id are copied into finals because the cursor moves on to other rows
            // after binding.
            final int position = cursor.getPosition();
            final long channelId = holder.channelDomain.channel.getId();
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming ACTION_DOWN is what lets this listener receive the MOVE and UP
                    // events that follow.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        lastTimeActionDown = DateTime.now().getMillis();
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        ClipData clipData = ClipData.newPlainText("Channel_Id", String.valueOf(channelId));
                        long elapsedTime = DateTime.now().getMillis() - lastTimeActionDown;
                        // A drag starts only after more than 150 ms since the touch began. For
                        // example, down at t=1000 and a move at t=1100 gives 100 ms and no drag,
                        // while a move at t=1200 gives 200 ms and starts one.
                        if (elapsedTime > 150)
                            v.startDrag(clipData, new View.DragShadowBuilder(v), v, 0);
                        return true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        // Because the touch listener consumes the events, the GridView does not
                        // click on its own; this call sends the click to the fragment's
                        // onItemClick.
                        gvProgramms.performItemClick(v, position, channelId);
                        return true;
                    }
                    return false;
                }
            });
        }

        @Nullable
        public ChannelDomain get(int position) {
            // Returns null when there is no cursor or the position is out of range. This moves the
            // shared cursor as a side effect.
            Cursor cursor = getCursor();
            if (cursor == null || !cursor.moveToPosition(position)) {
                return null;
            }

            return new ChannelDomain(cursor);
        }

        /**
         * Redraws the grid so that rows are inflated and bound for the new mode.
         */
        public void setAdapterMode(AdapterMode adapterMode) {
            mCurMode = adapterMode;

            notifyDataSetChanged();
        }
    }
}

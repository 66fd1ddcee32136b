/*
 * Shows the current profile's favourite movies in a grid fed by a cursor loader, and lets the user
 * remove them. Each grid row is bound by an inner cursor adapter whose touch listener turns a held
 * press into a drag that carries the movie id as clip text. Dropping a row on the delete button,
 * or confirming the clear-all message, starts FavoritesService and reloads the list a second
 * later. The loader is restarted on resume, on data-update calls and on favourites events, and
 * initViews swaps each non-null result into the adapter.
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ctrlplusz.anytextview.AnyTextView;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.joda.time.DateTime;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.content.DataCache;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.FavoritesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.FavoritesMoviesJoinContract;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.FavoritesUpdatedEvent;
import tv.caldalin.android.lime.mobile.loaders.cursors.MoviesByCategoryCursorLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.services.FavoritesService;
import tv.caldalin.android.lime.mobile.ui.base.ABaseMessageActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.ui.viewdatabinders.PurchaseIconDataBinder;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.sdk.sdp.objects.Profile;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public abstract class BaseSettingsFavouriteMoviesFragment extends BaseLoaderFragment<Cursor> implements
        AdapterView.OnItemClickListener {

    @BindView(R.id.gvMovies)
    protected GridView gvMovies;

    @BindView(R.id.btnDelete)
    protected Button btnDelete;
    @BindView(R.id.clearAll)
    protected Button btnRemoveAll;

    /**
     * Built in onActivityCreated from the movie image dimensions, before the adapter exists, and
     * used by row binds to turn a logo into a full image URL.
     */
    private IconFetcher mMovieIconFetcher;

    /**
     * Must hold a layout id before onCreateView, because that layout is inflated there; this class
     * never assigns it.
     */
    protected int mLayoutId;

    protected FavoriteMovieCursorAdapter mAdapter;

    /**
     * Holds the ButterKnife binding made in onCreateView; onDestroyView releases it, which sets
     * the three bound views to null.
     */
    private Unbinder unbinder;

    public BaseSettingsFavouriteMoviesFragment(IFrame iFrame) {
        super(iFrame);
    }

    /**
     * Called by the Otto bus for each FavoritesUpdatedEvent while this fragment is registered with
     * it, and reloads the list.
     */
    @Subscribe
    public void favoritesUpdated(FavoritesUpdatedEvent updatedEvent) {
        restartLoader();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdTitle = R.string.fv_movies;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(mLayoutId, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        restartLoader();
    }

    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        restartLoader();

    }

    /**
     * Wires the grid and the buttons once the views are bound. initScreenParams must run before
     * the adapter is created, because row binding needs the icon fetcher. The adapter starts with
     * the base's mData, and initViews swaps in later cursors.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initScreenParams();

        mAdapter = new FavoriteMovieCursorAdapter(mContext, mData, true);
        gvMovies.setAdapter(mAdapter);
        gvMovies.setOnItemClickListener(this);
        gvMovies.setVisibility(View.VISIBLE);
        // Only the delete button listens for drags; rows start their drags from their own touch
        // listener.
        btnDelete.setOnDragListener(onDragListener);
        btnRemoveAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear-all asks for confirmation first, and the removal runs in the close
                // callback of that message.
                mContext.showMessage(EMessageType.MESSAGE_DELETE_FAVORITE_CHANNELS, new ABaseMessageActivity.MessageCallback(){
                    @Override
                    public void onMessageClose() {
                        // With no current profile, or with no stored movie favourites, nothing is
                        // sent to the service.
                        Profile accountProfile = DataCache.getInst().getCurProfile();
                        if( accountProfile == null){
                            return;
                        }
                        List<FavoritesDomain> list = FavoritesDomain.load(getContext(), "Movies", accountProfile.getIdString());
                        if (list == null || list.isEmpty()) {
                            return;
                        }

                        // The service gets the content id of the first stored favourite and action
                        // code 2, while the drop handler below uses code 1 for a single movie.
                        mContext.startService(FavoritesService.newIntent(mContext, list.get(0).contentId, 2));


                        // startService returns before the service runs, so the list is reloaded
                        // 1000 ms later on this thread's Handler rather than at once.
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

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound views to null; a second call would throw from the binding's unbind.
        unbinder.unbind();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the web-form authorization manager, and super is not
        // called.
        AuthorizationWithWebFormManager.Companion.onActivityResult(requestCode, resultCode, data, mContext);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each restartLoader call builds a new loader here, so every reload runs a fresh query.
        return new MoviesByCategoryCursorLoader(mContext, Long.MAX_VALUE);
    }

    /**
     * Handles drags over the delete button. Returning true for DRAG_STARTED keeps the button
     * receiving the later events of that drag. The button is tinted while a drag is over it, the
     * tint is reset when the drag leaves or ends, and a drop reads the movie id from the first
     * clip item.
     */
    private View.OnDragListener onDragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View view, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    return true;
                case DragEvent.ACTION_DROP:
                    // The local state is the dragged row view, passed to startDrag, so a drop onto
                    // that same view is refused.
                    if (event.getLocalState() == view) {
                        return false;
                    } else {
                        if (view.getId() == btnDelete.getId()) {
                            // With no current profile the drop is refused, so the drag reports
                            // failure.
                            if( DataCache.getInst().getCurProfile() == null){
                                return false;
                            }
                            // The clip text is the movie id that the row's touch listener wrote as
                            // a decimal string; for example, "42" parses to 42.
                            long movieId = Long.parseLong(event.getClipData().getItemAt(0).getText().toString());
                            // The favourite record is looked up by that id. If none exists no
                            // service call is made, but the loading block and the delayed reload
                            // still run.
                            FavoritesDomain domain = FavoritesDomain.load(mContext, Long.valueOf(movieId));
                            if (domain != null) {
                                mContext.startService(FavoritesService.newIntent(mContext, domain.contentId, 1));
                            }
                            showLoadingBlock();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    restartLoader();
                                }
                            }, 1000);

                        }
                        // A drop that is accepted returns true, whether or not it removed
                        // anything.
                        return true;
                    }
                case DragEvent.ACTION_DRAG_ENDED:
                    btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    return true;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (view.getId() == btnDelete.getId()) {
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_pressed));
                    }
                    return true;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (view.getId() == btnDelete.getId()) {
                        btnDelete.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_btn_reset_filters_normal));
                    }
                    return true;
            }
            // Any other drag action is reported as not handled.
            return false;
        }
    };



    @Override
    protected void initViews(int loaderId, @Nullable Cursor data) {
        if (isAdded()) {
            if (data == null) {
                super.initViews(loaderId, null);
            } else {
                super.initViews(loaderId, data.getCount() > 0 ? data : null);
                data.setNotificationUri(mContext.getContentResolver(), FavoritesMoviesJoinContract.buildByUri());
                mAdapter.swapCursor(data);
            }
        }
    }

    public abstract void insertFragment(BaseFragment fragment);

    /**
     * Restarts the loader rather than only initialising it, so a fresh query runs under the base's
     * loader id each time. It does nothing if the context or its loader manager is missing.
     */
    private void restartLoader() {
        if (mContext != null) {
            if (mContext.getSupportLoaderManager() != null) {
                mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
            }
        }
    }

    private void initScreenParams() {
        Resources res = getResources();

        int movieIconWidth = res.getDimensionPixelSize(R.dimen.content_image_size_movie_width);
        int movieIconHeight = res.getDimensionPixelSize(R.dimen.content_image_size_movie_height);
        mMovieIconFetcher = IconFetcher.buildItemCrop(mContext, movieIconWidth, movieIconHeight);
    }

    /**
     * Binds cursor rows to grid items and reuses one DragGridItemHolder per item view through the
     * view's tag. Glide requests are tied to the context given to the constructor.
     */
    public class FavoriteMovieCursorAdapter extends BaseCursorAdapter {

        private final RequestManager mRequestManager;

        /**
         * Time of the latest ACTION_DOWN on any row. All rows share it, and it is read on MOVE to
         * decide whether a drag starts.
         */
        private long lastTimeActionDown = 0;

        public FavoriteMovieCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
            mRequestManager = Glide.with(context);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            DragGridItemHolder dragFirstGridItemHolder = new DragGridItemHolder();
            View convertView = mInflater.inflate(R.layout.list_item_movie_for_recomended, parent, false);
            dragFirstGridItemHolder.init(convertView);

            convertView.setTag(dragFirstGridItemHolder);
            return convertView;
        }

        @Override
        public void bindView(final View view, Context context, Cursor cursor) {
            DragGridItemHolder itemHolder = (DragGridItemHolder) view.getTag();

            final MetaContentDomain domain = new MetaContentDomain(context.getContentResolver(), cursor);

            itemHolder.bind(domain);

            final int position = cursor.getPosition();
            final long movieId = domain.metaContent.getId();

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Consuming ACTION_DOWN is what lets the MOVE and UP events reach this
                    // listener.
                    if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                        lastTimeActionDown = DateTime.now().getMillis();
                        return true;
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        ClipData data = ClipData.newPlainText("Movie_Id", String.valueOf(movieId));
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        // Example: a down at 1000 ms and a move at 1100 give 100, so no drag
                        // starts; a move at 1200 gives 200 and starts one. The row view becomes
                        // the drag's local state, which the drop handler checks.
                        long diffMillisecond = DateTime.now().getMillis() - lastTimeActionDown;
                        // Drag starts only after the press has lasted a moment, so quick taps stay clicks
                        if (diffMillisecond > 150) {
                            view.startDrag(data, shadowBuilder, view, 0);
                        }
                        return true;

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Because this listener consumes the touch, the grid never sees the click,
                        // so it is raised here with the row's position and the movie id as the
                        // item id; onItemClick must come from a subclass.
                        gvMovies.performItemClick(view, position, movieId);
                        return true;

                    } else {
                        // Any other action, such as CANCEL, returns false.
                        return false;
                    }
                }
            });
        }

        /**
         * Caches a row's views and the per-row helpers built in init, and the build variant
         * decides which parts are shown.
         */
        public class DragGridItemHolder {

            public TextView tvMovieName;
            public TextView accessLevel;
            public ImageView tvMovieScreen;
            public FrameLayout imdbContainer;
            public AnyTextView tvMovieRatImdb;
            public ImageView purchaseTypeIcon;
            public MetaContentDomain domain;

            Context context;
            private Integer bgColor;
            PurchaseIconDataBinder purchaseTypeIconDataBinder;
            /**
             * MEDIANET hides the name and the access level, only LIME shows the IMDb container,
             * and BALTCOM rows later get a purchase icon.
             */
            void init(View view) {

                context = view.getContext();

                bgColor = ContextCompat.getColor(view.getContext(), R.color.bg_placeholder_program);
                purchaseTypeIconDataBinder = new PurchaseIconDataBinder(context);

                tvMovieName = view.findViewById(R.id.tvMovieName);
                accessLevel = view.findViewById(R.id.accessLevel);
                tvMovieScreen = view.findViewById(R.id.tvMovieScreen);
                imdbContainer = view.findViewById(R.id.imdbContainer);
                tvMovieRatImdb = view.findViewById(R.id.tvMovieRatImdb);
                purchaseTypeIcon = (ImageView) view.findViewById(R.id.purchaseTypeIcon);

                if(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                    tvMovieName.setVisibility(View.GONE);
                    view.findViewById(R.id.accessLevelContainer).setVisibility(View.GONE);
                }

                if( BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                    imdbContainer.setVisibility(View.VISIBLE);
                }else {
                    imdbContainer.setVisibility(View.GONE);
                }
            }


            void bind(final MetaContentDomain domain) {
                this.domain = domain;

                this.tvMovieName.setText(domain.metaContent.getName());

                // With no logo, the image loaded before, which may belong to a recycled row, is
                // cleared.
                if (domain.getLogo() != null) {
                    mRequestManager.load(mMovieIconFetcher.fullUrl(domain.getLogo()))
                            .error(R.drawable.ic_placeholder_programm)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(this.tvMovieScreen);
                } else {
                    mRequestManager.clear(this.tvMovieScreen);
                }
                // The placeholder background is set on every bind, whether or not an image loads.
                tvMovieScreen.setBackgroundColor(bgColor);


                if( BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                    // A rating that is null or below 1e-6, in effect zero, hides the container; a
                    // rating of 7.4 is shown as "7.4".
                    if (domain.getImdbRating() == null || domain.getImdbRating() < 1e-6) {
                        this.imdbContainer.setVisibility(View.GONE);
                    } else {
                        this.imdbContainer.setVisibility(View.VISIBLE);
                        this.tvMovieRatImdb.setText(domain.getImdbRating().toString());
                    }
                }


                if(BaseBuildConfigConstants.APP_VARIANT == EAppVariant.BALTCOM) {
                    purchaseTypeIconDataBinder.bind(purchaseTypeIcon, domain);
                }

                // The access level name is set only when the dictionary has an entry that carries
                // a level; otherwise the text stays as it was.
                final AccessLevelDictionaryDomain accessLevelDomain = AccessLevelDictionaryDomain.load(context.getContentResolver(), domain.metaContent.getAccessLevel());
                if (accessLevelDomain != null) {
                    if( accessLevelDomain.getAccessLevel() != null) {
                        String accessLevelName = accessLevelDomain.getAccessLevel().getName();
                        this.accessLevel.setText(accessLevelName);
                    }
                }
            }
        }
    }
}

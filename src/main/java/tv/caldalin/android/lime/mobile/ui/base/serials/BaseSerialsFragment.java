/*
 * Shows a grid of serials that match a set of genre ids, loaded through a cursor loader, wrapped
 * in a filtering cursor and bound by an inner cursor adapter that fetches posters with Glide.
 * onCreate reads the genre ids from the arguments, onCreateView binds the views, and
 * onActivityCreated builds the adapter and starts the first load, sorted by name. Each finished
 * load arrives in initViews, which re-applies the current filter and decides whether another page
 * of serials may be requested. When bindView nears the end of the grid, loadNewSerials starts a
 * background service; its completion broadcast reloads the list without name sorting. A floating
 * button scales in with scroll depth and jumps back to the top.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ctrlplusz.anytextview.AnyTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseApp;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.db.domen.AccessLevelDictionaryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaSerialContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.serials.SerialDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.serials.SerialJoinSerialGenreContract;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.loaders.cursors.SearchSerialsByGenresCursorLoader;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.managers.TimeMetricsManager;
import tv.caldalin.android.lime.mobile.services.MovieLoaderService;
import tv.caldalin.android.lime.mobile.services.SerialsLoaderService;
import tv.caldalin.android.lime.mobile.ui.adapter.BaseFilterCursorWrapper;
import tv.caldalin.android.lime.mobile.ui.adapter.FilterValue;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseListLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.adapters.BaseCursorAdapter;
import tv.caldalin.android.lime.mobile.ui.dialogs.APinListener;
import tv.caldalin.android.lime.mobile.utils.AccessToContentManager;
import tv.caldalin.android.lime.mobile.utils.CheckCatalogUtil;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * Параметризуемый фрагмент для работы со списком сериалов.
 */
public abstract class BaseSerialsFragment extends BaseListLoaderFragment<Cursor>
        implements AdapterView.OnItemClickListener {

    /**
     * Key under which initArgs stores the genre id array and under which onCreate reads it back.
     */
    private static final String ARGS_GENRES_IDS = "args_genres_ids";
    /**
     * Passed to updateToolbarContentDescription from both onFragmentUpdateData and onResume.
     */
    private static final String toolbarDescription = "mSerialsPage";
    /**
     * Created in onActivityCreated and set to null by clearData, so it exists only while the
     * fragment's view does.
     */
    private SerialsCursorAdapter mAdapter;
    /**
     * Poster URL builder sized in initScreenParams; bindView relies on it being built before the
     * first row is bound.
     */
    private IconFetcher mMovieScreenFetcher;
    // Идентификаторы жанров для поиска сериалов
    private long[] mGenresIds;
    private Unbinder unbinder;
    @BindView(R.id.gvCurSerials)
    GridView gvCurSerials;
    @BindView(tv.beenius.mobile.balticum.R.id.fab_return_to_up_page)
    FloatingActionButton fabReturnToUpPage;

    /**
     * Current scale of the floating button, from 0 to 1; it is the start value of the next
     * animation, and animationHomeButton does nothing when the target equals it.
     */
    private float lastScale;
    /**
     * Фильтр, который используется для установки фильтрованного курсора адаптеру.
     */
    private FilterValue mFilter;
    /**
     * Highest grid position handed out by getView so far; bindView compares it with the item count
     * to decide when to ask for more serials.
     */
    public int serialPosition = 0;
    /**
     * Registered in onResume for "event_serial_loader_receiver" broadcasts; sortByName is cleared
     * before restartLoader because onCreateLoader reads the flag when it builds the new loader.
     */
    private BroadcastReceiver mLoaderCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sortByName = false;
            restartLoader();
        }
    };
    /**
     * Set when a load changed the item count; loadNewSerials clears it, so one page request goes
     * out per change in count.
     */
    public boolean needLoadNewSerials;
    /**
     * Count of the previous load; it starts at -1 so that the first load always counts as a
     * change.
     */
    public int lastItemsCount = -1;
    /**
     * Sort flag for the next loader: true for the load from onActivityCreated, false for reloads
     * triggered by the broadcast.
     */
    private boolean sortByName = true;

    /**
     * Сгенерировать аргументы.
     *
     * @param genresIds Идентификаторы жанров для поиска сериалов.
     * @return Аргументы.
     */
    protected static Bundle initArgs(long[] genresIds) {
        // onCreate reads the array straight from getArguments, so the fragment's arguments must
        // come from this method.
        Bundle args = new Bundle();
        args.putLongArray(ARGS_GENRES_IDS, genresIds);
        return args;
    }

    public BaseSerialsFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdTitle = R.string.title_movies;

        // Получить аргументы
        mGenresIds = getArguments().getLongArray(ARGS_GENRES_IDS);
    }


    @Override
    public void onFragmentUpdateData() {
        super.onFragmentUpdateData();
        updateToolbarContentDescription(toolbarDescription);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout in mResIdLayout must contain both bound views; the unbinder kept here is
        // released in onDestroyView.
        View view = inflater.inflate(mResIdLayout, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Иницаилизировать параметры активити
        initScreenParams();
        // GridView cur_serials - создаем адаптер
        mAdapter = new SerialsCursorAdapter(mContext, mData, true);
        gvCurSerials.setAdapter(mAdapter);
        gvCurSerials.setOnItemClickListener(this);
        // Tapping the button hides it at once and scrolls to the first item; lastScale is reset to
        // 0 so the next scroll animation starts from the hidden state.
        fabReturnToUpPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null || !isAdded())
                    return;
                fabReturnToUpPage.setScaleX(0f);
                fabReturnToUpPage.setScaleY(0f);
                gvCurSerials.setSelection(0);
                lastScale = 0;
            }
        });
        // The first load after the view is built always sorts by name, even if an earlier
        // broadcast cleared the flag.
        sortByName = true;
        restartLoader();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbarContentDescription(toolbarDescription);
        // Needs the adapter that onActivityCreated created, which the fragment lifecycle runs
        // before the first onResume.
        mAdapter.notifyDataSetChanged();
        // Registered on each resume and unregistered on each pause, so broadcasts are handled only
        // while the fragment is in the foreground.
        mContext.registerReceiver(mLoaderCompleteReceiver, new IntentFilter("event_serial_loader_receiver"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // onDestroy nulls this receiver, so after that onPause does not try to unregister it.
        if (mLoaderCompleteReceiver != null) {
            Context context = mContext;
            context.unregisterReceiver(mLoaderCompleteReceiver);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind clears the bound view fields; clearData then destroys the loader and drops the
        // adapter, so the next view starts with a new loader and adapter.
        unbinder.unbind();
        clearData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoaderCompleteReceiver = null;
    }

    private void clearData() {
        mContext.getSupportLoaderManager()
                .destroyLoader(mCustomRandomIdLoader);
        // The cursor is detached from the adapter before the adapter reference is dropped.
        mAdapter.swapCursor(null);
        mAdapter = null;
        mFilter = null;
        mMovieScreenFetcher = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent mDataIntent) {
        // Every result, whatever its request code, goes to the web form authorization manager
        // together with this fragment's context.
        AuthorizationWithWebFormManager.Companion
                .onActivityResult(requestCode, resultCode, mDataIntent, mContext);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Genre ids and the sort flag are read when the loader is built, so changes through
        // setGenresIds or sortByName take effect only at the next restartLoader.
        return new SearchSerialsByGenresCursorLoader(mContext, mGenresIds, sortByName);
    }


    @Override
    protected void initViews(int id, Cursor data) {
        super.initViews(id, data);
        hideLoadingBlock();

        // Ties the cursor to the serial-genre join uri, so content changes at that uri notify this
        // cursor.
        data.setNotificationUri(mContext.getContentResolver(), SerialJoinSerialGenreContract.buildByUri());
        // The wrapper applies the last filter set through setAdapterFilter to every new load; with
        // a null filter it keeps all rows.
        FilterCursorWrapper filterCursorWrapper = new FilterCursorWrapper(data, mFilter, mContext);
        mAdapter.swapCursor(filterCursorWrapper);

        int itemsCount = data.getCount();
        // Example: a load of 60 after one of 40 sets the flag; a reload that again yields 60
        // leaves it false, so no page is requested when nothing new arrived.
        needLoadNewSerials = itemsCount != lastItemsCount;
        lastItemsCount = itemsCount;

        // If the grid already stands exactly five items before the end (60 items, serialPosition
        // 55), the flag is cleared again.
        if (needLoadNewSerials && serialPosition == (data.getCount() - 5)) {
            needLoadNewSerials = false;
        }

        // Reinstalls the scroll listener and resets lastScale to 0 after every load.
        initAnimation();
    }

    public void initAnimation() {
        lastScale = 0;
        final int numColumns = gvCurSerials.getNumColumns();
        // Threshold in grid positions, three rows of numColumns items; with 3 columns it is 9.
        final float minPix = numColumns * 3;

        gvCurSerials.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This is an item position, not pixels, and it is checked only when the scroll
                // state changes, not on each scroll step.
                float pixelVisibleItems = (float) view.getFirstVisiblePosition();
                if (pixelVisibleItems < minPix) {
                    //прокручено меньше чем на три строки
                    animationHomeButton(0);
                } else {
                    // With 3 columns, minPix is 9: a first visible position of 9 to 12 maps to (p
                    // - 9) / 3, so 10 gives scale 0.33; above 12 gives 1, below 9 gives 0. The
                    // clamps keep the value within 0 to 1.
                    if (pixelVisibleItems >= minPix && pixelVisibleItems <= (numColumns + minPix)) {
                        pixelVisibleItems = (pixelVisibleItems - minPix) / numColumns;
                        if (pixelVisibleItems < 0)
                            pixelVisibleItems = 0;
                        if (pixelVisibleItems > 1)
                            pixelVisibleItems = 1;

                        animationHomeButton(pixelVisibleItems);
                    } else {
                        animationHomeButton(1f);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void animationHomeButton(float size) {
        // Exact float comparison, so repeated states with the same target, such as 0 or 1, start
        // no new animation.
        if (size == lastScale)
            return;

        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleX", lastScale, size);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(fabReturnToUpPage, "scaleY", lastScale, size);

        // Updated before the animation runs, so the next call starts from this target even while
        // this animation is still playing.
        lastScale = size;
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(750);
        animatorSet.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
        if (getActivity() == null || !isAdded())
            return;

        // Only clicks in the UC catalog open a serial; the time metric event starts at the tap.
        if (CheckCatalogUtil.isUCCatalog()) {
            TimeMetricsManager timeMetricsManager = BaseApp.getInstance().getTimeMetricsManager();
            timeMetricsManager.startEvent(TimeMetricsManager.Event.CLICK_ON_ITEM, timeMetricsManager.tagControlPlayerData, "Время нажатия на иконку сериала: ");
            //если выбрали сериал в UC каталоге
            Cursor cursor = ((SerialsCursorAdapter) gvCurSerials.getAdapter()).getCursor();
            cursor.moveToPosition(position);
            final MetaSerialContentDomain mContentD = new MetaSerialContentDomain(view.getContext().getContentResolver(), cursor);

            AccessToContentManager.AccessToContentUtilsStateForMovie accessToContentState = AccessToContentManager.getAccessToContentForMetaContent(mContext, mContentD.metaContent);
            // The serial reaches insertFragment only from the onOkPin callback given to
            // onAccessDeniedForMovie.
            AccessToContentManager.onAccessDeniedForMovie(mContext, accessToContentState, new APinListener() {
                @Override
                public void onOkPin() {
                    insertFragment(mContentD);
                }
            });

        }
    }

    /**
     * Устанавливает идентификаторы жанров.
     *
     * @param genresIds Идентификаторы жанров для поиска сериалов.
     */
    protected void setGenresIds(long[] genresIds) {
        // Takes effect at the next restartLoader, when onCreateLoader reads the ids.
        mGenresIds = genresIds;
    }

    protected void restartLoader() {
        // Uses the fragment's loader id; LoaderManager drops any earlier loader with that id and
        // calls onCreateLoader for a new one.
        mContext.getSupportLoaderManager()
                .restartLoader(mCustomRandomIdLoader, null, this);
    }

    /**
     * Иницаилизировать параметры активити.
     */
    private void initScreenParams() {
        // Ресурс с настройками шаблонов экрана
        Resources res = getResources();
        // Posters are cropped to the movie image dimensions, and IconFetcher builds URLs for that
        // size.
        int resIdImageWidth = R.dimen.content_image_size_movie_width;
        int resIdImageHeight = R.dimen.content_image_size_movie_height;

        // Ширина/высота постера
        int width = res.getDimensionPixelSize(resIdImageWidth);
        int height = res.getDimensionPixelSize(resIdImageHeight);

        // Загрузчик изображения
        mMovieScreenFetcher = IconFetcher.buildItemCrop(mContext, width, height);
    }

    public void setAdapterFilter(FilterValue filter) {
        // Stored so that initViews applies the same filter to later loads.
        mFilter = filter;
        FilterCursorWrapper filterCursorWrapper = new FilterCursorWrapper(mData, filter, mContext);
        mAdapter.swapCursor(filterCursorWrapper);

        // If the filter leaves no rows, the message block is shown instead of the grid.
        if (mAdapter.getCount() > 0) {
            hideLoadingBlock();
        } else {
            showMessageBlock();
        }
    }

    /**
     * Обёртка курсора отфильтровывает определённые данные.
     */
    public class FilterCursorWrapper extends BaseFilterCursorWrapper<SerialDomain> {

        public FilterCursorWrapper(Cursor cursor, FilterValue filterMetadata, Context context) {
            super(cursor, filterMetadata, context);
        }

        @Override
        protected void initWrapper() {
            // Walks every wrapped row once and records in index the positions of rows the filter
            // does not hide; count then becomes the number kept. Example: five rows with rows 1
            // and 3 hidden give an index starting 0, 2, 4 and a count of 3, while the array keeps
            // its length of 5.
            if (filter != null) {
                // Фильтруем полученные данные
                count = getCountWrapped();
                index = new int[count];
                for (int i = 0; i < count; i++) {
                    moveToPositionWrapped(i);
                    if (CheckCatalogUtil.isUCCatalog()) {
                        // UC catalog rows are read as MetaSerialContentDomain and others as
                        // SerialDomain, matching the two branches in bindView.
                        MetaSerialContentDomain metaSerialContentDomain = new MetaSerialContentDomain(BaseSerialsFragment.this.getContext().getContentResolver(), mCursor);
                        if (!isHidden(metaSerialContentDomain))
                            index[pos++] = i;
                    } else {
                        SerialDomain serialDomain = new SerialDomain(mCursor);
                        if (!isHidden(serialDomain))
                            index[pos++] = i;
                    }
                }
                // Фактическое количество отображаемых данных
                count = pos;
                // pos is reset and the cursor moved to its first row, so the wrapper starts at its
                // first visible row.
                pos = 0;
                moveToFirstWrapped();
            } else {
                // Заполняем массив индекса без фильтрации
                count = getCountWrapped();
                index = new int[count];
                for (int i = 0; i < count; i++) {
                    index[i] = i;
                }
            }
        }
    }

    /**
     * Receives the clicked serial once access is granted; subclasses decide where to show it.
     */
    public abstract void insertFragment(MetaSerialContentDomain content);

    /**
     * Адаптер значений курсора.
     */
    private class SerialsCursorAdapter extends BaseCursorAdapter {

        /**
         * Менеджер загрузки изображений.
         */
        private final RequestManager mRequestManager;

        public SerialsCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
            // One Glide request manager tied to mContext serves every poster load of this adapter.
            mRequestManager = Glide.with(mContext);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The holder is kept in the view's tag, so bindView reuses the views without looking
            // them up again.
            ViewHolder viewHolder = new ViewHolder();
            View view = mInflater.inflate(R.layout.list_item_serial, parent, false);

            viewHolder.serialName = view.findViewById(R.id.tvSerialName);
            viewHolder.accessLevel = view.findViewById(R.id.accessLevel);
            viewHolder.serialScreen = view.findViewById(R.id.tvSerialScreen);
            viewHolder.imdbContainer = view.findViewById(R.id.imdbContainer);
            viewHolder.tvMovieRatImdb = view.findViewById(R.id.tvMovieRatImdb);

            // MEDIANET hides the name and access level; only LIME shows the IMDb block, which
            // bindView may hide again for each row.
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.MEDIANET) {
                viewHolder.serialName.setVisibility(View.GONE);
                view.findViewById(R.id.accessLevelContainer).setVisibility(View.GONE);
            }
            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME) {
                viewHolder.imdbContainer.setVisibility(View.VISIBLE);
            } else viewHolder.imdbContainer.setVisibility(View.GONE);

            view.setTag(viewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Example: with 40 items and serialPosition 35 the value is 5, so a page request is
            // attempted; loadNewSerials sends at most one per change in count.
            int value = getCount() - serialPosition;
            if ( value <= 5 ) {
                loadNewSerials();
            }
            final ViewHolder viewHolder = (ViewHolder) view.getTag();

            String accessibleLevelSerial;
            Float mImdbRating;
            // Если каталог UC
            if (CheckCatalogUtil.isUCCatalog()) {
                //заполняем данные Имени серила и картинки серила
                MetaContentDomain mContentD = new MetaContentDomain(context.getContentResolver(), cursor);
                viewHolder.serialName.setText(mContentD.metaContent.getName());
                //заплняем данные для accessLevel сериала (если он есть)
                AccessLevelDictionaryDomain accessLevel = AccessLevelDictionaryDomain.load(BaseSerialsFragment.this.getContext().getContentResolver(), mContentD.metaContent.getAccessLevel());
                // The access level text is set only when the dictionary entry and its level both
                // exist.
                if (accessLevel != null && accessLevel.getAccessLevel() != null) {
                    accessibleLevelSerial = accessLevel.getAccessLevel().getName();
                    viewHolder.accessLevel.setText(accessibleLevelSerial);
                }

                final String mScreenUrl = mContentD.getLogo();
                // The poster URL is completed by mMovieScreenFetcher; a failed load shows the
                // programme placeholder, and every result is cached on disk.
                mRequestManager.load(mMovieScreenFetcher.fullUrl(mScreenUrl))
                        .error(R.drawable.ic_placeholder_programm)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.serialScreen);

                viewHolder.serialScreen.setBackgroundColor(ContextCompat.getColor(BaseSerialsFragment.this.getContext(), R.color.bg_placeholder_program));

                //заполняем данные IMDb рейтинга сериала
                mImdbRating = mContentD.getImdbRating();
            } else {
                // Если каталог не UC
                SerialDomain serialDomain = new SerialDomain(cursor);
                viewHolder.serialName.setText(serialDomain.serial.getName());
                //заплняем данные для accessLevel сериала (если он есть)
                AccessLevelDictionaryDomain accessLevel = AccessLevelDictionaryDomain.load(BaseSerialsFragment.this.getContext().getContentResolver(), serialDomain.serial.getAccessLevelId());
                if (accessLevel != null && accessLevel.getAccessLevel() != null) {
                    accessibleLevelSerial = accessLevel.getAccessLevel().getName();
                    viewHolder.accessLevel.setText(accessibleLevelSerial);
                }

                final String mScreenUrl = serialDomain.serial.getLogo();
                // Грузим изображение
                mRequestManager.load(mMovieScreenFetcher.fullUrl(mScreenUrl))
                        .error(R.drawable.ic_placeholder_programm)
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(viewHolder.serialScreen);
                // Задаём задний фон картинки
                viewHolder.serialScreen.setBackgroundColor(ContextCompat.getColor(BaseSerialsFragment.this.getContext(), R.color.bg_placeholder_program));
                //заполняем данные IMDb рейтинга сериала
                mImdbRating = serialDomain.getImdbRating();
            }

            if (BaseBuildConfigConstants.APP_VARIANT == EAppVariant.LIME){
                // Ratings that are null or below 0.000001, including 0, count as missing and hide
                // the block.
                if( mImdbRating == null || mImdbRating < 0.000001) {
                    viewHolder.imdbContainer.setVisibility(View.GONE);
                } else {
                    viewHolder.imdbContainer.setVisibility(View.VISIBLE);
                    viewHolder.tvMovieRatImdb.setText(Float.toString(mImdbRating));
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Keeps the highest position requested so far; scrolling back up never lowers it.
            if (position > serialPosition) {
                serialPosition = position;
            }
            return super.getView(position, convertView, parent);
        }

        /**
         * Паттерн ViewHolder, для обработки изображений.
         */
        public class ViewHolder {
            public TextView serialName;
            public TextView accessLevel;
            public ImageView serialScreen;
            public FrameLayout imdbContainer;
            public AnyTextView tvMovieRatImdb;
        }
    }

    public void loadNewSerials() {
        // The flag is cleared before the service starts, so repeated bindView calls near the end
        // send only one request.
        if (needLoadNewSerials) {
            needLoadNewSerials = false;
            Intent intent = new Intent(mContext, SerialsLoaderService.class);
            // Integer division rounds the adapter count down to whole pages: with a page size of
            // 20, 47 items send 40.
            intent.putExtra("serials_count", mAdapter.getCount() / MovieLoaderService.Companion.getCONTENT_PAGE_SIZE() * MovieLoaderService.Companion.getCONTENT_PAGE_SIZE());
            getContext().startService(intent);
        }
    }
}

/*
 * Shows the details of a single movie or serial in the phone menu frame and drives its pay-or-play
 * button. Arguments built in newInstance feed the base class, which calls initViews with the
 * loaded content. For a serial, a seasons-and-episodes child fragment is embedded and the scroll
 * view is reset to the top. Otto bus events toggle the pay button, report purchase success or
 * errors, and limit movie selection to recommendations. An error dialog stops the player and backs
 * out of the screen.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.squareup.otto.Subscribe;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.event.ActionEvent;
import tv.caldalin.android.lime.mobile.event.BusProvider;
import tv.caldalin.android.lime.mobile.event.BuySuccessPlayerResume;
import tv.caldalin.android.lime.mobile.event.ByVodMovieSuccessEvent;
import tv.caldalin.android.lime.mobile.event.CancelIntroViewEvent;
import tv.caldalin.android.lime.mobile.event.ErrorDialogEvent;
import tv.caldalin.android.lime.mobile.event.PurchaseErrorEvent;
import tv.caldalin.android.lime.mobile.event.SelectedMovieEvent;
import tv.caldalin.android.lime.mobile.event.StopPlayerEvent;
import tv.caldalin.android.lime.mobile.event.SuccessPayEvent;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.movies.BaseMovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.SerialSeasonsAndSeriesFragment;

public class MovieItemInfoFragment extends BaseMovieItemInfoFragment {

    private static String TAG = MovieItemInfoFragment.class.getCanonicalName();

    /**
     * Builds the arguments through the base initArgs, then adds the optional serial season index
     * and episode id. A null for either leaves its key absent, so initViews falls back to season 0
     * and to metaContentId as the episode.
     */
    public static BaseFragment newInstance(long metaContentId, long categoryId, boolean isPurchased, int categoryPosition, Integer seasonIndexForSerial, Long episodeIdForSerial) {
        BaseFragment f = new MovieItemInfoFragment();
        f.setArguments(BaseMovieItemInfoFragment.initArgs(metaContentId, categoryId, isPurchased, categoryPosition, null));
        Bundle args = f.getArguments();
        if (seasonIndexForSerial != null) {
            args.putInt(BaseMovieItemInfoFragment.ARGS_SEASON_SELECT, seasonIndexForSerial.intValue());
        }
        if (episodeIdForSerial != null) {
            args.putLong(ARGS_EPISODE_ID, episodeIdForSerial.longValue());
        }

        // getArguments returns the Bundle that was already set, so the put calls above are already
        // in it; this reassigns the same object.
        f.setArguments(args);
        return f;
    }

    public MovieItemInfoFragment() {
        super(IFrame.TABLET_MENU);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView inflates mResIdLayout, so it must be set here, because onCreate always runs
        // before the view is created.
        mResIdTitle = R.string.empty_str;
        mResIdLayout = R.layout.fragment_phone_menu_movie_item_info;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(mResIdLayout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void initViews(int categoryId, MetaContentDomain metaContentDomain) {
        super.initViews(categoryId, metaContentDomain);

        // Only serials embed SerialSeasonsAndSeriesFragment into serialContentFragment; a plain
        // movie gets nothing beyond the base views.
        if (metaContentDomain.isSerial()) {
            long contentId = metaContentId;
            int seasonSelection = getArguments().getInt(ARGS_SEASON_SELECT, 0);
            long episodeId = getArguments().getLong(ARGS_EPISODE_ID, metaContentId);
            final ScrollView parentScrollView = (ScrollView) getView().findViewById(R.id.parentScrollView);
            BaseFragment newSerialBaseFragment = SerialSeasonsAndSeriesFragment.newInstance(contentId, episodeId, seasonSelection);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.serialContentFragment, newSerialBaseFragment).commit();
            // Scrolls to the top now and again on a posted runnable. commit() adds the child
            // fragment later, and its views can shift the scroll position after this call.
            parentScrollView.scrollTo(0, 0);
            parentScrollView.post(new Runnable() {
                @Override
                public void run() {
                    parentScrollView.scrollTo(0, 0);
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clicks go to the base onPayOrPlayButtonClicked, the same action the handler below runs
        // on message WHAT.
        btnMoviePayOrPlay.setOnClickListener(playListener);
    }

    /**
     * Обработчик нажатия кнопки плей
     */
    View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPayOrPlayButtonClicked();
        }
    };

    /**
     * Функция эмулирует нажатие кнопки PLAY
     */
    final int WHAT = 1;
    /**
     * Handler bound to the looper of the thread that constructs the fragment. It runs
     * onPayOrPlayButtonClicked only for a message whose what equals WHAT (1) and ignores every
     * other message.
     */
    Handler emulateClickButton = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT) {
                onPayOrPlayButtonClicked();
            }
        }
    };

    @Subscribe
    @Override
    public void onShowErrorDialogSelected(final ErrorDialogEvent event) {
        // Stops playback before showing the dialog; pressing OK then acts as a back press and
        // leaves this screen.
        BusProvider.getInstanceBus().post(new StopPlayerEvent());

        mContext.showDialog(AlertDialogFragment.newInstanceOk(
                getString(R.string.dialog_title_alert),
                event.errorMessage,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        mContext.onBackPressed();
                    }
                }));
    }

    @Subscribe
    @Override
    public void onPurchaseError(PurchaseErrorEvent event) {
        super.onPurchaseError(event);
    }

    @Subscribe
    public void onVodBuySuccessEvent(ByVodMovieSuccessEvent event) {
        // After a VOD purchase it shows a success message on top, hides the pay button, and then
        // posts BuySuccessPlayerResume.
        mContext.showMessageOnTop(R.string.message_purchase_success);
        changeVisibilityOfPayButton(false);

        //Если нужно возобновить воспроизведение после покупки
        BusProvider.getInstanceBus().post(new BuySuccessPlayerResume());
    }

    @Override
    public void insertFragment(BaseFragment f) {
        // Child screens opened from this one replace the inner frame of the tablet parent
        // container rather than being stacked on top.
        mContextCaster.castTablet().replaceParentContainerInnerFrame(f);
    }

    /**
     * Обрабатываем только выбор из рекомендованных
     */
    @Subscribe
    @Override
    public void onSelectMovie(SelectedMovieEvent event) {
        if (event.fromRecommended) {
            super.onSelectMovie(event);
        }
    }

    @Override
    protected BaseFragment getNewSerialFragment(MetaContentDomain rootChannel) {
        // A null root channel yields null; otherwise a NewSerialFragment is built from its
        // metaContent.
        if (rootChannel != null) {
            return NewSerialFragment.Companion.newInstance(rootChannel.metaContent);
        } else {
            return null;
        }
    }

    @Subscribe
    public void onActionEvent(ActionEvent actionEvent) {
        //если в серии просматриваем сериалы, то кнопку "Просмотр" прячем
        if (actionEvent.action == ActionEvent.Action.DISABLE_WATCH_BUTTON_FOR_SERIALS) {
            // GONE also removes the button from layout; every other action value is ignored here.
            btnMoviePayOrPlay.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onSuccessPay(SuccessPayEvent e) {
        // Marks the cost data active before refreshing, so updatePayButton sees the new state;
        // then the button is shown again.
        mCostData.setActive(true);
        updatePayButton(mCostData);

        changeVisibilityOfPayButton(true);
    }

    @Subscribe
    public void onCancelIntroViewEvent(CancelIntroViewEvent e) {
        // Cancelling the intro view shows the pay button again, the same final step as
        // onSuccessPay.
        changeVisibilityOfPayButton(true);
    }
}

/*
 * Shows a list of services, each with its channels or movies as icons and a button or text for its
 * subscription state. A loader is restarted in onActivityCreated and returns a map from service to
 * content list. initViews turns that map into one row per visible service that has content.
 * Tapping an icon calls the subclass's showChannelFragment or showMovieFragment. Tapping the pay
 * button checks the profile PIN and asks for confirmation, then tries the service's subscribe
 * options in order until one succeeds, and reloads the list on success.
 */
package tv.caldalin.android.lime.mobile.ui.base.settings;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.billing.zala.SubscribeServiceWebAction;
import tv.caldalin.android.lime.mobile.content.ContentWorker;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerChannelsUtils;
import tv.caldalin.android.lime.mobile.content.utils.ContentWorkerMoviesUtils;
import tv.caldalin.android.lime.mobile.controllers.CheckProfilePin;
import tv.caldalin.android.lime.mobile.db.domen.ChannelDomain;
import tv.caldalin.android.lime.mobile.db.domen.ServiceDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.listener.ServiceOptionsCallback;
import tv.caldalin.android.lime.mobile.loaders.async.ContentByServicesLoader;
import tv.caldalin.android.lime.mobile.services.ServicesUpdatedEvent;
import tv.caldalin.android.lime.mobile.tasks.PayServiceAsyncTask;
import tv.caldalin.android.lime.mobile.ui.base.ABaseActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseLoaderFragment;
import tv.caldalin.android.lime.mobile.ui.dialogs.ADialog;
import tv.caldalin.android.lime.mobile.ui.dialogs.AlertDialogFragment;
import tv.caldalin.android.lime.mobile.utils.DpPxUtils;
import tv.caldalin.android.lime.mobile.utils.IconFetcher;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.SubscribeOption;

/**
 * Each map value holds either ChannelDomain or MetaContentDomain items; getServiceView tells them
 * apart by the first element only.
 */
public abstract class BaseSettingsServicesFragment extends BaseLoaderFragment<Map<ServiceDomain, List<Object>>> {

    @BindView(R.id.rootElement)
    LinearLayout       rootElement;
    @BindView(R.id.servicesContainer)
    ScrollView         servicesContainer;
    /**
     * Reassigned for every service row, so after generateList it refers only to the button of the
     * last row built.
     */
    Button             btnPay;
    private Unbinder unbinder;
    /**
     * Holds the icon-row container of the service row being built; getServiceView replaces it for
     * each service, and onDestroyView empties only the last one.
     */
    private LinearLayout viewDomains;
    /**
     * Index of the subscribe option currently being tried. showChangeServiceDialog resets it, the
     * payment callback increments it, and subscribeService reads it; because it is a single field,
     * only one subscription attempt can run at a time.
     */
    private int          count;
    /**
     * Created in initScreenParams and set to null in onDestroyView; getContentRowView uses it to
     * turn logo paths into URLs sized for the channel icon.
     */
    private IconFetcher  mChannelIconFetcher;


    public abstract void showChannelFragment(ChannelDomain domain);

    public abstract void showMovieFragment(MetaContentDomain domain);

    public BaseSettingsServicesFragment(IFrame frame) {
        super(frame);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdTitle = R.string.settings_act_services;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id comes from the inherited mResIdLayout, which this class never assigns, so
        // it must be set before the view is created.
        View v = inflater.inflate(mResIdLayout, container, false);
        // Binding fills rootElement and servicesContainer; the returned Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The icon fetcher must exist before loader results arrive, because building rows reads
        // it. restartLoader drops any earlier result under the same id, so each new view gets a
        // fresh load.
        initScreenParams();
        mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
    }

    @Override
    public Loader<Map<ServiceDomain, List<Object>>> onCreateLoader(int id, Bundle args) {
        return new ContentByServicesLoader(mContext);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (viewDomains != null) {
            viewDomains.removeAllViews();
        }
        // Destroying the loader stops results from being delivered to a view that no longer
        // exists.
        mContext.getSupportLoaderManager().destroyLoader(mCustomRandomIdLoader);
        mChannelIconFetcher = null;
    }

    @Override
    protected void initViews(int id, Map<ServiceDomain, List<Object>> data) {
        // Loader results can arrive after the fragment is detached, when getResources and
        // getString are no longer usable.
        if (!isAdded()) {
            return;
        }
        super.initViews(id, data);

        // A null or empty map shows the message block. A map whose lists are all empty passes this
        // check, but generateList adds no rows for it, so the screen stays blank instead of
        // showing the message.
        if (data != null && data.keySet().size() > 0) {

            generateList(data);
        } else {
            hideLoadingBlock();
            showMessageBlock();
        }
    }


    private void initScreenParams() {
        final Resources resources = getResources();
        int w = resources.getDimensionPixelSize(R.dimen.current_programm_channel_width);
        int h = resources.getDimensionPixelSize(R.dimen.current_programm_channel_height);
        mChannelIconFetcher = IconFetcher.buildItemResize(mContext, w, h);
    }

    private void generateList(final Map<ServiceDomain, List<Object>> map) {

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        final int serviceCountInOneRow = getResources().getInteger(R.integer.service_count_in_row);
        RequestManager requestManager = Glide.with(mContext);

        // clear the main container
        rootElement.removeAllViews();

        // add views with services
        for (ServiceDomain domain : map.keySet()) {
            // Services flagged invisible are left out even if they have content.
            if (domain.service.getIsInvisible()) {
                continue;
            }

            List<Object> list = map.get(domain);
            if (list != null && list.size() > 0) {
                rootElement.addView(getServiceView(inflater, domain, requestManager, list, serviceCountInOneRow));
            }
        }
        // After a rebuild the list is scrolled back to the top.
        servicesContainer.scrollTo(0, 0);
    }

    /**
     * Works out how many icons fit in a row: subtract the side margins and the
     * service_count_in_row dimension from the width, then divide by icon width plus icon margin.
     * For example, width 1000, margin 20, dimension 10, icon 100 and icon margin 20 give (1000 -
     * 40 - 10) / 120 = 7, rounded down.
     */
    public int calculateCount(int rowWidth) {
        Resources res = getContext().getResources();
        final int serviceCountInOneRow = getResources().getDimensionPixelOffset(R.dimen.service_count_in_row);
        int margin = res.getDimensionPixelOffset(R.dimen.list_item_service_margin_horizontal);
        int itemMargin = res.getDimensionPixelOffset(R.dimen.list_item_service_item_margin_horizontal);
        int newWidth = rowWidth - margin * 2 - serviceCountInOneRow;
        int itemWidth = res.getDimensionPixelSize(R.dimen.service_channel_width_circle);
        return newWidth / (itemWidth + itemMargin);
    }

    /**
     * Active service: a disconnect button is shown only if the service can be subscribed and has
     * no end date; otherwise a status text with the end date and description is shown. Inactive
     * service: a price button is shown if it can be subscribed and has a non-zero id; otherwise
     * only its description is shown.
     */
    private void initPayButton(final ServiceDomain domain, final Button btnPay, final TextView tvPay) {
        if (domain.service.getActive()) {
            // set pay button
            tvPay.setVisibility(View.VISIBLE);
            // Boolean.TRUE.equals treats a null flag as false.
            boolean canBeSubscribed = Boolean.TRUE.equals(domain.service.getCanBeSubscribed());
            // An end date with time 0 is treated as a service without expiry; only those get the
            // disconnect button, the others show the end-date status text instead. A missing end
            // date is treated the same way.
            final boolean isForever = domain.service.getEndDate() == null || domain.service.getEndDate().getTime() == 0;
            btnPay.setVisibility(canBeSubscribed && isForever ? View.VISIBLE : View.GONE);
            tvPay.setVisibility(canBeSubscribed && isForever ? View.GONE : View.VISIBLE);
            btnPay.setEnabled(true);
            btnPay.setText(getString(R.string.service_disconnect));
            // The tag and listener are also set here because the early return below skips the two
            // lines at the end of the method.
            btnPay.setTag(domain);
            btnPay.setOnClickListener(onPayClickListener);

            // The date is formatted with the device's default locale.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            // without an end date there is no status text to show
            if (domain.service.getEndDate() == null || domain.service.getEndDate().getTime() == 0) {
                return;
            }
            String status = getString(R.string.service_status_connected) + " " + df.format(domain.service.getEndDate());

            if (!TextUtils.isEmpty(domain.service.getDescription())) {
                status += "\n\n" + domain.service.getDescription();
            }
            tvPay.setText(status);
        } else {
            if (domain.service.getCanBeSubscribed() != null && domain.service.getCanBeSubscribed() && domain.service.getId() != 0) {
                btnPay.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.GONE);
                btnPay.setEnabled(true);
                // The price is held in hundredths. For example, 19950 gives 199 and 50, shown as
                // "199.50", and 1905 gives 19 and 5, padded to "19.05".
                int price = domain.service.getPrice().intValue();
                int rub = (int) price / 100;
                int coins = price - rub * 100;
                // If no currency name is stored, the label uses an empty string.
                String appCurrencyName = PreferenceUtils.getString("key_app_currency_name", "");
                btnPay.setText(getString(R.string.service_price_currency, rub + "." + (coins < 10 ? "0" + coins : String.valueOf(coins)), appCurrencyName, getString(R.string.period_month)));
            } else {
                btnPay.setVisibility(View.GONE);
                tvPay.setVisibility(View.VISIBLE);
                btnPay.setEnabled(false);
                tvPay.setText(domain.service.getDescription());
            }
        }
        btnPay.setTag(domain);
        btnPay.setOnClickListener(onPayClickListener);
    }

    /**
     * Reads the ServiceDomain from the button's tag. A "tvod" delivery rule means Purchase; any
     * other non-null rule means Unsubscribe when the service is active and Subscribe when it is
     * not. A null rule always means Subscribe, even for an active service.
     */
    private         View.OnClickListener onPayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            final ServiceDomain service = (ServiceDomain) view.getTag();
            if (service == null || service.service == null) {
                return;
            }
            String contentType = service.service.getContentDeliveryRule();
            CheckProfilePin.OpType opType = CheckProfilePin.OpType.Subscribe;
            if (contentType != null) {
                if (contentType.equals("tvod")) {
                    opType = CheckProfilePin.OpType.Purchase;
                } else {
                    opType = CheckProfilePin.OpType.Subscribe;
                    if (service.service.getActive()) {
                        opType = CheckProfilePin.OpType.Unsubscribe;
                    }
                }
            }
            // Only a passed PIN check continues: the tapped button is disabled for a while and the
            // confirmation dialog opens. A refused check does nothing.
            CheckProfilePin checkProfilePin = new CheckProfilePin(mContext, opType);
            checkProfilePin.checkPin(new CheckProfilePin.CheckProfilePinCallbacks() {
                @Override
                public void onOperationAllowed() {
                    setEnablePayBtn(view);
                    showChangeServiceDialog(service, service.service.getActive());
                }

                @Override
                public void onOperationNotAllowed() {

                }
            });
        }
    };

    /**
     * Builds one service row: name, pay widgets, then the content split into horizontal rows of
     * count items. generateList guarantees contentList is non-empty, so get(0) is safe. Every
     * element must have the type of the first, because toArray copies into an array of that type.
     */
    private View getServiceView(final LayoutInflater inflater, final ServiceDomain domain, final RequestManager requestManager,
                                final List<Object> contentList, final int serviceCountInOneRow) {
        final View mlistItem = inflater.inflate(R.layout.list_item_service, rootElement, false);

        viewDomains = (LinearLayout) mlistItem.findViewById(R.id.rootForChannels);
        TextView tvServiceName = (TextView) mlistItem.findViewById(R.id.tvServiceName);

        tvServiceName.setText(domain.service.getName() + ":");

        // init button
        btnPay = (Button) mlistItem.findViewById(R.id.btnPay);
        TextView tvPay = (TextView) mlistItem.findViewById(R.id.tvPay);
        initPayButton(domain, btnPay, tvPay);

        int isDisplayed = btnPay.getVisibility() == View.VISIBLE && tvPay.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelOffset(R.dimen.list_item_service_button_width) : 0;
        // This local count is the number of icons per row and hides the field of the same name,
        // which is the subscribe-option index.
        int count = calculateCount(rootElement.getWidth() - isDisplayed);
        if (contentList.get(0) instanceof ChannelDomain) {
            // Sorts the loaded list itself by channel number, not a copy.
            ChannelDomain.sortByNumId((List) contentList);
            final ChannelDomain[][] channelsArray = ContentWorkerChannelsUtils.divideArray(contentList.toArray(new ChannelDomain[contentList.size()]), count);
            for (int i = 0; i < channelsArray.length; i++) {
                final LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every icon row after the first gets a 5dp top gap.
                linearLayoutParams.setMargins(0, i > 0 ? (int) DpPxUtils.convertDpToPixel(5.f, mContext) : 0, 0, 0);
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < channelsArray[i].length; j++) {
                    final ChannelDomain channel = channelsArray[i][j];
                    // A null cell marks the end of a short last row, so the rest of that row is
                    // skipped.
                    if (channel == null) {
                        break;
                    }
                    linearLayout.addView(getContentRowView(j, inflater, linearLayout,
                            channel,
                            channel.channel.getLogo(),
                            channel.isAvailable(),
                            requestManager));
                }

                viewDomains.addView(linearLayout);
            }
        } else if (contentList.get(0) instanceof MetaContentDomain) {
            final MetaContentDomain[][] moviesArray = ContentWorkerMoviesUtils.divideArray(contentList.toArray(new MetaContentDomain[contentList.size()]), count);
            for (int i = 0; i < moviesArray.length; i++) {
                final LinearLayout linearLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayoutParams.setMargins(0, i > 0 ? (int) DpPxUtils.convertDpToPixel(5.f, mContext) : 0, 0, 0);
                linearLayout.setLayoutParams(linearLayoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                for (int j = 0; j < moviesArray[i].length; j++) {
                    final MetaContentDomain movie = moviesArray[i][j];
                    if (movie == null) {
                        break;
                    }
                    linearLayout.addView(getContentRowView(j, inflater, linearLayout,
                            movie,
                            movie.getLogo(),
                            true,
                            requestManager));
                }

                viewDomains.addView(linearLayout);
            }
        }

        return mlistItem;
    }

    /**
     * i is the icon's column index in its row. The logo is loaded with Glide, using a fallback
     * image on error and disk caching of everything. A second image on top marks unavailable
     * content. A click is routed by the runtime type of domain.
     */
    private View getContentRowView(int i, final LayoutInflater inflater, final LinearLayout linearLayout, final Object domain, String logoUrl,
                                   boolean isAvailable, RequestManager requestManager) {
        View currentChanel = inflater.inflate(R.layout.list_item_service_channel, linearLayout, false);

        final CircleImageView channelIcon = (CircleImageView) currentChanel.findViewById(R.id.current_programm_chanel_icon);
        CircleImageView channelIconPlaceHolder = (CircleImageView) currentChanel.findViewById(R.id.current_programm_chanel_place_holder);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) currentChanel.getLayoutParams();
        // The first icon in a row has no left margin; the others get 5dp.
        layoutParams.setMargins(i == 0 ? 0 : (int) DpPxUtils.convertDpToPixel(5.f, mContext), 0, 0, 0);
        requestManager.load(mChannelIconFetcher.fullUrl(logoUrl))
                .error(R.drawable.ic_placeholder_chanel)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(channelIcon);

        if (!isAvailable) {
            channelIconPlaceHolder.setImageResource(R.drawable.unsigned_channel);
        } else {
            // Clearing the overlay matters because the same layout can otherwise keep an
            // unavailable marker.
            channelIconPlaceHolder.setImageBitmap(null);
        }
        currentChanel.setOnClickListener(new IContentClickListener(domain) {
            @Override
            void onChannelClick(Object domain) {
                if (domain instanceof MetaContentDomain) {
                    showMovieFragment((MetaContentDomain) domain);
                } else if (domain instanceof ChannelDomain) {
                    showChannelFragment((ChannelDomain) domain);
                }
            }
        });
        return currentChanel;
    }

    /**
     * Stores the content object when it is created and passes it to onChannelClick on every click,
     * for both channels and movies.
     */
    abstract class IContentClickListener implements View.OnClickListener {
        Object domain;

        public IContentClickListener(Object domain) {
            this.domain = domain;
        }

        @Override
        public void onClick(View v) {
            onChannelClick(domain);
        }

        abstract void onChannelClick(Object domain);
    }

    /**
     * Restarts the same loader, which rebuilds every service row through initViews. mContext is
     * checked because this runs from an asynchronous payment callback.
     */
    public void reloadData() {
        if (mContext != null) {
            mContext.getSupportLoaderManager().restartLoader(mCustomRandomIdLoader, null, this);
        }

    }

    /**
     * Disables the tapped button for 10000 ms (10 s) to block repeated taps while payment runs. It
     * is re-enabled only if the fragment is still added; otherwise it stays disabled.
     */
    private void setEnablePayBtn(final View view) {
        view.setEnabled(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    view.setEnabled(true);
                }
            }
        }, 10000);
    }


    /**
     * Resets the option index to 0 before each attempt. The dialog text depends on whether the
     * service is active. On OK, the service's subscribe options are fetched and tried one after
     * another through subscribeService.
     */
    private void showChangeServiceDialog(final ServiceDomain service, boolean isSubscribed) {
        count = 0;
        String msgText;
        if (isSubscribed) {
            msgText = String.format(getString(R.string.service_disconnect_dialog), service.service.getName());
        } else {
            msgText = String.format(getString(R.string.service_connect_dialog), service.service.getName());
        }
        // The active state is passed through unchanged and becomes the isSubscribe flag on the web
        // action.
        final boolean isPayed = isSubscribed;
        ADialog alertDialog = AlertDialogFragment.newInstanceOkCancel(
                getString(R.string.dialog_title_alert),
                msgText,
                new ADialog.ABtnListener() {
                    @Override
                    public void doOkClick() {
                        // get subscribeOptions for service
                        ContentWorker.getSubscribeOptions(service, new ServiceOptionsCallback() {
                            @Override
                            public void onResult(final ServiceDomain serviceDomain) {
                                // If there are no options, nothing happens and the user sees no
                                // message.
                                if (serviceDomain == null || serviceDomain.getSubscribeOptions() == null ||
                                        serviceDomain.getSubscribeOptions().size() <= 0) {
                                    return;
                                }
                                final int size = serviceDomain.getSubscribeOptions().size();

                                // One callback is reused for every attempt. With 3 options: option
                                // 0 fails and count becomes 1, so option 1 is tried; it fails and
                                // count becomes 2, so option 2 is tried; it fails and count
                                // becomes 3, which equals size, so the failure message is shown. A
                                // success at any step reloads the list.
                                ServicesUpdatedEvent.Callback callback = new ServicesUpdatedEvent.Callback() {
                                    @Override
                                    public void onResult(boolean isSuccess, String message) {
                                        count++;
                                        Log.i("SubscribeService", "isSuccess" + isSuccess + "message:" + message + "count:" + count);
                                        // if pay success than load data
                                        // else - try the next subscribe option
                                        if (isSuccess) {
                                            reloadData();
                                        } else {
                                            if (count < size) {
                                                subscribeService(serviceDomain, isPayed, this);
                                            } else {
                                                // An empty message shows no dialog. A null context
                                                // means the fragment is already detached.
                                                if (!TextUtils.isEmpty(message) && getContext() != null) {
                                                    ADialog payFailureDialog = AlertDialogFragment.newInstanceOkCancel(
                                                            getContext().getString(R.string.dialog_title_alert),
                                                            message,
                                                            new ADialog.ABtnListener());
                                                    // The failure dialog can only be closed with its
                                                    // button.
                                                    payFailureDialog.setCancelable(false);
                                                    ((ABaseActivity) getContext()).showDialog(payFailureDialog);
                                                }
                                            }
                                        }

                                    }
                                };
                                subscribeService(serviceDomain, isPayed, callback);
                            }
                        });
                    }
                }
        );

        mContext.showDialog(alertDialog);
    }

    /**
     * Uses the count field as the option index, so callers must set count first. If mContext is
     * null, no task starts and the callback is never called, which ends the chain of attempts
     * silently.
     */
    private void subscribeService(final ServiceDomain serviceDomain, boolean isPayed, ServicesUpdatedEvent.Callback callback) {
        if (mContext == null) {
            return;
        }
        // Each subscribe option is expected to be a SubscribeOption; its Long id is narrowed to
        // int.
        int subscribeOptionId = ((SubscribeOption) serviceDomain.getSubscribeOptions().get(count)).getId().intValue();
        Log.i("SubscribeService", "Subscribe" + serviceDomain.service.getId() + "subscribeOptionId:" + subscribeOptionId);

        SubscribeServiceWebAction action = new SubscribeServiceWebAction(serviceDomain.service.getId(),
                subscribeOptionId);
        action.isSubscribe = isPayed;
        PayServiceAsyncTask payServiceAsyncTask = new PayServiceAsyncTask(mContext, action);

        payServiceAsyncTask.setCallback(callback);
        payServiceAsyncTask.execute(serviceDomain);
    }

}

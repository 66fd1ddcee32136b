/*
 * Tablet menu for the "My" section. Each selected page becomes a content fragment that replaces
 * the parent container's inner frame. The services page can instead open a web form, show a
 * message or open the Medianet services screen, depending on build variant and payment settings. A
 * starting page can be passed in the arguments as an enum ordinal. When initViews runs, it selects
 * the base class's selectedPage if that is set, and the first position otherwise.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.my;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.app.BaseBuildConfigConstants;
import tv.caldalin.android.lime.mobile.enums.EMessageType;
import tv.caldalin.android.lime.mobile.enums.EMyItem;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.managers.AuthorizationWithWebFormManager;
import tv.caldalin.android.lime.mobile.ui.base.MedianetAuthorizationWebFormActivity;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.my.BaseMyListFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsMessagesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsProfileFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsPurchasedFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.SettingsServicesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteHistoryFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings.favorites.FavoriteRecordsFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

/**
 * @see BaseMyListFragment
 */
public class MyListFragment extends BaseMyListFragment {

    private EMyItem selectItem;

    public static BaseFragment newInstance() {
        return new MyListFragment();
    }

    public static MyListFragment newInstance(EMyItem page) {
        Bundle args = new Bundle();
        MyListFragment fragment = new MyListFragment();
        // The page is stored as its ordinal, so the enum's order must stay stable. Reordering
        // EMyItem would make saved arguments point to a different page.
        args.putInt("MY_ITEM_PAGE", page.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public MyListFragment() {
        super(IFrame.EMPTY);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_tablet_settings;
        // Switches the shared base logic into tablet mode, after the tablet layout has been
        // chosen.
        setAppMode(AppMode.TABLET);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Runs after super.initViews so the list exists before a selection is made. With no preset
        // page, position 0 is selected.
        if (selectedPage != null) {
            setSelectedItem(selectedPage);
        } else {
            setSelectedPosition(0);
        }
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Replaces rather than stacks. Picking another menu entry swaps out the previous content
        // instead of piling fragments up.
        mContextCaster.castTablet().replaceParentContainerInnerFrame(fragment);
    }

    @Override
    protected void replaceContainerFragment(EMyItem page) {
        // A switch on an enum throws NullPointerException for a null page, so callers must pass a
        // real item. Items not listed here do nothing.
        switch (page) {
            case SERVICES:
                // Web-form login variants stop here. For them, the payment settings below are
                // never read.
                if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
                    AuthorizationWithWebFormManager.Companion.showWebForm(mContext);
                    break;
                }
                DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
                // paymentRule 0 shows the in-app services list. A rule of 2 shows a message with
                // the payment text and image. A rule of 1 opens the Medianet services screen, but
                // only on the MEDIANET variant. Any other value does nothing, for example 1 on
                // another variant or 3.
                if (paymentSettings.paymentRule != 0) {
                    if (paymentSettings.paymentRule == 2) {
                        mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
                    } else if (paymentSettings.paymentRule == 1 && EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
                        MedianetAuthorizationWebFormActivity.Companion.showServices(mContext);
                    }
                } else {
                    insertFragment(SettingsServicesFragment.newInstance());
                }
                break;
            case FAVORITE_CHANNELS:
                insertFragment(FavoriteChannelsFragment.newInstance());
                break;
            case FAVORITE_MOVIES:
                insertFragment(FavoriteMoviesFragment.newInstance());
                break;
            case HISTORY:
                insertFragment(FavoriteHistoryFragment.newInstance());
                break;
            case REMINDERS:
                insertFragment(FavoriteNotificationsFragment.newInstance());
                break;
            case RECORDS:
                insertFragment(FavoriteRecordsFragment.newInstance());
                break;
            case PROFILE:
                insertFragment(SettingsProfileFragment.newInstance());
                break;
            case MESSAGES:
                insertFragment(SettingsMessagesFragment.newInstance());
                break;
            case PAYS:
                insertFragment(SettingsPurchasedFragment.newInstance());
                break;
            case CATCH_UP:
                // The catch-up page uses this package's tablet MyCatchUpFragment, which plays
                // programmes on top of the tablet host.
                insertFragment(MyCatchUpFragment.newInstance());
                break;
        }
    }
}

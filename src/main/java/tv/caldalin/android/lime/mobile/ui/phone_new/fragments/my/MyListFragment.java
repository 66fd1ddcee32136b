/*
 * Phone menu for the personal section: it shows the base menu list in the phone settings layout,
 * can preselect a page passed in through arguments, and answers each menu choice by pushing a
 * matching fragment on top of the tablet-cast container. The services entry is the one choice
 * routed by build variant and payment settings, so it may open a web form, show a message, open an
 * activity or push the services fragment.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.my;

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
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsMessagesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsProfileFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsPurchasedFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.SettingsServicesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteChannelsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteHistoryFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteMoviesFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteNotificationsFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings.favorites.FavoriteRecordsFragment;
import tv.caldalin.android.lime.mobile.utils.PreferenceUtils;
import tv.caldalin.android.sdk.sdp.objects.DeviceSetting;
import tv.caldalin.android.smartplayer.enums.EAppVariant;

public class MyListFragment extends BaseMyListFragment {

    public static BaseFragment newInstance() {
        return new MyListFragment();
    }

    public MyListFragment() {
        super(IFrame.EMPTY);
    }

    /**
     * Stores the page as its enum ordinal under MY_ITEM_PAGE, so reading it back depends on
     * EMyItem keeping its order; selectedPage must be non-null or ordinal() throws.
     */
    public static MyListFragment newInstance(EMyItem selectedPage) {
        Bundle args = new Bundle();
        MyListFragment fragment = new MyListFragment();
        args.putInt("MY_ITEM_PAGE", selectedPage.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned after the base onCreate returns, so these values win over anything the base
        // sets during that call.
        super.onCreate(savedInstanceState);
        mResIdLayout = R.layout.fragment_phone_settings;
        setAppMode(AppMode.PHONE);
    }

    @Override
    public void initViews() {
        super.initViews();
        // Preselection runs after the base view setup; when selectedPage is null nothing is
        // selected here.
        if (selectedPage != null) {
            setSelectedItem(selectedPage);
        }
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Every menu choice handled below goes through here, so each opened screen is stacked on
        // top through the tablet-cast context.
        mContextCaster.castTablet().addFragmentOnTop(fragment);
    }

    @Override
    protected void replaceContainerFragment(EMyItem item) {
        // Maps a menu item to the screen it opens; an item with no case here does nothing, since
        // the switch has no default.
        switch (item) {
            case REMINDERS: {
                insertFragment(FavoriteNotificationsFragment.newInstance());
                break;
            }
            case FAVORITE_CHANNELS: {
                insertFragment(FavoriteChannelsFragment.newInstance());
                break;
            }
            case FAVORITE_MOVIES: {
                insertFragment(FavoriteMoviesFragment.newInstance());
                break;
            }
            case MESSAGES: {
                insertFragment(SettingsMessagesFragment.newInstance());
                break;
            }
            case RECORDS: {
                insertFragment(FavoriteRecordsFragment.newInstance());
                break;
            }
            case HISTORY: {
                insertFragment(FavoriteHistoryFragment.newInstance());
                break;
            }
            case CATCH_UP: {
                insertFragment(MyCatchUpFragment.newInstance());
                break;
            }
            case SERVICES: {
                // Web-form builds take this path first and never reach the payment settings below.
                if (EAppVariant.Companion.isUseWebFormForLogin(BaseBuildConfigConstants.APP_VARIANT)) {
                    AuthorizationWithWebFormManager.Companion.showWebForm(mContext);
                    break;
                }
                DeviceSetting.PaymentSettings paymentSettings = PreferenceUtils.getPaymentSettings();
                // paymentRule 0 pushes the services fragment; 2 shows the payment text and image
                // as a message; 1 opens the services activity only on the MEDIANET variant. Any
                // other nonzero value, such as 1 on another variant or 3, ends in the break with
                // no screen shown.
                if(paymentSettings.paymentRule != 0) {
                    if(paymentSettings.paymentRule == 2) {
                        mContext.showMessage(EMessageType.MESSAGE_WITH_TEXT_ICON, paymentSettings.paymentText, paymentSettings.paymentImage);
                    }
                    else if(paymentSettings.paymentRule == 1 && EAppVariant.MEDIANET == BaseBuildConfigConstants.APP_VARIANT) {
                        MedianetAuthorizationWebFormActivity.Companion.showServices(mContext);
                    }
                    break;
                }
                insertFragment(SettingsServicesFragment.newInstance());
                break;
            }
            case PROFILE: {
                insertFragment(SettingsProfileFragment.newInstance());
                break;
            }
            case PAYS: {
                insertFragment(SettingsPurchasedFragment.newInstance());
                break;
            }
        }
    }
}

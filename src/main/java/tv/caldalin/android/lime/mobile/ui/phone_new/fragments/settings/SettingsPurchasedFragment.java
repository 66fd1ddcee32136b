/*
 * Phone variant of the purchased-content settings screen. It picks its layout and pushes every
 * child screen onto the tablet context's stack with the menu kept. It also decides what opens for
 * a purchased item: video items get no serial card here, other types open one, and movie info
 * opens a screen built from the id, provider and purchase flag.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsPurchasedFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.movies.MovieItemInfoFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.fragments.serials.NewSerialFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SettingsPurchasedFragment  extends BaseSettingsPurchasedFragment {

    public static BaseFragment newInstance() {
        return new SettingsPurchasedFragment();
    }

    public SettingsPurchasedFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate returns, so this layout wins over any value the base class
        // assigned during that call.
        mResIdLayout = R.layout.fragment_tablet_content_pays_movies;
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Uses the with-menu variant of adding a fragment, while the favourites screens call plain
        // addFragmentOnTop.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(fragment);
    }

    @Override
    protected void showNewSerialCard(MetaContent item) {
        // Video items return here with nothing opened; episodes, series, seasons and any other
        // type go to the serial card.
        if (item.getType() == MetaContentType.video) {
            return;
        }

        insertFragment(NewSerialFragment.Companion.newInstance(item));
    }

    @Override
    public BaseFragment getMovieInfoFragment(long itemId, long providerId, String title, String description, String trailerLink, String genre, Boolean purchased, int duration, String thumbnail, float kinopoiskRating, float imdbRating, float myRating) {
        // Only the item id, provider id and purchased flag reach the new screen; the remaining
        // arguments are filled with 0, null and null.
        return MovieItemInfoFragment.newInstance(itemId, providerId, purchased, 0, null, null);
    }

}

/*
 * Tablet list of purchased content built on BaseSettingsPurchasedFragment. Serial cards are made
 * with NewSerialFragment for any content that is not a plain video and are stacked on top with the
 * menu kept. Movie cards are built as ParentMovies1Fragment from the id, provider and paid flag
 * alone.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.settings;

import android.os.Bundle;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.enums.IFrame;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.settings.BaseSettingsPurchasedFragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.movies.ParentMovies1Fragment;
import tv.caldalin.android.lime.mobile.ui.tablet.fragments.serials.NewSerialFragment;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SettingsPurchasedFragment extends BaseSettingsPurchasedFragment {

    public static BaseFragment newInstance() {
        return new SettingsPurchasedFragment();
    }

    public SettingsPurchasedFragment() {
        super(IFrame.TABLET_CONTENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResIdLayout = R.layout.fragment_tablet_content_pays_movies;
    }

    @Override
    public void insertFragment(BaseFragment fragment) {
        // Routes insertion through the tablet context caster, stacking the fragment on top while
        // keeping the menu visible.
        mContextCaster.castTablet().addFragmentOnTopWithMenu(fragment);
    }

    @Override
    protected void showNewSerialCard(MetaContent metaContent) {

        // Plain videos have no serial card
        if (metaContent.getType() == MetaContentType.video) {
            return;
        }

        // Any type other than video gets a NewSerialFragment built from the whole MetaContent.
        insertFragment(NewSerialFragment.Companion.newInstance(metaContent));
    }


    @Override
    public BaseFragment getMovieInfoFragment(long id,
                                             long providerId,
                                             String title,
                                             String description,
                                             String posterUrl,
                                             String bannerUrl,
                                             Boolean isPaid,
                                             int year,
                                             String country,
                                             float rating,
                                             float price,
                                             float duration) {
        // Only id, providerId and isPaid reach the card; the title, URLs, year, country, rating,
        // price and duration are not passed on, and the last argument is fixed at 0L.
        return ParentMovies1Fragment.Companion.newInstance(id, providerId, isPaid, 0L);
    }
}

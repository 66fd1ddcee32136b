/*
 * Binds the main fragment's views and tab click handlers, and later releases them. The constructor
 * finds each view in the source hierarchy, writes it into the fragment's fields, and wires six tab
 * buttons to the fragment's onClickTabBtn. Those buttons are also kept in this object, so their
 * listeners can be removed later. unbind nulls the fragment fields and detaches the listeners. It
 * may run once per binding.
 */
package tv.caldalin.android.lime.mobile.ui.base.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import tv.beenius.mobile.balticum.R;

public class BaseMainFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the binding as cleared.
   */
  private BaseMainFragment target;

  /**
   * This and the next five fields exist only so unbind can remove the click listeners.
   */
  private View tabBtnMovieView;

  private View tabBtnSeriesView;

  private View tabBtnLiveGamesView;

  private View tabBtnTvView;

  private View tabBtnMyView;

  private View tabBtnSettingsView;

  public BaseMainFragment_ViewBinding(final BaseMainFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception naming the field when the id is missing or the
    // view has another type, so layout changes surface at bind time.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'mSwipeRefreshLayout'", SwipyRefreshLayout.class);
    target.gvRecomItems = Utils.findRequiredViewAsType(source, R.id.gvRecomMovies, "field 'gvRecomItems'", LinearLayout.class);
    // Ids here come from two different R classes, so the layout must contain ids from both.
    target.bannerPage = Utils.findRequiredViewAsType(source, tv.caldalin.android.lime.mobile.R.id.banner_page, "field 'bannerPage'", FrameLayout.class);
    target.frameWhiteLine = Utils.findRequiredViewAsType(source, tv.caldalin.android.lime.mobile.R.id.frameWhiteLine, "field 'frameWhiteLine'", FrameLayout.class);
    target.nextBanner = Utils.findRequiredViewAsType(source, tv.caldalin.android.lime.mobile.R.id.image_button_next_banner, "field 'nextBanner'", ImageButton.class);
    target.backBanner = Utils.findRequiredViewAsType(source, tv.caldalin.android.lime.mobile.R.id.image_button_back_banner, "field 'backBanner'", ImageButton.class);
    // The view is written to the fragment field and kept locally, because unbind needs it after
    // the fragment field is cleared.
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnMovie, "field 'tabBtnMovie' and method 'onClickTabBtn'");
    target.tabBtnMovie = view;
    tabBtnMovieView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so one tap triggers
    // onClickTabBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All six tabs share one handler; the fragment must tell them apart by the view passed in.
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnSeries, "field 'tabBtnSeries' and method 'onClickTabBtn'");
    target.tabBtnSeries = view;
    tabBtnSeriesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnLiveGames, "field 'tabBtnLiveGames' and method 'onClickTabBtn'");
    target.tabBtnLiveGames = view;
    tabBtnLiveGamesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    target.svMainPage = Utils.findRequiredViewAsType(source, tv.caldalin.android.lime.mobile.R.id.sv_main_page, "field 'svMainPage'", NestedScrollView.class);
    target.fabReturnToUpPage = Utils.findRequiredViewAsType(source, R.id.fab_return_to_up_page, "field 'fabReturnToUpPage'", FloatingActionButton.class);
    // The TV, My and Settings tabs bind only the click method and have no fragment field, so only
    // the local reference holds them.
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnTv, "method 'onClickTabBtn'");
    tabBtnTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnMy, "method 'onClickTabBtn'");
    tabBtnMyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, tv.caldalin.android.lime.mobile.R.id.tabBtnSettings, "method 'onClickTabBtn'");
    tabBtnSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BaseMainFragment target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so even a partial failure below leaves the binding marked as
    // cleared.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.gvRecomItems = null;
    target.bannerPage = null;
    target.frameWhiteLine = null;
    target.nextBanner = null;
    target.backBanner = null;
    target.tabBtnMovie = null;
    target.tabBtnSeries = null;
    target.tabBtnLiveGames = null;
    target.svMainPage = null;
    target.fabReturnToUpPage = null;

    // Removing the listener drops its reference to the fragment, so a view that outlives the
    // fragment does not keep the fragment alive.
    tabBtnMovieView.setOnClickListener(null);
    tabBtnMovieView = null;
    tabBtnSeriesView.setOnClickListener(null);
    tabBtnSeriesView = null;
    tabBtnLiveGamesView.setOnClickListener(null);
    tabBtnLiveGamesView = null;
    tabBtnTvView.setOnClickListener(null);
    tabBtnTvView = null;
    tabBtnMyView.setOnClickListener(null);
    tabBtnMyView = null;
    tabBtnSettingsView.setOnClickListener(null);
    tabBtnSettingsView = null;
  }
}

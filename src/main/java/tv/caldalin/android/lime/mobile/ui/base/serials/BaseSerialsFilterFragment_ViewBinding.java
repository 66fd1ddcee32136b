/*
 * Connects a BaseSerialsFilterFragment to its inflated layout. The constructor finds each required
 * view under a root view and stores it in the fragment's fields. It also attaches debounced click
 * listeners that forward to the fragment's tab, year, country and reset handlers. The binder keeps
 * its own reference to every clickable view so that unbind can later detach those listeners and
 * clear the fragment's fields. Calls must go constructor first, then unbind exactly once, and the
 * fragment must not read these view fields after unbind.
 */
package tv.caldalin.android.lime.mobile.ui.base.serials;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class BaseSerialsFilterFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live. Unbind sets it to null and checks it first, which is how a
   * repeated unbind is detected.
   */
  private BaseSerialsFilterFragment target;

  /**
   * Each View field below keeps one clickable view, so unbind can remove its listener without
   * going through the fragment.
   */
  private View btnFilterGenreView;
  private View btnFilterParamsView;
  private View btnFilterDateNewView;
  private View btnFilterDate2010View;
  private View btnFilterDate2000View;
  private View btnFilterDate90View;
  private View btnFilterDate80View;
  private View btnFilterDate70View;
  private View btnFilterCountryUsaView;
  private View btnFilterCountryRassiaView;
  private View btnFilterCountryOthersView;
  /**
   * The reset button has no matching fragment field, so this is the only handle the binder has for
   * clearing its listener.
   */
  private View resetView;

  /**
   * Source is the root whose descendants are searched by id. If any id is missing, the
   * required-view lookups fail with an exception whose message includes the description string, so
   * binding stops at the first absent view.
   */
  public BaseSerialsFilterFragment_ViewBinding(final BaseSerialsFilterFragment target,
      View source) {
    this.target = target;

    // Reused as scratch for each clickable view: it is looked up once, then cast into the fragment
    // field and saved in the binder field.
    View view;
    view = Utils.findRequiredView(source, R.id.btnFilterGenre, "field 'btnFilterGenre' and method 'onClickTabBtn'");
    // The cast is checked against TextView here, so a layout with a different widget type fails at
    // bind time rather than at first use.
    target.btnFilterGenre = Utils.castView(view, R.id.btnFilterGenre, "field 'btnFilterGenre'", TextView.class);
    btnFilterGenreView = view;
    // The debouncing listener swallows clicks that arrive in quick succession, so a fast double
    // tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // Both tab buttons share onClickTabBtn, which receives the clicked view and must tell the
        // buttons apart from it.
        target.onClickTabBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterParams, "field 'btnFilterParams' and method 'onClickTabBtn'");
    target.btnFilterParams = Utils.castView(view, R.id.btnFilterParams, "field 'btnFilterParams'", TextView.class);
    btnFilterParamsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTabBtn(clickedView);
      }
    });
    // These containers get no listeners, so a single lookup-and-cast call is enough and the binder
    // keeps no copy of them.
    target.blockGenres = Utils.findRequiredViewAsType(source, R.id.blockGenres, "field 'blockGenres'", ViewGroup.class);
    target.blockFilters = Utils.findRequiredViewAsType(source, R.id.blockFilters, "field 'blockFilters'", ViewGroup.class);
    target.seekKinopoiskDividersLayer = Utils.findRequiredViewAsType(source, R.id.seekKinopoiskDividersLayer, "field 'seekKinopoiskDividersLayer'", ViewGroup.class);
    target.seekKinopoiskLayer = Utils.findRequiredViewAsType(source, R.id.seekKinopoiskLayer, "field 'seekKinopoiskLayer'", ViewGroup.class);
    target.seekImdbDividersLayer = Utils.findRequiredViewAsType(source, R.id.seekImdbDividersLayer, "field 'seekImdbDividersLayer'", ViewGroup.class);
    target.seekImdbLayer = Utils.findRequiredViewAsType(source, R.id.seekImdbLayer, "field 'seekImdbLayer'", ViewGroup.class);
    target.seekItunesDividersLayer = Utils.findRequiredViewAsType(source, R.id.seekItunesDividersLayer, "field 'seekItunesDividersLayer'", ViewGroup.class);
    target.seekItunesLayer = Utils.findRequiredViewAsType(source, R.id.seekItunesLayer, "field 'seekItunesLayer'", ViewGroup.class);
    // The six year buttons all route to onClickFilterYearBtn and are typed as Button, unlike the
    // tab views, which are TextView.
    view = Utils.findRequiredView(source, R.id.btnFilterDateNew, "field 'btnFilterDateNew' and method 'onClickFilterYearBtn'");
    target.btnFilterDateNew = Utils.castView(view, R.id.btnFilterDateNew, "field 'btnFilterDateNew'", Button.class);
    btnFilterDateNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterDate2010, "field 'btnFilterDate2010' and method 'onClickFilterYearBtn'");
    target.btnFilterDate2010 = Utils.castView(view, R.id.btnFilterDate2010, "field 'btnFilterDate2010'", Button.class);
    btnFilterDate2010View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterDate2000, "field 'btnFilterDate2000' and method 'onClickFilterYearBtn'");
    target.btnFilterDate2000 = Utils.castView(view, R.id.btnFilterDate2000, "field 'btnFilterDate2000'", Button.class);
    btnFilterDate2000View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterDate90, "field 'btnFilterDate90' and method 'onClickFilterYearBtn'");
    target.btnFilterDate90 = Utils.castView(view, R.id.btnFilterDate90, "field 'btnFilterDate90'", Button.class);
    btnFilterDate90View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterDate80, "field 'btnFilterDate80' and method 'onClickFilterYearBtn'");
    target.btnFilterDate80 = Utils.castView(view, R.id.btnFilterDate80, "field 'btnFilterDate80'", Button.class);
    btnFilterDate80View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterDate70, "field 'btnFilterDate70' and method 'onClickFilterYearBtn'");
    target.btnFilterDate70 = Utils.castView(view, R.id.btnFilterDate70, "field 'btnFilterDate70'", Button.class);
    btnFilterDate70View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterYearBtn(clickedView);
      }
    });
    // These text views show the current value for each rating filter; they are only looked up,
    // with no click handling.
    target.tvKinopoiskFilterValue = Utils.findRequiredViewAsType(source, R.id.tvKinopoiskFilterValue, "field 'tvKinopoiskFilterValue'", TextView.class);
    target.tvImdbFilterValue = Utils.findRequiredViewAsType(source, R.id.tvImdbFilterValue, "field 'tvImdbFilterValue'", TextView.class);
    target.tvItunesFilterValue = Utils.findRequiredViewAsType(source, R.id.tvItunesFilterValue, "field 'tvItunesFilterValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnFilterCountryUsa, "field 'btnFilterCountryUsa' and method 'onClickFilterCountryBtn'");
    target.btnFilterCountryUsa = Utils.castView(view, R.id.btnFilterCountryUsa, "field 'btnFilterCountryUsa'", Button.class);
    btnFilterCountryUsaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterCountryBtn(clickedView);
      }
    });
    // The field named btnFilterCountryRassia is bound to the id btnFilterCountryRussia. Renaming
    // either one means updating this pairing and its description string together.
    view = Utils.findRequiredView(source, R.id.btnFilterCountryRussia, "field 'btnFilterCountryRassia' and method 'onClickFilterCountryBtn'");
    target.btnFilterCountryRassia = Utils.castView(view, R.id.btnFilterCountryRussia, "field 'btnFilterCountryRassia'", Button.class);
    btnFilterCountryRassiaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterCountryBtn(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterCountryOthers, "field 'btnFilterCountryOthers' and method 'onClickFilterCountryBtn'");
    target.btnFilterCountryOthers = Utils.castView(view, R.id.btnFilterCountryOthers, "field 'btnFilterCountryOthers'", Button.class);
    btnFilterCountryOthersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFilterCountryBtn(clickedView);
      }
    });
    // Only a click listener is bound here. The description mentions just the method because no
    // fragment field receives this view.
    view = Utils.findRequiredView(source, R.id.btnReset, "method 'onClickResetBtn'");
    resetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickResetBtn(clickedView);
      }
    });
  }

  /**
   * Undoes the constructor. It clears every fragment field the constructor set and detaches every
   * listener it attached.
   */
  @Override
  public void unbind() {
    BaseSerialsFilterFragment target = this.target;
    // A second unbind, or one after the target was cleared, throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before anything else, so even if a later step fails, another unbind
    // call still reports the bindings as cleared.
    this.target = null;

    // Nulling the fragment's view fields lets the old layout be garbage-collected while the
    // fragment object itself lives on.
    target.btnFilterGenre = null;
    target.btnFilterParams = null;
    target.blockGenres = null;
    target.blockFilters = null;
    target.seekKinopoiskDividersLayer = null;
    target.seekKinopoiskLayer = null;
    target.seekImdbDividersLayer = null;
    target.seekImdbLayer = null;
    target.seekItunesDividersLayer = null;
    target.seekItunesLayer = null;
    target.btnFilterDateNew = null;
    target.btnFilterDate2010 = null;
    target.btnFilterDate2000 = null;
    target.btnFilterDate90 = null;
    target.btnFilterDate80 = null;
    target.btnFilterDate70 = null;
    target.tvKinopoiskFilterValue = null;
    target.tvImdbFilterValue = null;
    target.tvItunesFilterValue = null;
    target.btnFilterCountryUsa = null;
    target.btnFilterCountryRassia = null;
    target.btnFilterCountryOthers = null;

    // Each anonymous listener captures target. Removing the listeners stops the views from keeping
    // the fragment reachable, and stops a late click from calling into a fragment whose fields are
    // now null.
    btnFilterGenreView.setOnClickListener(null);
    btnFilterGenreView = null;
    btnFilterParamsView.setOnClickListener(null);
    btnFilterParamsView = null;
    btnFilterDateNewView.setOnClickListener(null);
    btnFilterDateNewView = null;
    btnFilterDate2010View.setOnClickListener(null);
    btnFilterDate2010View = null;
    btnFilterDate2000View.setOnClickListener(null);
    btnFilterDate2000View = null;
    btnFilterDate90View.setOnClickListener(null);
    btnFilterDate90View = null;
    btnFilterDate80View.setOnClickListener(null);
    btnFilterDate80View = null;
    btnFilterDate70View.setOnClickListener(null);
    btnFilterDate70View = null;
    btnFilterCountryUsaView.setOnClickListener(null);
    btnFilterCountryUsaView = null;
    btnFilterCountryRassiaView.setOnClickListener(null);
    btnFilterCountryRassiaView = null;
    btnFilterCountryOthersView.setOnClickListener(null);
    btnFilterCountryOthersView = null;
    resetView.setOnClickListener(null);
    resetView = null;
  }
}

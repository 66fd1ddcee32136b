/*
 * Binds the movie filter fragment's views and click handlers from an inflated root view, then
 * releases them again. The constructor looks up each required view by id and stores it in a field
 * of the target fragment. It also attaches debounced click listeners to three of those views,
 * which forward to the fragment's onClickTabBtn or onClickResetBtn. After binding, unbind must be
 * called exactly once to clear those fields and detach the listeners.
 */
package tv.caldalin.android.lime.mobile.ui.base.movies;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ctrlplusz.anytextview.AnyButton;

import tv.caldalin.android.lime.mobile.R;

public class BaseMoviesFilterFragment_ViewBinding implements Unbinder {
  /**
   * Fragment receiving the bindings; unbind sets it to null and uses that null as its
   * already-unbound marker.
   */
  private BaseMoviesFilterFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View btnFilterGenreView;

  private View btnFilterParamsView;

  private View btnResetView;

  public BaseMoviesFilterFragment_ViewBinding(final BaseMoviesFilterFragment target, View source) {
    this.target = target;

    View view;
    // A missing id fails here at bind time; the description string is what appears in that failure
    // message.
    view = Utils.findRequiredView(source, R.id.btnFilterGenre, "field 'btnFilterGenre' and method 'onClickTabBtn'");
    target.btnFilterGenre = Utils.castView(view, R.id.btnFilterGenre, "field 'btnFilterGenre'", TextView.class);
    btnFilterGenreView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding the view to the
    // fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFilterParams, "field 'btnFilterParams' and method 'onClickTabBtn'");
    target.btnFilterParams = Utils.castView(view, R.id.btnFilterParams, "field 'btnFilterParams'", TextView.class);
    btnFilterParamsView = view;
    // Both tab buttons call the same onClickTabBtn, so the handler must tell them apart by the
    // view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTabBtn(p0);
      }
    });
    // These views are bound as fields only, with no listeners, so unbind just nulls them.
    target.blockGenres = Utils.findRequiredViewAsType(source, R.id.blockGenres, "field 'blockGenres'", ViewGroup.class);
    target.blockFilters = Utils.findRequiredViewAsType(source, R.id.blockFilters, "field 'blockFilters'", ViewGroup.class);
    target.rvListSorting = Utils.findRequiredViewAsType(source, R.id.rvListSorting, "field 'rvListSorting'", RecyclerView.class);
    target.providersContainer = Utils.findRequiredViewAsType(source, R.id.providersContainer, "field 'providersContainer'", LinearLayout.class);
    target.rvCountries = Utils.findRequiredViewAsType(source, R.id.rvCountries, "field 'rvCountries'", RecyclerView.class);
    target.rvYears = Utils.findRequiredViewAsType(source, R.id.rvYears, "field 'rvYears'", RecyclerView.class);
    target.btnFilterPurchaseSubscription = Utils.findRequiredViewAsType(source, R.id.btnFilterPurchaseSubscription, "field 'btnFilterPurchaseSubscription'", AnyButton.class);
    target.btnFilterPurchaseTransaction = Utils.findRequiredViewAsType(source, R.id.btnFilterPurchaseTransaction, "field 'btnFilterPurchaseTransaction'", AnyButton.class);
    // The reset button gets a listener but no field on the fragment; only this binding keeps a
    // reference to it.
    view = Utils.findRequiredView(source, R.id.btnReset, "method 'onClickResetBtn'");
    btnResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickResetBtn(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BaseMoviesFilterFragment target = this.target;
    // A second unbind call throws here instead of acting on cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnFilterGenre = null;
    target.btnFilterParams = null;
    target.blockGenres = null;
    target.blockFilters = null;
    target.rvListSorting = null;
    target.providersContainer = null;
    target.rvCountries = null;
    target.rvYears = null;
    target.btnFilterPurchaseSubscription = null;
    target.btnFilterPurchaseTransaction = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    btnFilterGenreView.setOnClickListener(null);
    btnFilterGenreView = null;
    btnFilterParamsView.setOnClickListener(null);
    btnFilterParamsView = null;
    btnResetView.setOnClickListener(null);
    btnResetView = null;
  }
}

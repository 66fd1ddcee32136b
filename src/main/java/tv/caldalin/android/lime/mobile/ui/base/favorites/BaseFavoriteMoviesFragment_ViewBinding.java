/*
 * Connects the movies fragment to its layout. On construction it looks up the grid by id and
 * stores it in gvCurMovies. unbind clears that field and its own target reference.
 */
package tv.caldalin.android.lime.mobile.ui.base.favorites;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tv.beenius.mobile.balticum.R;

public class BaseFavoriteMoviesFragment_ViewBinding implements Unbinder {
  private BaseFavoriteMoviesFragment target;

  public BaseFavoriteMoviesFragment_ViewBinding(BaseFavoriteMoviesFragment target, View source) {
    this.target = target;

    target.gvCurMovies = Utils.findRequiredViewAsType(source, R.id.gvCurMovies, "field 'gvCurMovies'", GridView.class);
  }

  @Override
  public void unbind() {
    BaseFavoriteMoviesFragment target = this.target;
    // A second unbind call fails here, because the first one has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvCurMovies = null;
  }
}

/*
 * Binds four views from a fragment's root view to that fragment's fields for the search screen,
 * and nulls those fields on unbind.
 */
package tv.caldalin.android.lime.mobile.ui.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ctrlplusz.anytextview.AnyTextView;

import tv.caldalin.android.lime.mobile.R;

public class BaseSearchFragment_ViewBinding implements Unbinder {
  private BaseSearchFragment target;

  /**
   * Each lookup requires the view to exist with the given type; the quoted field description
   * appears in the error raised when it does not.
   */
  public BaseSearchFragment_ViewBinding(BaseSearchFragment target, View source) {
    this.target = target;

    target.categoriesLayout = Utils.findRequiredViewAsType(source, R.id.categoriesLayout, "field 'categoriesLayout'", LinearLayout.class);
    // The field mSearchResultBlock is bound to the view with id mTabSearchBlock.
    target.mSearchResultBlock = Utils.findRequiredViewAsType(source, R.id.mTabSearchBlock, "field 'mSearchResultBlock'", ScrollView.class);
    target.searchTitle = Utils.findRequiredViewAsType(source, R.id.search_title, "field 'searchTitle'", AnyTextView.class);
    target.searchMessage = Utils.findRequiredViewAsType(source, R.id.search_message, "field 'searchMessage'", AnyTextView.class);
  }

  @Override
  public void unbind() {
    BaseSearchFragment target = this.target;
    // Unbinding works only once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoriesLayout = null;
    target.mSearchResultBlock = null;
    target.searchTitle = null;
    target.searchMessage = null;
  }
}

/*
 * Base for toolbar managers: a no-op default for the back-button focus hook and a shared helper
 * that replaces a toolbar's menu.
 */
package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import androidx.appcompat.widget.Toolbar;

public abstract class AToolbarOverall<T extends Enum<T>> implements IToolbarManager<T> {

    @Override
    public void setIdViewFocusedFromBackBtn(T elementToolbar, int idViewDown) {
        // -- by default do nothing
    }

    protected void inflateToolbar(Toolbar pToolbar, int pMenu) {
        if (pToolbar != null) {
            pToolbar.getMenu().clear();
            // -1 means no menu: old items are still cleared, leaving it empty.
            if (-1 != pMenu) {
                pToolbar.inflateMenu(pMenu);
            }
        }
    }
}

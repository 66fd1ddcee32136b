package tv.caldalin.android.lime.mobile.ui.base.utils.toolbar;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Менеджер тулбара
 *
 */
public interface IToolbarManager<T extends Enum<T>> {

    /**
     * @param pABaseActivity - Контекст активити
     */
    void initToolbars(View rootView, Activity pABaseActivity);

    /**
     * @param pElementTag - Тег элемента toolbar'а {@link EToolbarElement}
     * @param pListener   - Лисенер, который необходимо зацепить за кнопку
     */
    void setOnClickListenerForElement(T pElementTag, View.OnClickListener pListener);

    /**
     * Показ элемента
     *
     * @param pElementTag - Тег элемента toolbar'а {@link EToolbarElement}
     */
    void showViewElement(T pElementTag);

    /**
     * Скрыть элемента
     *
     * @param pElementTag - Тег элемента toolbar'а {@link EToolbarElement}
     */
    void hideViewElement(T pElementTag);

    /**
     * Only managers with an expandable menu label act on this; others may leave it empty.
     */
    void setExpandedText(T pElementTag, CharSequence pText);

    /**
     * "Наполнение" тул бара и отображение меню.
     *
     * @param pElementTag - Тег меню toolbar'а {@link EToolbarElement}
     * @param pMenu       - Menu actionbar
     */
    void inflateToolbar(T pElementTag, int pMenu);

    /**
     * Get item from Toolbar's menu
     *
     * @param pElementTag - Тег menu toolbar'а {@link EToolbarElement}
     * @param pItemId     - Menu Item id
     */
    MenuItem getItemMenuFromToolbar(T pElementTag, int pItemId);

    /**
     * Set Click Listener for element menu
     *
     * @param pElementTag - Tag menu item
     * @param pListener   - Menu item click listener
     */
    void setToolbarOnMenuItemClickListener(T pElementTag, Toolbar.OnMenuItemClickListener pListener);

    /**
     * Установка заголовка активити
     *
     * @param pElementTag   - Тег menu toolbar'а {@link EToolbarElement}
     * @param pTitleId      - ID ресурса заголовка
     */
    void setTitle(T pElementTag, int pTitleId);


    /**
     * Установка заголовка активити
     *
     * @param pElementTag   - Тег menu toolbar'а {@link EToolbarElement}
     * @param pTitleName      - Текст заголовка
     */
    void setTitle(T pElementTag, String pTitleName);

    /**
     * Позволяет установить id {@link android.view.View} которым будет "ловится"
     * нажатие {@link KeyEvent#KEYCODE_DPAD_DOWN}
     *
     * @param pElementTag     - Тег menu toolbar'а {@link EToolbarElement}
     * @param pIdViewForFocus - id {@link android.view.View}
     *                        которой будет фокус при нажатии на {@link KeyEvent#KEYCODE_DPAD_DOWN}
     */
    void setIdViewFocusedFromBackBtn(T pElementTag, int pIdViewForFocus);

    /**
     * May return null when the tag is not handled or the view was not found in the layout.
     */
    View getViewElement(T pElementTag);
    /**
     * Null until initToolbars finds the toolbar in the root view.
     */
    Toolbar getMainToolbar();
}

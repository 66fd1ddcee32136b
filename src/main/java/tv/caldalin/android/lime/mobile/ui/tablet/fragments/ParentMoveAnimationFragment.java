package tv.caldalin.android.lime.mobile.ui.tablet.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseFragment;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;

/**
 * Родительский фрагмент экрана,
 * который содержит меню, контент и выдвигаемую панель фильтров
 *
 * Фрагмент фильтров передаётся наследником
 * с помощью {@link #getFilterFragment}
 */
public abstract class ParentMoveAnimationFragment extends BaseParentFragment {

    /**
     * Slide time in milliseconds, shared by the filter, content and player animations.
     */
    public static final int DURATION = 500;

    /**
     * Package-visible views, looked up in onActivityCreated through the ids the subclass supplies.
     */
    View boxFilter;
    View boxMenu;
    View boxContent;
    View btnReaction;

    private BaseFragment mFilterF;

    //Если true, filter box скрыт и по нажатию выдвигается
    //Иначе filter box открыт и по нажатию скрывается
    private boolean open = true;

    public ParentMoveAnimationFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The filter fragment is created once here and inserted into its frame in each onResume.
        mFilterF = getFilterFragment();
        btnReaction = getView().findViewById(getIdBtnReaction());
        boxFilter = getView().findViewById(getIdViewBoxFilter());
        boxMenu = getView().findViewById(getIdViewBoxMenu());
        boxContent = getView().findViewById(getIdViewBoxContent());

        /**
         * Необходимо для того, чтобы ширина filter и content боксов
         * всегда была "идеальной" для анимации
         *
         * Ширина filter box назначается на 1/3 ширины content box после этого
         * во время анимации используем ширину самого filter box и отступаем основые боксы
         */
        boxMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call so the width is set only once; later layout passes
                // would otherwise reset the filter position.
                boxMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (boxFilter != null) {
                    ViewGroup.LayoutParams params = boxFilter.getLayoutParams();
                    // Example: with a content box 1200 px wide, the filter gets 400 px and starts
                    // fully hidden at -400 px.
                    params.width = boxContent.getWidth() / 3;
                    boxFilter.setLayoutParams(params);
                    boxFilter.setTranslationX(-boxFilter.getLayoutParams().width);
                    initAnimation();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter frame is only filled on resume, after the view ids have been resolved.
        mContextCaster.castTablet().replaceInnerFrame(getIdViewBoxFilter(), mFilterF);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen slides the filter back so it comes back closed.
        closeFilter();
    }

    public void closeFilter() {
        if (!open) {
            // Closing reuses the button click so the animations and the open flag stay in step.
            btnReaction.callOnClick();
        }
    }

    /**
     * контейнер имеет ту самую ширину "идеальную"
     */
    private void initAnimation() {
        // All views must be present; if any is missing, the button gets no click listener.
        if (getView() != null && btnReaction != null && boxFilter != null && boxContent != null) {
            initAnimations(btnReaction, boxFilter, boxContent, getView());
        }
    }

    /**
     * Реализует анимацию кнопки фильтров:
     *
     * Если фильтр свернут - отступ по оси x на ширину фильтр бокса
     * Иначе  - возврат боксов на место
     *
     * @param reactionButton
     * @param filterBox
     * @param contentBox
     * @param rootView
     */
    private void initAnimations(final View reactionButton, final View filterBox, final View contentBox, final View rootView) {
        reactionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The real filter width set in the layout listener, not a recomputed third.
                final float oneThird = filterBox.getLayoutParams().width;
                if (open) {
                    // Opening moves the content and the player right by the filter width while the
                    // filter slides in from the left.
                    ObjectAnimator mainContentAnimator = ObjectAnimator.ofFloat(contentBox, View.TRANSLATION_X, 0, oneThird);
                    ObjectAnimator filerAnimator = ObjectAnimator.ofFloat(filterBox, View.TRANSLATION_X, -oneThird, 0);
                    // The media player is looked up in the activity each click, so it moves with
                    // the content.
                    ObjectAnimator playerAnimator = ObjectAnimator.ofFloat(mContextCaster.castTablet().findViewById(R.id.media_player), View.TRANSLATION_X, 0, oneThird);
                    mainContentAnimator.setDuration(DURATION);
                    filerAnimator.setDuration(DURATION);
                    playerAnimator.setDuration(DURATION);
                    mainContentAnimator.start();
                    filerAnimator.start();
                    playerAnimator.start();
                } else {
                    ObjectAnimator mainContentAnimator = ObjectAnimator.ofFloat(contentBox, View.TRANSLATION_X, oneThird, 0);
                    ObjectAnimator filerAnimator = ObjectAnimator.ofFloat(filterBox, View.TRANSLATION_X, 0, -oneThird);
                    ObjectAnimator playerAnimator = ObjectAnimator.ofFloat(mContextCaster.castTablet().findViewById(R.id.media_player), View.TRANSLATION_X, oneThird, 0);
                    mainContentAnimator.setDuration(DURATION);
                    filerAnimator.setDuration(DURATION);
                    playerAnimator.setDuration(DURATION);
                    mainContentAnimator.start();
                    filerAnimator.start();
                    playerAnimator.start();
                }
                // open means the filter is hidden; it is flipped as soon as the animations start,
                // not when they finish.
                open = !open;
            }
        });
    }

    protected abstract BaseFragment getFilterFragment();

    protected abstract int getIdBtnReaction();

    protected abstract int getIdViewBoxContent();

    protected abstract int getIdViewBoxFilter();

    protected abstract int getIdViewBoxMenu();
}

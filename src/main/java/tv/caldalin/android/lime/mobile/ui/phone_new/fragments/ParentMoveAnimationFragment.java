/*
 * Slides a filter panel in and out beside the main content when a toggle button is tapped. After
 * the fragment's activity is created, it finds three views by ids that each subclass supplies.
 * After the first layout pass it sizes the filter panel and moves it off-screen to the left, then
 * sets the button's click listener. Each toggle moves the content, the panel and the media player
 * view together, then flips the `open` flag. `onStop` reads that flag to slide the panel back out
 * before the fragment leaves.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.FragmentActivity;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.ui.base.fragments.BaseParentFragment;
import tv.caldalin.android.lime.mobile.ui.phone_new.MainPhoneActivityNew;
import tv.caldalin.android.lime.mobile.ui.tablet.MainTabletActivity;

public abstract class ParentMoveAnimationFragment extends BaseParentFragment {

    /**
     * Length in milliseconds of each of the three animators started by one toggle.
     */
    public static final int DURATION = 500;

    protected View btnReaction;
    protected View boxFilter;
    protected View boxContent;

    /**
     * While true, the next toggle slides the panel into view; each toggle flips it. It starts true
     * to match the panel being moved off-screen by the layout listener.
     */
    private boolean open = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() must be non-null here. Any id the subclass returns that is not in the layout
        // yields a null view.
        btnReaction = getView().findViewById(getIdBtnReaction());
        boxFilter = getView().findViewById(getIdViewBoxMenu());
        boxContent = getView().findViewById(getIdViewBoxContent());

        // Widths are only known after layout, so the panel is sized inside a global layout
        // callback rather than right away.
        boxContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so later layout passes do not resize or shift
                // the panel again.
                boxContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (boxFilter != null) {
                    ViewGroup.LayoutParams layoutParams = boxFilter.getLayoutParams();
                    // Example: content width 1080 px and button width 120 px give a panel width of
                    // 960 px.
                    layoutParams.width = boxContent.getWidth() - btnReaction.getWidth();
                    boxFilter.setLayoutParams(layoutParams);
                    // The shift uses the width just written into the params, because the new size
                    // has not been laid out yet. With 960 px the panel sits at -960, fully left of
                    // the content.
                    boxFilter.setTranslationX(-boxFilter.getLayoutParams().width);
                }
            }
        });

        // Runs before the layout callback fires, so the click listener exists even while the panel
        // width is still unset.
        initAnimation();
    }

    protected abstract int getIdBtnReaction();
    protected abstract int getIdViewBoxContent();
    protected abstract int getIdViewBoxMenu();

    @Override
    public void onStop() {
        super.onStop();
        // Close up when exit
        if (!open) {
            // When the flag is false the panel is showing. The simulated click runs the toggle,
            // which slides it out and sets the flag back to true. If no listener was attached, the
            // call does nothing.
            btnReaction.callOnClick();
        }
    }

    // Only for init animation
    private void initAnimation() {
        // The listener is attached only when the root view and all three views were found;
        // otherwise the button stays inert.
        if (getView() != null && btnReaction != null && boxFilter != null && boxContent != null) {
            initAnimations(btnReaction, boxFilter, boxContent, getView());
        }
    }

    private void initAnimations(final View btnReaction, final View boxFilter, final View boxContent, final View parent) {
        //set on hide button click listener
        btnReaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //slide box filter in or out
                toogleMenuVisibility(boxFilter, boxContent);
            }
        });
    }

    /**
     * The distance is read from the panel's layout params. Once the layout callback has run, this
     * is content width minus button width.
     */
    protected void toogleMenuVisibility(final View boxFilter, final View boxContent) {
        float width = boxFilter.getLayoutParams().width;

        FragmentActivity activity = getActivity();
        // The keyboard is hidden only for these two host activity types; any other host is
        // skipped.
        if(activity instanceof MainPhoneActivityNew) {
            ((MainPhoneActivityNew) getActivity()).hideKeyboard();
        } else if(activity instanceof MainTabletActivity) {
            ((MainTabletActivity) getActivity()).hideKeyboard();
        }

        if (open) {
            // Opening shifts the content and the player view right by the panel width while the
            // panel moves from -width to 0. With the same duration and start time, the three views
            // move in step.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(boxContent, View.TRANSLATION_X, 0.0f, width);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(boxFilter, View.TRANSLATION_X, -width, 0.0f);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(
                    mContextCaster.castTablet().findViewById(R.id.media_player), View.TRANSLATION_X, 0.0f, width);
            anim1.setDuration(DURATION);
            anim2.setDuration(DURATION);
            anim3.setDuration(DURATION);
            anim1.start();
            anim2.start();
            anim3.start();
        } else {
            // Closing runs the same three moves in reverse, returning the content and player to 0
            // and the panel to -width.
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(boxContent, View.TRANSLATION_X, width, 0.0f);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(boxFilter, View.TRANSLATION_X, 0.0f, -width);
            ObjectAnimator anim3 = ObjectAnimator.ofFloat(
                    mContextCaster.castTablet().findViewById(R.id.media_player), View.TRANSLATION_X, width, 0.0f);
            anim1.setDuration(DURATION);
            anim2.setDuration(DURATION);
            anim3.setDuration(DURATION);
            anim1.start();
            anim2.start();
            anim3.start();
        }
        // The flag flips right after the animators start, not when they finish. A second tap
        // during the 500 ms therefore starts the opposite animation at once.
        open = !open;
    }
}

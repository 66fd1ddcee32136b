/*
 * Shows three TV screens and moves each screen's eye view toward the point being touched anywhere
 * in the layout, then recentres them when the touch ends. ButterKnife binds the views in
 * onCreateView and unbinds them in onDestroyView, so the touch handling only works between those
 * two calls. onTouch sends every touch event to lookAt for each eye view, which turns the touch
 * point into an offset from the eye view's centre and clamps that offset to a small radius.
 */
package tv.caldalin.android.lime.mobile.animation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.views.DeviceEyeView;

/**
 * Three TV screens whose eyes follow the finger across the screen.
 */
public class AnimationFragment extends Fragment implements View.OnTouchListener {

    /**
     * How far, in pixels, the eyes may move from the middle of their screen.
     */
    private static final int MAX_EYES_OFFSET = 10;

    /**
     * Bound in onCreateView and only valid until onDestroyView unbinds them.
     */
    @BindView(R.id.rootAnimationView)
    ViewGroup rootAnimationView;
    @BindView(R.id.devicesLayout)
    ViewGroup devicesLayout;
    @BindView(R.id.viewRelativeTV1)
    ViewGroup viewRelativeTV1;
    @BindView(R.id.viewRelativeTV2)
    ViewGroup viewRelativeTV2;
    @BindView(R.id.viewRelativeTV3)
    ViewGroup viewRelativeTV3;
    @BindView(R.id.viewEyes1)
    View viewEyes1;
    @BindView(R.id.viewEyes2)
    View viewEyes2;
    @BindView(R.id.viewEyes3)
    View viewEyes3;

    /**
     * Replaced each time a view is created, and used to release the bindings when that view is
     * destroyed.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_animation, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The listener is on the root view, so touches anywhere in the layout move the eyes.
        rootAnimationView.setOnTouchListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields so the destroyed view hierarchy is not held while the fragment
        // lives on.
        unbinder.unbind();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the finger is down the eyes follow it; on release they look straight ahead again.
        boolean released = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        // Only eye views that are DeviceEyeView instances move; any other view in these slots is
        // skipped.
        for (View eyes : new View[]{viewEyes1, viewEyes2, viewEyes3}) {
            if (eyes instanceof DeviceEyeView) {
                if (released) {
                    ((DeviceEyeView) eyes).setOffset(0, 0);
                } else {
                    // Raw coordinates are in screen space, the same space as getLocationOnScreen
                    // in lookAt, so the direction is right whichever view got the event.
                    lookAt((DeviceEyeView) eyes, event.getRawX(), event.getRawY());
                }
            }
        }
        // Consuming the event keeps the move, up and cancel events of the gesture coming to this
        // listener.
        return true;
    }

    /**
     * Moves the eyes towards the point on screen, by at most MAX_EYES_OFFSET pixels.
     */
    private void lookAt(DeviceEyeView eyes, float rawX, float rawY) {
        int[] location = new int[2];
        eyes.getLocationOnScreen(location);
        // The vector runs from the centre of the eye view to the touch point, both in screen
        // pixels.
        float dx = rawX - (location[0] + eyes.getWidth() / 2f);
        float dy = rawY - (location[1] + eyes.getHeight() / 2f);
        double distance = Math.hypot(dx, dy);
        // Scales the vector to a length of min(10, distance); e.g. a touch 30 px right and 40 px
        // below the centre gives distance 50, scale 0.2 and offset (6, 8). A touch within 1 px of
        // the centre gives scale 0, which also avoids dividing by zero.
        double scale = distance < 1 ? 0 : Math.min(MAX_EYES_OFFSET, distance) / distance;
        // The int cast truncates toward zero, so neither offset part can exceed MAX_EYES_OFFSET.
        eyes.setOffset((int) (dx * scale), (int) (dy * scale));
    }
}

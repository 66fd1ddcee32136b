/*
 * Connects a RemotePlayingMovieFragment to the views of its layout. The constructor looks up four
 * text views, a screen image, five control buttons and a watch-here button in the source view, and
 * stores the views that have fields on the target. It attaches debounced click listeners that
 * forward to the fragment's handlers. The six clickable views are also kept in this object's own
 * fields so that unbind can detach their listeners. Call unbind once after construction: it clears
 * the target's fields, removes the six listeners and drops the target, and a second call throws.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class RemotePlayingMovieFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind call is detected.
     */
    private RemotePlayingMovieFragment target;

    /**
     * These six fields hold the clickable views only so that unbind can remove their listeners;
     * the target's own fields are cleared separately.
     */
    private View view7f0a00ab;
    private View view7f0a007b;
    private View view7f0a0090;
    private View view7f0a00a0;
    private View view7f0a006d;
    private View view7f0a00ac;

    /**
     * Each required lookup fails with an exception if the id is missing from source, and the
     * quoted description names the field or method in that error. Every listener created here
     * captures target, so the fragment stays reachable from its views until unbind detaches them.
     */
    public RemotePlayingMovieFragment_ViewBinding(final RemotePlayingMovieFragment target, View source) {
        this.target = target;

        // Reused for each clickable view in turn, while the per-view fields keep a lasting
        // reference to each one.
        View view;
        target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tvMovieName, "field 'tvMovieName'", TextView.class);
        target.tvMoviesDirector = Utils.findRequiredViewAsType(source, R.id.tvMoviesDirector, "field 'tvMoviesDirector'", TextView.class);
        target.tvMoviesActors = Utils.findRequiredViewAsType(source, R.id.tvMoviesActors, "field 'tvMoviesActors'", TextView.class);
        target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
        target.ivMovieScreen = Utils.findRequiredViewAsType(source, R.id.ivMovieScreen, "field 'ivMovieScreen'", ImageView.class);
        // castView checks that the found view is an ImageView before it is assigned to upBtn.
        view = Utils.findRequiredView(source, R.id.btnUp, "field 'upBtn' and method 'onClickControlBtns'");
        target.upBtn = Utils.castView(view, R.id.btnUp, "field 'upBtn'", ImageView.class);
        view7f0a00ab = view;
        // All five direction buttons forward to the same onClickControlBtns handler with the
        // clicked view, so the handler has to tell the buttons apart by the view it receives. The
        // debouncing listener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickControlBtns(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDown, "field 'downBtn' and method 'onClickControlBtns'");
        target.downBtn = Utils.castView(view, R.id.btnDown, "field 'downBtn'", ImageView.class);
        view7f0a007b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickControlBtns(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnLeft, "field 'leftBtn' and method 'onClickControlBtns'");
        target.leftBtn = Utils.castView(view, R.id.btnLeft, "field 'leftBtn'", ImageView.class);
        view7f0a0090 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickControlBtns(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'rightBtn' and method 'onClickControlBtns'");
        target.rightBtn = Utils.castView(view, R.id.btnRight, "field 'rightBtn'", ImageView.class);
        view7f0a00a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickControlBtns(source);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCenter, "field 'centerBtn' and method 'onClickControlBtns'");
        target.centerBtn = Utils.castView(view, R.id.btnCenter, "field 'centerBtn'", ImageView.class);
        view7f0a006d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickControlBtns(source);
            }
        });
        // btnWatchHere is bound only to a method and has no field on the target, so unbind only
        // detaches its listener.
        view = Utils.findRequiredView(source, R.id.btnWatchHere, "method 'onClickBtnWatchHere'");
        view7f0a00ac = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.onClickBtnWatchHere(source);
            }
        });
    }

    @Override
    public void unbind() {
        // The target is copied to a local and this.target is cleared before the fields are nulled,
        // so any later unbind call hits the exception.
        RemotePlayingMovieFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvMovieName = null;
        target.tvMoviesDirector = null;
        target.tvMoviesActors = null;
        target.tvAbout = null;
        target.ivMovieScreen = null;
        target.upBtn = null;
        target.downBtn = null;
        target.leftBtn = null;
        target.rightBtn = null;
        target.centerBtn = null;

        // Detaching the listeners releases the captured target from the views, which can outlive
        // this binding.
        view7f0a00ab.setOnClickListener(null);
        view7f0a00ab = null;
        view7f0a007b.setOnClickListener(null);
        view7f0a007b = null;
        view7f0a0090.setOnClickListener(null);
        view7f0a0090 = null;
        view7f0a00a0.setOnClickListener(null);
        view7f0a00a0 = null;
        view7f0a006d.setOnClickListener(null);
        view7f0a006d = null;
        view7f0a00ac.setOnClickListener(null);
        view7f0a00ac = null;
    }
}

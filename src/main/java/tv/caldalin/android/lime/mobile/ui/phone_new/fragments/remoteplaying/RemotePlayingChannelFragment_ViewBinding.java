/*
 * Connects RemotePlayingChannelFragment to its inflated layout. The constructor looks up each
 * required view by id and stores it in the fragment's fields. It also attaches click listeners:
 * the five direction buttons go to onClickControlBtns and the watch-here button goes to
 * onClickBtnWatchHere. The views that carry listeners are also kept here, so that unbind can
 * detach those listeners and drop every reference in both directions. unbind must be called
 * exactly once, after the view is gone.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

/**
 * Holds the target fragment until unbind; a null target marks the bindings as cleared.
 */
public class RemotePlayingChannelFragment_ViewBinding implements Unbinder {
    private RemotePlayingChannelFragment target;

    /**
     * Views that carry click listeners, kept only so unbind can remove the listeners; each is set
     * in the constructor and nulled in unbind.
     */
    private View view7f0a007b;
    private View view7f0a006d;
    private View view7f0a00ab;
    private View view7f0a0090;
    private View view7f0a00a0;
    private View view7f0a00ac;

    public RemotePlayingChannelFragment_ViewBinding(final RemotePlayingChannelFragment target,
                                                    View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent from source or the view has another type, and the
        // quoted text names the field in that error, so a layout change must keep all these ids
        // and types.
        target.tvEpgName = Utils.findRequiredViewAsType(source, R.id.tvEpgName, "field 'tvEpgName'", TextView.class);
        target.tvEpgGenre = Utils.findRequiredViewAsType(source, R.id.tvEpgGenre, "field 'tvEpgGenre'", TextView.class);
        target.tvEpgActors = Utils.findRequiredViewAsType(source, R.id.tvEpgActors, "field 'tvEpgActors'", TextView.class);
        target.tvEpgDirector = Utils.findRequiredViewAsType(source, R.id.tvEpgDirector, "field 'tvEpgDirector'", TextView.class);
        target.tvEpgProducer = Utils.findRequiredViewAsType(source, R.id.tvEpgProducer, "field 'tvEpgProducer'", TextView.class);
        target.tvEpgAnchorPerson = Utils.findRequiredViewAsType(source, R.id.tvEpgAnchorPerson, "field 'tvEpgAnchorPerson'", TextView.class);
        target.tvEpgScreenWriter = Utils.findRequiredViewAsType(source, R.id.tvEpgScreenWriter, "field 'tvEpgScreenWriter'", TextView.class);
        target.tvEpgGenreLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgGenreLabel, "field 'tvEpgGenreLabel'", TextView.class);
        target.tvEpgActorsLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgActorsLabel, "field 'tvEpgActorsLabel'", TextView.class);
        target.tvEpgDirectorLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgDirectorLabel, "field 'tvEpgDirectorLabel'", TextView.class);
        target.tvEpgProducerLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgProducerLabel, "field 'tvEpgProducerLabel'", TextView.class);
        target.tvEpgAnchorPersonLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgAnchorPersonLabel, "field 'tvEpgAnchorPersonLabel'", TextView.class);
        target.tvEpgScreenWriterLabel = Utils.findRequiredViewAsType(source, R.id.tvEpgScreenWriterLabel, "field 'tvEpgScreenWriterLabel'", TextView.class);
        target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
        target.mainContent = Utils.findRequiredViewAsType(source, R.id.mainContent, "field 'mainContent'", LinearLayout.class);
        // The view is looked up untyped and then cast, because the same view serves both as the
        // field and as the click source; the description names both uses for the error message.
        view = Utils.findRequiredView(source, R.id.btnUp, "field 'upBtn' and method 'onClickControlBtns'");
        target.upBtn = Utils.castView(view, R.id.btnUp, "field 'upBtn'", ImageView.class);
        view7f0a00ab = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // sends one key press; all five direction buttons share one handler, which tells them
        // apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickControlBtns(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnDown, "field 'downBtn' and method 'onClickControlBtns'");
        target.downBtn = Utils.castView(view, R.id.btnDown, "field 'downBtn'", ImageView.class);
        view7f0a007b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickControlBtns(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnLeft, "field 'leftBtn' and method 'onClickControlBtns'");
        target.leftBtn = Utils.castView(view, R.id.btnLeft, "field 'leftBtn'", ImageView.class);
        view7f0a0090 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickControlBtns(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnRight, "field 'rightBtn' and method 'onClickControlBtns'");
        target.rightBtn = Utils.castView(view, R.id.btnRight, "field 'rightBtn'", ImageView.class);
        view7f0a00a0 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickControlBtns(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnCenter, "field 'centerBtn' and method 'onClickControlBtns'");
        target.centerBtn = Utils.castView(view, R.id.btnCenter, "field 'centerBtn'", ImageView.class);
        view7f0a006d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickControlBtns(p0);
            }
        });
        target.ivEpgScreen = Utils.findRequiredViewAsType(source, R.id.ivEpgScreen, "field 'ivEpgScreen'", ImageView.class);
        // The watch-here button has no field on the fragment; only its listener is bound, so the
        // field below is the only reference kept to it.
        view = Utils.findRequiredView(source, R.id.btnWatchHere, "method 'onClickBtnWatchHere'");
        view7f0a00ac = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBtnWatchHere(p0);
            }
        });
    }

    @Override
    public void unbind() {
        RemotePlayingChannelFragment target = this.target;
        // A second unbind call fails here, because the first call nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fragment's view fields lets the old views be collected after the view is
        // destroyed, even while the fragment itself lives on.
        target.tvEpgName = null;
        target.tvEpgGenre = null;
        target.tvEpgActors = null;
        target.tvEpgDirector = null;
        target.tvEpgProducer = null;
        target.tvEpgAnchorPerson = null;
        target.tvEpgScreenWriter = null;
        target.tvEpgGenreLabel = null;
        target.tvEpgActorsLabel = null;
        target.tvEpgDirectorLabel = null;
        target.tvEpgProducerLabel = null;
        target.tvEpgAnchorPersonLabel = null;
        target.tvEpgScreenWriterLabel = null;
        target.tvAbout = null;
        target.mainContent = null;
        target.upBtn = null;
        target.downBtn = null;
        target.leftBtn = null;
        target.rightBtn = null;
        target.centerBtn = null;
        target.ivEpgScreen = null;

        // Detaching each listener breaks the reference from the view back to the target that the
        // anonymous listener holds.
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

/*
 * Binds a RemotePlayingMovieFragment to the views of its inflated layout. The constructor looks up
 * seven text and image views and stores them on the fragment. It also wires five control buttons
 * and a watch-here button to the fragment's two click handlers. The button views are kept in
 * fields so that unbind can later detach their listeners and release every reference. unbind may
 * run only once after construction.
 */
package tv.caldalin.android.lime.mobile.ui.phone_new.fragments.remoteplaying;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class RemotePlayingMovieFragment_ViewBinding implements Unbinder {
  /**
   * The fragment that receives the views. unbind sets it to null, which is how a second unbind
   * call is detected.
   */
  private RemotePlayingMovieFragment target;

  /**
   * Kept only so that unbind can remove this button's click listener. The fragment's own upBtn
   * field is cleared separately.
   */
  private View upBtnView;

  private View downBtnView;

  private View leftBtnView;

  private View rightBtnView;

  private View centerBtnView;

  /**
   * The watch-here button has no matching fragment field, so this is the only reference the
   * binding holds to it.
   */
  private View watchHereBtnView;

  public RemotePlayingMovieFragment_ViewBinding(final RemotePlayingMovieFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of another type throws an error that quotes
    // the description string, instead of leaving the field null.
    target.tvMovieName = Utils.findRequiredViewAsType(source, R.id.tvMovieName, "field 'tvMovieName'", TextView.class);
    target.tvMoviesDirectorName = Utils.findRequiredViewAsType(source, R.id.tvMoviesDirectorName, "field 'tvMoviesDirectorName'", TextView.class);
    target.tvMoviesDirector = Utils.findRequiredViewAsType(source, R.id.tvMoviesDirector, "field 'tvMoviesDirector'", TextView.class);
    target.tvMoviesActorsName = Utils.findRequiredViewAsType(source, R.id.tvMoviesActorsName, "field 'tvMoviesActorsName'", TextView.class);
    target.tvMoviesActors = Utils.findRequiredViewAsType(source, R.id.tvMoviesActors, "field 'tvMoviesActors'", TextView.class);
    target.tvAbout = Utils.findRequiredViewAsType(source, R.id.tvAbout, "field 'tvAbout'", TextView.class);
    target.ivMovieScreen = Utils.findRequiredViewAsType(source, R.id.ivMovieScreen, "field 'ivMovieScreen'", ImageView.class);
    // The lookup and the cast are separate steps because the same view both fills the upBtn field
    // and receives the click listener below.
    view = Utils.findRequiredView(source, R.id.btnUp, "field 'upBtn' and method 'onClickControlBtns'");
    target.upBtn = Utils.castView(view, R.id.btnUp, "field 'upBtn'", ImageView.class);
    upBtnView = view;
    // DebouncingOnClickListener filters out rapid repeated clicks before they reach doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All five control buttons call this one handler, so onClickControlBtns must tell them
        // apart by the view it is passed.
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDown, "field 'downBtn' and method 'onClickControlBtns'");
    target.downBtn = Utils.castView(view, R.id.btnDown, "field 'downBtn'", ImageView.class);
    downBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnLeft, "field 'leftBtn' and method 'onClickControlBtns'");
    target.leftBtn = Utils.castView(view, R.id.btnLeft, "field 'leftBtn'", ImageView.class);
    leftBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRight, "field 'rightBtn' and method 'onClickControlBtns'");
    target.rightBtn = Utils.castView(view, R.id.btnRight, "field 'rightBtn'", ImageView.class);
    rightBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCenter, "field 'centerBtn' and method 'onClickControlBtns'");
    target.centerBtn = Utils.castView(view, R.id.btnCenter, "field 'centerBtn'", ImageView.class);
    centerBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    // Only a click handler is bound here, so this view is not cast or stored on the fragment.
    view = Utils.findRequiredView(source, R.id.btnWatchHere, "method 'onClickBtnWatchHere'");
    watchHereBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnWatchHere(p0);
      }
    });
  }

  @Override
  public void unbind() {
    RemotePlayingMovieFragment target = this.target;
    // A second unbind fails here, because the first call already cleared this.target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first and the fragment is reached through the local copy, so a
    // repeated call reaches the check above.
    this.target = null;

    target.tvMovieName = null;
    target.tvMoviesDirectorName = null;
    target.tvMoviesDirector = null;
    target.tvMoviesActorsName = null;
    target.tvMoviesActors = null;
    target.tvAbout = null;
    target.ivMovieScreen = null;
    target.upBtn = null;
    target.downBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.centerBtn = null;

    // Removing each listener matters because the anonymous listeners hold the fragment. A button
    // that outlived the binding would otherwise keep the fragment reachable.
    upBtnView.setOnClickListener(null);
    upBtnView = null;
    downBtnView.setOnClickListener(null);
    downBtnView = null;
    leftBtnView.setOnClickListener(null);
    leftBtnView = null;
    rightBtnView.setOnClickListener(null);
    rightBtnView = null;
    centerBtnView.setOnClickListener(null);
    centerBtnView = null;
    watchHereBtnView.setOnClickListener(null);
    watchHereBtnView = null;
  }
}

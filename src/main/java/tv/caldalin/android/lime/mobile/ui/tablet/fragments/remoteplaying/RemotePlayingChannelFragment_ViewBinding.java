/*
 * Wires a RemotePlayingChannelFragment to its inflated layout and releases that wiring later. The
 * constructor looks up each view by id in source and stores it in the matching target field. It
 * also gives the five direction buttons and the watch-here button click listeners that call back
 * into the target. unbind reverses this by nulling the target's fields, detaching those listeners
 * and dropping its own reference to the target. unbind may run only once per binding.
 */
package tv.caldalin.android.lime.mobile.ui.tablet.fragments.remoteplaying;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.caldalin.android.lime.mobile.R;

public class RemotePlayingChannelFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null here marks the bindings as cleared, so a second unbind throws.
   */
  private RemotePlayingChannelFragment target;

  /**
   * Every lookup is required: ButterKnife's Utils fails with an exception naming the field if
   * source has no view with that id or the view has the wrong type, so the layout must contain all
   * of them.
   */
  public RemotePlayingChannelFragment_ViewBinding(RemotePlayingChannelFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable view, because it has to be both cast into a field and given a
    // listener.
    View view;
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
    // The button is first found as a plain View so the same object can be cast to ImageView for
    // the field and also receive the click listener.
    view = Utils.findRequiredView(source, R.id.btnUp, "field 'upBtn' and method 'onClickControlBtns'");
    target.upBtn = Utils.castView(view, R.id.btnUp, "field 'upBtn'", ImageView.class);
    // Kept privately so unbind can still detach the listener after the target's own field has been
    // nulled.
    upBtnView = view;
    // ButterKnife's DebouncingOnClickListener drops a click that arrives before the previous one
    // has been handled, so rapid taps reach the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickControlBtns(p0);
      }
    });
    // All five direction buttons call the same target method; the target tells them apart by the
    // view id.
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
    target.ivEpgScreen = Utils.findRequiredViewAsType(source, R.id.ivEpgScreen, "field 'ivEpgScreen'", ImageView.class);
    // This button has no field on the target, only a click handler, so the view is remembered here
    // alone.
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
    RemotePlayingChannelFragment target = this.target;
    // The target is read into a local and the field is nulled before the clearing steps, so a
    // second call fails at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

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
    target.upBtn = null;
    target.downBtn = null;
    target.leftBtn = null;
    target.rightBtn = null;
    target.centerBtn = null;
    target.ivEpgScreen = null;

    // Listeners are removed so these views can no longer call into a fragment whose bindings were
    // released.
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

  /**
   * The click-bearing views, held so unbind can detach their listeners; each is set in the
   * constructor and nulled in unbind.
   */
  private View upBtnView;

  private View downBtnView;

  private View leftBtnView;

  private View rightBtnView;

  private View centerBtnView;

  private View watchHereBtnView;
}

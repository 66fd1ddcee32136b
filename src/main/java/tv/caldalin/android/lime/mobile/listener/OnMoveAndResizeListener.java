/*
 * Resizes a container, and an optional blockMessage view, as a SlidingUpPanelLayout panel slides.
 * The constructor sets both views to minContainerHeight at once. On each slide the offset goes to
 * the callback. When the offset has changed, both heights are set to minContainerHeight plus
 * offset times dragSpaceHeight. Only slide offsets drive the sizing; the state callbacks do
 * nothing.
 */
package tv.caldalin.android.lime.mobile.listener;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class OnMoveAndResizeListener implements SlidingUpPanelLayout.PanelSlideListener {
  private static final String TAG = "OnMoveAndResizeListener";

  private View container;
  private View blockMessage;
  private OnMoveAndResizeCallback callback;
  private float lastOffset = 0;
  private int minContainerHeight;
  int dragSpaceHeight;

  public OnMoveAndResizeListener(View container, View blockMessage, int minContainerHeight, int
      dragSpaceHeight, OnMoveAndResizeCallback callback) {
    this.container = container;
    this.callback = callback;
    this.minContainerHeight = minContainerHeight;
    this.dragSpaceHeight = dragSpaceHeight;
    this.blockMessage = blockMessage;
    setHeightViews();
  }

  /**
   * Takes the width from getMeasuredWidth, whereas animate takes the laid-out width from getWidth.
   */
  private void setHeightViews(){
    if (blockMessage != null) {
      LinearLayout.LayoutParams params = new
          LinearLayout.LayoutParams(container.getMeasuredWidth(), minContainerHeight);
      blockMessage.setLayoutParams(params);
    }
    LinearLayout.LayoutParams params = new
        LinearLayout.LayoutParams(container.getMeasuredWidth(), minContainerHeight);
    container.setLayoutParams(params);
  }

  private void animate(float offset) {
    Log.d(TAG, "animate: slide offset" + offset);
    // For minContainerHeight 200 and dragSpaceHeight 400, offset 0.5 gives 400 and offset 1 gives
    // 600; the cast truncates any fraction.
    int height = (int) (minContainerHeight + (offset * dragSpaceHeight));
    if (blockMessage != null) {
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(blockMessage.getWidth(), height);
      blockMessage.setLayoutParams(params);
    }
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(container.getWidth(), height);
    container.setLayoutParams(params);
  }

  @Override
  public void onPanelSlide(View panel, float slideOffset) {
    callback.showPlayer(slideOffset);
    // The callback gets every offset, but an offset equal to the previous one sets no new layout
    // params.
    if (slideOffset != lastOffset) {
      animate(slideOffset);
    }
    lastOffset = slideOffset;
  }

  @Override
  public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
      SlidingUpPanelLayout.PanelState newState) {
  }

  public void onPanelCollapsed(View panel) {
  }

  public void onPanelExpanded(View panel) {
  }

  public void onPanelAnchored(View panel) {
  }

  public void onPanelHidden(View panel) {
  }

}

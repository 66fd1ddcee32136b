/*
 * Callback that receives the sliding panel's offset through showPlayer.
 */
package tv.caldalin.android.lime.mobile.listener;

public interface OnMoveAndResizeCallback {

  void showPlayer(float progress);
}

/*
 * Callback that receives a new title string for the toolbar.
 */
package tv.caldalin.android.lime.mobile.listener;

public interface EpgPlayListener {
  void updateToolbarTitle(String title);
}

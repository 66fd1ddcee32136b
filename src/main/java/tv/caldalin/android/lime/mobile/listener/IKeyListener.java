/*
 * Callback that receives a key code with its KeyEvent and returns a boolean.
 */
package tv.caldalin.android.lime.mobile.listener;

import android.view.KeyEvent;

public interface IKeyListener {
  boolean onKey(int keyCode, KeyEvent event);
}

/*
 * Callbacks for up, down, left, right and center key presses from a remote.
 */
package tv.caldalin.android.lime.mobile.ui.overall.fragments;

public interface IBaseRemotePlayingFragment {
    void OnKeyPressUp();

    void OnKeyPressDown();

    void OnKeyPressLeft();

    void OnKeyPressRight();

    void OnKeyPressCenter();
}

/*
 * Packs one onReloadBookmarks call as a Runnable. Each run passes the same seven arguments to the
 * manager given at construction.
 */
package tv.caldalin.android.lime.mobile.managers;

import tv.caldalin.android.lime.mobile.db.domen.BookmarkDomain;

/**
 * Runnable that calls onReloadBookmarks with fixed arguments, including the VIDEOMOVIE content
 * type name and empty first and last values.
 */
class ReloadBookmarksRunnable implements Runnable {
    final NotificationManager manager;

    ReloadBookmarksRunnable(NotificationManager manager) {
        this.manager = manager;
    }

    public void run() {
        // The content type argument is the enum constant's name() text, VIDEOMOVIE.
        this.manager.onReloadBookmarks("", "225960974", "31988781", BookmarkDomain.ContentType.VIDEOMOVIE.name(), "50", "SET", "");
    }
}

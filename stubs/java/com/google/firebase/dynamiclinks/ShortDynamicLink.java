package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' ShortDynamicLink (not served; see FirebaseDynamicLinks): the link
 * to share. Without the link service, it is the long link made from the builder's parameters.
 */
public interface ShortDynamicLink {
    /**
     * The library's interface also offers getPreviewLink and getWarnings.
     */
    Uri getShortLink();

    /** The kind of short path asked for (the long link has none). */
    @interface Suffix {
        int UNGUESSABLE = 1;
        int SHORT = 2;
    }
}

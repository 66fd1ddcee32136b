package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (not served; see FirebaseDynamicLinks):
 * the deep link read from an opened dynamic link.
 */
public class PendingDynamicLinkData {
    /**
     * Only the link is kept; the library's class also gives the click time and minimum app
     * version.
     */
    private final Uri mLink;

    PendingDynamicLinkData(Uri link) {
        mLink = link;
    }

    public Uri getLink() {
        return mLink;
    }
}

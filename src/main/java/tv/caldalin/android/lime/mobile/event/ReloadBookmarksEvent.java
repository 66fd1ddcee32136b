/*
 * Event carrying one content id. toString builds a one-element list and joins it with TextUtils,
 * so id 42 prints as "ReloadBookmarksEvent [contentId = 42]".
 */
package tv.caldalin.android.lime.mobile.event;

import android.text.TextUtils;

import java.util.ArrayList;

public class ReloadBookmarksEvent {

    public long contentId;

    public ReloadBookmarksEvent(long contentId){
        this.contentId = contentId;
    }

    @Override
    public String toString() {
        ArrayList<String> params = new ArrayList<>();
        params.add("contentId = " + contentId);

        return "ReloadBookmarksEvent [" + TextUtils.join(", ", params) + "]";
    }
}

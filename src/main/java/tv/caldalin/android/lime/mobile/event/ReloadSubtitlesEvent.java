/*
 * Event carrying a content id together with an unchecked type string.
 */
package tv.caldalin.android.lime.mobile.event;

public class ReloadSubtitlesEvent {
    public long contentId;
    public String type;

    public ReloadSubtitlesEvent(long contentId, String type){
        this.contentId = contentId;
        this.type = type;
    }
}

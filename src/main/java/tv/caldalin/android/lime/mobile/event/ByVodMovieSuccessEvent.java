/*
 * Event carrying one content id, which cannot change after construction.
 */
package tv.caldalin.android.lime.mobile.event;

public class ByVodMovieSuccessEvent {

    public final long contentId;

    public ByVodMovieSuccessEvent(long contentId) {
        this.contentId = contentId;
    }
}

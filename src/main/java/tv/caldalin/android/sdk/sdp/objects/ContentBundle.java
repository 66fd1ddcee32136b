package tv.caldalin.android.sdk.sdp.objects;

import java.util.List;

/**
 * Bundle of content (a season of a series) with its movies and series.
 */
public class ContentBundle extends Content {
    /**
     * Ids only, with getters but no setters here.
     */
    List<Long> movies;
    List<Long> series;
    /**
     * Boxed, so a bundle without a key has null; code that sorts by it must allow for that.
     */
    Integer sortKey;

    public List<Long> getMovies() {
        return movies;
    }

    public List<Long> getSeries() {
        return series;
    }

    public Integer getSortKey() {
        return sortKey;
    }

    public void setSortKey(Integer sortKey) {
        this.sortKey = sortKey;
    }
}

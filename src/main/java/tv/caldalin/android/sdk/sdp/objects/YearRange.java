/*
 * Public-field holder for one year filter entry, set directly or through the full constructor.
 */
package tv.caldalin.android.sdk.sdp.objects;

/**
 * Named range of years (e.g. "1980-1989") for filtering the VOD catalogue; both ends included.
 */
public class YearRange {
    public Long id;
    public String name;
    public Integer fromYear;
    public Integer toYear;

    public YearRange() {
    }

    /**
     * Takes primitives and boxes them, so a range built this way has no null fields. The empty
     * constructor leaves all four null.
     */
    public YearRange(long id, String name, int fromYear, int toYear) {
        this.id = id;
        this.name = name;
        this.fromYear = fromYear;
        this.toYear = toYear;
    }
}

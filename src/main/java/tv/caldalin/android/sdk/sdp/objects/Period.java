/*
 * Holds two Dates by reference with no check that the end follows the start, and either may be
 * null.
 */
package tv.caldalin.android.sdk.sdp.objects;

import java.util.Date;

/**
 * Time span with a start and an end.
 */
public class Period {
    Date startDate;
    Date endDate;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

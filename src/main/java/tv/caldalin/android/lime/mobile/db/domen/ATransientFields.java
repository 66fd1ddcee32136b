/*
 * Base for domain objects that carry display-only values: subclasses implement initTransientFields
 * and initHeaderIdForRecyclerView to fill the transient header id and the date and time strings,
 * which the getters return as stored. initDateStr and initTimeStr render epoch milliseconds with
 * the shared formatters, e.g. day.month.year and 24-hour hours:minutes. isSelected starts as true.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

abstract public class ATransientFields {

    /**
     * TODAY and TOMORROW are computed once, when the class loads, so they stay fixed at that day
     * even if the process keeps running past midnight.
     */
    static public final Interval TODAY = new Interval(DateTime.now().withTimeAtStartOfDay(), Days.ONE);
    static public final Interval TOMORROW =
            new Interval(DateTime.now().plusDays(1).withTimeAtStartOfDay(), Days.ONE);

    static public final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy");
    static public final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");

    protected boolean isSelected = true;

    protected transient long headerIdForRecyclerView;
    protected transient String dateStr;
    protected transient String timeStr;

    abstract protected void initTransientFields();
    abstract protected long initHeaderIdForRecyclerView();

    /**
     * startTime is epoch milliseconds, printed in the formatter's default time zone.
     */
    protected String initDateStr(long startTime) {
        return DATE_FORMATTER.print(startTime);
    }

    protected String initTimeStr(long startTime) {
        return TIME_FORMATTER.print(startTime);
    }

    public String getDateStr() {
        return dateStr;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public long getHeaderIdForRecyclerView() {
        return headerIdForRecyclerView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}

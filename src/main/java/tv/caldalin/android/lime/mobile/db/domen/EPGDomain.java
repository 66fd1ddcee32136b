/*
 * Wraps an SDK EPG programme entry and converts it between a database Cursor, a Parcel,
 * ContentValues and display strings. Rows are read back through the Cursor constructor and getList
 * or getSublist, and written through toContentValues by save, saveNew and updateDescription.
 * Instances are passed between components with writeToParcel and the Parcel constructor, whose
 * field orders must match exactly. Timing checks compare the wrapped start and end dates with the
 * app clock from DateInApp. The Resources constructor and the init methods build labels for the
 * date, start time and duration. Nearly every method reads the shared epg field, and several
 * assume it is non-null.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;
import tv.caldalin.android.lime.mobile.utils.DateInApp;
import tv.caldalin.android.sdk.sdp.objects.EPG;

public class EPGDomain extends ATransientFields implements Parcelable, ISearchItem {

    /**
     * Fills the inherited date, time and header fields from the start date, using the overloads
     * that take millis. With no wrapped entry it does nothing, so those fields keep their prior
     * values.
     */
    @Override
    protected void initTransientFields() {
        if (epg != null) {
            dateStr = initDateStr(epg.getStartDate().getTime());
            timeStr = initTimeStr(epg.getStartDate().getTime());
            headerIdForRecyclerView = initHeaderIdForRecyclerView();
        }
    }

    /**
     * Truncates the start date to midnight in the default time zone, so every programme that
     * starts on the same day gets the same header id. For example, starts at 09:00 and 21:15 on
     * one day both map to that day's 00:00 millis.
     */
    @Override
    protected long initHeaderIdForRecyclerView() {
        return new DateTime(epg.getStartDate()).withTimeAtStartOfDay().toDate().getTime();
    }

    /**
     * This is null after the no-arg constructor. Methods such as getProgramDuration,
     * isRecordedByCatchUp and writeToParcel dereference it without a check.
     */
    public EPG epg;

    public RecordedProgramDomain recordedProgram;

    private String channelLogo;
    private String channelName;

    /**
     * The Parcel constructor and writeToParcel carry this field. recordedProgram and channelName
     * are not carried.
     */
    public NotificationDomain notification;

    /**
     * This field is transient and only the Resources constructor sets it, so getDuration returns
     * null for instances built any other way.
     */
    private transient String duration;

    /**
     * Returns 0 when either the wrapped entry or its id is missing, so callers never get null.
     */
    public Long getId() {
        if (epg != null && epg.getId() != null) {
            return epg.getId();
        }
        return 0L;
    }

    public boolean getRecordable() {
        if (epg != null && epg.getRecordable() != null) {
            return epg.getRecordable();
        }
        return false;
    }

    /**
     * Gives the span in milliseconds narrowed to int. A 90-minute programme gives 5,400,000, and
     * the value fits as long as the span stays below about 24.8 days.
     */
    public int getProgramDuration() {
        return (int) (this.epg.getEndDate().getTime() - this.epg.getStartDate().getTime());
    }

    /**
     * The catch-up duration is in seconds and is scaled to millis. It is compared with how long
     * ago the programme ended, measured against the system clock rather than DateInApp. For
     * example, 86400 s gives 86,400,000 ms, and a programme that ended 2 hours ago (7,200,000 ms)
     * is inside it. A programme that has not ended gives a negative difference, which also counts
     * as inside.
     */
    public boolean isRecordedByCatchUp() {
        if (this.epg.getCatchUpDuration() == null) {
            return false;
        } else {
            long catchUpDuration = this.epg.getCatchUpDuration() * 1000;
            long currentTime = Calendar.getInstance().getTimeInMillis();
            return currentTime - this.epg.getEndDate().getTime() < catchUpDuration;
        }
    }

    /**
     * Both bounds are strict, so at exactly the start or end instant this returns false. At the
     * exact end instant inPast and inFuture are also false.
     */
    public boolean onAir() {
        long now = DateInApp.getInst().getNewDateLong();
        return this.epg != null && this.epg.getStartDate().getTime() < now && this.epg.getEndDate().getTime() > now;

    }

    public boolean inPast() {
        return this.epg != null && this.epg.getEndDate().getTime() < DateInApp.getInst().getNewDateLong();
    }

    public boolean inFuture() {
        return this.epg != null && this.epg.getStartDate().getTime() > DateInApp.getInst().getNewDateLong();
    }

    /**
     * Returns 0 when there is no wrapped entry.
     */
    public long startTime() {
        return this.epg != null ? this.epg.getStartDate().getTime() : 0;
    }

    public NotificationDomain getNotification() {
        return notification;
    }

    public void setNotification(NotificationDomain notification) {
        this.notification = notification;
    }

    public RecordedProgramDomain getRecordedProgram() {
        return recordedProgram;
    }

    public void setRecordedProgram(RecordedProgramDomain recordedProgram) {
        this.recordedProgram = recordedProgram;
    }

    /**
     * The period uses only hours and minutes, so whole days fold into hours and seconds are
     * dropped. For example, 26h30m gives hours 26 and minutes 30.
     */
    private static final PeriodType TYPE = PeriodType.forFields(new DurationFieldType[]{DurationFieldType.hours(), DurationFieldType.minutes()});


    /**
     * Expects columns carrying the epg_ prefix. getColumnIndexOrThrow throws
     * IllegalArgumentException if any named column is absent. Columns that may hold null are
     * checked with isNull first; the id, dates, flags and ids are read directly.
     */
    public EPGDomain(Cursor c) {
        int name = c.getColumnIndexOrThrow("epg_name");
        c.getColumnIndexOrThrow("epg_original_name");
        int description = c.getColumnIndexOrThrow("epg_description");
        int logo = c.getColumnIndexOrThrow("epg_logo");
        int channelLogoPosition = c.getColumnIndexOrThrow("epg_channel_logo");
        int season = c.getColumnIndexOrThrow("epg_season");
        int actors = c.getColumnIndexOrThrow("epg_actors");
        int director = c.getColumnIndexOrThrow("epg_director");
        int producer = c.getColumnIndexOrThrow("epg_producer");
        int screenWriter = c.getColumnIndexOrThrow("epg_screen_writer");
        int anchorPerson = c.getColumnIndexOrThrow("epg_anchor_person");
        int seriesNumber = c.getColumnIndexOrThrow("epg_series_number");
        int seasonNumber = c.getColumnIndexOrThrow("epg_season_number");
        int seasonSeriesNumber = c.getColumnIndexOrThrow("epg_season_series_number");
        int blackoutEnabled = c.getColumnIndexOrThrow("epg_blackout_enabled");
        int blackoutImage = c.getColumnIndexOrThrow("epg_blackout_image");
        int catchUpDuration = c.getColumnIndexOrThrow("epg_catchup_duration");

        // A new EPG is built for each row, so instances never share the wrapped object.
        epg = new EPG();

        epg.setId(c.getLong(c.getColumnIndexOrThrow("epg__id")));
        epg.setName(c.isNull(name) ? null : c.getString(name));

        epg.setDescription(c.isNull(description) ? null : c.getString(description));
        epg.setLogo(c.isNull(logo) ? null : c.getString(logo));
        epg.setStartDate(new Date(c.getLong(c.getColumnIndexOrThrow("epg_start_date"))));
        epg.setEndDate(new Date(c.getLong(c.getColumnIndexOrThrow("epg_end_date"))));
        epg.setAccessLevelId(c.getLong(c.getColumnIndexOrThrow("epg_access_level")));
        // Flags are stored as integers, and only 1 maps to true.
        epg.setRecommended(c.getInt(c.getColumnIndexOrThrow("epg_recommended")) == 1);
        epg.setRecordable(c.getInt(c.getColumnIndexOrThrow("epg_recordable")) == 1);
        // The season column feeds the bundle field, mirroring the season key written by
        // toContentValues.
        epg.setBundle(c.isNull(season) ? null : c.getString(season));
        epg.setGenreId(c.getLong(c.getColumnIndexOrThrow("epg_genre_id")));
        epg.setCountry(c.getInt(c.getColumnIndexOrThrow("epg_country")));
        epg.setChannelId(c.getLong(c.getColumnIndexOrThrow("epg_channel_id")));
        epg.setActors(c.isNull(actors) ? null : c.getString(actors));
        epg.setDirector(c.isNull(director) ? null : c.getString(director));
        epg.setProducer(c.isNull(producer) ? null : c.getString(producer));
        epg.setScreenwriter(c.isNull(screenWriter) ? null : c.getString(screenWriter));
        epg.setAnchorperson(c.isNull(anchorPerson) ? null : c.getString(anchorPerson));
        epg.setRecSeries(c.getInt(c.getColumnIndexOrThrow("epg_rec_series")) == 1);
        epg.setSeriesNumber(c.isNull(seriesNumber) ? null : c.getString(seriesNumber));
        epg.setSeasonNumber(c.isNull(seasonNumber) ? null : c.getString(seasonNumber));
        epg.setSeasonSeriesNumber(c.isNull(seasonSeriesNumber) ? null : c.getString(seasonSeriesNumber));
        // Unlike the other flags, blackout stays null rather than false when the column is null.
        epg.setBlackOutEnabled(c.isNull(blackoutEnabled) ? null : c.getInt(blackoutEnabled) == 1);
        epg.setBlackOutImage(c.isNull(blackoutImage) ? null : c.getString(blackoutImage));
        epg.setCatchUpDuration(c.isNull(catchUpDuration) ? null : c.getLong(catchUpDuration));
        setChannelLogo(c.isNull(channelLogoPosition) ? null : c.getString(channelLogoPosition));

        // The date, time and header fields are derived only after the start date is set above.
        initTransientFields();
    }

    public EPGDomain(EPG epg) {
        this(epg, null);
    }

    public EPGDomain(EPG epg, Resources r) {
        this.epg = epg;

        if (r != null) {
            duration = initDuration(r);
            dateStr = initDateStr(r);
            timeStr = initTimeStr(r);
        }
    }

    public EPGDomain() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change on one side must be
     * mirrored on the other, or every later field is misread.
     */
    public EPGDomain(Parcel in) {
        epg = new EPG();
        epg.setId(in.readLong());
        epg.setName(in.readString());
        epg.setDescription(in.readString());
        epg.setLogo(in.readString());
        setChannelLogo(in.readString());
        epg.setStartDate(new Date(in.readLong()));
        epg.setEndDate(new Date(in.readLong()));
        epg.setAccessLevelId(in.readLong());
        epg.setRecommended(in.readInt() == 1);
        epg.setRecordable(in.readInt() == 1);
        epg.setBundle(in.readString());
        epg.setGenreId(in.readLong());
        epg.setCountry(in.readInt());
        epg.setChannelId(in.readLong());
        epg.setActors(in.readString());
        epg.setDirector(in.readString());
        epg.setProducer(in.readString());
        epg.setScreenwriter(in.readString());
        epg.setAnchorperson(in.readString());
        epg.setRecSeries(in.readInt() == 1);
        epg.setSeriesNumber(in.readString());
        epg.setSeasonNumber(in.readString());
        epg.setSeasonSeriesNumber(in.readString());
        // writeToParcel writes a null blackout flag as 0, so it comes back false here, not null.
        epg.setBlackOutEnabled(in.readInt() == 1);
        epg.setBlackOutImage(in.readString());
        // readValue restores null, so a missing catch-up duration survives the round trip.
        epg.setCatchUpDuration((Long) in.readValue(Long.class.getClassLoader()));
        notification = in.readParcelable(NotificationDomain.class.getClassLoader());
    }

    /**
     * The id, dates, access level, genre id and channel id must be non-null, because they are
     * unboxed or dereferenced into writeLong. A null Boolean or country is written as 0 and
     * therefore reads back as false or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(epg.getId());
        dest.writeString(epg.getName());
        dest.writeString(epg.getDescription());
        dest.writeString(epg.getLogo());
        dest.writeString(channelLogo);
        dest.writeLong(epg.getStartDate().getTime());
        dest.writeLong(epg.getEndDate().getTime());
        dest.writeLong(epg.getAccessLevelId());
        if (epg.getRecommended() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(epg.getRecommended() ? 1 : 0);
        }
        if (epg.getRecordable() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(epg.getRecordable() ? 1 : 0);
        }
        dest.writeString(epg.getBundle());
        dest.writeLong(epg.getGenreId());
        if (epg.getCountry() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(epg.getCountry());
        }
        dest.writeLong(epg.getChannelId());
        dest.writeString(epg.getActors());
        dest.writeString(epg.getDirector());
        dest.writeString(epg.getProducer());
        dest.writeString(epg.getScreenwriter());
        dest.writeString(epg.getAnchorperson());
        if (epg.getRecSeries() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(epg.getRecSeries() ? 1 : 0);
        }

        dest.writeString(epg.getSeriesNumber());
        dest.writeString(epg.getSeasonNumber());
        dest.writeString(epg.getSeasonSeriesNumber());
        if (epg.getBlackOutEnabled() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(epg.getBlackOutEnabled() ? 1 : 0);
        }
        dest.writeString(epg.getBlackOutImage());
        dest.writeValue(epg.getCatchUpDuration());
        // Written last to match the read order in EPGDomain(Parcel)
        dest.writeParcelable(notification, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances from a Parcel, and it delegates to the Parcel
     * constructor.
     */
    public static final Creator<EPGDomain> CREATOR = new Creator<EPGDomain>() {
        @Override
        public EPGDomain createFromParcel(Parcel in) {
            return new EPGDomain(in);
        }

        @Override
        public EPGDomain[] newArray(int size) {
            return new EPGDomain[size];
        }
    };

    public Uri buildUri() {
        return EPGContract.buildUri(epg.getId());
    }

    public static Uri buildUri(long id) {
        return EPGContract.buildUri(id);
    }

    /**
     * Uses unprefixed column names, whereas the Cursor constructor reads epg_-prefixed ones. An id
     * of 0 is stored as null. The id must be non-null because it is unboxed for that comparison.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", epg.getId() == 0 ? null : epg.getId());
        values.put("name", epg.getName());
        values.put("description", epg.getDescription());
        values.put("logo", epg.getLogo());
        values.put("start_date", epg.getStartDate() == null ? null : epg.getStartDate().getTime());
        values.put("end_date", epg.getEndDate() == null ? null : epg.getEndDate().getTime());
        values.put("access_level", epg.getAccessLevelId());
        // Booleans become 1, 0 or null. rec_series is the exception: it is put as a Boolean
        // object.
        values.put("recommended", epg.getRecommended() == null ? null : (epg.getRecommended() ? 1 : 0));
        values.put("recordable", epg.getRecordable() == null ? null : (epg.getRecordable() ? 1 : 0));
        values.put("season", epg.getBundle());
        values.put("genre_id", epg.getGenreId());
        values.put("country", epg.getCountry());
        values.put("channel_id", epg.getChannelId());
        values.put("actors", epg.getActors());
        values.put("director", epg.getDirector());
        values.put("producer", epg.getProducer());
        values.put("screen_writer", epg.getScreenwriter());
        values.put("anchor_person", epg.getAnchorperson());
        values.put("channel_logo", getChannelLogo());
        values.put("rec_series", epg.getRecSeries());

        values.put("series_number", epg.getSeriesNumber());
        values.put("season_number", epg.getSeasonNumber());
        values.put("season_series_number", epg.getSeasonSeriesNumber());
        values.put("blackout_enabled", epg.getBlackOutEnabled() != null ? (epg.getBlackOutEnabled() ? 1 : 0) : null);
        values.put("blackout_image", epg.getBlackOutImage());
        values.put("catchup_duration", epg.getCatchUpDuration());

        return values;
    }

    /**
     * Builds the same keys as the instance method, but takes the channel logo as an argument
     * instead of reading the field. Both methods must be kept in step when columns change.
     */
    public static ContentValues toContentValues(EPG epg, String channelLogo) {
        ContentValues values = new ContentValues();
        values.put("_id", epg.getId() == 0 ? null : epg.getId());
        values.put("name", epg.getName());
        values.put("description", epg.getDescription());
        values.put("logo", epg.getLogo());
        values.put("start_date", epg.getStartDate() == null ? null : epg.getStartDate().getTime());
        values.put("end_date", epg.getEndDate() == null ? null : epg.getEndDate().getTime());
        values.put("access_level", epg.getAccessLevelId());
        values.put("recommended", epg.getRecommended() == null ? null : (epg.getRecommended() ? 1 : 0));
        values.put("recordable", epg.getRecordable() == null ? null : (epg.getRecordable() ? 1 : 0));
        values.put("season", epg.getBundle());
        values.put("genre_id", epg.getGenreId());
        values.put("country", epg.getCountry());
        values.put("actors", epg.getActors());
        values.put("director", epg.getDirector());
        values.put("producer", epg.getProducer());
        values.put("screen_writer", epg.getScreenwriter());
        values.put("anchor_person", epg.getAnchorperson());
        values.put("channel_id", epg.getChannelId());
        values.put("channel_logo", channelLogo);
        values.put("rec_series", epg.getRecSeries());

        values.put("series_number", epg.getSeriesNumber());
        values.put("season_number", epg.getSeasonNumber());
        values.put("season_series_number", epg.getSeasonSeriesNumber());
        values.put("blackout_enabled", epg.getBlackOutEnabled() != null ? (epg.getBlackOutEnabled() ? 1 : 0) : null);
        values.put("blackout_image", epg.getBlackOutImage());
        values.put("catchup_duration", epg.getCatchUpDuration());

        return values;
    }

    /**
     * The type of the first element picks the path, so the list must contain only EPGDomain or
     * only EPG items, or a ClassCastException follows. Logos are paired by index, and a missing
     * logo becomes an empty string. For example, 3 items with 2 logos give the third item "".
     * channelLogos must be non-null.
     */
    public static void save(List<?> sdkChannels, List<String> channelLogos, ContentResolver cr) {
        if (sdkChannels != null && sdkChannels.size() > 0) {
            if (sdkChannels.get(0) instanceof EPGDomain) {
                List<ContentValues> values = new ArrayList<>();
                for (int i = 0; i < sdkChannels.size(); i++) {
                    EPGDomain epg = (EPGDomain) sdkChannels.get(i);
                    String channelLogo = "";
                    if (channelLogos.size() >= i + 1) {
                        channelLogo = channelLogos.get(i);
                    }
                    values.add(EPGDomain.toContentValues(epg.epg, channelLogo));
                }
                // This path writes straight to the epg table through BaseDbProvider and does not
                // use cr.
                BaseDbProvider.bulkInsert("epg", values);
            } else {
                // The EPG path goes through the resolver-backed inserter instead.
                ContentResolverInserter crInserter = new ContentResolverInserter(cr, 5000);

                for (int i = 0; i < sdkChannels.size(); i++) {
                    EPG epg = (EPG) sdkChannels.get(i);
                    String channelLogo = "";
                    if (channelLogos.size() >= i + 1) {
                        channelLogo = channelLogos.get(i);
                    }
                    crInserter.insert(EPGContract.CONTENT_URI, EPGDomain.toContentValues(epg, channelLogo));
                }

                // The inserter is flushed once, after the loop has queued every row.
                crInserter.flushAll();
            }
        }
    }

    /**
     * Performs an update-or-insert. Each row is first updated by its id URI, and only rows whose
     * update touched nothing are collected for the bulk insert. For example, with ids 5 and 9
     * where only 5 exists, 5 is updated and 9 is inserted. The id must be non-null because
     * buildUri takes a primitive long.
     */
    public static void saveNew(List<EPGDomain> epgs, List<String> channelLogos, ContentResolver contentResolver) {
        if (epgs != null && epgs.size() > 0) {
            List<ContentValues> toInsert = new ArrayList<>();
            int updated;
            for (int i = 0; i < epgs.size(); i++) {
                EPGDomain epg = epgs.get(i);
                String channelLogo = "";
                if (channelLogos.size() >= i + 1) {
                    channelLogo = channelLogos.get(i);
                }
                ContentValues cv = EPGDomain.toContentValues(epg.epg, channelLogo);
                updated = contentResolver.update(buildUri(epg.epg.getId()), cv, null, null);
                if (updated == 0) toInsert.add(cv);
            }
            // Runs even when every row was updated, passing an empty list.
            BaseDbProvider.bulkInsert("epg", toInsert);
        }
    }

    /**
     * Rewinds to before the first row so the whole cursor is read whatever its prior position. It
     * then closes the cursor, so callers must not reuse it. An empty cursor gives an empty list.
     */
    public static List<EPGDomain> getList(Cursor c) {
        List<EPGDomain> infos = new ArrayList<>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            infos.add(new EPGDomain(c));
        }
        c.close();
        return infos;
    }

    /**
     * Reads rows 0 through min(count, rows - 1), so it returns up to count + 1 entries. For
     * example, count 5 on a 10-row cursor gives 6 entries, and an empty cursor gives maxPos -1 and
     * none. The cursor is closed afterwards.
     */
    public static List<EPGDomain> getSublist(Cursor c, int count) {
        List<EPGDomain> infos = new ArrayList<>();
        c.moveToPosition(-1);
        int maxPos = Math.min(count, c.getCount() - 1);
        for (int i = 0; i <= maxPos; i++) {
            c.moveToNext();
            infos.add(new EPGDomain(c));
        }
        c.close();
        return infos;
    }

    /**
     * Pairs ids with descriptions by index and stops at the shorter list. Each id is written with
     * only _id and description through the inserter. The matching search entry is then deleted
     * directly through cr inside the loop.
     */
    public static void updateDescription(List<Long> ids, List<String> description, ContentResolver cr) {
        ContentResolverInserter crInserter = new ContentResolverInserter(cr, 3000);
        for (int i = 0; i < ids.size() && i < description.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("_id", ids.get(i));
            values.put("description", description.get(i));
            crInserter.insert(EPGContract.CONTENT_URI, values);
            // The search-entry URI is built by appending the id as a path segment to the search
            // content URI.
            cr.delete(Uri.parse(SearchEntryContract.CONTENT_URI.toString() + "/" + String.valueOf(ids.get(i))), null, null);
        }
        crInserter.flushAll();
    }

    /**
     * Supplies the channel_logo value used by the instance toContentValues.
     */
    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    /**
     * Tags this item as an EPG result for the search list.
     */
    @Override
    public SearchItem getSearchItem() {
        return SearchItem.EPGS;
    }

    /**
     * Uses the today or tomorrow label when the start time falls in those ranges, and otherwise
     * falls back to the inherited formatting by millis. Returns an empty string with no wrapped
     * entry.
     */
    public String initDateStr(Resources rc){
        if (epg != null) {
            if (EPGDomain.TODAY.contains(epg.getStartDate().getTime())) {
                return rc.getString(R.string.search_item_today);
            } else if (EPGDomain.TOMORROW.contains(epg.getStartDate().getTime())) {
                return rc.getString(R.string.search_item_tomorrow);
            }
            return initDateStr(this.epg.getStartDate().getTime());
        }
        return "";
    }

    /**
     * Places the inherited formatted start time into the start-time resource pattern.
     */
    public String initTimeStr(Resources rc) {
        if (this.epg != null) {
            return String.format(rc.getString(R.string.search_item_start_time), initTimeStr(this.epg.getStartDate().getTime()));
        }
        return "";
    }

    /**
     * Uses the hours-and-minutes pattern only when whole hours are non-zero. For example, a
     * 45-minute programme uses the minutes pattern with 45, and 2h10m uses the other pattern with
     * 2 and 10.
     */
    public String initDuration(Resources rc) {
        if (this.epg != null) {
            Period p = new Period(new DateTime(this.epg.getStartDate()), new DateTime(this.epg.getEndDate()), TYPE);
            if (p.getHours() != 0) {
                return String.format(rc.getString(R.string.search_item_duration_h_m), p.getHours(), p.getMinutes());
            } else {
                return String.format(rc.getString(R.string.search_item_duration_m), p.getMinutes());
            }
        }
        return "";
    }

    /**
     * This is null unless the Resources constructor received non-null resources.
     */
    public String getDuration() {
        return duration;
    }
}

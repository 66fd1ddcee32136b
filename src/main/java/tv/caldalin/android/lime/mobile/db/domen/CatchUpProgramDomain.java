/*
 * Wraps one catch-up TV programme, held as an SDK EPG object, and converts it between database
 * cursor rows, Parcels and ContentValues. Most accessors forward to a companion EPGDomain built
 * from the same EPG, which also holds the channel logo, channel name and notification. Rows are
 * read by the Cursor constructor or getList, restored from a Parcel by the Parcel constructor, and
 * written either one object at a time through toContentValues or in batches through save and
 * saveNew. The Parcel constructor and writeToParcel must stay in the same field order.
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
import java.util.Date;
import java.util.List;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.CatchUpProgramContract;
import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.sdk.sdp.objects.EPG;

/**
 * Adapts an EPG for list display, Parcel transport and search: the raw fields live in epg, while
 * derived and extra state lives in epgDomain.
 */
public class CatchUpProgramDomain extends ATransientFields implements Parcelable, ISearchItem {
    /**
     * Raw programme data; it is null only after the no-argument constructor, and startTime and
     * endTimeTime are the only members that check for that.
     */
    public EPG epg;


    /**
     * Starts as an empty EPGDomain so the delegating getters have a target even without an EPG;
     * every other constructor replaces it with one built from epg.
     */
    private EPGDomain epgDomain = new EPGDomain();

    public Long getId() {
        return epgDomain.getId();
    }

    public boolean getRecordable() {
        return epgDomain.getRecordable();
    }

    public int getProgramDuration() { return epgDomain.getProgramDuration(); }

    public boolean isRecordedByCatchUp() {
        return epgDomain.isRecordedByCatchUp();
    }

    public boolean onAir() {
        return epgDomain.onAir();
    }

    public boolean inPast() {
        return epgDomain.inPast();
    }

    /**
     * Returns epoch milliseconds, or 0 when no EPG is set; once epg is set, its start date must
     * not be null.
     */
    public long startTime() {
        return epg != null ? epg.getStartDate().getTime() : 0;
    }

    /**
     * Same rule as startTime, for the end date.
     */
    public long endTimeTime() {
        return epg != null ? epg.getEndDate().getTime() : 0;
    }

    public CatchUpProgramDomain() {
    }

    public CatchUpProgramDomain(EPG epg) {
        this(epg, null);
    }

    /**
     * The Resources argument is never read; epg and the new EPGDomain both come from the same
     * argument.
     */
    public CatchUpProgramDomain(EPG epg, Resources res) {
        this.epgDomain = new EPGDomain(epg);
        this.epg = epg;
    }

    /**
     * Reads the cursor's current row, whose columns carry the catch_up_programs_ prefix, unlike
     * the unprefixed keys written by toContentValues. getColumnIndexOrThrow throws
     * IllegalArgumentException on a missing column, and the index lookups for most nullable
     * columns run before epg is created. A projection without one of those columns therefore fails
     * before any field is set.
     */
    public CatchUpProgramDomain(Cursor data) {
        int colCatchUpProgramsName = data.getColumnIndexOrThrow("catch_up_programs_name");
        // Only checked for presence; the value is not used
        data.getColumnIndexOrThrow("catch_up_programs_original_name");
        int colCatchUpProgramsDescription = data.getColumnIndexOrThrow("catch_up_programs_description");
        int colCatchUpProgramsLogo = data.getColumnIndexOrThrow("catch_up_programs_logo");
        int colCatchUpProgramsChannelLogo = data.getColumnIndexOrThrow("catch_up_programs_channel_logo");
        int colCatchUpProgramsSeason = data.getColumnIndexOrThrow("catch_up_programs_season");
        int colCatchUpProgramsActors = data.getColumnIndexOrThrow("catch_up_programs_actors");
        int colCatchUpProgramsDirector = data.getColumnIndexOrThrow("catch_up_programs_director");
        int colCatchUpProgramsProducer = data.getColumnIndexOrThrow("catch_up_programs_producer");
        int colCatchUpProgramsScreenWriter = data.getColumnIndexOrThrow("catch_up_programs_screen_writer");
        int colCatchUpProgramsAnchorPerson = data.getColumnIndexOrThrow("catch_up_programs_anchor_person");
        int colCatchUpProgramsSeriesNumber = data.getColumnIndexOrThrow("catch_up_programs_series_number");
        int colCatchUpProgramsSeasonNumber = data.getColumnIndexOrThrow("catch_up_programs_season_number");
        int colCatchUpProgramsSeasonSeriesNumber = data.getColumnIndexOrThrow("catch_up_programs_season_series_number");
        int colCatchUpProgramsBlackOut = data.getColumnIndexOrThrow("catch_up_programs_blackout_enabled");
        int colCatchUpProgramsBlackOutImage = data.getColumnIndexOrThrow("catch_up_programs_blackout_image");
        int colCatchUpProgramsCatchUpDuration = data.getColumnIndexOrThrow("catch_up_programs_catchup_duration");
        this.epg = new EPG();
        this.epg.setId(data.getLong(data.getColumnIndexOrThrow("catch_up_programs__id")));
        // Nullable text columns keep SQL NULL as Java null instead of reading it through
        // getString.
        this.epg.setName(data.isNull(colCatchUpProgramsName) ? null : data.getString(colCatchUpProgramsName));
        this.epg.setDescription(data.isNull(colCatchUpProgramsDescription) ? null : data.getString(colCatchUpProgramsDescription));
        this.epg.setLogo(data.isNull(colCatchUpProgramsLogo) ? null : data.getString(colCatchUpProgramsLogo));
        this.epg.setStartDate(new Date(data.getLong(data.getColumnIndexOrThrow("catch_up_programs_start_date"))));
        this.epg.setEndDate(new Date(data.getLong(data.getColumnIndexOrThrow("catch_up_programs_end_date"))));
        this.epg.setAccessLevelId(data.getLong(data.getColumnIndexOrThrow("catch_up_programs_access_level")));
        // Flag columns are stored as integers; only 1 means true, so 0, 2 or any other value gives
        // false.
        this.epg.setRecommended(data.getInt(data.getColumnIndexOrThrow("catch_up_programs_recommended")) == 1);
        this.epg.setRecordable(data.getInt(data.getColumnIndexOrThrow("catch_up_programs_recordable")) == 1);
        this.epg.setBundle(data.isNull(colCatchUpProgramsSeason) ? null : data.getString(colCatchUpProgramsSeason));
        this.epg.setGenreId(data.getLong(data.getColumnIndexOrThrow("catch_up_programs_genre_id")));
        this.epg.setCountry(data.getInt(data.getColumnIndexOrThrow("catch_up_programs_country")));
        this.epg.setChannelId(data.getLong(data.getColumnIndexOrThrow("catch_up_programs_channel_id")));
        this.epg.setActors(data.isNull(colCatchUpProgramsActors) ? null : data.getString(colCatchUpProgramsActors));
        this.epg.setDirector(data.isNull(colCatchUpProgramsDirector) ? null : data.getString(colCatchUpProgramsDirector));
        this.epg.setProducer(data.isNull(colCatchUpProgramsProducer) ? null : data.getString(colCatchUpProgramsProducer));
        this.epg.setScreenwriter(data.isNull(colCatchUpProgramsScreenWriter) ? null : data.getString(colCatchUpProgramsScreenWriter));
        this.epg.setAnchorperson(data.isNull(colCatchUpProgramsAnchorPerson) ? null : data.getString(colCatchUpProgramsAnchorPerson));
        this.epg.setRecSeries(data.getInt(data.getColumnIndexOrThrow("catch_up_programs_rec_series")) == 1);
        this.epg.setSeriesNumber(data.isNull(colCatchUpProgramsSeriesNumber) ? null : data.getString(colCatchUpProgramsSeriesNumber));
        this.epg.setSeasonNumber(data.isNull(colCatchUpProgramsSeasonNumber) ? null : data.getString(colCatchUpProgramsSeasonNumber));
        this.epg.setSeasonSeriesNumber(data.isNull(colCatchUpProgramsSeasonSeriesNumber) ? null : data.getString(colCatchUpProgramsSeasonSeriesNumber));
        // Unlike the other flags, blackout stays null when the column is NULL, so the three states
        // null, true and false survive a database round trip.
        this.epg.setBlackOutEnabled(data.isNull(colCatchUpProgramsBlackOut) ? null : (data.getInt(colCatchUpProgramsBlackOut) == 1));
        this.epg.setBlackOutImage(data.isNull(colCatchUpProgramsBlackOutImage) ? null : data.getString(colCatchUpProgramsBlackOutImage));
        // Nullable duration; getCatchUpDateTimeString and writeToParcel treat null as 0.
        this.epg.setCatchUpDuration(data.isNull(colCatchUpProgramsCatchUpDuration) ? null : data.getLong(colCatchUpProgramsCatchUpDuration));

        // epgDomain must be rebuilt after epg is filled in. The channel logo and transient fields
        // are then applied to this new instance; applying them earlier would put them on the
        // EPGDomain that this line discards.
        this.epgDomain = new EPGDomain(this.epg);
        setChannelLogo(!data.isNull(colCatchUpProgramsChannelLogo) ? data.getString(colCatchUpProgramsChannelLogo) : null);
        initTransientFields();
    }

    /**
     * Mirrors writeToParcel read for read. Because the writer stores null flags, a null country
     * and a null catch-up duration as 0, a restored object has false or 0 where the sender had
     * null. For example, a null blackout flag comes back as false. Unlike the Cursor constructor,
     * this one does not call initTransientFields.
     */
    public CatchUpProgramDomain(Parcel in) {
        this.epg = new EPG();
        this.epg.setId(in.readLong());
        this.epg.setName(in.readString());
        this.epg.setDescription(in.readString());
        this.epg.setLogo(in.readString());
        // Kept in a local because the channel logo belongs to epgDomain, which does not exist
        // until every field has been read.
        String channelLogo = in.readString();
        this.epg.setStartDate(new Date(in.readLong()));
        this.epg.setEndDate(new Date(in.readLong()));
        this.epg.setAccessLevelId(in.readLong());
        this.epg.setRecommended(in.readInt() == 1);
        this.epg.setRecordable(in.readInt() == 1);
        this.epg.setBundle(in.readString());
        this.epg.setGenreId(in.readLong());
        this.epg.setCountry(in.readInt());
        this.epg.setChannelId(in.readLong());
        this.epg.setActors(in.readString());
        this.epg.setDirector(in.readString());
        this.epg.setProducer(in.readString());
        this.epg.setScreenwriter(in.readString());
        this.epg.setAnchorperson(in.readString());
        // Read in the same order as writeToParcel writes
        NotificationDomain notification = (NotificationDomain) in.readParcelable(NotificationDomain.class.getClassLoader());
        this.epg.setRecSeries(in.readInt() == 1);
        this.epg.setSeriesNumber(in.readString());
        this.epg.setSeasonNumber(in.readString());
        this.epg.setSeasonSeriesNumber(in.readString());
        // Always a definite Boolean here, so the null state kept by the Cursor constructor is lost
        // after parcelling.
        this.epg.setBlackOutEnabled(in.readInt() == 1);
        this.epg.setBlackOutImage(in.readString());
        this.epg.setCatchUpDuration(in.readLong());
        // The logo and notification read earlier are attached only after this replacement, for the
        // reason given in the Cursor constructor.
        this.epgDomain = new EPGDomain(this.epg);
        setChannelLogo(channelLogo);
        setNotification(notification);
    }

    public NotificationDomain getNotification() {
        return epgDomain.getNotification();
    }

    public void setNotification(NotificationDomain notification) {
        epgDomain.setNotification(notification);
    }

    public RecordedProgramDomain getRecordedProgram() {
        return epgDomain.getRecordedProgram();
    }

    public void setRecordedProgram(RecordedProgramDomain recordedProgramDomain) {
        epgDomain.setRecordedProgram(recordedProgramDomain);
    }

    /**
     * Day.month.year with a 24-hour clock. Joda formatters are immutable, so one static instance
     * serves every call.
     */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    /**
     * Adds the catch-up duration, taken as seconds, to the end time and formats the result in the
     * default time zone. For example, a duration of 7200 adds 7,200,000 ms, giving a time two
     * hours after the programme ends; a null duration prints the end time itself. This requires a
     * non-null epg with an end date.
     */
    public String getCatchUpDateTimeString(){
        return DATE_TIME_FORMATTER.print(epg.getEndDate().getTime() + (epg.getCatchUpDuration() == null ? 0 : epg.getCatchUpDuration()) * 1000);

    }

    /**
     * Field order here is the wire format read by the Parcel constructor. A new field must be
     * added at the same position in both, or every later read is shifted. This needs a non-null
     * epg with both dates set, and an id, access level, genre and channel id that are not null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.epg.getId());
        dest.writeString(this.epg.getName());
        dest.writeString(this.epg.getDescription());
        dest.writeString(this.epg.getLogo());
        dest.writeString(this.epgDomain.getChannelLogo());
        dest.writeLong(this.epg.getStartDate().getTime());
        dest.writeLong(this.epg.getEndDate().getTime());
        dest.writeLong(this.epg.getAccessLevelId());
        // A null Boolean is written as 0, so the receiver reads false; the same pattern applies to
        // recordable, recSeries and blackout below.
        if (this.epg.getRecommended() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.epg.getRecommended() ? 1 : 0);
        }
        if (this.epg.getRecordable() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.epg.getRecordable() ? 1 : 0);
        }
        dest.writeString(this.epg.getBundle());
        dest.writeLong(this.epg.getGenreId());
        // A null country is sent as 0, which the receiver cannot tell apart from a real 0.
        if (this.epg.getCountry() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.epg.getCountry());
        }
        dest.writeLong(this.epg.getChannelId());
        dest.writeString(this.epg.getActors());
        dest.writeString(this.epg.getDirector());
        dest.writeString(this.epg.getProducer());
        dest.writeString(this.epg.getScreenwriter());
        dest.writeString(this.epg.getAnchorperson());
        // Written between the anchor person and the series flag, matching the readParcelable call
        // on the reading side.
        dest.writeParcelable(this.epgDomain.getNotification(), flags);
        if (this.epg.getRecSeries() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.epg.getRecSeries() ? 1 : 0);
        }
        dest.writeString(this.epg.getSeriesNumber());
        dest.writeString(this.epg.getSeasonNumber());
        dest.writeString(this.epg.getSeasonSeriesNumber());
        if (this.epg.getBlackOutEnabled() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(this.epg.getBlackOutEnabled() ? 1 : 0);
        }
        dest.writeString(this.epg.getBlackOutImage());
        // A null duration is written as 0, so a round trip turns "unknown" into zero seconds.
        dest.writeLong(this.epg.getCatchUpDuration() == null ? 0 : this.epg.getCatchUpDuration());
    }

    /**
     * Content URI for this programme's row, keyed by its EPG id; this requires epg to be set.
     */
    public Uri buildUri() {
        return CatchUpProgramContract.buildUri(epg.getId());
    }

    /**
     * Builds the same kind of row URI from any id, without an instance; saveNew uses it for its
     * per-row updates.
     */
    public static Uri buildUri(long notificationId) {
        return CatchUpProgramContract.buildUri(notificationId);
    }

    /**
     * Produces the column map for one row, using unprefixed column names, with the channel logo
     * taken from epgDomain. This mirrors the static overload column for column, so the two must
     * change together.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        // An id of 0 is stored as null rather than as the value 0.
        contentValues.put("_id", epg.getId() == 0 ? null : epg.getId());
        contentValues.put("name", epg.getName());
        contentValues.put("description", epg.getDescription());
        contentValues.put("logo", epg.getLogo());
        contentValues.put("start_date", epg.getStartDate() == null ? null : epg.getStartDate().getTime());
        contentValues.put("end_date", epg.getEndDate() == null ? null : epg.getEndDate().getTime());
        contentValues.put("access_level", epg.getAccessLevelId());
        // Flags become 1, 0 or null, the integer form that the Cursor constructor compares with 1.
        contentValues.put("recommended", epg.getRecommended() == null ? null : epg.getRecommended() ? 1 : 0);
        contentValues.put("recordable", epg.getRecordable() == null ? null : epg.getRecordable() ? 1 : 0);
        contentValues.put("season", epg.getBundle());
        contentValues.put("genre_id", epg.getGenreId());
        contentValues.put("country", epg.getCountry());
        contentValues.put("channel_id", epg.getChannelId());
        contentValues.put("actors", this.epg.getActors());
        contentValues.put("director", this.epg.getDirector());
        contentValues.put("producer", this.epg.getProducer());
        contentValues.put("screen_writer", this.epg.getScreenwriter());
        contentValues.put("anchor_person", this.epg.getAnchorperson());
        contentValues.put("channel_logo", getChannelLogo());
        // Passed through ContentValues' Boolean overload instead of being converted here to 1 or 0
        // like the other flags.
        contentValues.put("rec_series", epg.getRecSeries());
        contentValues.put("series_number", epg.getSeriesNumber());
        contentValues.put("season_number", epg.getSeasonNumber());
        contentValues.put("season_series_number", epg.getSeasonSeriesNumber());
        contentValues.put("blackout_enabled", epg.getBlackOutEnabled() != null ? (epg.getBlackOutEnabled() ? 1 : 0) : null);
        contentValues.put("blackout_image", epg.getBlackOutImage());
        // Left null when unknown, unlike the Parcel path, which writes 0.
        contentValues.put("catchup_duration", epg.getCatchUpDuration());

        return contentValues;
    }

    /**
     * Builds the same column map straight from an EPG, taking the logo from the caller. It is used
     * by save and saveNew, which have no EPGDomain.
     */
    public static ContentValues toContentValues(EPG prog, String logo) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("_id", prog.getId() == 0 ? null : prog.getId());
        contentValues.put("name", prog.getName());
        contentValues.put("description", prog.getDescription());
        contentValues.put("logo", prog.getLogo());
        contentValues.put("start_date", prog.getStartDate() == null ? null : prog.getStartDate().getTime());
        contentValues.put("end_date", prog.getEndDate() == null ? null : prog.getEndDate().getTime());
        contentValues.put("access_level", prog.getAccessLevelId());
        contentValues.put("recommended", prog.getRecommended() == null ? null : prog.getRecommended() ? 1 : 0);
        contentValues.put("recordable", prog.getRecordable() == null ? null : prog.getRecordable() ? 1 : 0);
        contentValues.put("season", prog.getBundle());
        contentValues.put("genre_id", prog.getGenreId());
        contentValues.put("country", prog.getCountry());
        contentValues.put("actors", prog.getActors());
        contentValues.put("director", prog.getDirector());
        contentValues.put("producer", prog.getProducer());
        contentValues.put("screen_writer", prog.getScreenwriter());
        contentValues.put("anchor_person", prog.getAnchorperson());
        contentValues.put("channel_id", prog.getChannelId());
        contentValues.put("channel_logo", logo);
        contentValues.put("rec_series", prog.getRecSeries());
        contentValues.put("series_number", prog.getSeriesNumber());
        contentValues.put("season_number", prog.getSeasonNumber());
        contentValues.put("season_series_number", prog.getSeasonSeriesNumber());
        contentValues.put("blackout_enabled", prog.getBlackOutEnabled() != null ? (prog.getBlackOutEnabled() ? 1 : 0) : null);
        contentValues.put("blackout_image", prog.getBlackOutImage());
        contentValues.put("catchup_duration", prog.getCatchUpDuration());

        return contentValues;
    }

    /**
     * Bulk-saves a list of either CatchUpProgramDomain or EPG items, choosing the path by the
     * first element only. A later element of the other type throws ClassCastException. A null or
     * empty list does nothing, but logos must not be null. Each index without a logo gets "", so
     * three programmes with two logos give the third an empty logo.
     */
    public static void save(List<?> programs, List<String> logos, ContentResolver cr) {
        if (programs != null && programs.size() > 0) {
            // This branch writes through BaseDbProvider.bulkInsert and never uses cr.
            if (programs.get(0) instanceof CatchUpProgramDomain) {
                List<ContentValues> valuesList = new ArrayList<>();
                for (int i = 0; i < programs.size(); i++) {
                    String logo = "";
                    if (logos.size() >= (i + 1)) {
                        logo = logos.get(i);
                    }

                    CatchUpProgramDomain program = (CatchUpProgramDomain) programs.get(i);
                    valuesList.add(toContentValues(program.epg, logo));
                }

                BaseDbProvider.bulkInsert("catch_up_programs", valuesList);
            } else {
                // The EPG branch inserts each row through the ContentResolver by way of the
                // inserter. flushAll runs once after the loop has queued every row.
                ContentResolverInserter inserter = new ContentResolverInserter(cr, 5000);
                for (int i = 0; i < programs.size(); i++) {
                    String logo = "";
                    if (logos.size() >= (i + 1)) {
                        logo = logos.get(i);
                    }

                    EPG program = (EPG) programs.get(i);
                    inserter.insert(CatchUpProgramContract.CONTENT_URI, toContentValues(program, logo));
                }
                inserter.flushAll();
            }
        }
    }

    /**
     * Updates or inserts each programme by id. For example, with five programmes of which three
     * already have rows, three updates succeed and the other two rows go into one bulk insert.
     * Logo handling is the same as in save, and logos must be non-null whenever programmes is not
     * empty.
     */
    public static void saveNew(List<EPG> programs, List<String> logos, ContentResolver cr) {
        if (programs == null || programs.size() <= 0)
            return;

        List<ContentValues> valuesList = new ArrayList<>();
        for (int i = 0; i < programs.size(); i++) {
            EPG epg = programs.get(i);

            String logo = "";
            if (logos.size() >= (i + 1)) {
                logo = logos.get(i);
            }

            ContentValues values = toContentValues(epg, logo);
            // Rows that could not be updated are inserted afterwards in bulk
            if (cr.update(buildUri(epg.getId()), values, null, null) == 0) {
                valuesList.add(values);
            }
        }
        if (!valuesList.isEmpty()) {
            BaseDbProvider.bulkInsert("catch_up_programs", valuesList);
        }

    }

    /**
     * A delete on the collection URI with no selection targets every catch-up programme row.
     */
    public static void removeAll(ContentResolver cr) {
        cr.delete(CatchUpProgramContract.CONTENT_URI, null, null);
    }

    /**
     * Rewinding to -1 makes the loop start at the first row wherever the cursor was left, building
     * one domain object per row. The cursor is closed before returning, so callers must not use it
     * afterwards, and it must not be null.
     */
    public static List<CatchUpProgramDomain> getList(Cursor c) {
        List<CatchUpProgramDomain> epg = new ArrayList<>();
        c.moveToPosition(-1);
        while (c.moveToNext())
            epg.add(new CatchUpProgramDomain(c));
        c.close();
        return epg;
    }

    /**
     * Returns every stored programme, newest start time first; getList closes the cursor it
     * receives from the query.
     */
    public static List<CatchUpProgramDomain> getAll(ContentResolver cr) {
        Cursor value = cr.query(CatchUpProgramContract.CONTENT_URI,
                CatchUpProgramContract.PROJECTION,
                null,
                null,
                "catch_up_programs.start_date DESC");

        return getList(value);
    }

    /**
     * The channel logo is kept on epgDomain, not on epg; toContentValues and writeToParcel read it
     * from here.
     */
    public String getChannelLogo() {
        return epgDomain.getChannelLogo();
    }

    public void setChannelLogo(String channelLogo) {
        epgDomain.setChannelLogo(channelLogo);
    }

    public String getChannelName() {
        return epgDomain.getChannelName();
    }

    public void setChannelName(String channelName) {
        epgDomain.setChannelName(channelName);
    }

    @Override
    public SearchItem getSearchItem() {
        return epgDomain.getSearchItem();
    }

    /**
     * Only the Cursor constructor calls this, after epgDomain has been rebuilt.
     */
    @Override
    protected void initTransientFields() {
        epgDomain.initTransientFields();
    }

    /**
     * Uses the same header-id logic as EPGDomain, so catch-up items group like other programme
     * items.
     */
    @Override
    protected long initHeaderIdForRecyclerView() {
        return epgDomain.initHeaderIdForRecyclerView();
    }


    public String initDateStr(Resources res) {
        return epgDomain.initDateStr(res);
    }

    public String initTimeStr(Resources res) {
        return epgDomain.initTimeStr(res);
    }

    public String initDuration(Resources res) {
        return epgDomain.initDuration(res);
    }

    public String getDuration() {
        return epgDomain.getDuration();
    }

    /**
     * 0 means the Parcel contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable factory; each item is rebuilt by the Parcel constructor, which must match
     * writeToParcel.
     */
    public static final Creator<CatchUpProgramDomain> CREATOR = new Creator<CatchUpProgramDomain>() {
        @Override
        public CatchUpProgramDomain createFromParcel(Parcel in) {
            return new CatchUpProgramDomain(in);
        }

        @Override
        public CatchUpProgramDomain[] newArray(int size) {
            return new CatchUpProgramDomain[size];
        }
    };
}

/*
 * Maps recorded-program rows between the content provider and NPVRRecord objects. Rows come back
 * through the Cursor constructor, normally via getList, which rewinds, reads each row and closes
 * the cursor. Records go out through toContentValues, keyed by the epg program id that buildUri
 * turns into a row URI. Writes try an update on that URI first and insert only when nothing
 * changed, one at a time in save(ContentResolver) or as a batch of misses passed to
 * BaseDbProvider.bulkInsert in saveList.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.RecordedProgramContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.NPVRRecord;

public class RecordedProgramDomain extends ATransientFields {

    long id;
    /**
     * Filled from the record's epg or from the programId column; toContentValues and buildUri read
     * the id from the record's epg, not from this field.
     */
    long epgId = 0;
    /**
     * Neither channelLogo nor channelName is read from the cursor or written by toContentValues,
     * so only the setters fill them.
     */
    String channelLogo = "";
    String channelName = "";
    NPVRRecord npvrRecord;
    boolean recSeries = false;

    /**
     * Reads only the current row and does not move the cursor; getColumnIndexOrThrow throws if a
     * listed column is missing, and setEpg is never called on the new record.
     */
    public RecordedProgramDomain(Cursor cursor) {
        npvrRecord = new NPVRRecord();
        npvrRecord.setServiceId(cursor.getLong(cursor.getColumnIndexOrThrow("serviceId")));
        npvrRecord.setUsageTime(cursor.getLong(cursor.getColumnIndexOrThrow("usageDate")));
        npvrRecord.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
        npvrRecord.setUid(cursor.getString(cursor.getColumnIndexOrThrow("recordId")));
        npvrRecord.setDvrProgramUrl(cursor.getString(cursor.getColumnIndexOrThrow("recordUrl")));
        npvrRecord.setIncMin(cursor.getInt(cursor.getColumnIndexOrThrow("recordIncMin")));
        npvrRecord.setDecMin(cursor.getInt(cursor.getColumnIndexOrThrow("recordDecMin")));
        String unsupportedDeviceTypes = cursor.getString(cursor.getColumnIndexOrThrow("unsupportedDeviceTypes"));
        List unsupportedDeviceTypesList;
        // A null column gives an empty ArrayList, otherwise the text is split on commas into a
        // fixed-size list, e.g. "a,b" gives [a, b]; toContentValues stores an empty list as null,
        // so an empty list comes back empty.
        if (unsupportedDeviceTypes == null) {
            unsupportedDeviceTypesList = new ArrayList();
        } else {

            unsupportedDeviceTypesList = Arrays.asList(unsupportedDeviceTypes.split(","));
        }
        npvrRecord.setUnsupportedDeviceTypes(unsupportedDeviceTypesList);
        // Any stored value other than 1 gives false.
        setRecSeries(cursor.getInt(cursor.getColumnIndexOrThrow("recordSeries")) == 1 ? true : false);
        epgId = cursor.getLong(cursor.getColumnIndexOrThrow("programId"));
    }

    /**
     * Keeps the given record without copying it; getEpg() must be non-null because its id is read
     * at once.
     */
    public RecordedProgramDomain(NPVRRecord npvrRecord) {
        this.npvrRecord = npvrRecord;
        epgId = npvrRecord.getEpg().getId();
    }

    public long getEpgId() {
        return epgId;
    }

    public void setEpgId(long epgId) {
        this.epgId = epgId;
    }

    public NPVRRecord getNpvrRecord() {
        return npvrRecord;
    }

    public void setNpvrRecord(NPVRRecord npvrRecord) {
        this.npvrRecord = npvrRecord;
    }

    public String getChannelLogo() {
        return channelLogo;
    }

    public void setChannelLogo(String channelLogo) {
        this.channelLogo = channelLogo;
    }

    public String getEhannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public boolean getRecSeries(){
        return recSeries;
    }
    public void setRecSeries(boolean recSeries) {
        this.recSeries = recSeries;
    }

    @Override
    protected void initTransientFields() {

    }

    @Override
    protected long initHeaderIdForRecyclerView() {
        return 0;
    }


    /**
     * saveList uses only the list it is given, so the first element is just the receiver; an empty
     * input writes nothing but the elapsed time is still logged.
     */
    public static void save(List<NPVRRecord> npvrRecordList, ContentResolver contentResolver) {
        long startTime = System.currentTimeMillis();
        List<RecordedProgramDomain> domainList = new ArrayList<>();
        for (NPVRRecord npvrRecord : npvrRecordList) {

            domainList.add(new RecordedProgramDomain(npvrRecord));
        }
        if (domainList.size() > 0) {
            domainList.get(0).saveList(domainList, contentResolver);
        }

        Logger.i("TIMING records", "save to db(ms): " + (System.currentTimeMillis() - startTime));

    }

    /**
     * Rewinding to -1 starts the loop at the first row whatever the prior position; the cursor is
     * closed before returning, so callers must not reuse it.
     */
    public static List<RecordedProgramDomain> getList(Cursor cursor) {
        List<RecordedProgramDomain> recordedProgramDomainList = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            RecordedProgramDomain recordedProgramDomain = new RecordedProgramDomain(cursor);

            recordedProgramDomainList.add(recordedProgramDomain);
        }
        cursor.close();
        return recordedProgramDomainList;
    }

    public static Uri buildUriAll() {
        return RecordedProgramContract.buildByUri();
    }

    public static void removeAll(ContentResolver contentResolver) {
        contentResolver.delete(buildUriAll(), null, null);
    }

    /**
     * A null uid is stored as "", and a null or empty device list as null; otherwise the list is
     * comma-joined, e.g. [a, b] gives "a,b", which the Cursor constructor splits back.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("recordId", npvrRecord.getUid() == null ? "" : npvrRecord.getUid());
        values.put("programId", npvrRecord.getEpg().getId());
        values.put("status", npvrRecord.getStatus());
        values.put("usageDate", npvrRecord.getUsageTime());
        values.put("serviceId", npvrRecord.getServiceId());
        values.put("recordUrl", npvrRecord.getDvrProgramUrl());
        values.put("recordIncMin", npvrRecord.getIncMin());
        values.put("recordDecMin", npvrRecord.getDecMin());
        values.put("recordSeries", npvrRecord.getEpg().getRecSeries() ? 1 : 0);
        values.put("unsupportedDeviceTypes",
                npvrRecord.getUnsupportedDeviceTypes() == null || npvrRecord.getUnsupportedDeviceTypes().isEmpty() ? null : TextUtils.join(",", npvrRecord.getUnsupportedDeviceTypes()));
        return values;
    }

    /**
     * The update targets buildUri with no selection, and only when it reports 0 changed rows is
     * the same content inserted at CONTENT_URI; observers of CONTENT_URI are notified either way.
     */
    public void save(ContentResolver contentResolver) {
        Uri uriParent = RecordedProgramContract.CONTENT_URI;
        int updated = contentResolver.update(buildUri(), toContentValues(), null, null);
        if (updated == 0) {
            contentResolver.insert(uriParent, toContentValues());
        }
        contentResolver.notifyChange(uriParent, null);
    }

    /**
     * For example, with three domains of which one row already exists, one update succeeds and two
     * value sets go to the single bulk insert into recorded_programs.
     */
    public void saveList(List<RecordedProgramDomain> domainList, ContentResolver contentResolver) {
        List<ContentValues> list = new ArrayList<>();
        for (RecordedProgramDomain recordedProgramDomain : domainList) {
            ContentValues contentValues = recordedProgramDomain.toContentValues();
            int updated = contentResolver.update(recordedProgramDomain.buildUri(), contentValues, null, null);
            if (updated == 0) {
                list.add(contentValues);
            }
        }
        String table = "recorded_programs";
        BaseDbProvider.bulkInsert(table, list);
    }

    public Uri buildUri() {
        return RecordedProgramContract.buildUri(npvrRecord.getEpg().getId());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Each status carries the string resource shown for it; EMPTY and ERROR share one resource.
     */
    public enum NPVRStatus {
        EMPTY(R.string.record_canceled_error),
        ACTIVE(R.string.record_active),
        RECORDED(R.string.record_available),
        CANCELED_BY_USER(R.string.record_canceled_user),
        CANCELED_BY_TIME(R.string.record_canceled_time),
        ERROR(R.string.record_canceled_error);

        final int stringRes;

        public int getStringRes() {
            return stringRes;
        }

        NPVRStatus(int stringRes) {
            this.stringRes = stringRes;
        }

    }
}

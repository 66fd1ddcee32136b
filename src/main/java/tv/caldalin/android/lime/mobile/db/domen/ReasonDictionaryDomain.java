/*
 * Wraps a Reason from the SDK together with the local row key _id, and moves it between the
 * provider behind ReasonDictionaryContract, Parcels and plain lists. Loaders turn each row into a
 * Reason through the Cursor constructor. save writes one object by _id and notifies observers,
 * while the static save tries an update for each item in a batch and bulk-inserts the rows that no
 * update changed. getNames and getDesriptions flatten a loaded list into strings, keeping list
 * order.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.ReasonDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.Reason;

public class ReasonDictionaryDomain implements Parcelable {

    /**
     * The wrapped record; writeToParcel, toString, buildUri and toContentValues all call into it,
     * so it must not be null.
     */
    public Reason  reason;
    /**
     * Local row key, separate from the reason's own id; 0 means the object is not stored yet.
     */
    private long _id;

    /**
     * Returns all reasons sorted by name ascending, or an empty list when the query gives no
     * cursor or no rows; getList closes the cursor after reading it.
     */
    public static List<ReasonDictionaryDomain> loadAll(Context context) {
        List<ReasonDictionaryDomain> list;
        Cursor cursor =  context.getContentResolver().query(ReasonDictionaryContract.CONTENT_URI,
                ReasonDictionaryContract.PROJECTION,
                null,
                null,
               "name ASC");
        if (cursor == null || cursor.getCount()<=0) {
            list = new ArrayList<ReasonDictionaryDomain>();
        } else {
            list = getList(cursor);
        }
        return list;

    }
    /**
     * Queries with a null projection, so all columns come back; returns the first row whose
     * external_id matches, or null.
     */
    public static ReasonDictionaryDomain load(Context context, String externalId) {
        ReasonDictionaryDomain reasonDictionaryDomain = null;
        Cursor cursor = null;
        try {

            cursor =  context.getContentResolver().query(ReasonDictionaryContract.CONTENT_URI, null, "external_id = ?", new String[]{externalId}, null);
            if (cursor != null && cursor.getCount()>0) {
                cursor.moveToFirst();
                reasonDictionaryDomain = new ReasonDictionaryDomain(cursor);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return reasonDictionaryDomain;
    }

    /**
     * Reads the current row only, so the caller must position the cursor first.
     */
    public ReasonDictionaryDomain(Cursor cursor) {
        this._id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.reason = new Reason();
        this.reason.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        this.reason.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        this.reason.setExternalId(cursor.getString(cursor.getColumnIndexOrThrow("external_id")));
        this.reason.setDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));

    }

    /**
     * Reads in the same order writeToParcel writes: _id, reason id, name, externalId, description.
     */
    public ReasonDictionaryDomain(Parcel in) {
        _id = in.readLong();
        this.reason = new Reason();
        this.reason.setId(in.readLong());
        this.reason.setName(in.readString());
        this.reason.setExternalId(in.readString());
        this.reason.setDescription(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeLong(reason.getId());
        dest.writeString(reason.getName());
        dest.writeString(reason.getExternalId());
        dest.writeString(reason.getDescription());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReasonDictionaryDomain> CREATOR = new Creator<ReasonDictionaryDomain>() {
        @Override
        public ReasonDictionaryDomain createFromParcel(Parcel in) {
            return new ReasonDictionaryDomain(in);
        }

        @Override
        public ReasonDictionaryDomain[] newArray(int size) {
            return new ReasonDictionaryDomain[size];
        }
    };

    public ReasonDictionaryDomain(Reason reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ChannelSubject [id=" + reason.getId() + ", name=" + reason.getName() + ", externalId=" + reason.getExternalId() + ", description=" + reason.getDescription() +"]";
    }

    /**
     * Built from the reason's id, not from _id.
     */
    public Uri buildUri() {
        return ReasonDictionaryContract.buildUri(reason.getId());
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null _id lets the provider assign the key on insert.
        values.put("_id", _id == 0 ? null : _id);
        values.put("id", reason.getId());
        values.put("name", reason.getName());
        values.put("external_id", reason.getExternalId());
        values.put("description", reason.getDescription());

        return values;
    }
    /**
     * With _id 0 it inserts and keeps the new key parsed from the returned URI; otherwise it
     * updates the row at CONTENT_URI with _id appended. Observers of the table URI are notified in
     * both cases.
     */
    public void save(ContentResolver cr) {
        Uri table_uri = ReasonDictionaryContract.CONTENT_URI;
        if(_id ==0){
            Uri uri = cr.insert(table_uri, toContentValues());
            _id = ContentUris.parseId(uri);
        } else {
            cr.update(ContentUris.withAppendedId(ReasonDictionaryContract.CONTENT_URI, _id), toContentValues(), null, null);
        }
        cr.notifyChange(table_uri, null);
    }

    /**
     * Does nothing for a null or empty list. Each reason is wrapped in a new object whose _id is
     * 0, and the update is tried at CONTENT_URI with that _id appended. Every reason whose update
     * changes no row is collected, and the batch goes to bulkInsert on reason_dictionary in one
     * call. The time taken is logged in milliseconds.
     */
    public static void save(List<Reason>  reasonList, ContentResolver cr) {
        if(reasonList != null && reasonList.size()>0) {
            long start_time = System.currentTimeMillis();
            List<ContentValues> cvList = new ArrayList<ContentValues>();
            for (Reason reason : reasonList) {
                ReasonDictionaryDomain item = new ReasonDictionaryDomain(reason);
                ContentValues cv = item.toContentValues();
                int updRow = cr.update(ContentUris.withAppendedId(ReasonDictionaryContract.CONTENT_URI, item._id), cv, null, null);
                if(updRow == 0) { // insert
                   cvList.add(cv);
                }
            }
            BaseDbProvider.bulkInsert("reason_dictionary", cvList);
            long end_time = System.currentTimeMillis();
            Logger.i("TIMING reasons dictionary", "save to db(ms): " + (end_time - start_time));
        }
    }


    /**
     * Rewinds to before the first row, reads every row, then closes the cursor.
     */
    public static List<ReasonDictionaryDomain> getList(Cursor c){
        List<ReasonDictionaryDomain> list = new ArrayList<ReasonDictionaryDomain>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            list.add(new ReasonDictionaryDomain(c));
        }
        c.close();
        return list;
    }

    /**
     * Keeps the input order, so index i of the result names the i-th reason.
     */
    public static List<String> getNames(List<ReasonDictionaryDomain> reportReasonList){
        List<String> namesList = new ArrayList<>();
        for (ReasonDictionaryDomain reportReasonDomain: reportReasonList){
            namesList.add(reportReasonDomain.reason.getName());
        }
        return namesList;
    }

    /**
     * Same order as getNames, so the two lists line up index by index.
     */
    public static List<String> getDesriptions(List<ReasonDictionaryDomain> reportReasonList){
        List<String> descriptionsList = new ArrayList<>();
        for (ReasonDictionaryDomain reportReasonDomain: reportReasonList){
            descriptionsList.add(reportReasonDomain.reason.getDescription());
        }
        return descriptionsList;
    }


}

/*
 * Holds one purchase record: the raw payload string as stored, its owner and time, plus fields
 * split out of the payload. Rows come from the provider behind PurchaseContract, filtered by user.
 * The Cursor constructor and the (user, payload, time) constructor both call init to split the
 * payload. parse builds an object straight from a payload and also takes the user from its first
 * field. save updates the row with this id or inserts when nothing changed, and delete removes
 * that row.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.PurchaseContract;

public class PurchaseDomain {
    private long id;
    private String payload;
    private String user;

    // parsed from payload
    private long contentId;
    private int packageId;
    private long usageRuleId;
    private String assetName;
    private int type;
    private boolean isSubscribe;

    private long time;


    /**
     * Returns all purchases whose purchased_user column equals user, or an empty list; the rewind
     * to position -1 makes the loop start at the first row.
     */
    public static List<PurchaseDomain> load(Context context, String user) {
        List<PurchaseDomain> list = new ArrayList<PurchaseDomain>();
        Cursor cursor = null;
        try {
            String where = "purchased_user = ?";
            String[] whereArgs = {user};
            cursor = context.getContentResolver().query(PurchaseContract.CONTENT_URI, PurchaseContract.PROJECTION, where, whereArgs, null);
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    list.add(new PurchaseDomain(cursor));
                }
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Both the user and the row id must match; returns null when no row does.
     */
    public static PurchaseDomain load(Context context, String user, long id) {
        PurchaseDomain purchaseDomain;
        Cursor cursor = null;
        try {
            String where = "purchased_user = ? AND purchased__id = ?";
            String[] whereArgs = {user, String.valueOf(id)};
            cursor = context.getContentResolver().query(PurchaseContract.CONTENT_URI, PurchaseContract.PROJECTION, where, whereArgs, null);
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                purchaseDomain = new PurchaseDomain(cursor);
                cursor.close();
                return purchaseDomain;
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public PurchaseDomain() {

    }

    /**
     * An empty or null user is stored as "1". The payload is split right away by init, so a
     * malformed payload throws from this constructor.
     */
    public PurchaseDomain(String user,String payload, long time) {
        if (TextUtils.isEmpty(user))
        {
            this.user = "1";
        }
        else
        {
            this.user = user;
        }

        this.payload = payload;
        this.time = time;

        init();
    }


    /**
     * Reads the purchased_-prefixed columns, keeps NULL strings as null, then splits the payload.
     */
    public PurchaseDomain(Cursor cursor) {
        final int userInd = cursor.getColumnIndexOrThrow("purchased_user");
        final int payloadInd = cursor.getColumnIndexOrThrow("purchased_payload");

        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("purchased__id"));
        this.user = cursor.isNull(userInd) ? null : cursor.getString(userInd);
        this.payload =  cursor.isNull(payloadInd) ? null : cursor.getString(payloadInd);
        this.time = cursor.getLong(cursor.getColumnIndexOrThrow("purchased_time"));

        init();
    }



    /**
     * Writes under the keys _id, user, payload and time; _id is null when id is 0, so the provider
     * assigns one.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id == 0 ? null : id);
        values.put("user", user);
        values.put("payload", payload);
        values.put("time", time);


        return values;
    }

    public Uri buildUri() {
        return PurchaseContract.buildUri(id);
    }

    /**
     * Updates by id first; an insert happens only when no row was updated, as with a new object
     * whose id is 0.
     */
    public void save(ContentResolver cr) {
        int updRow = cr.update(buildUri(), toContentValues(), null, null);
        if(updRow == 0) { // insert
            cr.insert(PurchaseContract.CONTENT_URI, toContentValues());
        }
    }

    public void delete(ContentResolver cr) {
        cr.delete(buildUri(), null, null);
    }

    /**
     * Payload fields are separated by ';'. Index 1 is contentId and index 2 the type. Types 1 and
     * 2 carry assetName, packageId and usageRuleId at indexes 3 to 5; any other type carries a
     * boolean at index 3. For example "u;42;1;film;7;9" gives contentId 42, type 1, assetName
     * film, packageId 7 and usageRuleId 9. Index 0 is skipped here because user is set by the
     * constructor.
     */
    private void init()
    {
        // An empty or null payload leaves the parsed fields at their defaults. Too few fields
        // throw ArrayIndexOutOfBoundsException, and non-numeric ones throw NumberFormatException.
        if (!TextUtils.isEmpty(payload))
        {
            String[] payloadStringArray = payload.split(";");
            contentId =  Long.parseLong(payloadStringArray[1]);
            type =  Integer.parseInt(payloadStringArray[2]);
            if (type == 1 || type == 2)
            {
                assetName = payloadStringArray[3];
                packageId =  Integer.parseInt(payloadStringArray[4]);
                usageRuleId =  Long.parseLong(payloadStringArray[5]);
            }
            else
            {
                // Boolean.parseBoolean is true only for "true" in any letter case, so "u;42;3;yes"
                // gives isSubscribe false.
                isSubscribe = Boolean.parseBoolean(payloadStringArray[3]);
            }
        }
    }

    /**
     * Splits a payload the same way init does, but also reads the user from index 0, and returns
     * null for an empty or null payload. The result has no id, payload or time set.
     */
    public static PurchaseDomain parse(String purchasePayload)
    {
        if (!TextUtils.isEmpty(purchasePayload))
        {
            PurchaseDomain purchaseObject = new PurchaseDomain();
            String[] payloadStringArray = purchasePayload.split(";");
            purchaseObject.user = payloadStringArray[0];
            purchaseObject.contentId =  Long.parseLong(payloadStringArray[1]);
            purchaseObject.type =  Integer.parseInt(payloadStringArray[2]);
            if (purchaseObject.type == 1 || purchaseObject.type == 2)
            {
                purchaseObject.assetName = payloadStringArray[3];
                purchaseObject.packageId =  Integer.parseInt(payloadStringArray[4]);
                purchaseObject.usageRuleId =  Long.parseLong(payloadStringArray[5]);
            }
            else
            {
                purchaseObject.isSubscribe = Boolean.parseBoolean(payloadStringArray[3]);
            }
            return purchaseObject;
        }
        return null;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public long getUsageRuleId() {
        return usageRuleId;
    }

    public void setUsageRuleId(long usageRuleId) {
        this.usageRuleId = usageRuleId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    public void setSubscribe(boolean subscribe) {
        isSubscribe = subscribe;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

/*
 * Holds a meta item's logo and screenshot strings and moves them between the metaImage table,
 * parcels and MetaImage objects. Each image is its own row, flagged by isLogo. toContentValues
 * picks the logo when no screenshot string is given and the screenshot otherwise. The Cursor
 * constructor reverses this by folding all rows of one meta back into a single MetaImage. Saving
 * only inserts: through the resolver for one meta, or in one bulk insert for a list.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaImageContract;
import tv.caldalin.android.lime.mobile.utils.ParcelUtils;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;

public class MetaImageDomain implements Parcelable {

    /**
     * Meta id, taken from the logo row when loaded from a cursor; it stays 0 if the cursor has no
     * logo row.
     */
    private long parentId;

    public MetaImage metaImage;

    public static final Creator<MetaImageDomain> CREATOR = new Creator<MetaImageDomain>() {

        @Override
        public MetaImageDomain createFromParcel(Parcel source) {
            return new MetaImageDomain(source);
        }

        @Override
        public MetaImageDomain[] newArray(int size) {
            return new MetaImageDomain[size];
        }
    };

    public Uri buildUriByMeta(long metaId) {
        return MetaImageContract.buildUri(metaId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null for an id of zero or below, for a missing cursor and for zero rows. Otherwise
     * it returns one object built from all returned rows.
     */
    public static MetaImageDomain loadByMeta(ContentResolver contentResolver, long metaId) {
        if (metaId <= 0) return null;

        MetaImageDomain result = null;

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaImageContract.buildUriByMeta(metaId), MetaImageContract.PROJECTION, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // Passed while still before the first row, so the constructor's moveToNext loop
                // sees every row.
                result = new MetaImageDomain(cursor);
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public MetaImageDomain() {
    }

    public MetaImageDomain(long parentId, MetaImage image) {
        this.parentId = parentId;
        this.metaImage = image;
    }

    /**
     * Starts with an empty screenshot list and reads from the cursor's current position to the
     * end. A null cursor yields a MetaImage with no logo. If several rows carry isLogo 0, the last
     * one read sets parentId and the logo.
     */
    public MetaImageDomain(Cursor cursor) {
        metaImage = new MetaImage();
        ArrayList<String> list = new ArrayList<String>();
        metaImage.setScreenshots(list);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // a row flagged isLogo == 0 holds the logo, the others hold screenshots
                if (cursor.getInt(cursor.getColumnIndexOrThrow("metaImage_isLogo")) == 0) {
                    parentId = cursor.getLong(cursor.getColumnIndexOrThrow("metaImage_parent_id"));
                    metaImage.setLogo(cursor.getString(cursor.getColumnIndexOrThrow("metaImage_image")));
                } else {
                    metaImage.getScreenshots().add(cursor.getString(cursor.getColumnIndexOrThrow("metaImage_image")));
                }
            }
        }
    }

    /**
     * Mirrors writeToParcel: parentId, then the logo via ParcelUtils, then the screenshot list,
     * read into whatever list the new MetaImage returns from getScreenshots.
     */
    public MetaImageDomain(Parcel in) {
        metaImage = new MetaImage();
        parentId = in.readLong();
        metaImage.setLogo(ParcelUtils.readString(in));
        in.readStringList(metaImage.getScreenshots());
    }

    /**
     * An empty or null screen yields a logo row with isLogo 0 and image set to logo. Any other
     * screen yields a screenshot row with isLogo 1 and image set to screen, and only screen is
     * stored. A metaId of 0 becomes SQL NULL in parent_id, and no _ID is put.
     */
    public static ContentValues toContentValues(long metaId, String logo, String screen) {
        ContentValues values = new ContentValues();
        values.put("parent_id", metaId == 0 ? null : metaId);
        if (TextUtils.isEmpty(screen)) {
            values.put("isLogo", 0);
            values.put("image", logo);
        } else {
            values.put("isLogo", 1);
            values.put("image", screen);
        }
        return values;
    }

    /**
     * Stores one row for the logo and one per screenshot, always with a plain insert and no
     * update.
     */
    public static void save(ContentResolver contentResolver, long metaId, MetaImage metaImage) {

        contentResolver.insert(MetaImageContract.CONTENT_URI, toContentValues(metaId, metaImage.getLogo(), ""));
        // A meta with three screenshots gives four inserts: one logo row, then three screenshot
        // rows.
        for (String screen : metaImage.getScreenshots()) {
            contentResolver.insert(MetaImageContract.CONTENT_URI, toContentValues(metaId, metaImage.getLogo(), screen));
        }
    }

    /**
     * Metas with no image object are skipped; each other meta contributes its rows like save.
     */
    public static void saveList(ContentResolver contentResolver, List<MetaContentDomain> metaList) {
        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (MetaContentDomain meta : metaList) {
            MetaImage image = meta.metaContent.getImages();
            long metaId = meta.metaContent.getId();
            if (image == null) continue;
            updatingValues.add(toContentValues(metaId, image.getLogo(), ""));
            for (String screen : image.getScreenshots()) {
                updatingValues.add(toContentValues(metaId, image.getLogo(), screen));
            }
        }
        // Rows from all metas go into metaImage in one call, with no update step before it.
        BaseDbProvider.bulkInsert("metaImage", updatingValues);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor.
        dest.writeLong(parentId);
        ParcelUtils.writeString(dest, metaImage.getLogo());
        dest.writeStringList(metaImage.getScreenshots());
    }

    @Override
    public String toString() {
        return "MetaImageSubject [" + "parentId=" + parentId + "," + ", getLogo=" + metaImage.getLogo()
                + ", getScreenshots=" + metaImage.getScreenshots() + "]";
    }

    public MetaImage getMetaImage() {
        return metaImage;
    }

    public void setMetaImage(MetaImage metaImage) {
        this.metaImage = metaImage;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }
}

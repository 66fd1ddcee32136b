/*
 * Wraps one EPG genre dictionary entry and converts it between provider rows, ContentValues and
 * parcels. load and loadAll query EpgGenreDictionaryContract and build instances from rows with
 * the cursor constructor. save converts each Dictionary with the static toContentValues and passes
 * the rows to a ContentResolverInserter. The wrapped Dictionary in genre is the only state, and
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.ContentResolverInserter;
import tv.caldalin.android.lime.mobile.db.provider.EpgGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.utils.Logger;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

public class EpgGenreDictionaryDomain implements Parcelable {

    public Dictionary genre;

    // Type Creator
    @SuppressWarnings({"unused"})
    public static final Parcelable.Creator<EpgGenreDictionaryDomain> CREATOR = new Parcelable.Creator<EpgGenreDictionaryDomain>() {
        public EpgGenreDictionaryDomain createFromParcel(Parcel in) {
            return new EpgGenreDictionaryDomain(in);
        }

        public EpgGenreDictionaryDomain[] newArray(int size) {
            return new EpgGenreDictionaryDomain[size];
        }
    };

    /**
     * Returns null without querying when id is 0 or negative, and also returns null when the id's
     * URI yields no row. Otherwise it builds the entry from the first row, and the finally block
     * closes the cursor even if the constructor throws.
     */
    public static EpgGenreDictionaryDomain load(ContentResolver resolver, long id) {
        EpgGenreDictionaryDomain programGenre = null;
        Cursor cursor = null;
        if (id > 0) {
            try {
                Uri uri = EpgGenreDictionaryContract.buildUri(id);
                cursor = resolver.query(uri, EpgGenreDictionaryContract.PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    programGenre = new EpgGenreDictionaryDomain(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return programGenre;
    }

    /**
     * Load genres sorted by name
     */
    public static List<EpgGenreDictionaryDomain> loadAll(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            // Returns null, not an empty list, when the cursor is null or has no rows, so callers
            // must check for null; the sort clause uses the table-qualified name column.
            cursor = resolver.query(EpgGenreDictionaryContract.CONTENT_URI, EpgGenreDictionaryContract.PROJECTION, null, null, "epg_genre_dictionary.name ASC");
            if (cursor != null && cursor.moveToFirst()) {
                return getList(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the epg_genre_dictionary_ prefixed column names requested through
     * EpgGenreDictionaryContract.PROJECTION; any missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, and a NULL name or external id stays null.
     */
    public EpgGenreDictionaryDomain(Cursor cursor) {
        int idxGenreName = cursor.getColumnIndexOrThrow("epg_genre_dictionary_name");
        int idxGenreExternalId = cursor.getColumnIndexOrThrow("epg_genre_dictionary_external_id");

        genre = new Dictionary();
        genre.setId(cursor.getLong(cursor.getColumnIndexOrThrow("epg_genre_dictionary__id")));
        genre.setName(cursor.isNull(idxGenreName) ? null : cursor.getString(idxGenreName));
        genre.setExternalId(cursor.isNull(idxGenreExternalId) ? null : cursor.getString(idxGenreExternalId));
        genre.setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("epg_genre_dictionary_sort_order")));
    }

    /**
     * Reads in writeToParcel's order: the id, the sort order, then for the name and for the
     * external id an int flag, where 1 means a string follows and anything else means null. For
     * example, name "News" with no external id arrives as long, int, 1, "News", 0.
     */
    public EpgGenreDictionaryDomain(Parcel in) {
        genre = new Dictionary();
        genre.setId(in.readLong());
        genre.setSortOrder(in.readInt());

        boolean notNull = in.readInt() == 1;
        genre.setName(notNull ? in.readString() : null);

        notNull = in.readInt() == 1;
        genre.setExternalId(notNull ? in.readString() : null);
    }

    public EpgGenreDictionaryDomain(Dictionary programGenreDictionary) {
        this.genre = programGenreDictionary;
    }

    public Uri buildUri() {
        return EpgGenreDictionaryContract.buildUri(genre.getId());
    }

    /**
     * An id of 0 is stored as a null _id, so 0 means no id, and a null id makes equals throw
     * NullPointerException. The keys are bare column names, unlike the prefixed names the cursor
     * constructor reads.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", genre.getId().equals(0L) ? null : genre.getId());
        values.put("name", genre.getName());
        values.put("external_id", genre.getExternalId());
        values.put("sort_order", genre.getSortOrder());
        return values;
    }

    public static ContentValues toContentValues(Dictionary genre) {
        ContentValues values = new ContentValues();
        values.put("_id", genre.getId().equals(0L) ? null : genre.getId());
        values.put("name", genre.getName());
        values.put("external_id", genre.getExternalId());
        values.put("sort_order", genre.getSortOrder());
        return values;
    }

    /**
     * Hands every converted row to one inserter and calls flushAll once after the loop; the logged
     * time covers conversion, inserts and flush, and an empty list still reaches flushAll.
     */
    public static void save(List<Dictionary> genres, ContentResolver contentResolver) {
        long start = System.currentTimeMillis();
        ContentResolverInserter inserter = new ContentResolverInserter(contentResolver, 1000);
        for (Dictionary pg : genres) {
            inserter.insert(EpgGenreDictionaryContract.CONTENT_URI, toContentValues(pg));
        }
        inserter.flushAll();
        Logger.i("TIMING genre dictionary", "save to db(ms): " + (System.currentTimeMillis() - start));
    }

    /**
     * Rewinds to before the first row so a row already reached by moveToFirst is not skipped,
     * builds one entry per row in cursor order, and closes the cursor, so callers must not read it
     * afterwards.
     */
    public static List<EpgGenreDictionaryDomain> getList(Cursor cursor) {
        List<EpgGenreDictionaryDomain> list = new ArrayList<EpgGenreDictionaryDomain>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            EpgGenreDictionaryDomain genre = new EpgGenreDictionaryDomain(cursor);
            list.add(genre);
        }
        cursor.close();
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nullable strings go out as a 0/1 flag followed by the string only when the flag is 1; the
     * Parcel constructor reads this exact order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(genre.getId());
        dest.writeInt(genre.getSortOrder());

        if (genre.getName() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(genre.getName());
        }

        if (genre.getExternalId() == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(genre.getExternalId());
        }
    }

    @Override
    public String toString() {
        return "EpgGenre [id=" + genre.getId() + ", name=" + genre.getName() + ", sort_order=" + genre.getSortOrder() + ", external_id=" + genre.getExternalId() + "]";
    }
}

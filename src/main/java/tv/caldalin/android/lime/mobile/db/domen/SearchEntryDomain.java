/*
 * Converts search-index entries between cursor rows, ContentValues and Parcels. Reading uses the
 * search_-prefixed column names of the query, while both toContentValues methods write the plain
 * table column names. The static save and saveList build each entry from a MetaContent, joining
 * name, actors and director with " ; " and passing 2 for series and 1 for any other type to the
 * static toContentValues, which picks the id column from that type.
 */
package tv.caldalin.android.lime.mobile.db.domen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.SearchEntryContract;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaContentType;

public class SearchEntryDomain implements Parcelable {
    private long id;
    private long epgId;
    private long movieId;
    private String body;
    private int type;

    /**
     * Only body is checked for SQL NULL, so a NULL search_body stays null rather than being read
     * as a string.
     */
    public SearchEntryDomain(Cursor cursor) {
        int searchIndex = cursor.getColumnIndexOrThrow("search_body");
        id = cursor.getLong(cursor.getColumnIndexOrThrow("search__id")) ;
        body = cursor.isNull(searchIndex) ? null : cursor.getString(searchIndex);
        epgId = cursor.getLong(cursor.getColumnIndexOrThrow("search_epg_id")) ;
        movieId = cursor.getLong(cursor.getColumnIndexOrThrow("search_movie_id")) ;
        type = cursor.getInt(cursor.getColumnIndexOrThrow("search_type")) ;
    }

    public static final Creator<SearchEntryDomain> CREATOR = new Creator<SearchEntryDomain>() {
        @Override
        public SearchEntryDomain createFromParcel(Parcel in) {
            return new SearchEntryDomain(in);
        }

        @Override
        public SearchEntryDomain[] newArray(int size) {
            return new SearchEntryDomain[size];
        }
    };

    /**
     * An id of 0 counts as unset and is stored as null in both _id and docid; channel_id is not
     * written here, unlike the static variant.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", id == 0 ? null : id);
        values.put("docid", id == 0 ? null : id);
        values.put("epg_id", epgId);
        values.put("movie_id", movieId);
        values.put("body", body);
        values.put("type", type);
        return values;
    }
    /**
     * Maps a single id to the column that matches type, and the other columns get 0. Both id and
     * body must be non-null, since id is unboxed for the compare and body is lowercased. For
     * example, TYPE_SERIAL with id 55 gives movie_id=55 and epg_id=0.
     */
    public static ContentValues toContentValues(int type, Long id, String body) {
        ContentValues values = new ContentValues();
        values.put("_id", id == 0 ? null : id);
        values.put("docid", id == 0 ? null : id);
        values.put("epg_id", type == SearchEntryContract.TYPE_EPG ? id : 0  );
        values.put("movie_id", type == SearchEntryContract.TYPE_MOVIE || type == SearchEntryContract.TYPE_SERIAL ? id : 0  );
        values.put("channel_id", type == SearchEntryContract.TYPE_CHANNEL ? id : 0 );
        values.put("body", body.toLowerCase());
        values.put("type", type);
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is id, epgId, movieId, type, then a 0/1 flag followed by the body only when the flag
     * is 1; the Parcel constructor reads in exactly this order, so both must change together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(epgId);
        parcel.writeLong(movieId);
        parcel.writeInt(type);
        if (body == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            parcel.writeString(body);
        }
    }

    /**
     * Inserts one entry with no update or existence check; e.g. name "Film", actors "Ann",
     * director "Bob" gives the body "film ; ann ; bob" after lowercasing, and a null actors or
     * director appears as the text null.
     */
    public static void save(ContentResolver contentResolver, MetaContent metaContent, String actors, String director) {
        contentResolver.insert(SearchEntryContract.CONTENT_URI, toContentValues(
                metaContent.getType().equals(MetaContentType.series) ? 2 : 1,
                metaContent.getId(),
                metaContent.getName() + " ; " + actors + " ; " + director));
    }

    /**
     * Inserts every entry without checking for existing rows; an entry whose id is already stored
     * is skipped, as the id is also the row's docid.
     */
    public static void saveList(ContentResolver contentResolver, List<MetaContentDomain> domainList) {
        int size = domainList.size();
        List<ContentValues> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MetaContentDomain domain = domainList.get(i);
            MetaContent metaContent = domain.metaContent;
            // Same body format and type mapping as save, but all rows reach the search table
            // through one bulkInsert call.
            list.add(toContentValues(
                    metaContent.getType().equals(MetaContentType.series) ? 2 : 1,
                    metaContent.getId(),
                    metaContent.getName() + " ; " + domain.getActors() + " ; " + domain.getDirector()));
        }
        String table = "search";
        BaseDbProvider.bulkInsert(table, list);
    }

    @Override
    public String toString() {
        return "SearchEntry [id=" + id + ", body=" + body + ", epgId=" + epgId
                + ", movieId=" + movieId + "]";
    }

    /**
     * Reads a body only when the flag written by writeToParcel is 1; otherwise body stays null.
     */
    public SearchEntryDomain(Parcel in) {
        id = in.readLong();
        epgId = in.readLong();
        movieId = in.readLong();
        type = in.readInt();
        body = in.readInt() == 1 ? in.readString() : null;
    }

    /**
     * Rewinds before iterating so every row is read, then closes the cursor, so callers must not
     * reuse it; an empty cursor gives an empty list.
     */
    public static List<SearchEntryDomain> getList(Cursor cursor) {
        List<SearchEntryDomain> list = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(new SearchEntryDomain(cursor));
        }

        cursor.close();
        return list;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEpgId() {
        return epgId;
    }

    public void setEpgId(long epgId) {
        this.epgId = epgId;
    }

    public long getMovieId() {
        return movieId;
    }

    public void setMovieId(long movieId) {
        this.movieId = movieId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

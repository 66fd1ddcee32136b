/*
 * Reads and writes the links between a meta item and its genres. The two loaders query
 * MetaGenresContract by genre id or meta id and turn each cursor row into a metaId/genreId pair.
 * The save methods build rows with MovieAndGenreDomain.toContentValues and write them through
 * MovieAndGenreDictionaryContract. Each pair is first updated by its key, and only pairs that
 * matched no row are inserted: one at a time for a single genre, or in one bulk insert for lists.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.domen.MovieAndGenreDomain;
import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.MovieAndGenreDictionaryContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGenresContract;

public class MetaGenreDomain {

    /**
     * Meta item on this link, filled from the metaGenres_parent_id column or from a parcel.
     */
    private long metaId;

    /**
     * Genre on this link, filled from the metaGenres_genre_id column or from a parcel.
     */
    private long genreId;

    /**
     * Rebuilds instances through the Parcel constructor, which reads the two longs in the order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<MetaGenreDomain> CREATOR = new Parcelable.Creator<MetaGenreDomain>() {

        @Override
        public MetaGenreDomain createFromParcel(Parcel source) {
            return new MetaGenreDomain(source);
        }

        @Override
        public MetaGenreDomain[] newArray(int size) {
            return new MetaGenreDomain[size];
        }
    };

    public static Uri buildUri(long id) {
        return MetaGenresContract.buildUri(id);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Returns null, not an empty list, for a genre id of zero or below. Otherwise it returns one
     * entry per row of the by-genre query, and the list is empty when the query gives no cursor or
     * no rows.
     */
    public static List<MetaGenreDomain> loadByGenre(ContentResolver contentResolver, long genreId) {
        if (genreId <= 0) return null;

        List<MetaGenreDomain> result = new ArrayList<MetaGenreDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaGenresContract.buildUriByGenre(genreId), MetaGenresContract.PROJECTION, null, null, null);
            // Steps from before-first onto the first row. On an empty cursor the position stays
            // put and isAfterLast is already true, so the loop below runs zero times.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                MetaGenreDomain domain = new MetaGenreDomain(cursor);
                result.add(domain);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            // on failure the rows read so far are returned
            return result;
        } finally {
            // Runs on every path, including the early return from the catch block.
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Same shape as loadByGenre but keyed by meta id, again null for ids of zero or below.
     */
    public static List<MetaGenreDomain> loadByMeta(ContentResolver contentResolver, long metaId) {
        if (metaId <= 0) return null;

        List<MetaGenreDomain> result = new ArrayList<MetaGenreDomain>();

        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MetaGenresContract.buildUriByMeta(metaId), MetaGenresContract.PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
            }

            while (cursor != null && !cursor.isAfterLast()) {
                MetaGenreDomain domain = new MetaGenreDomain(cursor);
                result.add(domain);
                cursor.moveToNext();
            }
        } catch (Throwable e) {
            // on failure the rows read so far are returned
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Writes one meta/genre link. It tries an update first and inserts only if the update touched
     * no row, so a repeat call for the same pair updates instead of inserting again.
     */
    public static void save(ContentResolver contentResolver, long metaId, long genreId) {
        ContentValues values = MovieAndGenreDomain.toContentValues(metaId, genreId);

        int count;
        // The row key is the one toContentValues gives the pair, so other pairs keep their rows.
        count = contentResolver.update(MovieAndGenreDictionaryContract.buildUri(values.getAsLong("_id")), values, null, null);
        if (count == 0) {
            contentResolver.insert(MovieAndGenreDictionaryContract.CONTENT_URI, values);
        }
    }

    /**
     * Each genre id is tried as an update in turn. Only pairs that matched no row are collected,
     * and they are inserted together into movie_and_genre_dictionary_ref by
     * BaseDbProvider.bulkInsert rather than through the resolver. genreIds must be non-null and
     * hold no null elements, since each one is unboxed.
     */
    public static void saveList(ContentResolver contentResolver, long metaId, List<Long> genreIds) {
        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (Long genreId : genreIds) {
            ContentValues values = MovieAndGenreDomain.toContentValues(metaId, genreId.longValue());
            int count;
            // Same key as save, so the update and the later insert address the same row.
            count = contentResolver.update(MovieAndGenreDictionaryContract.buildUri(values.getAsLong("_id")), values, null, null);
            if (count == 0) {
                updatingValues.add(values);
            }
        }
        BaseDbProvider.bulkInsert("movie_and_genre_dictionary_ref", updatingValues);
    }

    /**
     * Flattens many metas into one batch. Metas whose genre list is null or empty add nothing, and
     * every other meta's pairs are updated by key. All misses from all metas go into a single bulk
     * insert; for metas A with genres [1, 2] and B with none, only A's two pairs are tried.
     */
    public static void saveList(ContentResolver contentResolver, List<MetaContentDomain> metas) {
        List<ContentValues> updatingValues = new ArrayList<ContentValues>();
        for (MetaContentDomain meta : metas) {
            List<Long> genreIds = meta.metaContent.getGenres();
            long metaId = meta.metaContent.getId();
            if (genreIds == null || genreIds.size() <= 0)
                continue;
            for (Long genreId : genreIds) {
                ContentValues values = MovieAndGenreDomain.toContentValues(metaId, genreId.longValue());
                int count;
                count = contentResolver.update(MovieAndGenreDictionaryContract.buildUri(values.getAsLong("_id")), values, null, null);
                if (count == 0) {
                    updatingValues.add(values);
                }
            }
        }
        BaseDbProvider.bulkInsert("movie_and_genre_dictionary_ref", updatingValues);
    }

    /**
     * Does nothing for a null or empty list. One genre goes through the single save and its
     * resolver insert; two or more go through saveList and its bulk insert.
     */
    public static void save(ContentResolver contentResolver, long metaId, List<Long> genreIds) {
        if (genreIds == null || genreIds.size() <= 0) {
            return;
        }

        if (genreIds.size() > 1) {
            MetaGenreDomain.saveList(contentResolver, metaId, genreIds);
        } else {
            MetaGenreDomain.save(contentResolver, metaId, genreIds.get(0).longValue());
        }
    }

    /**
     * Expects a cursor already on a row whose projection includes metaGenres_parent_id and
     * metaGenres_genre_id. getColumnIndexOrThrow throws IllegalArgumentException if either column
     * is missing.
     */
    public MetaGenreDomain(Cursor cursor) {
        metaId = cursor.getLong(cursor.getColumnIndexOrThrow("metaGenres_parent_id"));
        genreId = cursor.getLong(cursor.getColumnIndexOrThrow("metaGenres_genre_id"));
    }

    public MetaGenreDomain(Parcel in) {
        metaId = in.readLong();
        genreId = in.readLong();
    }

    /**
     * Field order must match the Parcel constructor: metaId, then genreId.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(metaId);
        dest.writeLong(genreId);
    }

    @Override
    public String toString() {
        return "metaId=" + metaId + " ," +
                "genreId=" + genreId;
    }

    public long getMetaId() {
        return this.metaId;
    }

    public void setMetaId(long metaId) {
        this.metaId = metaId;
    }

    public long getGenreId() {
        return this.genreId;
    }

    public void setGenreId(long genreId) {
        this.genreId = genreId;
    }
}

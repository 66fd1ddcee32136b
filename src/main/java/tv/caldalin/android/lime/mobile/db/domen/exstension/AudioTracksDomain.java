/*
 * Maps audio track rows of a content provider to and from AudioTrackInfo objects, and passes them
 * between components as Parcelables. Cursor rows become instances through the Cursor constructor,
 * usually via getList, which loadAll calls after querying AudioTracksContract.CONTENT_URI ordered
 * by update_time; loadByContentIdType runs a similar query but reads only the first row through
 * the Cursor constructor. Writes go the other way: toContentValues flattens an AudioTrackInfo,
 * save updates rows matching content_id and type and falls back to BaseDbProvider.bulkInsert, and
 * insert bulk-inserts a whole list. The pair content_id plus type is the key that save, remove and
 * loadByContentIdType all match on.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.AudioTracksContract;
import tv.caldalin.android.sdk.sdp.objects.AudioTrackInfo;

/**
 * Отображает сущность - Короткое описание дорожки
 */
@SuppressWarnings("WeakerAccess")
public class AudioTracksDomain implements Parcelable {
    private static final String TAG = "AudioTracksDomain";

    public enum ContentType
    {
        VIDEOMOVIE,
        PROGRAM,
        CHANNEL
    }

    /**
     * The wrapped track; every constructor sets it, and every read, write and parcel method works
     * through its fields.
     */
    public AudioTrackInfo trackInfo;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm:ss");

    public AudioTracksDomain()
    {
        trackInfo = new AudioTrackInfo();
    }

    /**
     * Reads one row at the cursor's current position, so the cursor must already sit on a row and
     * carry each audio_tracks_ prefixed column, since getColumnIndexOrThrow throws
     * IllegalArgumentException for any missing one.
     */
    public AudioTracksDomain(Cursor cursor) {
        trackInfo = new AudioTrackInfo();

        int _columIndex_contentId = cursor.getColumnIndexOrThrow("audio_tracks_content_id");
        int _columIndex_type = cursor.getColumnIndexOrThrow("audio_tracks_type");
        int _columIndex_serviceAccountId = cursor.getColumnIndexOrThrow("audio_tracks_serviceAccountId");
        int _columIndex_uuid = cursor.getColumnIndexOrThrow("audio_tracks_uuid");

        int _columIndex_langCode = cursor.getColumnIndexOrThrow("audio_tracks_langCode");
        int _columIndex_codec = cursor.getColumnIndexOrThrow("audio_tracks_codec");
        int _columIndex_channel = cursor.getColumnIndexOrThrow("audio_tracks_channel");
        int _columIndex_name = cursor.getColumnIndexOrThrow("audio_tracks_name");

        int _columIndex_extra = cursor.getColumnIndexOrThrow("audio_tracks_extra");
        int _columIndex_profileId = cursor.getColumnIndexOrThrow("audio_tracks_profile_id");

        trackInfo.contentId = cursor.getLong(_columIndex_contentId);
        trackInfo.type = cursor.getString(_columIndex_type);
        trackInfo.serviceAccountId = cursor.getLong(_columIndex_serviceAccountId);
        trackInfo.uuid = cursor.getString(_columIndex_uuid);
        trackInfo.profileId = cursor.getLong(_columIndex_profileId);

        trackInfo.langCode = cursor.getString(_columIndex_langCode);
        trackInfo.codec = cursor.getString(_columIndex_codec);
        trackInfo.channel = cursor.getString(_columIndex_channel);
        trackInfo.name = cursor.getString(_columIndex_name);

        trackInfo.extra = cursor.getString(_columIndex_extra);
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: long contentId, type, long
     * serviceAccountId, uuid, long profileId, then the five remaining strings; changing either
     * side alone shifts every later value.
     */
    public AudioTracksDomain(Parcel in) {
        trackInfo = new AudioTrackInfo();
        //FIXME типы данных + проверка на корректность
        trackInfo.contentId = in.readLong();
        trackInfo.type = in.readString();
        trackInfo.serviceAccountId = in.readLong();
        trackInfo.uuid = in.readString();
        trackInfo.profileId = in.readLong();
        trackInfo.langCode = in.readString();
        trackInfo.codec = in.readString();
        trackInfo.channel = in.readString();
        trackInfo.name = in.readString();
        trackInfo.extra = in.readString();
    }

    public AudioTracksDomain(AudioTrackInfo audioTrackInfo)
    {
        trackInfo = new AudioTrackInfo();
        // The caller's object itself is kept, not copied, so changes made through either reference
        // show in both.
        trackInfo = audioTrackInfo;
    }

    public String getTrackLangExoPlayerFormat()
    {
        String langExoLayer = "";
        // A null langCode or any code other than "en" or
        // "tr" yields an empty string.
        if (trackInfo.langCode == null)
            return langExoLayer;
        // For example langCode "en" gives "eng" and "tr" gives "tur", the three-letter form this
        // method returns.
        switch (trackInfo.langCode)
        {
            case "en":
                langExoLayer = "eng";
                break;
            case "tr":
                langExoLayer = "tur";
                break;

        }

        return langExoLayer;
    }

    public Uri buildUri() {
        // The URI is built from contentId, not from a row id.
        return AudioTracksContract.buildUri(trackInfo.contentId);
    }

    private static Uri buildUri(long id) {
        return AudioTracksContract.buildUri(id);
    }

    private static ContentValues toContentValues(AudioTrackInfo audioTrackInfo) {
        // Passes every field positionally, so the argument order here must match the parameter
        // list of the overload below.
        return toContentValues(audioTrackInfo.contentId, audioTrackInfo.type, audioTrackInfo.serviceAccountId,
                        audioTrackInfo.uuid, audioTrackInfo.profileId, audioTrackInfo.langCode,
                        audioTrackInfo.codec, audioTrackInfo.channel, audioTrackInfo.name, audioTrackInfo.extra);
    }

    private static ContentValues toContentValues(Long contentId, String type, Long serviceAccountId,
                                                 String uuid, Long profileId, String langCode,
                                                 String codec, String channel, String name, String extra) {
        // Keys are the bare column names used for writing, while the Cursor constructor reads the
        // same columns under an audio_tracks_ prefix; a null Long argument is stored as a null
        // value.
        ContentValues values = new ContentValues();
        try {
            values.put("content_id", contentId);
            values.put("type", type);
            values.put("serviceAccountId", serviceAccountId);
            values.put("uuid", uuid);
            values.put("profile_id", profileId);

            values.put("langCode", langCode);
            values.put("codec", codec);
            values.put("channel", channel);
            values.put("name", name);

            values.put("extra", extra);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return values;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back, the three id fields
     * as longs and the rest as strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //FIXME дублирование полей. типизация
        dest.writeLong(trackInfo.contentId);
        dest.writeString(trackInfo.type);
        dest.writeLong(trackInfo.serviceAccountId);
        dest.writeString(trackInfo.uuid);
        dest.writeLong(trackInfo.profileId);

        dest.writeString(trackInfo.langCode);
        dest.writeString(trackInfo.codec);
        dest.writeString(trackInfo.channel);
        dest.writeString(trackInfo.name);

        dest.writeString(trackInfo.extra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Parcel and Bundle rebuild instances by delegating to the Parcel constructor.
     */
    public static final Creator<AudioTracksDomain> CREATOR = new Creator<AudioTracksDomain>() {
        @Override
        public AudioTracksDomain createFromParcel(Parcel in) {
            return new AudioTracksDomain(in);
        }

        @Override
        public AudioTracksDomain[] newArray(int size) {
            return new AudioTracksDomain[size];
        }
    };

    /**
     * Returns every stored track, oldest update_time first; the result is null, not an empty list,
     * when the query returns no cursor or no rows or throws, since failures are only logged.
     */
    public static List<AudioTracksDomain> loadAll(ContentResolver resolver) {
        Cursor cursor = null;
        List<AudioTracksDomain> partners = null;
        try {
            String selection;
            selection=null;

            cursor = resolver.query(
                    AudioTracksContract.CONTENT_URI,
                    AudioTracksContract.PROJECTION,
                    selection,
                    null,
                    "audio_tracks.update_time  ASC"
            );
            // moveToFirst serves as the empty check; getList then rewinds to before the first row,
            // so the first record is not skipped.
            if (cursor != null && cursor.moveToFirst()) {
                partners = getList(cursor);
            }
        } catch (Throwable t) {
            Log.d(TAG, "load: " + t.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return partners;
    }

    /**
     * Builds one instance per row from the start of the cursor whatever its current position, then
     * closes the cursor, so the caller must not read it afterwards.
     */
    public static List<AudioTracksDomain> getList(Cursor cursor) {
        List<AudioTracksDomain> list = new ArrayList<>();
        // Position -1 is before the first row, so the first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            AudioTracksDomain p = new AudioTracksDomain(cursor);
            list.add(p);
        }
        cursor.close();
        return list;
    }

    /**
     * Finds the track for one content item and type. A contentId of 0 or less returns null without
     * querying. When several rows match only the first is read, which under the ascending
     * update_time order is the least recently updated one. String.valueOf turns a null type into
     * the text "null".
     */
    public static AudioTracksDomain loadByContentIdType(ContentResolver resolver, long contentId, String type) {
        if (contentId <= 0) {
            return null;
        }
        Cursor cursor = null;
        AudioTracksDomain audioTracksDomain = null;
        try {
            cursor = resolver.query(
                    AudioTracksContract.CONTENT_URI,
                    AudioTracksContract.PROJECTION,
                    "content_id = ? AND type = ? ",
                    new String[]{String.valueOf(contentId), String.valueOf(type)},
                    "audio_tracks.update_time  ASC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                audioTracksDomain = new AudioTracksDomain(cursor);
            }
        } catch (Throwable t) {
            Log.d(TAG, "load: " + t.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return audioTracksDomain;
    }

    /**
     * Upserts one track keyed by content_id and type: an update is tried first and, only when it
     * changes no rows, the same values are bulk-inserted into the audio_tracks table. A null
     * argument is ignored, and any failure is logged and swallowed, after which the closing log
     * line still runs.
     */
    public static void save(final AudioTrackInfo audioTrackInfo, ContentResolver resolver) {
        if(audioTrackInfo == null)
            return;
        try {
            ContentValues values = toContentValues(audioTrackInfo);
            List<ContentValues> updateList = new ArrayList<>();

            int nrows = resolver.update(AudioTracksContract.CONTENT_URI, values,
                    "content_id = ? AND type = ? ",
                    new String[]{ Long.toString(audioTrackInfo.contentId), audioTrackInfo.type}
            );

            // добавляем тулько если нет обновления
            if (nrows == 0) {
                updateList.add(values);
            }
            if (updateList.size() > 0) {
                BaseDbProvider.bulkInsert("audio_tracks", updateList);
            }
        } catch (Throwable t) {
            Log.d(TAG, "save: " + t.toString());
        }
        Log.d(TAG, "save audioTrackInfo: contentId = " + audioTrackInfo.contentId);
    }

    /**
     * Bulk-inserts all non-null tracks in one call with no existence check, so rows already stored
     * for the same content_id and type are not updated first. A track whose conversion throws is
     * logged and left out while the others are still inserted, and bulkInsert is called even when
     * every entry was skipped.
     */
    public static void insert(List<AudioTrackInfo> aTracksList) {
        List<ContentValues> updateList = new ArrayList<>();
        for (AudioTrackInfo audioTrackInfo : aTracksList) {
            if (audioTrackInfo == null) {
                continue;
            }

            try {
                updateList.add(toContentValues(audioTrackInfo));
            } catch (Throwable t) {
                Log.d(TAG, "save: " + t.toString());
            }
        }
        BaseDbProvider.bulkInsert("audio_tracks", updateList);
    }

    /**
     * Deletes every row whose content_id and type equal this track's, not just one row.
     */
    public void remove(ContentResolver resolver) {
        resolver.delete(AudioTracksContract.CONTENT_URI,
                "content_id = ? AND type = ? ",
                new String[]{ Long.toString(trackInfo.contentId), trackInfo.type}
        );
    }

    /**
     * A null selection deletes all rows in the table.
     */
    public static void removeAll(ContentResolver resolver) {
        resolver.delete(AudioTracksContract.CONTENT_URI, null, null);
    }
}

/*
 * Stores locally saved languages, each an external id and a name, as custom_languages rows of a
 * content provider, and passes them between components as Parcelables. Reads go through loadAll or
 * loadByExternalId, which query CustomLanguagesContract.CONTENT_URI and turn rows into instances
 * through getList or the Cursor constructor. Writes flatten either a CustomLanguage or a
 * Dictionary into the same two columns; save updates by external_id and falls back to
 * BaseDbProvider.bulkInsert, while insert bulk-inserts a list. external_id is the key that save,
 * remove and loadByExternalId match on.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.BaseDbProvider;
import tv.caldalin.android.lime.mobile.db.provider.exstension.CustomLanguagesContract;
import tv.caldalin.android.sdk.sdp.objects.CustomLanguage;
import tv.caldalin.android.sdk.sdp.objects.Dictionary;

/**
 * Отображает сущность - Локально сохраненные языки
 */
@SuppressWarnings("WeakerAccess")
public class CustomLanguagesDomain implements Parcelable {
    private static final String TAG = "CustomLanguagesDomain";

    public CustomLanguage language;

    public CustomLanguagesDomain()
    {
        language = new CustomLanguage();
    }

    /**
     * Reads the row at the cursor's current position; the cursor must be on a row and have both
     * custom_languages_ prefixed columns, or getColumnIndexOrThrow throws.
     */
    public CustomLanguagesDomain(Cursor cursor) {
        language = new CustomLanguage();

        int _columIndex_externalId = cursor.getColumnIndexOrThrow("custom_languages_external_id");
        int _columIndex_name = cursor.getColumnIndexOrThrow("custom_languages_name");

        language.externalId = cursor.getString(_columIndex_externalId);
        language.name = cursor.getString(_columIndex_name);
    }

    /**
     * Reads externalId then name, the same order writeToParcel writes them.
     */
    public CustomLanguagesDomain(Parcel in) {
        language = new CustomLanguage();

        language.externalId = in.readString();
        language.name = in.readString();
    }

    public CustomLanguagesDomain(CustomLanguage customLanguage)
    {
        language = new CustomLanguage();
        // Keeps the caller's object itself, so changes made through either reference are shared.
        language = customLanguage;
    }

    private static Uri buildUri(long id) {
        return CustomLanguagesContract.buildUri(id);
    }

    private static ContentValues toContentValues(CustomLanguage customLanguage)
    {
        return toContentValues(customLanguage.externalId, customLanguage.name);
    }

    /**
     * Lets insert store Dictionary entries, read through their getters, in the same two columns a
     * CustomLanguage uses.
     */
    private static ContentValues toContentValues(Dictionary customLanguage)
    {
        return toContentValues(customLanguage.getExternalId(), customLanguage.getName());
    }

    /**
     * Keys are the unprefixed column names, while the Cursor constructor reads them under a
     * custom_languages_ prefix.
     */
    private static ContentValues toContentValues(String externalId, String name) {
        ContentValues values = new ContentValues();
        try {
            values.put("external_id", externalId);
            values.put("name", name);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return values;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        //FIXME дублирование полей. типизация
        dest.writeString(language.externalId);
        dest.writeString(language.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomLanguagesDomain> CREATOR = new Creator<CustomLanguagesDomain>() {
        @Override
        public CustomLanguagesDomain createFromParcel(Parcel in) {
            return new CustomLanguagesDomain(in);
        }

        @Override
        public CustomLanguagesDomain[] newArray(int size) {
            return new CustomLanguagesDomain[size];
        }
    };

    /**
     * Returns all stored languages in the provider's default order; the result is null, not an
     * empty list, when there are no rows, no cursor, or the query throws.
     */
    public static List<CustomLanguagesDomain> loadAll(ContentResolver resolver) {
        Cursor cursor = null;
        List<CustomLanguagesDomain> customLanguages = null;
        try {
            cursor = resolver.query(
                    CustomLanguagesContract.CONTENT_URI,
                    CustomLanguagesContract.PROJECTION,
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                customLanguages = getList(cursor);
            }
        } catch (Throwable t) {
            Log.d(TAG, "load: " + t.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return customLanguages;
    }

    /**
     * Starts from before the first row whatever the cursor's position, and closes the cursor at
     * the end, so callers must not reuse it.
     */
    public static List<CustomLanguagesDomain> getList(Cursor cursor) {
        List<CustomLanguagesDomain> list = new ArrayList<>();
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            CustomLanguagesDomain p = new CustomLanguagesDomain(cursor);
            list.add(p);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the first row whose external_id matches, or null when none does or the query fails;
     * no sort order is given, so with duplicate ids the provider decides which row comes first.
     */
    public static CustomLanguagesDomain loadByExternalId(ContentResolver resolver, String externalId) {

        Cursor cursor = null;
        CustomLanguagesDomain customLang = null;
        try {
            cursor = resolver.query(
                    CustomLanguagesContract.CONTENT_URI,
                    CustomLanguagesContract.PROJECTION,
                    "external_id = ?",
                    new String[]{externalId},
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                customLang = new CustomLanguagesDomain(cursor);
            }
        } catch (Throwable t) {
            Log.d(TAG, "load: " + t.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
        return customLang;
    }

    /**
     * Upserts by external_id: the update runs first and the values are bulk-inserted only when it
     * changed no rows. A null argument is ignored; failures are logged and swallowed, and the
     * final log line runs either way.
     */
    public static void save(final CustomLanguage customLanguage, ContentResolver resolver) {
        if(customLanguage == null)
            return;
        try {
            ContentValues values = toContentValues(customLanguage);
            List<ContentValues> updateList = new ArrayList<>();

            int nrows = resolver.update(CustomLanguagesContract.CONTENT_URI, values,
                    "external_id = ? ",
                    new String[]{customLanguage.externalId}
            );

            // добавляем тулько если нет обновления
            if (nrows == 0) {
                updateList.add(values);
            }
            if (updateList.size() > 0) {
                BaseDbProvider.bulkInsert("custom_languages", updateList);
            }
        } catch (Throwable t) {
            Log.d(TAG, "save: " + t.toString());
        }
        Log.d(TAG, "save custom language: externalId = " + customLanguage.externalId);
    }


    /**
     * Bulk-inserts every non-null Dictionary without checking for existing external_id rows; an
     * entry whose conversion fails is logged and skipped.
     */
    public static void insert(List<Dictionary> customLanguages) {
        List<ContentValues> updateList = new ArrayList<>();
        for (Dictionary customLanguage : customLanguages) {
            if (customLanguage == null) {
                continue;
            }

            try {
                updateList.add(toContentValues(customLanguage));
            } catch (Throwable t) {
                Log.d(TAG, "save: " + t.toString());
            }
        }

        BaseDbProvider.bulkInsert("custom_languages", updateList);
    }

    /**
     * Deletes all rows that share this language's external_id.
     */
    public void remove(ContentResolver resolver) {
        resolver.delete(CustomLanguagesContract.CONTENT_URI,
                "external_id = ? ",
                new String[]{ language.externalId }
        );
    }

    /**
     * With no selection, every stored language is deleted.
     */
    public static void removeAll(ContentResolver resolver) {
        resolver.delete(CustomLanguagesContract.CONTENT_URI, null, null);
    }
}

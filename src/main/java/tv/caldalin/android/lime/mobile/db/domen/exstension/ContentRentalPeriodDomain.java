/*
 * Holds one rental period of a content item and moves it to and from content_rental_period rows of
 * a content provider. Rows are read with the Cursor constructor, usually through getList, and
 * written by save, which builds values with toContentValues and first targets the row URI built
 * from id.
 */
package tv.caldalin.android.lime.mobile.db.domen.exstension;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tv.caldalin.android.lime.mobile.db.provider.exstension.ContentRentalPeriodContract;
import tv.caldalin.android.sdk.sdp.objects.Period;

/**
 * Отображает сущность - Период аренды контента
 */
@SuppressWarnings("WeakerAccess")
public class ContentRentalPeriodDomain {

    public long id;
    public long contentId;
    public Period period;

    public ContentRentalPeriodDomain(Period period, long contentId) {
        this.period = period;
        this.contentId = contentId;
    }


    public ContentRentalPeriodDomain(Cursor cursor) {
        period = new Period();

        int _columIndex__id = cursor.getColumnIndexOrThrow("content_rental_period__id");
        int _columIndex_contentId = cursor.getColumnIndexOrThrow("content_rental_period_content_id");

        int _columIndex_period_dateStart = cursor.getColumnIndexOrThrow("content_rental_period_date_start");
        int _columIndex_period_dateEnd = cursor.getColumnIndexOrThrow("content_rental_period_date_end");

        id = cursor.getLong(_columIndex__id);
        contentId = cursor.getLong(_columIndex_contentId);

        // Start and end are stored as millisecond timestamps and turned back into Date objects
        // here.
        period.setStartDate(new Date(cursor.getLong(_columIndex_period_dateStart)));
        period.setEndDate(new Date(cursor.getLong(_columIndex_period_dateEnd)));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // An id of 0 marks a record without a row yet and is written as a null _id. Both period
        // dates must be set, since getTime is called on each.
        values.put("_id", id == 0? null : id);
        values.put("content_id", contentId);
        values.put("date_start", period.getStartDate().getTime());
        values.put("date_end", period.getEndDate().getTime());

        return values;
    }

    public Uri buildUri() {
        return ContentRentalPeriodContract.buildUri(id);
    }

    public void save(final ContentResolver resolver)
    {
        // пробуем обновить если нет, то добавить
        int nrows = resolver.update(buildUri(), toContentValues(), null, null);
        // Zero updated rows means no row was changed through the id URI, so the same values are
        // inserted at the table URI instead.
        if (nrows == 0){
            resolver.insert(ContentRentalPeriodContract.CONTENT_URI, toContentValues());
        }
    }

    /**
     * A null or empty cursor yields an empty list; unlike the other domain classes, this one
     * leaves the cursor open for its caller.
     */
    public static List<?> getList(Cursor cursor) {
        List<ContentRentalPeriodDomain> list = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                list.add(new ContentRentalPeriodDomain(cursor));
            }
        }
        return list;
    }
}

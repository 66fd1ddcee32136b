/*
 * Keeps the local movie table's purchase state in line with purchases. One method clears the flag
 * and time on every movie stored as purchased; the other marks a single movie purchased with the
 * current time. Both read and write rows through the content resolver by way of MovieDomain.
 */
package tv.caldalin.android.lime.mobile.content.utils;

import android.content.ContentResolver;
import android.database.Cursor;

import tv.caldalin.android.lime.mobile.db.domen.MovieDomain;
import tv.caldalin.android.lime.mobile.db.domen.PurchaseDomain;
import tv.caldalin.android.lime.mobile.db.provider.MovieContract;

public class ContentWorkerPurchaisedContentUtils {

    public static void resetAllPurchasedVods(ContentResolver contentResolver) {

        // Selects only rows with movie_purchased equal to 1, with all columns, so MovieDomain can
        // be rebuilt from each row.
        Cursor cursor = contentResolver.query(MovieContract.CONTENT_URI, null,
                "movie_purchased = ? ", new String[]{"1"}, null);

        try {
            if (cursor.getCount() > 0) {
                // Rewinds to before the first row so the moveToNext loop starts with the first
                // row.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    MovieDomain movieDomain = new MovieDomain(cursor);
                    movieDomain.setPurchased(false);
                    movieDomain.setPurchaseTime(0L);
                    // Each row is saved on its own, one write per purchased movie.
                    movieDomain.save(contentResolver);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even if a save throws.
            cursor.close();
        }

    }

    public static void setPurchasedMovie(PurchaseDomain purchaseDomain, ContentResolver contentResolver) {
        // Does nothing when no movie with the purchase's content id is stored.
        MovieDomain movieDomain = MovieDomain.load(contentResolver, purchaseDomain.getContentId());
        if (movieDomain != null) {
            movieDomain.setPurchased(true);
            movieDomain.setPurchaseTime(System.currentTimeMillis());
            movieDomain.save(contentResolver);
        }
    }

}

/*
 * Exercises the app's content provider end to end through a Robolectric content resolver, using
 * only contract URIs and domain save/load helpers. Each test writes rows, then reads them back by
 * query, join, page or domain loader and checks counts and values. The first test chains insert,
 * bulk insert, update, paged query, join query and delete on one shared set of channels, so each
 * later step depends on the rows the earlier steps left. The later tests check that rows keyed by
 * two ids, ratings, images and search entries neither merge wrongly nor duplicate.
 */
package tv.caldalin.android.lime.mobile.db.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.caldalin.android.lime.mobile.db.domen.ChannelAndChannelSubjectDomain;
import tv.caldalin.android.lime.mobile.db.domen.SearchEntryDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaAwardDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaContentDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaCountriesDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaGroupsDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaImageDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaPersonsDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaRatingsDomain;
import tv.caldalin.android.lime.mobile.db.domen.exstension.metaContent.MetaRubricsDomain;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaAwardContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaCountriesContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaGroupsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaPersonsContract;
import tv.caldalin.android.lime.mobile.db.provider.exstension.metaContent.MetaRubricsContract;
import tv.caldalin.android.sdk.sdp.objects.MetaAward;
import tv.caldalin.android.sdk.sdp.objects.MetaContent;
import tv.caldalin.android.sdk.sdp.objects.MetaImage;
import tv.caldalin.android.sdk.sdp.objects.MetaPerson;
import tv.caldalin.android.sdk.sdp.objects.MetaRating;

/** The app's provider (from the manifest) through its contract URIs: rows, pages, joins, observers. */
@RunWith(RobolectricTestRunner.class)
public class DbProviderTest {

    /**
     * An instance field, so JUnit's fresh test instance for each method takes the resolver of the
     * application Robolectric sets up for that test.
     */
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds one channel row from its id, name and number; the number is what SORT_NUM orders by
     * in the paged query below.
     */
    private static ContentValues channel(long id, String name, int num) {
        ContentValues cv = new ContentValues();
        cv.put(ChannelContract.Columns._ID, id);
        cv.put(ChannelContract.Columns.NAME, name);
        cv.put(ChannelContract.Columns.NUM, num);
        return cv;
    }

    @Test
    public void insertsAndQueriesThroughContractUris() {
        AtomicBoolean notified = new AtomicBoolean();
        // Registered with descendants on the join URI, so the flag shows whether writes to the
        // channel table also notify observers of the join.
        cr.registerContentObserver(ChannelJoinChannelSubjectContract.CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified.set(true);
            }
        });
        // The returned URI must equal the item URI built from the new row's id, 7.
        assertEquals(ChannelContract.buildUri(7), cr.insert(ChannelContract.CONTENT_URI, channel(7, "News", 2)));
        // A static bulk insert by table name, bypassing the resolver; it must report both rows
        // written.
        assertEquals(2, BaseDbProvider.bulkInsert(ChannelContract.TABLE_NAME, Arrays.asList(channel(8, "Sport", 1), channel(9, "Kids", 3))));
        // With a null handler, onChange runs inside the notifying call, so the flag can be read
        // straight after the inserts without idling a looper.
        assertTrue(notified.get());
        ContentValues link = new ContentValues();
        link.put(ChannelAndChannelSubjectContract.Columns.CHANNEL_ID, 7L);
        link.put(ChannelAndChannelSubjectContract.Columns.SUBJECT_ID, 3L);
        // The link row goes in before the subject row it names, so the join below must not depend
        // on insert order.
        cr.insert(ChannelAndChannelSubjectContract.CONTENT_URI, link);
        ContentValues subject = new ContentValues();
        subject.put("_id", 3L);
        subject.put("name", "News");
        cr.insert(ChannelSubjectContract.CONTENT_URI, subject);

        ContentValues name = new ContentValues();
        name.put(ChannelContract.Columns.NAME, "News HD");
        // An item URI with no selection must touch exactly channel 7's row.
        assertEquals(1, cr.update(ChannelContract.buildUri(7), name, null, null));
        // Rows by num are 8 (1), 7 (2) and 9 (3); with both limit arguments 1 the page holds one
        // row, the second, which is channel 7 carrying its updated name.
        try (Cursor c = cr.query(ChannelContract.buildLimitUri(1, 1), ChannelContract.PROJECTION_SMALL, null, null, ChannelContract.SORT_NUM)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("News HD", c.getString(c.getColumnIndexOrThrow(ChannelContract.Names.NAME)));
        }
        // Only channel 7 is linked to subject 3, so the filter on the link's subject column
        // returns one joined row with the channel's current name.
        try (Cursor c = cr.query(ChannelJoinChannelSubjectContract.buildByUri(), ChannelJoinChannelSubjectContract.PROJECTION,
                "channel_and_channel_subject_ref_subject_id = ?", new String[]{"3"}, ChannelJoinChannelSubjectContract.SORT_ORDER_BY_NUM)) {
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("News HD", c.getString(c.getColumnIndexOrThrow(ChannelContract.Names.NAME)));
        }
        // Deleting channel 8 by its item URI leaves 7 and 9, which the full query then counts.
        assertEquals(1, cr.delete(ChannelContract.buildUri(8), null, null));
        try (Cursor c = cr.query(ChannelContract.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    /** Link rows of swapped ids (1 with 2, 2 with 1) are two links, so each keeps its own row. */
    @Test
    public void linkRowsOfSwappedIdsStayApart() {
        // The same two ids saved in both orders must give two distinct rows in each link table,
        // not one row overwritten.
        for (long[] pair : new long[][]{{1, 2}, {2, 1}}) {
            MetaCountriesDomain.save(cr, pair[0], pair[1]);
            MetaGroupsDomain.save(cr, pair[0], pair[1]);
            MetaRubricsDomain.save(cr, pair[0], pair[1]);
            MetaPerson person = new MetaPerson();
            person.setPersonId(pair[1]);
            MetaPersonsDomain.save(cr, pair[0], person);
            MetaAward award = new MetaAward();
            award.setId(pair[1]);
            MetaAwardDomain.save(cr, pair[0], award);
            // The middle value is fixed at 3 for both pairs, so only the swapped ids tell the two
            // rows apart.
            cr.bulkInsert(ChannelAndChannelSubjectContract.CONTENT_URI, new ContentValues[]{ChannelAndChannelSubjectDomain.toContentValues(pair[0], 3, pair[1])});
        }
        for (Uri uri : new Uri[]{MetaCountriesContract.CONTENT_URI, MetaGroupsContract.CONTENT_URI, MetaRubricsContract.CONTENT_URI,
                MetaPersonsContract.CONTENT_URI, MetaAwardContract.CONTENT_URI, ChannelAndChannelSubjectContract.CONTENT_URI}) {
            try (Cursor c = cr.query(uri, null, null, null, null)) {
                // The URI is the failure message, so a failing assertion names the table that
                // merged rows.
                assertEquals(uri.toString(), 2, c.getCount());
            }
        }
    }

    /** Content 100 rated 7.4 and 7.9 and content 110 rated 2.0 and 3.0 each keep their own rating row. */
    @Test
    public void eachContentKeepsItsOwnRating() {
        // Each row is content id, then the two ratings; the id is held as a double and cast to
        // long, so 100.0 becomes content 100.
        for (double[] r : new double[][]{{100, 7.4, 7.9}, {110, 2.0, 3.0}}) {
            MetaRating rating = new MetaRating();
            rating.setImdb(r[1]);
            rating.setKinopoisk(r[2]);
            MetaRatingsDomain.save(cr, (long) r[0], rating);
        }
        // A delta of 0 demands the stored 7.4 come back exactly, and content 110's 2.0 shows the
        // two rows stayed apart.
        assertEquals(7.4, MetaRatingsDomain.loadByMeta(cr, 100).getMetaRating().getImdb(), 0);
        assertEquals(2.0, MetaRatingsDomain.loadByMeta(cr, 110).getMetaRating().getImdb(), 0);
    }

    /** A logo and two screenshots, saved alone (content 1) or in a list (content 2), all read back. */
    @Test
    public void imagesKeepTheLogoAndEveryScreenshot() {
        MetaImage image = new MetaImage();
        image.setLogo("logo.png");
        image.setScreenshots(List.of("s1.png", "s2.png"));
        // Content 1 is saved directly, while content 2 goes through saveList, which takes the id
        // from the wrapped MetaContent.
        MetaImageDomain.save(cr, 1, image);
        MetaContent content = new MetaContent();
        content.setId(2L);
        content.setImages(image);
        MetaImageDomain.saveList(cr, List.of(new MetaContentDomain(content)));
        for (long id : new long[]{1, 2}) {
            MetaImage read = MetaImageDomain.loadByMeta(cr, id).getMetaImage();
            assertEquals("content " + id, "logo.png", read.getLogo());
            // List equality also checks that the screenshots keep their saved order.
            assertEquals("content " + id, List.of("s1.png", "s2.png"), read.getScreenshots());
        }
    }

    /** A movie's search entry saved again under its id stays one row, so a search lists the movie once. */
    @Test
    public void aSearchEntrySavedAgainIsFoundOnce() {
        ContentValues entry = SearchEntryDomain.toContentValues(SearchEntryContract.TYPE_MOVIE, 5L, "Night Harbour");
        // The same entry is written three times, twice by bulk insert and once by single insert,
        // so both paths must keep it to one row.
        cr.bulkInsert(SearchEntryContract.CONTENT_URI, new ContentValues[]{entry});
        cr.bulkInsert(SearchEntryContract.CONTENT_URI, new ContentValues[]{entry});
        cr.insert(SearchEntryContract.CONTENT_URI, entry);
        // The lowercase term must still match the stored title, and exactly one movie row may come
        // back.
        try (Cursor c = cr.query(SearchEntryJoinContract.buildSearchMovieUri("harbour"), SearchEntryJoinContract.PROJECTION, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }
}

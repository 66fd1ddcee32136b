/*
 * Taps the first channel on the phone's main screen and checks that its guide lists exactly that
 * channel's programmes for today, in start order. The expected names come from a direct
 * content-provider query for the channel id held in the fragment's arguments. They are compared
 * with the names in the list's adapter, so both the filter by day and the order must match.
 */
package tv.caldalin.android.lime.mobile.ui.base.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.caldalin.android.lime.mobile.AppDriver;
import tv.caldalin.android.lime.mobile.R;
import tv.caldalin.android.lime.mobile.db.domen.EPGDomain;
import tv.caldalin.android.lime.mobile.db.provider.EPGContract;

/** A channel tapped on the phone's main screen opens its programme guide, listing today's programmes stored by the start. */
@RunWith(RobolectricTestRunner.class)
public class BaseEpgPlayFragmentTest {
    private AppDriver d;

    @After
    public void stop() {
        // When the driver was never started there is nothing to finish or stop.
        if (d == null) return;
        d.activity().finish(); // the user leaves the app: the players are let go with the finishing activity
        d.stop();
    }

    @Test
    public void tappedChannelListsItsProgrammesOfTodayFromTheDatabase() {
        d = AppDriver.start(false);
        RecyclerView channels = (RecyclerView) d.view(R.id.categoryList); // the main screen's first row: channels
        d.click(channels.getChildAt(0));

        BaseEpgPlayFragment epg = d.fragment(BaseEpgPlayFragment.class);
        assertNotNull(d.screen(), epg);
        // Taking the id from the fragment's "args_channel_id" argument lets the check follow
        // whichever channel happened to be first in the row.
        List<String> expected = todaysNames(epg.getArguments().getLong("args_channel_id"));
        // This guards against an empty expectation, which would let an empty list pass.
        assertFalse(expected.isEmpty());
        RecyclerView list = epg.getView().findViewById(android.R.id.list);
        BaseEpgPlayFragment.EpgAdapter adapter = (BaseEpgPlayFragment.EpgAdapter) list.getAdapter();
        assertNotNull(d.screen(), adapter);
        List<String> shown = new ArrayList<>();
        for (EPGDomain e : adapter.getItems()) shown.add(e.epg.getName());
        assertEquals(expected, shown);
    }

    /** The names of the channel's programmes of today as the app counts them (after midnight, up to the next one), in start order. */
    private static List<String> todaysNames(long channelId) {
        // Midnight is taken in the default time zone of the JVM running the test.
        DateTime day = DateTime.now().withTimeAtStartOfDay();
        List<String> names = new ArrayList<>();
        // The window is start > midnight and start <= the next midnight, so a programme starting
        // exactly at today's 00:00 is left out and one at tomorrow's 00:00 is kept; the rows are
        // sorted by START_DATE.
        try (Cursor c = AppDriver.app().getContentResolver().query(EPGContract.CONTENT_URI,
                new String[]{EPGContract.Names.NAME},
                EPGContract.Qualified.CHANNEL_ID + " = ? AND " + EPGContract.Qualified.START_DATE + " > ? AND "
                        + EPGContract.Qualified.START_DATE + " <= ?",
                new String[]{String.valueOf(channelId), String.valueOf(day.getMillis()), String.valueOf(day.plusDays(1).getMillis())},
                EPGContract.Qualified.START_DATE)) {
            while (c.moveToNext()) names.add(c.getString(0));
        }
        return names;
    }
}

/*
 * Checks that SecurePreferences, wrapped around an ordinary SharedPreferences file, reads back a
 * string and a list of longs as written, while the underlying file holds no plain copy of the
 * string. The raw preferences are kept so that their stored values can be inspected directly.
 */
package tv.caldalin.android.lime.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurePreferencesTest {

    @Test
    public void valuesAreStoredEncryptedAndReadBack() {
        SharedPreferences raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences("secure_test", Context.MODE_PRIVATE);
        SecurePreferences prefs = new SecurePreferences(raw);
        prefs.putString("service_name", "Sport HD");
        // The order 3, 1, 2 is unsorted, so reading it back unchanged shows the list's order is
        // kept.
        prefs.putLongList("ids", new long[] {3, 1, 2});

        assertEquals("Sport HD", prefs.getString("service_name", null));
        assertEquals(java.util.Arrays.asList(3L, 1L, 2L), prefs.getLongList("ids"));
        // Only the stored values are searched for the plain string; the keys are not checked.
        assertFalse(raw.getAll().containsValue("Sport HD"));
    }
}

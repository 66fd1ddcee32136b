/*
 * Checks the dictionary that turns a track's language code into the language's native name.
 * loadFromFile is called first, and more than ten entries shows the file was read; the lookups
 * through the companion follow it. The second argument of findNatLangByCode is what comes back
 * when no column matches the code.
 */
package tv.caldalin.android.lime.mobile.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaldaLinLangsDictionaryTest {

    @Test
    public void trackLanguageCodesGiveTheNativeName() throws Exception {
        // The application from RuntimeEnvironment supplies the context the file is read through.
        assertTrue(CaldaLinLangsDictionary.Companion.loadFromFile(RuntimeEnvironment.getApplication()).size() > 10);

        // Any of the three ISO columns finds the language.
        assertEquals("Deutsch", CaldaLinLangsDictionary.Companion.findNatLangByCode("de", "?"));
        assertEquals("Deutsch", CaldaLinLangsDictionary.Companion.findNatLangByCode("deu", "?"));
        assertEquals("Deutsch", CaldaLinLangsDictionary.Companion.findNatLangByCode("ger", "?"));
        // An unknown code keeps the track's own name.
        assertEquals("Track 3", CaldaLinLangsDictionary.Companion.findNatLangByCode("xx", "Track 3"));
    }
}

/*
 * Starts the app once from its manifest under Robolectric with native graphics. It prints the
 * on-screen text dump and writes a PNG of the screen, with each choice read from a system
 * property. It is a single test so that the build's test command can run it by name.
 */
package tv.caldalin.android.lime.mobile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): {@code mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false}
 * [{@code -Dmode=tablet}] [{@code -Duid=<device uid>}] [{@code -Dpng=<file>}]. Starts the app from its manifest
 * against the stand-in backend, prints what is on screen and saves a PNG of it (target/start-phone.png or
 * target/start-tablet.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Any value of mode other than tablet (case ignored), or no value, gives the phone layout.
        boolean tablet = "tablet".equalsIgnoreCase(System.getProperty("mode"));
        AppDriver d = new AppDriver(tablet, System.getProperty("uid", AppDriver.LINKED_UID)).launch();
        try {
            System.out.println("\n" + d.screen());
            // Without -Dpng the file name follows the layout, so a tablet run writes
            // target/start-tablet.png.
            File png = d.png(new File(System.getProperty("png", "target/start-" + (tablet ? "tablet" : "phone") + ".png")));
            System.out.println("PNG: " + png.getAbsolutePath() + "\n");
        } finally {
            // Runs even when the dump or the PNG throws, so a launched driver is released.
            d.stop();
        }
    }
}

package nl.welmemex.tcommtelematics.installer;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: mvn test -Dtest=Start (see README). Launches the launcher activity from
 * the manifest and prints each screen as it goes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun.pointAt("127.0.0.1:9");
        AppRun.startFirebase();
        Activity screen = AppRun.launch(AppRun.launcherIntent());
        System.out.println(AppRun.screen(screen));
        screen = AppRun.next(screen);
        AppRun.waitUntil(() -> false, 500);
        System.out.println(AppRun.screen(screen));
    }
}

/*
 * Launches the app from its launcher intent under Robolectric and checks where the splash screen
 * leads: to a random device id when Firebase gives no token, to an update offer when the server
 * has a newer version, and otherwise straight to login. Each test that needs a server starts its
 * own FleetServer and stops it in a finally block, so none stays up for the next test.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // The first test starts no FleetServer, so it relies on this address alone.
        AppRun.pointAt("127.0.0.1:9");
        AppRun.startFirebase();
    }

    @Test
    public void launcherStartsWithRandomDeviceIdWhenFirebaseHasNoToken() throws Exception {
        SplashscreenActivity splash = AppRun.launch(AppRun.launcherIntent());

        // Waits up to 20,000 ms for the toast about the missing token before the fallback id is
        // read.
        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("Device Token could not be generated!"), 20_000));
        String uniqueId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("saved_unique_id", null);
        assertEquals(uniqueId, DeviceTokenInterceptor.getToken());
        // 36 characters is the length of a UUID in its hyphenated text form: 32 hex digits and 4
        // hyphens.
        assertEquals(36, uniqueId.length());
        // Nothing answers the version check here, so the splash screen goes on to login.
        assertTrue(AppRun.next(splash) instanceof LoginActivity);
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdateAndCancelGoesOnToLogin() throws Exception {
        FleetServer server = AppRun.serve();
        try {
            synchronized (server.db) {
                // Offers a version one above the app's own, stored as a string; for example,
                // VERSION_CODE 5 puts "6" on the server.
                server.db.put("version", String.valueOf(BuildConfig.VERSION_CODE + 1));
            }
            SplashscreenActivity splash = AppRun.launch(AppRun.launcherIntent());

            assertTrue(AppRun.shows(splash, "There is an update available for this application"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(AppRun.next(splash) instanceof LoginActivity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void sameVersionGoesStraightToLogin() throws Exception {
        FleetServer server = AppRun.serve();
        try {
            SplashscreenActivity splash = AppRun.launch(AppRun.launcherIntent());

            assertTrue(AppRun.next(splash) instanceof LoginActivity);
            assertFalse(ShadowToast.showedToast("Checking latest version failed."));
        } finally {
            server.stop();
        }
    }
}

package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.pointAt("127.0.0.1:9");
        AppRun.startFirebase();
    }

    @Test
    public void launcherStartsWithRandomDeviceIdWhenFirebaseHasNoToken() throws Exception {
        SplashscreenActivity splash = AppRun.launch(AppRun.launcherIntent());

        assertTrue(AppRun.waitUntil(() -> ShadowToast.showedToast("Device Token could not be generated!"), 20_000));
        String uniqueId = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("saved_unique_id", null);
        assertEquals(uniqueId, DeviceTokenInterceptor.getToken());
        assertEquals(36, uniqueId.length());
        // Nothing answers the version check here, so the splash screen goes on to login.
        assertTrue(AppRun.next(splash) instanceof LoginActivity);
    }
}

/*
 * Robolectric tests of the login screen against the FleetServer that AppRun.serve starts. Each
 * test gets a fresh server and login screen in setUp, and the server is stopped in tearDown. The
 * tests cover a successful login that stores the account's keys in default preferences, server
 * refusals shown as their own messages, and a blank password refused in the app with no request
 * sent.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The tests read server.db to see which requests arrived and what the server holds.
     */
    private FleetServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
        login = AppRun.toLogin();
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    @Test
    public void seededUserIsLoggedInAndSeesTheUnitList() throws Exception {
        // These credentials match a user the server holds, and the assertions below expect user id
        // 1 for them.
        AppRun.logIn(login, "planner@fleet.example", "secret1");

        assertTrue(AppRun.next(login) instanceof UnitActivity);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("pk-planner-5f2b7c9e0a1d4e6f", preferences.getString("setting_public_key", null));
        assertEquals("sk-planner-c3d5e7f9a1b3c5d7e9f1a3b5c7d9e1f3", preferences.getString("settings_private_key", null));
        assertEquals("1", preferences.getString("settings_user_id", null));
        // These are the preference keys the app writes on login, spelled exactly as the app reads
        // them.
        assertTrue(preferences.getBoolean("saved_is_login", false));
        // and the day's log file holds no key of the account
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "TCommLogs/" + new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date()) + ".html");
        // Only the private key's prefix is searched for in today's log file, so any logged form of
        // that key that keeps the prefix fails the test.
        assertFalse(new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset()).contains("sk-planner-"));
    }

    @Test
    public void refusedLoginsShowTheServersReason() {
        AppRun.logIn(login, "planner@fleet.example", "wrong");
        assertTrue(AppRun.shows(login, login.getString(R.string.error_invalid_combination)));

        AppRun.logIn(login, "disabled@fleet.example", "secret3");
        assertTrue(AppRun.shows(login, login.getString(R.string.error_user_disabled)));

        // Clearing the device token makes otherwise valid credentials fail with the
        // missing-device-id message. The login screen must then stay open rather than finish.
        DeviceTokenInterceptor.clear();
        AppRun.logIn(login, "planner@fleet.example", "secret1");
        assertTrue(AppRun.shows(login, login.getString(R.string.error_missing_device_id)));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        // A password of one space must be refused by the form itself, shown as an error on the
        // password field.
        AppRun.logIn(login, "planner@fleet.example", " ");

        assertNotNull(login.mPasswordView.getError());
        // The condition is always false, so this is a plain 300 ms wait that gives a stray request
        // time to reach the server before the check.
        AppRun.waitUntil(() -> false, 300);
        // db is read under its own lock, as every access to it in these tests is, so the read does
        // not interleave with a request being recorded.
        synchronized (server.db) {
            assertFalse(server.db.getJSONArray("requests").toString().contains("auth/key"));
        }
    }
}

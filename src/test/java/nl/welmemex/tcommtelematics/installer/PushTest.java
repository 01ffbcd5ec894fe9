/*
 * Robolectric tests of MyFirebaseMessagingService against the FleetServer that AppRun.serve
 * starts. When logged in, a push message posts one notification on the default channel, and
 * tapping it goes through the splash screen to CheckUnitActivity for that unit. When logged out,
 * the service posts nothing and sends no token to the server. A new token is sent to the server
 * and saved in preferences once accepted. The loggedIn helper logs in before the service is
 * created, while the logged-out test creates the service without logging in.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.lib.NotificationUtils;
import nl.welmemex.tcommtelematics.installer.planner.CheckUnitActivity;
import nl.welmemex.tcommtelematics.installer.service.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private FleetServer server;
    /**
     * Posted notifications are read through Robolectric's shadow of this manager.
     */
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    /** Logs in through the app and starts the messaging service as Android does. */
    private MyFirebaseMessagingService loggedIn() throws Exception {
        // The login runs before the service is created, so the service starts with the account's
        // keys already in preferences.
        AppRun.loggedIn("planner@fleet.example", "secret1");
        return Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @Test
    public void messageWhileLoggedInPostsANotificationThatOpensTheUnit() throws Exception {
        MyFirebaseMessagingService service = loggedIn();

        service.onMessageReceived(AppRun.pushMessage("Unit 101 left its fence", "101"));

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(NotificationUtils.DEFAULT_CHANNEL_ID, notification.getChannelId());
        // The channel must exist as well as be named, because Android from API 26 on does not show
        // notifications posted to a channel that was never created.
        assertNotNull(notifications.getNotificationChannel(notification.getChannelId()));
        assertEquals("Unit 101 left its fence", notification.extras.getString(Notification.EXTRA_TEXT));

        // The screen turns as the splash screen opens.
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).create().start().recreate().resume().get();
        // A one-element array lets the lambda keep the intent it polled for, for up to 20 s.
        Intent[] started = new Intent[1];
        assertTrue(AppRun.waitUntil(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null, 20_000));
        assertEquals(CheckUnitActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("101", started[0].getStringExtra("unit_id"));

        // the unit's screen fetches the unit, and shows the fetch error once the server lost it
        AppRun.dropUnit(server, "101");
        CheckUnitActivity unit = AppRun.launch(started[0]);
        assertTrue(AppRun.shows(unit, unit.getString(R.string.something_wrong_fetching)));
    }

    @Test
    public void loggedOutTheServicePostsNothingAndRegistersNoToken() throws Exception {
        // Firebase is started without any login, so the service runs with no account.
        AppRun.startFirebase();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        service.onMessageReceived(AppRun.pushMessage("Unit 101 left its fence", "101"));
        service.onNewToken("token-logged-out");

        // The condition is always false, so this is a plain 300 ms wait that gives an asynchronous
        // post or registration time to happen before asserting that neither did.
        AppRun.waitUntil(() -> false, 300);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        synchronized (server.db) {
            assertEquals(0, server.db.getJSONArray("device_tokens").length());
        }
    }

    @Test
    public void newTokenIsRegisteredAndStoredOnceTheServerAcceptsIt() throws Exception {
        MyFirebaseMessagingService service = loggedIn();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

        service.onNewToken("token-1");

        // The token only reaches preferences after the server accepts it, so this polls for up to
        // 20 s instead of checking at once.
        assertTrue(AppRun.waitUntil(() -> "token-1".equals(preferences.getString("saved_firebase_token", null)), 20_000));
        synchronized (server.db) {
            JSONArray tokens = server.db.getJSONArray("device_tokens");
            assertEquals(1, tokens.length());
            assertEquals("token-1", tokens.getJSONObject(0).getString("token"));
            // The token is tied to user id 1, the id that LoginTest expects to be stored for this
            // account.
            assertEquals("1", tokens.getJSONObject(0).getString("user_id"));
        }
    }
}

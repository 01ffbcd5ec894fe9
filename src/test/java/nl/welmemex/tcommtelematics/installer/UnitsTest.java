/*
 * Walks a planner through the app against a FleetServer that is started before each test and
 * stopped after it. The tests cover the paged unit list with search, reload and a failed page; the
 * status screen of one unit with its photo and report button; the map for the unit's place;
 * logout; and an expired session. The server records each call it gets in db under "requests", and
 * requests and lastRequest read these back to check the page and search of the latest call. Every
 * read or write of server.db here holds its lock.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.api.status.Status;
import nl.welmemex.tcommtelematics.installer.installer.MapsActivity;
import nl.welmemex.tcommtelematics.installer.planner.CheckUnitActivity;
import nl.welmemex.tcommtelematics.installer.planner.LogoutActivity;
import nl.welmemex.tcommtelematics.installer.planner.ReportActivity;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    private FleetServer server;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
        // The app's default preferences, where logout is checked for cleared keys and the
        // expired-session test seeds its keys.
        preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    /** From the launcher through login to the unit list with its first page. */
    private UnitActivity unitList() throws Exception {
        UnitActivity units = AppRun.loggedIn("planner@fleet.example", "secret1");
        // The first page holds 25 units, so waiting for that count makes sure the list has
        // finished loading before a test goes on.
        assertTrue(AppRun.waitUntil(() -> count(units) == 25, 20_000));
        return units;
    }

    private static int count(Activity list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter();
        // A list with no adapter yet counts as 0 rows, so waits keep polling instead of failing.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The queries of the calls the server got on this path, in order. */
    private List<JSONObject> requests(String path) {
        // Keeps only calls whose path matches exactly, so "units" does not match "users/logout",
        // and returns their queries oldest first.
        List<JSONObject> found = new ArrayList<>();
        synchronized (server.db) {
            JSONArray requests = server.db.optJSONArray("requests");
            for (int i = 0; i < requests.length(); i++) {
                if (requests.optJSONObject(i).optString("path").equals(path)) {
                    found.add(requests.optJSONObject(i).optJSONObject("query"));
                }
            }
        }
        return found;
    }

    private JSONObject lastRequest(String path) {
        List<JSONObject> found = requests(path);
        // Returns the newest matching call; if the server never got this path, the list is empty
        // and get(-1) throws.
        return found.get(found.size() - 1);
    }

    @Test
    public void listPagesAsItScrollsSearchNarrowsItAndAPullReloadsIt() throws Exception {
        UnitActivity units = unitList();
        assertTrue(AppRun.shows(units, "NEW-001 New trailer"));

        AppRun.scrollDown(units);
        // Scrolling to the end asks for page 2, which takes the count from 25 to 30 and so adds 5
        // units.
        assertTrue(AppRun.waitUntil(() -> count(units) == 30, 20_000));
        assertEquals("2", lastRequest("units").optString("page"));

        AppRun.search(units, "OR-56");
        assertTrue(AppRun.shows(units, "TR-003 Box trailer"));
        assertEquals(1, count(units));
        // A tap that comes for a row of the longer list, past the narrowed list's end, opens nothing.
        UnitActivity.UnitAdapter.ViewHolder row = (UnitActivity.UnitAdapter.ViewHolder)
                ((RecyclerView) units.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0);
        row.mListener.onItemClick(row.itemView, 1);
        assertNull(shadowOf(units).getNextStartedActivity());

        // Counts the calls first, so the wait below can tell when the pull's own call has arrived.
        int calls = requests("units").size();
        AppRun.pull(units);
        assertTrue(AppRun.waitUntil(() -> requests("units").size() > calls, 20_000));
        // The reload starts again from page 1 but keeps the search term in its query.
        assertEquals("1", lastRequest("units").optString("page"));
        assertEquals("OR-56", lastRequest("units").optString("conditions[wildcard]"));
    }

    @Test
    public void aPageTheServerFailsShowsTheErrorAndIsAskedForAgain() throws Exception {
        UnitActivity units = unitList();
        Object all;
        synchronized (server.db) {
            all = server.db.remove("units"); // the server fails (500) while it is gone
        }
        AppRun.scrollDown(units);
        // The failed page puts the fetch error text on screen instead of adding rows.
        assertTrue(AppRun.shows(units, units.getString(R.string.something_wrong_fetching)));

        synchronized (server.db) {
            server.db.put("units", all);
        }
        AppRun.scrollDown(units);
        // The same scroll, once the units are back, asks for page 2 again, so the failed page was
        // not counted as loaded.
        assertTrue(AppRun.waitUntil(() -> count(units) == 30, 20_000));
        assertEquals("2", lastRequest("units").optString("page"));
    }

    @Test
    public void aStatusWithoutTimestampStillGivesItsPlace() throws Exception {
        // Feeds JSON to Status.from directly, with no server, to check a null timestamp.
        Status status = Status.from(new JSONObject("{\"timestamp\": null, \"readable_location\": \"Depot\"}"));
        assertNull(status.dateTime);
        assertEquals("Depot", status.readable_location);
    }

    @Test
    public void unitStatusShowsItsSensorsTrailerReeferAndPhoto() throws Exception {
        UnitActivity units = unitList();
        AppRun.tapUnit(units, "101");
        CheckUnitActivity status = AppRun.next(units);

        // Waiting for one text first lets the screen fill in before the whole screen is read at
        // once.
        assertTrue(AppRun.shows(status, "Cargo front"));
        String screen = AppRun.screen(status);
        for (String text : new String[]{"TR-001 Reefer trailer", "Waalhaven Z.z. 21, Rotterdam", "Valid", "45m",
                "-18.4 °C", "Rear door", "Closed", "Reefer running", "On", "-18.0", "-20.0"}) {
            // The message names the missing text and the full screen, so a failure is readable.
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        ImageView photo = status.findViewById(R.id.unit_image);
        // Picasso hands the photo over after a short wait of its own, so the clock is let run.
        assertTrue(AppRun.waitUntil(() -> {
            // Each poll moves the main looper clock on by 100 ms and runs what has become due,
            // then checks the view for a drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return photo.getDrawable() != null;
        }, 20_000));

        status.findViewById(R.id.reportButton).performClick();
        Intent report = shadowOf(status).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The report screen gets the unit id as an int extra; -1 is only the default when the
        // extra is absent, and it would fail this check.
        assertEquals(101, report.getIntExtra("unit_id", -1));

        String error = status.getString(R.string.something_wrong_fetching);
        // The error must be absent before the unit is dropped, so its later appearance can only
        // come from the failed reload.
        assertFalse(AppRun.screen(status).contains(error));
        AppRun.dropUnit(server, "101");
        AppRun.pull(status); // its status, which the server no longer has
        assertTrue(AppRun.shows(status, error));

        // The list activity stays alive behind the status screen, so a second unit can be opened
        // from it.
        AppRun.tapUnit(units, "102");
        CheckUnitActivity truck = AppRun.next(units);
        // Unit 102 gets the same screen but shows its own sensor section.
        assertTrue(AppRun.shows(truck, "Trailer sensors"));
        assertTrue(AppRun.screen(truck).contains("Trailer door"));
    }

    @Test
    public void tappingThePlaceShowsTheUnitOnTheMapOnlyWithValidGps() throws Exception {
        UnitActivity units = unitList();
        AppRun.tapUnit(units, "104");
        CheckUnitActivity status = AppRun.next(units);
        assertTrue(AppRun.shows(status, "Distributieweg 3, Tilburg"));

        status.findViewById(R.id.unit_location_rl).performClick();
        MapsActivity map = AppRun.next(status);
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        // The camera target is set once the map has moved, so the marker is read only after that.
        assertTrue(AppRun.waitUntil(() -> fragment.getMap().getCameraTarget() != null, 20_000));
        LatLng marker = fragment.getMap().getMarkers().get(0).getPosition();
        // Coordinates are compared within 1e-6 degrees to allow for floating-point error.
        assertEquals(51.5606, marker.latitude, 1e-6);
        assertEquals(5.0919, marker.longitude, 1e-6);
        assertEquals(marker.latitude, fragment.getMap().getCameraTarget().latitude, 1e-6);
        // Rebuilding the map activity must leave it open rather than finishing it.
        assertFalse(AppRun.recreate(map).isFinishing()); // the screen turns

        AppRun.tapUnit(units, "103"); // no GPS fix
        CheckUnitActivity noFix = AppRun.next(units);
        assertTrue(AppRun.shows(noFix, "Industrieweg 7, Venlo"));
        noFix.findViewById(R.id.unit_location_rl).performClick();
        // Without a GPS fix the place row opens nothing, so no activity is started.
        assertNull(shadowOf(noFix).getNextStartedActivity());
    }

    @Test
    public void logoutTellsTheServerClearsTheKeysAndLeadsBackToLogin() throws Exception {
        UnitActivity units = unitList();

        AppRun.logOut(units);
        LogoutActivity logout = AppRun.next(units);
        // Logout passes through one more screen before login, hence the two next calls.
        LoginActivity login = AppRun.next(AppRun.next(logout));

        // The server must see the logout exactly once, and all three stored credentials must be
        // gone.
        assertEquals(1, requests("users/logout").size());
        assertNull(preferences.getString("setting_public_key", null));
        assertNull(preferences.getString("settings_private_key", null));
        assertNull(preferences.getString("settings_user_id", null));
        // and one can log in again
        AppRun.logIn(login, "planner@fleet.example", "secret1");
        assertTrue(AppRun.next(login) instanceof UnitActivity);
    }

    @Test
    public void expiredSessionShowsItsMessageAndLogsOut() throws Exception {
        // Seeds stored keys and a user id, so the launch skips login and goes to the list, where
        // the server answers these keys with the expired-session message.
        preferences.edit().putString("setting_public_key", "pk-planner-5f2b7c9e0a1d4e6f")
                .putString("settings_private_key", "sk-wrong").putString("settings_user_id", "1").apply();
        // This class's setUp starts no Firebase, so it is started here before the launch.
        AppRun.startFirebase();
        // With keys stored, the splash screen's next activity is the unit list, not login.
        UnitActivity units = AppRun.next(AppRun.launch(AppRun.launcherIntent()));

        assertTrue(AppRun.shows(units, units.getString(R.string.session_expired)));
        LogoutActivity logout = AppRun.next(units);
        LoginActivity login = AppRun.next(AppRun.next(logout));
        assertNull(preferences.getString("settings_private_key", null));
        // after logging in again the list reloads (the expired call left it showing no units)
        AppRun.logIn(login, "planner@fleet.example", "secret1");
        UnitActivity again = AppRun.next(login);
        AppRun.pull(again);
        // Only the pull brings the first page of 25 back.
        assertTrue(AppRun.waitUntil(() -> count(again) == 25, 20_000));
    }
}

package nl.welmemex.tcommtelematics.installer;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: mvn test -Dtest=Start [-Demail=… -Dpassword=…] [-Dgo=step,step,…] (see
 * README). Starts the server's stand-in, launches the launcher activity from the manifest and
 * prints each screen as it goes; after login it takes the steps of -Dgo in order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static FleetServer server;

    @Test
    public void start() throws Exception {
        server = AppRun.serve();
        try {
            AppRun.startFirebase();
            Activity screen = AppRun.launch(AppRun.launcherIntent());
            System.out.println(AppRun.screen(screen));
            screen = AppRun.next(screen);
            show(screen);
            String email = System.getProperty("email");
            if (screen instanceof LoginActivity && email != null) {
                AppRun.logIn((LoginActivity) screen, email, System.getProperty("password", ""));
                LoginActivity login = (LoginActivity) screen;
                AppRun.waitUntil(() -> login.isFinishing() || login.mLoginForm.getVisibility() == View.VISIBLE, 20_000);
                screen = login.isFinishing() ? AppRun.next(login) : login;
                show(screen);
            }
            for (String step : System.getProperty("go", "").split(",")) {
                if (!step.isEmpty()) {
                    screen = step(screen, step.split(":", 2));
                    show(screen);
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Takes one step on the screen (a name and, after a colon, its argument); returns the screen
     * it leads to.
     */
    private static Activity step(Activity screen, String[] step) throws Exception {
        switch (step[0]) {
            case "search": // search:TEXT in the unit list
                AppRun.search(screen, step.length > 1 ? step[1] : "");
                return screen;
            case "more": // scrolls the list to its end, which loads the next page
                AppRun.scrollDown(screen);
                return screen;
            case "refresh": // pulls the screen down to reload it
                AppRun.pull(screen);
                return screen;
            case "unit": // unit:ID taps that unit in the list
                AppRun.tapUnit(screen, step[1]);
                return AppRun.next(screen);
            case "report": // the bottom navigation's tab, or a unit's report button
            case "alarm":
                if (screen instanceof UnitActivity) {
                    ((BottomNavigationView) screen.findViewById(R.id.navigation)).setSelectedItemId(
                            step[0].equals("report") ? R.id.navigation_report : R.id.navigation_alarm);
                } else {
                    screen.findViewById(step[0].equals("report") ? R.id.reportButton : R.id.alarmButton).performClick();
                }
                return AppRun.next(screen);
            case "map": // taps a unit's place
                screen.findViewById(R.id.unit_location_rl).performClick();
                return AppRun.next(screen);
            case "logout": // the menu's logout, confirmed; through the splash screen to login
                AppRun.logOut(screen);
                return throughSplash(AppRun.next(screen));
            case "expire": // the server ends the session, then the list is reloaded
                String key = PreferenceManager.getDefaultSharedPreferences(screen).getString("setting_public_key", "");
                synchronized (server.db) {
                    JSONArray users = server.db.getJSONArray("users");
                    for (int i = 0; i < users.length(); i++) {
                        if (users.getJSONObject(i).getString("public_key").equals(key)) {
                            users.getJSONObject(i).put("private_key", "sk-expired");
                        }
                    }
                }
                AppRun.pull(screen);
                show(screen);
                return throughSplash(AppRun.next(screen));
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    /**
     * From the logout screen through the splash screen to the one after it.
     */
    private static Activity throughSplash(Activity logout) throws Exception {
        show(logout);
        Activity splash = AppRun.next(logout);
        show(splash);
        return AppRun.next(splash);
    }

    private static void show(Activity screen) {
        AppRun.waitUntil(() -> false, 1500);
        System.out.println(AppRun.screen(screen));
    }
}

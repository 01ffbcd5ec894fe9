package nl.welmemex.tcommtelematics.installer;

import android.app.Activity;
import android.view.View;

import fleetserver.FleetServer;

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

    @Test
    public void start() throws Exception {
        FleetServer server = AppRun.serve();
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
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    private static void show(Activity screen) {
        AppRun.waitUntil(() -> false, 1500);
        System.out.println(AppRun.screen(screen));
    }
}

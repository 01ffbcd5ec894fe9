package nl.welmemex.tcommtelematics.installer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import fleetserver.FleetServer;

import java.util.List;

import nl.welmemex.tcommtelematics.installer.api.unit.Unit;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.installer.UnitActivity;
import nl.welmemex.tcommtelematics.installer.installer.UnitOverviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        if (screen instanceof UnitOverviewActivity || screen instanceof UnitActivity) {
            return installerStep(screen, step);
        }
        switch (step[0]) {
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    /** The installer's unit list, while one of its units is open. */
    private static Activity overview;

    /**
     * The installer flavor's steps: unit:ID taps the unit in the list; install or status takes
     * the dialog's choice; form opens the installation form, photo takes a photo, send sends the
     * installation; check:REASON sends a status check.
     */
    private static Activity installerStep(Activity screen, String[] step) throws Exception {
        switch (step[0]) {
            case "unit": {
                List<Unit> units = UnitHolder.getInstance().getCollection().getUnits();
                for (int i = 0; i < units.size(); i++) {
                    if (step[1].equals(units.get(i).id)) {
                        AppRun.tapRow((RecyclerView) screen.findViewById(R.id.recyclerview), i);
                        return screen;
                    }
                }
                throw new IllegalArgumentException("Unit " + step[1] + " is not in the list");
            }
            case "install":
            case "status": {
                String choice = screen.getString(step[0].equals("install") ? R.string.dialog_button_install : R.string.dialog_button_check_status);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button.getVisibility() == View.VISIBLE && choice.contentEquals(button.getText())) {
                        button.performClick();
                        overview = screen;
                        return AppRun.next(screen);
                    }
                }
                throw new IllegalArgumentException("The dialog offers no " + choice);
            }
            case "form":
                shadowOf(screen).clickMenuItem(R.id.action_installation);
                // Nothing draws frames here, so the drawer's slide never runs: end it at once.
                ((DrawerLayout) screen.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
                return screen;
            case "photo": {
                boolean asks = screen.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
                screen.findViewById(R.id.add_thumbnails).performClick();
                if (asks) {
                    AppRun.grant(screen);
                }
                AppRun.forResult(screen, camera -> {
                    System.out.println(AppRun.screen(camera));
                    camera.findViewById(R.id.capture).performClick();
                });
                return screen;
            }
            case "send":
                ((Toolbar) screen.findViewById(R.id.toolbar_drawer)).getMenu().performIdentifierAction(R.id.action_send, 0);
                return back(screen);
            case "check": {
                shadowOf(screen).clickMenuItem(R.id.action_check);
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(R.id.check_reason)).setText(step[1]);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                return back(screen);
            }
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    /** Waits for the unit screen to close, and resumes the unit list as Android would. */
    private static Activity back(Activity screen) {
        if (!AppRun.waitUntil(screen::isFinishing, 20_000)) {
            return screen;
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(overview);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(overview);
        return overview;
    }

    private static void show(Activity screen) {
        AppRun.waitUntil(() -> false, 1500);
        System.out.println(AppRun.screen(screen));
    }
}

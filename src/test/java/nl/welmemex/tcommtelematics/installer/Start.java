package nl.welmemex.tcommtelematics.installer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.barteksc.pdfviewer.PDFView;

import fleetserver.FleetServer;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.welmemex.tcommtelematics.installer.installer.UnitActivity;
import nl.welmemex.tcommtelematics.installer.installer.UnitOverviewActivity;
import nl.welmemex.tcommtelematics.installer.planner.ReportActivity;
import nl.welmemex.tcommtelematics.installer.service.MyFirebaseMessagingService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here: mvn test -Dtest=Start [-Dversion=N [-Dupdate=update]] [-Demail=…
 * -Dpassword=…] [-Dgo=step,step,…] (see README). Starts the server's stand-in, launches the
 * launcher activity from the manifest and prints each screen as it goes; after login it takes the
 * steps of -Dgo in order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static FleetServer server;

    @Test
    public void start() throws Exception {
        server = AppRun.serve();
        try {
            if (System.getProperty("version") != null) { // the app version that the server answers
                synchronized (server.db) {
                    server.db.put("version", System.getProperty("version"));
                }
            }
            AppRun.startFirebase();
            Activity screen = afterSplash(AppRun.launch(AppRun.launcherIntent()));
            if (screen == null) {
                return;
            }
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
                    if (screen == null) {
                        return;
                    }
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
            case "push": {
                // A message from the fleet server about the unit; prints its notification and taps it.
                Robolectric.setupService(MyFirebaseMessagingService.class)
                        .onMessageReceived(AppRun.pushMessage("Alarm for unit " + step[1], step[1]));
                // The service posts it under the unit's id.
                Notification notification = !step[1].matches("\\d+") ? null : shadowOf((NotificationManager)
                        screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Integer.parseInt(step[1]));
                if (notification == null) {
                    System.out.println("   no notification");
                    return screen;
                }
                System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                return afterSplash(AppRun.launch(shadowOf(notification.contentIntent).getSavedIntent()));
            }
            case "offline":
            case "online":
                AppRun.setOnline(screen, step[0].equals("online"));
                return screen;
            case "from":
            case "till":
                ReportTest.pickDate((ReportActivity) screen, step[0].equals("from") ? R.id.date_cell_from : R.id.date_cell_till,
                        DateTime.parse(step[1], DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")));
                return screen;
            case "type":
                ((Spinner) screen.findViewById(R.id.report_type_spinner)).setSelection(Integer.parseInt(step[1]));
                return screen;
            case "columns":
                ReportTest.tickColumns((ReportActivity) screen, step[1].split("\\+"));
                return screen;
            case "send":
                screen.findViewById(R.id.pdf_report_button).performClick();
                AppRun.waitUntil(() -> {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    return !dialog.isShowing() || dialog.findViewById(R.id.dialog_loading_bar) == null;
                }, 20_000);
                byte[] pdf = ((PDFView) screen.findViewById(R.id.pdfView)).getLoadedBytes();
                Matcher line = Pattern.compile("\\((.*)\\) Tj").matcher(pdf == null ? "" : new String(pdf, StandardCharsets.ISO_8859_1));
                while (line.find()) {
                    System.out.println("   pdf: " + line.group(1).replaceAll("\\\\(.)", "$1"));
                }
                return screen;
            case "reports": // the report button of a unit's status, or else the report tab
            case "alarms": // the alarm button of a unit's status, or else the alarm tab
                boolean report = step[0].equals("reports");
                View button = screen.findViewById(report ? R.id.reportButton : R.id.alarmButton);
                (button != null ? button : screen.findViewById(report ? R.id.navigation_report : R.id.navigation_alarm)).performClick();
                return AppRun.next(screen);
            case "select": // the alarm screen with no unit, or the report screen: ask for one
                screen.findViewById(screen instanceof ReportActivity ? R.id.reportSelectUnitRL : R.id.alarmSelectUnitRL).performClick();
                return AppRun.next(screen);
            case "pick": // pick:ID chooses that unit: the report screen's, or in the list in select mode
                if (screen instanceof ReportActivity) {
                    return ReportTest.pickUnit((ReportActivity) screen, step[1]);
                }
                AppRun.tapUnit(screen, step[1]);
                Activity picked = AppRun.next(screen);
                View loaded = picked.findViewById(R.id.alarmSelectedUnitRL);
                AppRun.waitUntil(() -> loaded == null || loaded.getVisibility() == View.VISIBLE, 20_000);
                return picked;
            case "preset": // preset:SENSOR=PRESET fills a temperature sensor's values from a preset
                String[] names = step[1].split("=", 2);
                ViewGroup temps = screen.findViewById(R.id.recycler_temps);
                for (int i = 0; i < temps.getChildCount(); i++) {
                    View row = temps.getChildAt(i);
                    if (((TextView) row.findViewById(R.id.recycler_temp_name)).getText().toString().equals(names[0])) {
                        row.findViewById(R.id.recycler_temp_button).performClick();
                    }
                }
                ListView presets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                for (int i = 0; i < presets.getCount(); i++) {
                    if (presets.getItemAtPosition(i).toString().equals(names[1])) {
                        presets.performItemClick(null, i, i);
                    }
                }
                return screen;
            case "save": // saves the alarms and goes on to the unit list
                screen.findViewById(R.id.alarm_button).performClick();
                return AppRun.next(screen);
            case "unit": // unit:ID taps that unit in the list
                AppRun.tapUnit(screen, step[1]);
                return AppRun.next(screen);
            case "map": // taps a unit's place
                screen.findViewById(R.id.unit_location_rl).performClick();
                return AppRun.next(screen);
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
                return listStep(screen, step);
        }
    }

    /**
     * The steps of a unit list, the planner's or the installer's overview.
     */
    private static Activity listStep(Activity screen, String[] step) throws Exception {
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
            case "logout": // the menu's logout, confirmed; through the splash screen to login
                AppRun.logOut(screen);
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
        return afterSplash(AppRun.next(logout));
    }

    /**
     * Prints the splash screen once it goes on, and returns the screen it opens. With a newer
     * version on the server it shows the update dialog, which takes -Dupdate's choice: cancel (the
     * default: on to login) or update (prints the page it opens; null, the end).
     */
    private static Activity afterSplash(SplashscreenActivity splash) throws Exception {
        AppRun.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                || splash.mDialog != null && splash.mDialog.isShowing(), 20_000);
        System.out.println(AppRun.screen(splash));
        if (shadowOf(splash).peekNextStartedActivity() == null && splash.mDialog != null) {
            boolean update = System.getProperty("update", "cancel").equals("update");
            splash.mDialog.getButton(update ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.waitUntil(splash::isFinishing, 20_000);
            if (update) {
                System.out.println("   opens: " + shadowOf(splash).getNextStartedActivity().getData());
                return null;
            }
        }
        return AppRun.next(splash);
    }

    /** The installer's unit list, while one of its units is open. */
    private static Activity overview;

    /**
     * The installer flavor's steps: unit:ID taps the unit in the list; install or status takes
     * the dialog's choice; form opens the installation form, field:NAME=VALUE fills one of its
     * fields, photo takes a photo, send sends the installation; check:REASON sends a status check.
     * The overview takes the unit list's steps too.
     */
    private static Activity installerStep(Activity screen, String[] step) throws Exception {
        switch (step[0]) {
            case "unit":
                AppRun.tapUnit(screen, step[1]);
                return screen;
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
            case "field": { // field:NAME=VALUE fills the open form's field (its view id): text, a spinner's entry, or true/false
                String[] field = step[1].split("=", 2);
                View view = screen.findViewById(R.id.class.getField(field[0]).getInt(null));
                if (view instanceof CompoundButton) {
                    ((CompoundButton) view).setChecked(Boolean.parseBoolean(field[1]));
                } else if (view instanceof EditText) {
                    ((EditText) view).setText(field[1]);
                } else if (view instanceof Spinner) {
                    Spinner spinner = (Spinner) view;
                    int at = spinner.getCount() - 1;
                    while (at >= 0 && !String.valueOf(spinner.getItemAtPosition(at)).equals(field[1])) {
                        at--;
                    }
                    if (at < 0) {
                        throw new IllegalArgumentException(field[0] + " has no entry " + field[1]);
                    }
                    spinner.setSelection(at);
                } else {
                    throw new IllegalArgumentException("No field " + field[0]);
                }
                return screen;
            }
            default:
                return listStep(screen, step);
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

package nl.welmemex.tcommtelematics.installer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import fleetserver.FleetServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.welmemex.tcommtelematics.installer.planner.ReportActivity;
import nl.welmemex.tcommtelematics.installer.service.MyFirebaseMessagingService;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        switch (step[0]) {
            case "push": {
                // A message from the fleet server about the unit; prints its notification and taps it.
                Robolectric.setupService(MyFirebaseMessagingService.class)
                        .onMessageReceived(AppRun.pushMessage("Alarm for unit " + step[1], step[1]));
                List<Notification> posted = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getAllNotifications();
                if (posted.isEmpty()) {
                    System.out.println("   no notification");
                    return screen;
                }
                Notification notification = posted.get(posted.size() - 1);
                System.out.println("   notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
                Activity splash = AppRun.launch(shadowOf(notification.contentIntent).getSavedIntent());
                System.out.println(AppRun.screen(splash));
                return AppRun.next(splash);
            }
            case "offline":
            case "online":
                AppRun.setOnline(screen, step[0].equals("online"));
                return screen;
            case "reports":
                return ReportTest.reportTab(screen);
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
            case "alarms": // the alarm button of a unit's status, or else the alarm tab
                View button = screen.findViewById(R.id.alarmButton);
                (button != null ? button : screen.findViewById(R.id.navigation_alarm)).performClick();
                return AppRun.next(screen);
            case "select": // the alarm screen with no unit: ask for one
                screen.findViewById(R.id.alarmSelectUnitRL).performClick();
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
            default:
                throw new IllegalArgumentException("Unknown step " + step[0]);
        }
    }

    private static void show(Activity screen) {
        AppRun.waitUntil(() -> false, 1500);
        System.out.println(AppRun.screen(screen));
    }
}

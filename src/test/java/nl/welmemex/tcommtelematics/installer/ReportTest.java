/*
 * Robolectric tests of the report screen, reached through the unit list's report tab after logging
 * in as the planner. Each test chooses a unit, sets from and till dates through the date and time
 * dialogs, picks a report type by its spinner position and, for a journey report, ticks columns.
 * It then presses the PDF button. Depending on the test, it checks the PDF shown in the PDFView, a
 * refusal message with no request sent, the archive message, or a viewer intent for a file saved
 * to storage. The static helpers are also used by Start's steps. setUp stops before a unit is
 * chosen, so each test picks its own.
 */
package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import fleetserver.FleetServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import nl.welmemex.tcommtelematics.installer.api.journey.JourneyColumn;
import nl.welmemex.tcommtelematics.installer.planner.ReportActivity;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private FleetServer server;
    private ReportActivity report;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
        report = reportTab(AppRun.loggedIn("planner@fleet.example", "secret1"));
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    @Test
    public void journeyReportWithTwoColumnsArrivesAsPdf() throws Exception {
        report = pickUnit(report, "101");
        // The period runs from 5 days back at 08:00 to yesterday at 18:30, which stays under a
        // month.
        DateTime from = DateTime.now().minusDays(5).withTime(8, 0, 0, 0);
        DateTime till = DateTime.now().minusDays(1).withTime(18, 30, 0, 0);
        pickDate(report, R.id.date_cell_from, from);
        pickDate(report, R.id.date_cell_till, till);
        ((Spinner) report.findViewById(R.id.report_type_spinner)).setSelection(1);
        tickColumns(report, "temp_2", "location");
        report.findViewById(R.id.pdf_report_button).performClick();

        PDFView pdf = report.findViewById(R.id.pdfView);
        assertTrue(AppRun.waitUntil(() -> pdf.getVisibility() == View.VISIBLE, 20_000));
        // ISO-8859-1 maps each byte to exactly one char, so the PDF's raw bytes can be searched as
        // text without any decoding errors.
        String text = new String(pdf.getLoadedBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.startsWith("%PDF"));
        String day = "dd-MM-yyyy HH:mm";
        assertTrue(text, text.contains("(Journey trip report)"));
        // Parentheses inside a PDF string literal are escaped with a backslash, so the PDF holds
        // \( and the Java literal needs \\(.
        assertTrue(text, text.contains("(Unit: TR-001 Reefer trailer \\(OR-12-XK\\))"));
        // The period line uses the same dd-MM-yyyy HH:mm pattern as the dates picked above, so it
        // must match them to the minute.
        assertTrue(text, text.contains("(Period: " + from.toString(day) + " - " + till.toString(day) + ")"));
        // Ticked as Cargo rear, Location; sent in the columns' own order.
        assertTrue(text, text.contains("(  Location) Tj T*\n(  Cargo rear)"));
    }

    @Test
    public void missingInputAndPeriodsOverAMonthAreRefusedBeforeAnyRequest() throws Exception {
        // With nothing chosen, the missing unit is the first thing the screen refuses.
        report.findViewById(R.id.pdf_report_button).performClick();
        assertTrue(AppRun.shows(report, "Please select a unit first"));

        report = pickUnit(report, "103");
        report.findViewById(R.id.pdf_report_button).performClick();
        assertTrue(AppRun.shows(report, "Please select a report type"));
        // The refusal is the latest dialog, and it is closed before the date cells are tapped.
        ShadowDialog.getLatestDialog().dismiss();

        ((Spinner) report.findViewById(R.id.report_type_spinner)).setSelection(2);
        // Only the from date moves, to 32 days back, which is enough to exceed the one-month
        // limit.
        pickDate(report, R.id.date_cell_from, DateTime.now().minusDays(32).withTime(8, 0, 0, 0));
        report.findViewById(R.id.pdf_report_button).performClick();
        assertTrue(AppRun.shows(report, "Reports can only be generated for a range of one month."));

        AppRun.waitUntil(() -> false, 300);
        synchronized (server.db) {
            // An empty reports table proves that none of the three refusals reached the server.
            assertEquals(0, server.db.getJSONArray("reports").length());
        }
    }

    @Test
    public void oldPeriodGoesToTheArchiveAndWithStorageTheReportOpensInAViewer() throws Exception {
        report = pickUnit(report, "102");
        ((Spinner) report.findViewById(R.id.report_type_spinner)).setSelection(5);
        // A period 70 to 65 days back must go to the archive, which the server records as a
        // background report.
        pickDate(report, R.id.date_cell_from, DateTime.now().minusDays(70).withTime(8, 0, 0, 0));
        pickDate(report, R.id.date_cell_till, DateTime.now().minusDays(65).withTime(8, 0, 0, 0));
        report.findViewById(R.id.pdf_report_button).performClick();
        assertTrue(AppRun.shows(report, report.getString(R.string.download_from_archive)));
        synchronized (server.db) {
            assertTrue(server.db.getJSONArray("reports").getJSONObject(0).getBoolean("background"));
        }

        // Once storage may be written, a period 3 to 2 days back is saved as a file and opened
        // with ACTION_VIEW through the app's content provider.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DateTime from = DateTime.now().minusDays(3).withTime(8, 0, 0, 0);
        pickDate(report, R.id.date_cell_from, from);
        pickDate(report, R.id.date_cell_till, DateTime.now().minusDays(2).withTime(8, 0, 0, 0));
        report.findViewById(R.id.pdf_report_button).performClick();

        Intent[] viewer = new Intent[1];
        assertTrue(AppRun.waitUntil(() -> (viewer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(viewer[0].getAction()), 20_000));
        assertEquals("application/pdf", viewer[0].getType());
        // The expected file name ends with the from day as yyyyMMdd. The file is also read from
        // the root of external storage, the location the provider URI's external_root path names.
        String name = "report_12_TK-001_" + from.toString("yyyyMMdd") + ".pdf";
        assertEquals("content://nl.welmemex.tcommtelematics.installer.workspace.provider/external_root/" + name,
                viewer[0].getData().toString());
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath());
        assertTrue(new String(saved, StandardCharsets.ISO_8859_1).contains("(Alarm report)"));
        // In this path the PDF goes to the viewer, so the screen's own PDFView stays hidden.
        assertFalse(((PDFView) report.findViewById(R.id.pdfView)).getVisibility() == View.VISIBLE);
    }

    @Test
    public void afterAFailedColumnRequestTheReportIsStillSent() throws Exception {
        report = pickUnit(report, "101");
        AppRun.pointAt("127.0.0.1:9"); // nothing answers there
        ((Spinner) report.findViewById(R.id.report_type_spinner)).setSelection(1);
        assertTrue(AppRun.shows(report, report.getString(R.string.something_wrong_fetching)));

        // With the server's port restored, the report must still be sent and shown even though the
        // column fetch failed.
        AppRun.pointAt("127.0.0.1:" + server.port());
        report.findViewById(R.id.pdf_report_button).performClick();
        PDFView pdf = report.findViewById(R.id.pdfView);
        assertTrue(AppRun.waitUntil(() -> pdf.getVisibility() == View.VISIBLE, 20_000));
    }

    @Test
    public void datesArePickedAfterTheScreenTurnsAndWithArabicDigits() throws Exception {
        report = pickUnit(report, "101");
        DateTime from = DateTime.now().minusDays(3).withTime(8, 0, 0, 0);
        // The date dialog opens, and then the activity is recreated. pickShown therefore works on
        // the dialog as it stands after the turn.
        report.findViewById(R.id.date_cell_from).performClick();
        report = AppRun.recreate(report);
        pickShown(from);
        assertEquals(from.toString("dd-MM-yyyy HH:mm:ss"), ((TextView) report.findViewById(R.id.unit_from_date)).getText().toString());

        DateTime till = DateTime.now().minusDays(1).withTime(18, 30, 0, 0);
        Locale locale = Locale.getDefault();
        // With Arabic as the default locale, the till text must still match the Joda format of the
        // picked time. The finally block restores the previous locale for later tests.
        Locale.setDefault(new Locale("ar"));
        try {
            pickDate(report, R.id.date_cell_till, till);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(till.toString("dd-MM-yyyy HH:mm:ss"), ((TextView) report.findViewById(R.id.unit_till_date)).getText().toString());
    }

    /** The report tab of the unit list's bottom navigation. */
    static ReportActivity reportTab(Activity units) throws Exception {
        units.findViewById(R.id.navigation_report).performClick();
        return AppRun.next(units);
    }

    /** Chooses the unit in the unit list that the report screen opens in select mode. */
    static ReportActivity pickUnit(ReportActivity report, String id) throws Exception {
        report.findViewById(R.id.reportSelectUnitRL).performClick();
        UnitActivity select = AppRun.next(report);
        // In select mode, tapping a unit returns to a new ReportActivity, and that new one
        // replaces the caller's reference.
        AppRun.tapUnit(select, id);
        return AppRun.next(select);
    }

    /** Taps the from or till cell and sets the date, then the time, in the dialogs it opens. */
    static void pickDate(ReportActivity report, int cell, DateTime at) {
        report.findViewById(cell).performClick();
        pickShown(at);
    }

    /** Sets the date, then the time, in the date dialog on the screen and the time dialog it opens. */
    static void pickShown(DateTime at) {
        DatePickerDialog date = (DatePickerDialog) showing(DatePickerDialog.class);
        // Joda months run 1–12 and DatePickerDialog months run 0–11, so, for example, March is 3
        // in Joda and 2 in the dialog.
        date.updateDate(at.getYear(), at.getMonthOfYear() - 1, at.getDayOfMonth());
        // Confirming the date opens the time dialog, which showing() waits for below.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TimePickerDialog time = (TimePickerDialog) showing(TimePickerDialog.class);
        time.updateTime(at.getHourOfDay(), at.getMinuteOfHour());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This waits for the time dialog to close, so the chosen value is on screen before the
        // caller reads it.
        AppRun.waitUntil(() -> !time.isShowing(), 5_000);
    }

    /** Ticks the journey report's columns with these keys, once the list holds them. */
    static void tickColumns(ReportActivity report, String... keys) {
        RecyclerView list = report.findViewById(R.id.recycler_columns);
        for (String key : keys) {
            // A one-element array lets the lambda store the index it found for the key.
            int[] at = {-1};
            // Each key waits up to 20 s for three things: an adapter, the key in its list, and
            // that row laid out with a view holder to click. Keys are ticked in argument order.
            AppRun.waitUntil(() -> list.getAdapter() != null && (at[0] = indexOf(
                    ((ReportActivity.ColumnAdapter) list.getAdapter()).getAll(), key)) >= 0
                    && list.findViewHolderForAdapterPosition(at[0]) != null, 20_000);
            list.findViewHolderForAdapterPosition(at[0]).itemView.findViewById(R.id.recycler_checkbox).performClick();
        }
    }

    /**
     * This is a linear search by key that returns the first match, or -1 when no column has the
     * key.
     */
    private static int indexOf(List<JourneyColumn> columns, String key) {
        for (int i = 0; i < columns.size(); i++) {
            if (key.equals(columns.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    private static Dialog showing(Class<? extends Dialog> type) {
        // This waits up to 5 s for the latest dialog to be of the given type and showing. After a
        // timeout it still returns whatever dialog is latest.
        AppRun.waitUntil(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing(), 5_000);
        return ShadowDialog.getLatestDialog();
    }
}

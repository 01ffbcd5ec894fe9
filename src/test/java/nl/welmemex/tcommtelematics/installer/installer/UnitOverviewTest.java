package nl.welmemex.tcommtelematics.installer.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The installer flavor's start (mvn -Pinstaller).
 */
@RunWith(RobolectricTestRunner.class)
public class UnitOverviewTest {
    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    /**
     * Logs in as the installer and waits for the unit list.
     */
    static UnitOverviewActivity overview() throws Exception {
        UnitOverviewActivity overview = AppRun.loggedIn("installer@fleet.example", "secret2");
        assertTrue(AppRun.waitUntil(() -> overview.mAdapter != null && overview.mAdapter.getItemCount() > 1, 20_000));
        return overview;
    }

    /**
     * Taps the unit in the list and returns the dialog that offers what can be done with it.
     */
    static AlertDialog tapUnit(UnitOverviewActivity overview, String unitId) {
        AppRun.tapUnit(overview, unitId);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void installerStartOpensTheUnitOverviewWhoseDialogOffersInstallOnlyForInstallerUnits() throws Exception {
        UnitOverviewActivity overview = overview();

        AlertDialog dialog = tapUnit(overview, "102");
        assertEquals("Install", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Check status", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.dismiss();

        dialog = tapUnit(overview, "101");
        assertEquals("Check status", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        // Started again while logged in, the splash screen goes straight to the unit overview.
        assertTrue(AppRun.next(AppRun.launch(AppRun.launcherIntent())) instanceof UnitOverviewActivity);
    }
}

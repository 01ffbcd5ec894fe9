/*
 * Drives the installer screen for one unit against a FleetServer that is started before each test
 * and stopped after it. The tests cover an installation sent with form fields and a photo, the
 * camera surviving a rebuild, and a status check sent with its reason. The overview screen and the
 * unit tap come from UnitOverviewTest's helpers; the tap returns a dialog whose positive button
 * opens the unit. Results are checked by reading what the server stored in db under
 * "installations", "installation_files" and "checks".
 */
package nl.welmemex.tcommtelematics.installer.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import fleetserver.FleetServer;

import java.io.File;

import nl.welmemex.tcommtelematics.installer.AppRun;
import nl.welmemex.tcommtelematics.installer.CameraActivity;
import nl.welmemex.tcommtelematics.installer.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {
    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.serve();
    }

    @After
    public void tearDown() {
        AppRun.stop(server);
    }

    @Test
    public void installationWithAPhotoReachesTheServerWithItsFieldsAndFile() throws Exception {
        UnitOverviewActivity overview = UnitOverviewTest.overview();
        UnitOverviewTest.tapUnit(overview, "102").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnitActivity unit = AppRun.next(overview);
        // The form's spinners are filled from the server's definitions.
        assertTrue(AppRun.waitUntil(() -> unit.mDrawerConnections.getCount() == 3, 20_000));

        unit.mReference.setText("REF-9");
        unit.mPlate.setText("AB-12-CD");
        // Position 1 is the second entry; for these picks the server receives "2" as main
        // connection and "Chassis" as hardware position.
        unit.mDrawerConnections.setSelection(1);
        unit.mDrawerHardwarePositions.setSelection(1);
        unit.mDrawerCover.setChecked(true);
        unit.mAddThumbnails.performClick();
        // Grants the permission the photo button asked for, then runs the camera for its result
        // with a tap on capture.
        AppRun.grant(unit);
        AppRun.forResult(unit, camera -> camera.findViewById(R.id.capture).performClick());
        assertEquals(1, unit.mRecyclerViewThumbnail.getAdapter().getItemCount());
        // Sends through the toolbar menu's send action; the test then waits for the activity to
        // finish before reading the server.
        unit.mDrawerToolbarView.getMenu().performIdentifierAction(R.id.action_send, 0);

        assertTrue(AppRun.waitUntil(unit::isFinishing, 20_000));
        synchronized (server.db) {
            JSONObject installation = server.db.getJSONArray("installations").getJSONObject(0);
            JSONObject received = installation.getJSONObject("received");
            assertEquals("102", installation.getString("unit_id"));
            assertEquals("REF-9", received.getString("reference"));
            assertEquals("AB-12-CD", received.getString("plate"));
            assertEquals("2", received.getString("main_connection"));
            assertEquals("Chassis", received.getString("hardware_position"));
            assertTrue(received.getBoolean("cover"));
            JSONObject files = server.db.getJSONArray("installation_files").getJSONObject(0);
            // The file upload is tied to the installation by its id, so a photo attached to
            // another installation fails this check.
            assertEquals(installation.getString("id"), files.getString("installation_id"));
            JSONObject photo = files.getJSONObject("received").getJSONArray("files").getJSONObject(0);
            assertEquals("image/png", photo.getString("content_type"));
            // A non-empty PNG shows that the captured image itself reached the server, not just a
            // record of it.
            assertTrue(photo.getInt("size") > 0);
        }
    }

    @Test
    public void cameraKeepsItsFileWhenTheScreenTurns() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // The camera is rebuilt before capture, so the output path from the intent extra must
        // outlive the rebuild for the file to be written.
        CameraActivity camera = AppRun.recreate(AppRun.<CameraActivity>launch(new Intent(RuntimeEnvironment.getApplication(),
                CameraActivity.class).putExtra(MediaStore.EXTRA_OUTPUT, photo.getPath())));
        camera.findViewById(R.id.capture).performClick();
        assertTrue(AppRun.waitUntil(camera::isFinishing, 20_000));
        // RESULT_OK together with a non-empty file shows the capture completed after the rebuild.
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(photo.length() > 0);
    }

    @Test
    public void statusCheckSendsItsReason() throws Exception {
        UnitOverviewActivity overview = UnitOverviewTest.overview();
        UnitOverviewTest.tapUnit(overview, "101").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UnitActivity unit = AppRun.next(overview);
        // Waits for the unit's place, so the screen has loaded before its menu is used.
        assertTrue(AppRun.shows(unit, "Waalhaven Z.z. 21, Rotterdam"));

        // The check menu item opens a dialog that asks for a reason; confirming it sends the check
        // and the test waits for the unit to finish.
        shadowOf(unit).clickMenuItem(R.id.action_check);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.check_reason)).setText("Door sensor replaced");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(AppRun.waitUntil(unit::isFinishing, 20_000));
        synchronized (server.db) {
            JSONObject check = server.db.getJSONArray("checks").getJSONObject(0);
            assertEquals("101", check.getString("unit_id"));
            assertEquals("Door sensor replaced", check.getJSONObject("received").getString("reason"));
        }
    }
}

package nl.welmemex.tcommtelematics.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import fleetserver.FleetServer;

import nl.welmemex.tcommtelematics.installer.api.preset.Preset;
import nl.welmemex.tcommtelematics.installer.api.sensor.TempSensor;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.planner.AlarmActivity;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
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
    public void withNoUnitChosenTheScreenAsksForOneBeforeLoadingAnything() throws Exception {
        UnitActivity list = loggedIn();
        list.findViewById(R.id.navigation_alarm).performClick();
        AlarmActivity alarms = AppRun.next(list);
        AppRun.waitUntil(() -> false, 300);

        assertEquals(View.VISIBLE, alarms.findViewById(R.id.alarmSelectUnitRL).getVisibility());
        assertEquals(View.GONE, alarms.findViewById(R.id.alarmSelectedUnitRL).getVisibility());
        synchronized (server.db) {
            String requests = server.db.getJSONArray("requests").toString();
            assertFalse(requests, requests.matches(".*(units\\\\?/|alarm|fences|installations).*"));
        }

        alarms.findViewById(R.id.alarmSelectUnitRL).performClick();
        UnitActivity select = AppRun.next(alarms);
        assertTrue(AppRun.shows(select, "Select a unit to set its alarms"));
        AppRun.tapUnit(select, "101");
        assertTrue(AppRun.shows(AppRun.next(select), "TR-001 Reefer trailer"));
    }

    @Test
    public void alarmsChangedAndSavedComeBackWhenTheScreenLoadsAgain() throws Exception {
        AlarmActivity alarms = openAlarms(loggedIn(), "101");
        ((Spinner) alarms.findViewById(R.id.alarmIdleSpinner)).setSelection(4);
        alarms.findViewById(R.id.alarmIdleCheckbox).performClick();
        alarms.findViewById(R.id.alarmFenceCheckbox).performClick();
        ((Spinner) alarms.findViewById(R.id.alarmFenceConditionSpinner)).setSelection(1);
        alarms.findViewById(R.id.alarmFenceRL).performClick();
        choose(1, 2);
        alarms.findViewById(R.id.alarmSetpoint2Checkbox).performClick();
        ((TextView) alarms.findViewById(R.id.setPoint2Value)).setText("-22");
        ((TextView) row(alarms, R.id.recycler_temps, 0).findViewById(R.id.recycler_temp_temp_min)).setText("-30");
        View door = row(alarms, R.id.recycler_doors, 0);
        door.findViewById(R.id.recycler_temp_checkbox).performClick();
        door.findViewById(R.id.recycler_door_allow).performClick();
        choose(0, 3);
        View input = row(alarms, R.id.recycler_boolean, 0);
        input.findViewById(R.id.recycler_boolean_checkbox).performClick();
        ((TextView) input.findViewById(R.id.recycler_boolean_delay)).setText("30");
        alarms.findViewById(R.id.alarm_button).performClick();

        UnitActivity list = AppRun.next(alarms);
        assertTrue(AppRun.shows(list, "Alarm data saved"));

        AlarmActivity again = openAlarms(list, "101");
        assertEquals(4, ((Spinner) again.findViewById(R.id.alarmIdleSpinner)).getSelectedItemPosition());
        assertFalse(((CheckBox) again.findViewById(R.id.alarmIdleCheckbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.alarmFenceCheckbox)).isChecked());
        assertEquals(1, ((Spinner) again.findViewById(R.id.alarmFenceConditionSpinner)).getSelectedItemPosition());
        assertEquals("Current: Port of Antwerp", text(again.findViewById(R.id.alarmFenceItems)));
        assertTrue(((CheckBox) again.findViewById(R.id.alarmSetpoint2Checkbox)).isChecked());
        assertEquals("-22", text(again.findViewById(R.id.setPoint2Value)));
        assertEquals("-30", text(row(again, R.id.recycler_temps, 0).findViewById(R.id.recycler_temp_temp_min)));
        door = row(again, R.id.recycler_doors, 0);
        assertFalse(((CheckBox) door.findViewById(R.id.recycler_temp_checkbox)).isChecked());
        door.findViewById(R.id.recycler_door_allow).performClick();
        ListView fences = shownDialog().getListView();
        assertFalse(fences.isItemChecked(0));
        assertTrue(fences.isItemChecked(3));
        input = row(again, R.id.recycler_boolean, 0);
        assertTrue(((CheckBox) input.findViewById(R.id.recycler_boolean_checkbox)).isChecked());
        assertEquals("30", text(input.findViewById(R.id.recycler_boolean_delay)));
    }

    @Test
    public void failedSaveShowsItsErrorAndALaterPressSaves() throws Exception {
        AlarmActivity alarms = openAlarms(loggedIn(), "101");
        AppRun.pointAt("127.0.0.1:9"); // nothing answers there
        alarms.findViewById(R.id.alarm_button).performClick();
        assertTrue(AppRun.shows(alarms, alarms.getString(R.string.something_wrong_saving)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        AppRun.pointAt("127.0.0.1:" + server.port());
        alarms.findViewById(R.id.alarm_button).performClick();
        assertTrue(AppRun.shows(AppRun.next(alarms), "Alarm data saved"));
    }

    @Test
    public void presetFillsItsSensorsValues() throws Exception {
        synchronized (server.db) { // a preset whose parameters aren't JSON is left out
            server.db.getJSONArray("presets").put(new JSONObject().put("id", 3).put("name", "Broken").put("parameters", "{"));
        }
        AlarmActivity alarms = openAlarms(loggedIn(), "101");
        View rear = row(alarms, R.id.recycler_temps, 1);
        rear.findViewById(R.id.recycler_temp_button).performClick();
        assertEquals(2, shownDialog().getListView().getAdapter().getCount());
        choose(1);

        assertEquals("0 7 15 15", text(rear.findViewById(R.id.recycler_temp_temp_min)) + " "
                + text(rear.findViewById(R.id.recycler_temp_temp_max)) + " "
                + text(rear.findViewById(R.id.recycler_temp_delay_min)) + " "
                + text(rear.findViewById(R.id.recycler_temp_delay_max)));
        RecyclerView temps = alarms.findViewById(R.id.recycler_temps);
        TempSensor sensor = ((AlarmActivity.TempAdapter) temps.getAdapter()).getAll().get(1);
        assertEquals("Cargo rear 0 7 15 15", sensor.name + " " + sensor.min + " " + sensor.max + " "
                + sensor.delay_min + " " + sensor.delay_max);
    }

    @Test
    public void aPresetWithoutDelaysGoesThroughAParcel() throws Exception {
        Preset preset = Preset.from(new JSONObject().put("id", 4).put("name", "No delays").put("parameters", "{\"max\": \"8\"}"));
        Parcel parcel = Parcel.obtain();
        preset.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Preset back = Preset.CREATOR.createFromParcel(parcel);
        assertEquals("No delays 8 null", back.name + " " + back.max + " " + back.delay_min);
    }

    /**
     * A user who logged in before: the launcher's splash screen opens the unit list.
     */
    private static UnitActivity loggedIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("setting_public_key", "pk-planner-5f2b7c9e0a1d4e6f")
                .putString("settings_private_key", "sk-planner-c3d5e7f9a1b3c5d7e9f1a3b5c7d9e1f3")
                .putString("settings_user_id", "1")
                .putBoolean("saved_is_login", true)
                .apply();
        AppRun.startFirebase();
        return AppRun.next(AppRun.launch(AppRun.launcherIntent()));
    }

    /**
     * From the unit list through the alarm tab and the unit list in select mode to the unit's
     * alarms, loaded.
     */
    private static AlarmActivity openAlarms(UnitActivity list, String unitId) throws Exception {
        list.findViewById(R.id.navigation_alarm).performClick();
        AlarmActivity none = AppRun.next(list);
        none.findViewById(R.id.alarmSelectUnitRL).performClick();
        UnitActivity select = AppRun.next(none);
        AppRun.waitUntil(() -> !UnitHolder.getInstance().getCollection().getUnits().isEmpty(), 20_000);
        AppRun.tapUnit(select, unitId);
        AlarmActivity alarms = AppRun.next(select);
        assertTrue(AppRun.waitUntil(() -> alarms.findViewById(R.id.alarmSelectedUnitRL).getVisibility() == View.VISIBLE, 20_000));
        return alarms;
    }

    private static View row(AlarmActivity alarms, int list, int position) {
        return ((RecyclerView) alarms.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The latest dialog, once its list is on the screen (a multiple-choice list ticks its items as
     * it shows them).
     */
    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppRun.waitUntil(() -> dialog.getListView().getChildCount() > 0, 5_000));
        return dialog;
    }

    /**
     * Taps these items of the dialog on the screen, then its OK button if it is still open.
     */
    private static void choose(int... positions) {
        AlertDialog dialog = shownDialog();
        for (int position : positions) {
            dialog.getListView().performItemClick(null, position, position);
        }
        if (dialog.isShowing()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }
}

/*
 * Loads a unit's alarm settings from the server through a fixed sequence of requests, shows them
 * in form controls and three sensor lists, and posts them back one alarm group at a time. resume()
 * and saveAlarm() both work as re-entrant steppers: each call finds the first missing or unsaved
 * piece, starts one request for it and returns. onSuccess then stores the answer, clears the
 * matching in-flight flag and calls the same method again. A null field means "not fetched yet",
 * and savedAlarmKeys means "already saved in this run". progressLoading keeps one cancellable
 * progress dialog open while any flag is set, and the nested adapters write edits straight into
 * the shared sensor objects that the save methods read back.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.welmemex.tcommtelematics.installer.AppActivity;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.api.alarm.AlarmConnection;
import nl.welmemex.tcommtelematics.installer.api.alarm.AlarmConnectionSaver;
import nl.welmemex.tcommtelematics.installer.api.alarm.AlarmSaveSuccess;
import nl.welmemex.tcommtelematics.installer.api.alarm.BooleanAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.DoorAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.GeoFenceAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.GeolockAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.IdleAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.SetpointAlarm;
import nl.welmemex.tcommtelematics.installer.api.alarm.TempAlarm;
import nl.welmemex.tcommtelematics.installer.api.fence.Fence;
import nl.welmemex.tcommtelematics.installer.api.fence.FenceConnection;
import nl.welmemex.tcommtelematics.installer.api.fence.FenceSuccess;
import nl.welmemex.tcommtelematics.installer.api.preset.Preset;
import nl.welmemex.tcommtelematics.installer.api.preset.PresetCollection;
import nl.welmemex.tcommtelematics.installer.api.preset.PresetConnection;
import nl.welmemex.tcommtelematics.installer.api.sensor.BooleanSensor;
import nl.welmemex.tcommtelematics.installer.api.sensor.DoorSensor;
import nl.welmemex.tcommtelematics.installer.api.sensor.TempSensor;
import nl.welmemex.tcommtelematics.installer.api.status.Status;
import nl.welmemex.tcommtelematics.installer.api.status.StatusConnection;
import nl.welmemex.tcommtelematics.installer.api.unit.Unit;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitSuccess;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.SnackBarQueue;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchActivity;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.ui.LoadingDialog;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Handles clicks on the select-unit row, the fence row, the save button and the geo-lock button.
 * It receives every fetch and save result through onSuccess and onError. Each request carries an
 * identifier string such as "fence_refresh", and the callbacks branch on that string together with
 * the result type.
 */
public class AlarmActivity extends AppActivity implements View.OnClickListener, FetchActivity {

    /**
     * Selecting any tab other than the alarm tab starts the matching screen and finishes this one,
     * so calls to setSelectedItemId(R.id.navigation_unit) elsewhere are how this screen leaves for
     * the unit screen.
     */
    private BottomNavigationView mNavigation;


    /**
     * Shown instead of the selected-unit block while mUnitId is null; tapping it sends the user to
     * the unit list to pick one.
     */
    @BindView(R.id.alarmSelectUnitRL)
    RelativeLayout mAlarmSelectUnitRl;
    /**
     * Made visible only at the end of a complete resume() pass, after every fetch has finished.
     */
    @BindView(R.id.alarmSelectedUnitRL)
    RelativeLayout mAlarmSelectedUnitRl;

    /**
     * Tapping it opens the geofence multi-choice dialog built by handleGeoFences.
     */
    @BindView(R.id.alarmFenceRL)
    RelativeLayout mAlarmFenceRL;
    @BindView(R.id.alarmSetpoint1Checkbox)
    AppCompatCheckBox mSetpointCheckbox1;
    @BindView(R.id.alarmSetpoint2Checkbox)
    AppCompatCheckBox mSetpointCheckbox2;
    @BindView(R.id.alarmSetpoint3Checkbox)
    AppCompatCheckBox mSetpointCheckbox3;
    /**
     * The three setpoint rows are shown only when the unit reports hasReefer, the same condition
     * under which resume fetches setpoint alarms.
     */
    @BindView(R.id.setpoint1RL)
    RelativeLayout mSetpoint1Rl;
    @BindView(R.id.setpoint2RL)
    RelativeLayout mSetpoint2Rl;
    @BindView(R.id.setpoint3RL)
    RelativeLayout mSetpoint3Rl;


    /**
     * Each list gets its own adapter once the sensor alarm data is loaded, and a list with no
     * sensors of its kind is hidden.
     */
    @BindView(R.id.recycler_temps)
    RecyclerView mRecyclerTemps;
    @BindView(R.id.recycler_doors)
    RecyclerView mRecyclerDoors;
    @BindView(R.id.recycler_boolean)
    RecyclerView mRecyclerBoolean;

    /**
     * A press runs saveAlarm, which posts the groups one after another.
     */
    @BindView(R.id.alarm_button)
    Button mAlarmButton;


    /**
     * The selected position is stored as IdleAlarm.limit, and limit is later used as the selection
     * index, so the order of the idle_times array defines what each stored value means.
     */
    @BindView(R.id.alarmIdleSpinner)
    Spinner mIdleSpinner;
    @BindView(R.id.alarmIdleCheckbox)
    AppCompatCheckBox mAlarmIdleCheckbox;

    /**
     * Same index mapping as the idle spinner: the position is stored as GeoFenceAlarm.inside, so
     * the order of the alarm_conditions array fixes the meaning of each value.
     */
    @BindView(R.id.alarmFenceConditionSpinner)
    Spinner mFenceConditionsSpinner;

    /**
     * When saving, its state is written into the enabled flag of both the geofence alarm and the
     * geolock alarm.
     */
    @BindView(R.id.alarmFenceCheckbox)
    AppCompatCheckBox mGeoFenceCheckbox;
    /**
     * Shows the names of the selected fences. resume fills it only while it is empty, so a choice
     * made in the dialog is not overwritten by later passes.
     */
    @BindView(R.id.alarmFenceItems)
    TextView mGeoFenceTV;

    /**
     * Pressing it only sets lockGeo; the unit's current position is copied into the geolock alarm
     * at save time.
     */
    @BindView(R.id.alarmGeoLock)
    Button mGeoLock;

    /**
     * Label 1 gets the unit display name and label 3 the client name; label 2 is cleared and left
     * empty.
     */
    @BindView(R.id.unit_label1)
    TextView mUnitLabel1;
    @BindView(R.id.unit_label2)
    TextView mUnitLabel2;
    @BindView(R.id.unit_label3)
    TextView mUnitLabel3;

    @BindView(R.id.snackbarLayout)
    CoordinatorLayout mSnackbarLayout;

    /**
     * Filled from each setpoint alarm's min value and parsed back through SetpointAlarm.setValue
     * when saving.
     */
    @BindView(R.id.setPoint1Value)
    EditText mSetpointValue1;
    @BindView(R.id.setPoint2Value)
    EditText mSetpointValue2;
    @BindView(R.id.setPoint3Value)
    EditText mSetpointValue3;

    /**
     * The single loading dialog of this screen, created by progressLoading and reused for as long
     * as it is showing.
     */
    AlertDialog dialog;
    ProgressBar mProgressBar;
    /**
     * Null means the presets were not fetched yet. onSuccess turns a null collection into an empty
     * list so resume does not request them again.
     */
    List<Preset> mPresetList = null;
    /**
     * Same null rule as mPresetList; the fence list feeds the geofence dialog and the door allow
     * and restrict dialogs.
     */
    List<Fence> mFenceList = null;
    /**
     * Null means no unit has been chosen. The value comes from the "unit_id" key of the saved
     * state or of the starting intent's extras.
     */
    Integer mUnitId = null;
    /**
     * Set by the geo-lock button and never cleared in this class, so every later save in this
     * instance copies the status position.
     */
    Boolean lockGeo = false;
    /**
     * Each alarm field stays null until its fetch succeeds, and resume treats null as "request
     * this next".
     */
    IdleAlarm mIdleAlarm;
    Status mStatus;
    GeoFenceAlarm mGeofenceAlarm;
    GeolockAlarm mGeoLockAlarm;
    /**
     * A setpoint field is set only from a non-empty result whose index is 1, 2 or 3, and saveAlarm
     * saves setpoints only when all three are set.
     */
    SetpointAlarm mSetpointAlarm1, mSetpointAlarm2, mSetpointAlarm3;
    /**
     * Last value shown on the progress bar. setLoadingPercentage only raises it, and it returns to
     * 0 when the dialog opens or is force-closed.
     */
    Integer loadingPercentage = 0;
    private RecyclerView.LayoutManager mLayoutManager;

    private TempAdapter mAdapter;
    /**
     * Taken from the unit once and then filled in place with alarm data. The adapters hold lists
     * of the same sensor objects, so edits made in the lists reach these sensors too.
     */
    private ArrayList<TempSensor> mTempSensorList;
    private DoorAdapter mDoorAdapter;
    private RecyclerView.LayoutManager mDoorLayoutManager;
    private ArrayList<DoorSensor> mDoorSensorList;
    private BooleanAdapter mBooleanAdapter;
    private RecyclerView.LayoutManager mBooleanLayoutManager;
    private ArrayList<BooleanSensor> mBooleanSensorList;
    /**
     * Never reset in this class, so setpoint fetches happen at most three times per activity
     * instance.
     */
    Integer mCurrentSetpoint = 0;
    Boolean isLoading = false;
    /**
     * Fetch flags: each is true while its request is in flight and is cleared in onSuccess or
     * onError before resume runs again.
     */
    Boolean isLoadingUnit = false;
    Boolean isLoadingFences = false;
    Boolean isLoadingIdleAlarm = false;
    Boolean isLoadingTempAlarm = false;
    Boolean isLoadingBooleanAlarm = false;
    Boolean isLoadingDoorAlarm = false;
    Boolean isLoadingUnitStatus = false;
    Boolean isLoadingAlarmPresets = false;
    Boolean isLoadingGeolockAlarm = false;
    Boolean isLoadingGeoFenceAlarm = false;
    Boolean isLoadingSetpointAlarm = false;
    /**
     * Save flags: saveAlarm returns at once while any of them is true, so another press of the
     * save button during a save starts nothing.
     */
    Boolean isLoadingDoorAlarmSave = false;
    Boolean isLoadingIdleAlarmSave = false;
    Boolean isLoadingTempAlarmSave = false;
    Boolean isLoadingBooleanAlarmSave = false;
    Boolean isLoadingFenceAlarmSave = false;
    Boolean isLoadingGeolockAlarmSave = false;
    Boolean isLoadingSetpointAlarmSave = false;
    /**
     * Keys of the alarm groups posted successfully in the current save run ("idle", "geofence",
     * "geolock", "setpoint_1" to "setpoint_3", "TemperatureAlarm", "DoorAlarm", "BooleanAlarm").
     * saveAlarm skips these groups, and a save error clears the list.
     */
    private ArrayList<String> savedAlarmKeys = new ArrayList<>();
    /**
     * Tab switches replace this activity with the chosen screen, without animation.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    // Ignores tab events once the activity is closing, so no second screen is
                    // started.
                    if (isFinishing()) {
                        return false;
                    }
                    Intent i;
                    // Runs before the switch, so even reselecting the alarm tab dismisses a
                    // loading dialog that is showing.
                    forceCloseLoading();
                    switch (item.getItemId()) {
                        // Already on this screen; returning true keeps the tab selected, including
                        // when resume selects it.
                        case R.id.navigation_alarm:
                            return true;
                        case R.id.navigation_unit:
                            i = new Intent(AlarmActivity.this, UnitActivity.class);
                            break;
                        case R.id.navigation_report:
                            i = new Intent(AlarmActivity.this, ReportActivity.class);
                            break;
                        default:
                            i = null;
                    }
                    if (i != null) {
                        startActivity(i);
                        // Zero animations make the tab change look like a switch in place rather
                        // than a new screen.
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    }
                    // Unknown item: returning false leaves the selection unchanged.
                    return false;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tabs_alarm);
        super.onCreate(savedInstanceState);

        // On a fresh start there is no saved state, so the intent extras are read the same way,
        // which lets the caller pass "unit_id". An empty Bundle keeps restoreInstanceState from
        // getting null.
        if (savedInstanceState == null) {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                savedInstanceState = b;
            } else {
                savedInstanceState = new Bundle();
            }
        }

        restoreInstanceState(savedInstanceState);
        checkSecurity();
        if (mToolbarView != null) {
            mToolbarView.setTitle(R.string.alarm);
            setSupportActionBar(mToolbarView);
        }
        // resume asks UnitHolder to refresh a missing unit without passing a callback, and
        // onSuccess handles the UnitSuccess tagged "unit_refresh". Registration is repeated in
        // onStart and removed in onStop.
        UnitHolder.getInstance().registerCallableContext(this);
        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavListener);
        mAlarmSelectUnitRl.setOnClickListener(this);
        // Both spinners use their array resources in order, so a spinner position equals the
        // stored alarm value.
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
                R.array.idle_times, android.R.layout.simple_spinner_item);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mIdleSpinner.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.alarm_conditions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFenceConditionsSpinner.setAdapter(adapter);

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can be
        // attached to only one RecyclerView.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerTemps.setLayoutManager(mLayoutManager);

        mDoorLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerDoors.setLayoutManager(mDoorLayoutManager);

        mBooleanLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerBoolean.setLayoutManager(mBooleanLayoutManager);

        // All four clickable views share onClick, which branches on the view id.
        mAlarmButton.setOnClickListener(this);
        mAlarmFenceRL.setOnClickListener(this);
        mGeoLock.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        mNavigation.setSelectedItemId(R.id.navigation_unit);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the unit id survives recreation. All fetched data lives in fields and is requested
        // again by resume in the new instance.
        super.onSaveInstanceState(outState);
        if (mUnitId != null) {
            outState.putInt("unit_id", mUnitId);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    /**
     * -1 stands for "no unit", so a missing key leaves mUnitId unchanged.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        int id = savedInstanceState.getInt("unit_id", -1);
        if (id != -1) {
            mUnitId = id;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so it does not outlive the activity window.
        forceCloseLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.e("ONRESUME");
        // Runs on every return to the screen. Fetched data stays in fields, so a second call
        // usually skips straight to filling the form.
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAlarmButton.clearFocus();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered again on each start because onStop removes the registration.
        UnitHolder.getInstance().registerCallableContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnitHolder.getInstance().unRegisterCallableContext(this);
    }

    /**
     * Steps through the load in this order: unit, presets, fences, status, alarm data per sensor
     * (boolean, then temperature, then door), lists, geolock, idle, geofence, up to three
     * setpoints, then the form. Each step whose data is missing starts one request and returns,
     * and its callback calls resume again. Example: a cached unit with a reefer, two temperature
     * sensors and one door sensor needs presets, fences, status, three sensor fetches, geolock,
     * idle, geofence and three setpoints, which makes 12 requests and 13 calls to resume.
     */
    private void resume() {
        if (mUnitId != null) {
            Unit unit = UnitHolder.getInstance().getUnit(mUnitId);
            if (unit == null) {
                // The unit is not in UnitHolder's cache. Nothing else can proceed without it, so
                // this pass ends after asking for it.
                isLoadingUnit = true;
                progressLoading(true);
                Timber.e("Unit empty Requesting selected Unit");
                UnitHolder.getInstance().refresh(mPublicKey, mPrivateKey, new HashMap<>(), mUnitId, "unit_refresh");
                return;
            }
            // The percentages are milestones along the load. setLoadingPercentage drops any value
            // that is not higher than the bar or that arrives while no dialog is showing.
            setLoadingPercentage(20);
            // Presets are fetched once per activity instance and feed the preset picker of each
            // temperature row.
            if (mPresetList == null) {
                progressLoading(true);
                isLoadingAlarmPresets = true;
                PresetConnection mPresetConnection = new PresetConnection(mPublicKey, mPrivateKey);
                mPresetConnection.refresh(this, new HashMap<>(), "preset_refresh");
                return;
            }
            setLoadingPercentage(30);
            // Fetched once; an empty answer becomes an empty list in onSuccess, which still counts
            // as fetched.
            if (mFenceList == null) {
                progressLoading(true);
                isLoadingFences = true;
                FenceConnection mFenceConnection = new FenceConnection(mPublicKey, mPrivateKey);
                mFenceConnection.refresh(this, new HashMap<>(), "fence_refresh");
                return;
            }
            setLoadingPercentage(40);
            // The status supplies the position that saveAlarm copies into the geolock alarm after
            // the geo-lock button was pressed.
            if (mStatus == null) {
                progressLoading(true);
                isLoadingUnitStatus = true;
                StatusConnection mStatusConnection = new StatusConnection(mPublicKey, mPrivateKey);
                mStatusConnection.refresh(this, new HashMap<>(), mUnitId, "status_refresh");
                return;
            }

            setLoadingPercentage(50);
            if (unit.sensors != null && unit.sensors.size() > 0) {
                // The lists are taken from the unit only once, so alarm data filled into them
                // survives later passes.
                if (mBooleanSensorList == null) {
                    mBooleanSensorList = unit.getBooleanSensors();
                }
                if (mTempSensorList == null) {
                    mTempSensorList = unit.getTempSensors();
                }
                if (mDoorSensorList == null) {
                    mDoorSensorList = unit.getDoorSensors();
                }

                // Each loop requests data for the first sensor still lacking it and returns. The
                // next pass moves on only when isAlarmDataFetched becomes true for that sensor;
                // otherwise the same request repeats.
                for (BooleanSensor sensor : mBooleanSensorList) {
                    Timber.e(sensor.toString());
                    if (!sensor.isAlarmDataFetched()) {
                        progressLoading(true);
                        isLoadingBooleanAlarm = true;
                        AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                        alarmConnection.getBooleanAlarmData(this, new HashMap<>(), mUnitId, sensor.id, sensor.key, "boolean_alarm_refresh");
                        return;
                    }
                }

                for (TempSensor sensor : mTempSensorList) {
                    if (!sensor.isAlarmDataFetched()) {
                        progressLoading(true);
                        isLoadingTempAlarm = true;
                        AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                        alarmConnection.getTempAlarmData(this, new HashMap<>(), mUnitId, sensor.id, sensor.key, "temp_alarm_refresh");
                        return;
                    }
                }

                for (DoorSensor sensor : mDoorSensorList) {
                    if (!sensor.isAlarmDataFetched()) {
                        progressLoading(true);
                        isLoadingDoorAlarm = true;
                        AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                        // Tagged "door_alarm_refresh"; onSuccess accepts only a DoorAlarm result
                        // under that tag.
                        alarmConnection.getTempAlarmData(this, new HashMap<>(), mUnitId, sensor.id, sensor.key, "door_alarm_refresh");
                        return;
                    }
                }
                Timber.e(mTempSensorList.toString());
                Timber.e(mDoorSensorList.toString());
                setLoadingPercentage(60);
                // Adapters are created once, so later passes keep the existing ones and the edits
                // they hold.
                if (mAdapter == null) {
                    mAdapter = new TempAdapter(this, mTempSensorList);
                    mRecyclerTemps.setAdapter(mAdapter);
                    // The adapter gets a placeholder row for an empty list, but the whole list is
                    // hidden anyway.
                    if (mTempSensorList.size() == 0) {
                        mRecyclerTemps.setVisibility(View.GONE);
                    }
                }
                if (mDoorAdapter == null) {
                    mDoorAdapter = new DoorAdapter(this, mDoorSensorList);
                    mRecyclerDoors.setAdapter(mDoorAdapter);
                    if (mDoorSensorList.size() == 0) {
                        mRecyclerDoors.setVisibility(View.GONE);
                    }
                }
                if (mBooleanAdapter == null) {
                    mBooleanAdapter = new BooleanAdapter(this, mBooleanSensorList);
                    mRecyclerBoolean.setAdapter(mBooleanAdapter);
                    if (mBooleanSensorList.size() == 0) {
                        mRecyclerBoolean.setVisibility(View.GONE);
                    }
                }
            } else {
                mRecyclerTemps.setVisibility(View.GONE);
                mRecyclerDoors.setVisibility(View.GONE);
            }

            setLoadingPercentage(65);
            // The three unit-level alarms are fetched by key through the same getUnitAlarms call,
            // and the identifier decides which onSuccess branch stores the result.
            if (mGeoLockAlarm == null) {
                isLoadingGeolockAlarm = true;
                AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                alarmConnection.getUnitAlarms(this, new HashMap<>(), mUnitId, "geolock", "geolock_alarm_refresh");
                return;
            }

            setLoadingPercentage(70);
            if (mIdleAlarm == null) {
                isLoadingIdleAlarm = true;
                AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                alarmConnection.getUnitAlarms(this, new HashMap<>(), mUnitId, "idle", "idle_alarm_refresh");
                return;
            }
            setLoadingPercentage(75);
            if (mGeofenceAlarm == null) {
                isLoadingGeoFenceAlarm = true;
                AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                alarmConnection.getUnitAlarms(this, new HashMap<>(), mUnitId, "geofence", "geofence_alarm_refresh");
                return;
            }
            setLoadingPercentage(80);
            // mCurrentSetpoint counts setpoint requests, not results, and moves on even when a
            // result is not stored. Progress goes 80 → 85, 90, 95 over the three
            // passes. On later passes the call with 80 is ignored because the bar never moves
            // backwards.
            if (mCurrentSetpoint < 3 && unit.hasReefer) {
                setLoadingPercentage(loadingPercentage + 5);
                isLoadingSetpointAlarm = true;
                mCurrentSetpoint += 1;
                // Builds "setpoint_1" to "setpoint_3", the same key format that saveSetpointAlarm
                // writes and savedAlarmKeys records.
                String key = String.format("%s%s", "setpoint_", mCurrentSetpoint);
                AlarmConnection alarmConnection = new AlarmConnection(mPublicKey, mPrivateKey);
                alarmConnection.getUnitAlarms(this, new HashMap<>(), mUnitId, key, "setpoint_alarm_refresh");
                return;
            }
            // Everything is loaded; the dialog closes only if no flag is still set.
            progressLoading(false);
            // Seeds mGeofenceAlarm.selectedFences from the fences the server returned, before the
            // dialog or saveGeofenceAlarm reads them. mGeofenceAlarm is non-null here because the
            // geofence step above returns until it is set.
            handleGeoFences(true);

            mAlarmSelectUnitRl.setVisibility(View.GONE);
            mAlarmSelectedUnitRl.setVisibility(View.VISIBLE);


            // Cleared first so labels from an earlier unit do not remain when the client is null.
            mUnitLabel1.setText("");
            mUnitLabel2.setText("");
            mUnitLabel3.setText("");
            mUnitLabel1.setText(unit.display_name);
            if (unit.client != null) {
                mUnitLabel3.setText(unit.client.name);
            }

            // An empty alarm leaves the controls at their layout defaults.
            if (mIdleAlarm != null && !mIdleAlarm.isEmpty()) {
                mAlarmIdleCheckbox.setChecked(mIdleAlarm.enabled);
                mIdleSpinner.setSelection(mIdleAlarm.limit);
            }

            if (mGeofenceAlarm != null && !mGeofenceAlarm.isEmpty()) {
                mFenceConditionsSpinner.setSelection(mGeofenceAlarm.inside);
                mGeoFenceCheckbox.setChecked(mGeofenceAlarm.enabled);
                if (mGeoFenceTV.getText().equals("")) {
                    mGeoFenceTV.setText(mGeofenceAlarm.getItemsAsString());
                }
            }
            // Setpoint rows follow hasReefer, the same condition used to fetch setpoints.
            mSetpoint1Rl.setVisibility(unit.hasReefer ? View.VISIBLE : View.GONE);
            mSetpoint2Rl.setVisibility(unit.hasReefer ? View.VISIBLE : View.GONE);
            mSetpoint3Rl.setVisibility(unit.hasReefer ? View.VISIBLE : View.GONE);

            if (mSetpointAlarm1 != null && !mSetpointAlarm1.isEmpty()) {
                mSetpointValue1.setText(String.valueOf(mSetpointAlarm1.min));
                mSetpointCheckbox1.setChecked(mSetpointAlarm1.enabled);
            }
            if (mSetpointAlarm2 != null && !mSetpointAlarm2.isEmpty()) {
                mSetpointValue2.setText(String.valueOf(mSetpointAlarm2.min));
                mSetpointCheckbox2.setChecked(mSetpointAlarm2.enabled);
            }
            if (mSetpointAlarm3 != null && !mSetpointAlarm3.isEmpty()) {
                mSetpointValue3.setText(String.valueOf(mSetpointAlarm3.min));
                mSetpointCheckbox3.setChecked(mSetpointAlarm3.enabled);
            }
        } else {
            // No unit chosen: only the prompt to pick one is shown.
            mAlarmSelectUnitRl.setVisibility(View.VISIBLE);
            mAlarmSelectedUnitRl.setVisibility(View.GONE);
            mRecyclerTemps.setVisibility(View.GONE);
            mRecyclerDoors.setVisibility(View.GONE);
        }
        // Keeps the alarm tab highlighted. When the selection has to change, this pass returns
        // before running the snackbar queue, and the queue runs on a later resume once the tab is
        // already selected.
        if (mNavigation.getSelectedItemId() != R.id.navigation_alarm) {
            mNavigation.setSelectedItemId(R.id.navigation_alarm);
            return;
        }
        // Shows messages queued through SnackBarQueue, whether queued here or by a screen that
        // queued them before starting this one.
        SnackBarQueue.getInstance().runQueue(mSnackbarLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With a unit chosen, the report menu is shown, which holds the reset action; otherwise
        // the logout menu is shown.
        if (mUnitId != null) {
            getMenuInflater().inflate(R.menu.menu_report, menu);
            return true;
        }
        getMenuInflater().inflate(R.menu.menu_logout, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_reset) {
            // Restarts this screen with a bare intent. No extras means no "unit_id", so the new
            // instance shows the select-unit prompt.
            if (mUnitId != null) {
                finish();
                startActivity(new Intent(this, AlarmActivity.class));
                overridePendingTransition(0, 0);
                return true;
            }
        }
        if (item.getItemId() == R.id.logout) {
            // Asks for confirmation. The isFinishing check skips the logout if the screen closed
            // while the dialog was open.
            new AlertDialog.Builder(this).setTitle("Logout").setMessage("Do you really want to logout?").setPositiveButton(android.R.string.yes, (DialogInterface dialog, int which) -> {
                if (!AlarmActivity.this.isFinishing()) {
                    startActivity(new Intent(AlarmActivity.this, LogoutActivity.class));
                    finish();
                }
            }).setNegativeButton(android.R.string.no, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the alarm groups in a fixed order: idle, geofence, geolock, setpoints 1 to 3,
     * temperature, door, boolean. Each pass copies the current control values into the first
     * unsaved group, posts it and returns; onSuccess records the key and calls saveAlarm again. A
     * unit with all three unit alarms, three setpoints and all three sensor kinds takes nine
     * posts, and the tenth call finishes by queuing the success message and going to the unit tab.
     */
    public void saveAlarm() {
        Timber.e("Save Alarm");
        // Only one save request may be in flight, so a button press while one is running does
        // nothing.
        if (isLoadingIdleAlarmSave || isLoadingFenceAlarmSave || isLoadingTempAlarmSave || isLoadingBooleanAlarmSave || isLoadingDoorAlarmSave || isLoadingGeolockAlarmSave || isLoadingSetpointAlarmSave) {
            return;
        }
        setLoadingPercentage(0);
        Timber.e("Idle check");
        // Control values are read when each group's turn comes, so every group is posted with the
        // values shown at that moment.
        if (mIdleAlarm != null && !savedAlarmKeys.contains("idle")) {
            mIdleAlarm.enabled = mAlarmIdleCheckbox.isChecked();
            mIdleAlarm.limit = mIdleSpinner.getSelectedItemPosition();
            saveIdleAlarm(mIdleAlarm);
            return;
        }
        setLoadingPercentage(10);
        Timber.e("GeoCheck");
        if (this.mGeofenceAlarm != null && !savedAlarmKeys.contains("geofence")) {
            this.mGeofenceAlarm.enabled = mGeoFenceCheckbox.isChecked();
            this.mGeofenceAlarm.inside = mFenceConditionsSpinner.getSelectedItemPosition();
            saveGeofenceAlarm(mGeofenceAlarm);
            return;
        }
        setLoadingPercentage(20);
        if (this.mGeoLockAlarm != null && !savedAlarmKeys.contains("geolock")) {
            // The geolock alarm keeps the position it was fetched with unless the geo-lock button
            // was pressed; in that case it takes the unit's current position from the fetched
            // status.
            this.mGeoLockAlarm.enabled = mGeoFenceCheckbox.isChecked();
            if (lockGeo) {
                mGeoLockAlarm.lat = mStatus.lat;
                mGeoLockAlarm.lng = mStatus.lng;
                mGeoLockAlarm.readable_location = mStatus.readable_location;
            }
            saveGeolockAlarm(mGeoLockAlarm);
            return;
        }
        setLoadingPercentage(30);
        // Setpoints are posted only when all three were fetched with data. If any is missing, the
        // whole setpoint step is skipped.
        if (this.mSetpointAlarm1 != null && this.mSetpointAlarm2 != null && this.mSetpointAlarm3 != null) {
            // Posts the lowest index not yet saved. onSuccess marks the lowest unsaved index,
            // which matches because this loop always posts that one first.
            for (int i = 1; i < 4; i++) {
                if (!savedAlarmKeys.contains(String.format("%s%s", "setpoint_", String.valueOf(i)))) {
                    SetpointAlarm setpoint = i == 1 ? mSetpointAlarm1 : i == 2 ? mSetpointAlarm2 : mSetpointAlarm3;
                    setpoint.enabled = i == 1 ? mSetpointCheckbox1.isChecked() : i == 2 ? mSetpointCheckbox2.isChecked() : mSetpointCheckbox3.isChecked();
                    setpoint.setValue(i == 1 ? mSetpointValue1.getText().toString() : i == 2 ? mSetpointValue2.getText().toString() : mSetpointValue3.getText().toString());
                    saveSetpointAlarm(setpoint);
                    // Adds 5 per setpoint post, so 30 becomes 35, 40 and 45 across the three
                    // passes; the lower milestones at the top of later passes are ignored.
                    setLoadingPercentage(loadingPercentage + 5);
                    return;
                }
            }
        }

        Timber.e("Temp Check");
        if (mAdapter != null) {
            List<TempSensor> data = mAdapter.getAll();
            if (data != null && data.size() > 0) {
                // Only the first entry is checked. If it reports isEmpty, the whole group is
                // skipped and nothing is posted for it.
                if (!data.get(0).isEmpty() && !savedAlarmKeys.contains("TemperatureAlarm")) {
                    Timber.e("Save Temp");
                    saveTempAlarms(data);
                    return;
                }
            }
        }
        setLoadingPercentage(80);
        if (mDoorAdapter != null) {
            List<DoorSensor> data = mDoorAdapter.getAll();
            if (data != null && data.size() > 0) {
                if (!data.get(0).isEmpty() && !savedAlarmKeys.contains("DoorAlarm")) {
                    Timber.e("Save Door");
                    saveDoorAlarms(data);
                    return;
                }
            }
        }

        if (mBooleanAdapter != null) {
            List<BooleanSensor> data = mBooleanAdapter.getAll();
            if (data != null && data.size() > 0) {
                if (!data.get(0).isEmpty() && !savedAlarmKeys.contains("BooleanAlarm")) {
                    Timber.e("Save Door");
                    saveBooleanAlarms(data);
                    return;
                }
            }
        }
        // All groups are done: the dialog closes, the message waits in the queue for the next
        // screen that runs it, and selecting the unit tab replaces this activity.
        setLoadingPercentage(100);
        progressLoading(false);
        SnackBarQueue.getInstance().addToQueue("Alarm data saved");
        Timber.d("DONE SAVE");
        mNavigation.setSelectedItemId(R.id.navigation_unit);
    }

    /**
     * Builds {"DoorAlarm": [...]} with one object per sensor. Allowed and restricted fence ids
     * come from the maps the dialogs edit when a dialog was opened, and otherwise from the fences
     * the server filled in; with neither, the array is empty. Example: doorAllow {A: true, B:
     * false} with A.id 4 gives "lists_allow": [4].
     */
    private void saveDoorAlarms(List<DoorSensor> data) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (DoorSensor sensor : data) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sensor_id", sensor.id);
                jsonObject.put("key", sensor.key);
                jsonObject.put("user_id", mUserId);
                jsonObject.put("unit_id", mUnitId);
                jsonObject.put("enabled", sensor.active);
                jsonObject.put("priority", "1");
                JSONArray fenceArray = new JSONArray();
                if (sensor.doorAllow != null && sensor.doorAllow.size() > 0) {
                    for (Map.Entry<Fence, Boolean> entry : sensor.doorAllow.entrySet()) {
                        Fence fence = entry.getKey();
                        if (entry.getValue()) {
                            fenceArray.put(fence.id);
                        }
                    }
                } else if (sensor.filledDoorAllow != null && sensor.filledDoorAllow.size() > 0) {
                    for (Fence fence : sensor.filledDoorAllow) {
                        fenceArray.put(fence.id);
                    }
                }
                jsonObject.put("lists_allow", fenceArray);

                JSONArray fenceArray2 = new JSONArray();
                if (sensor.doorRestrict != null && sensor.doorRestrict.size() > 0) {
                    for (Map.Entry<Fence, Boolean> entry : sensor.doorRestrict.entrySet()) {
                        Fence fence = entry.getKey();
                        if (entry.getValue()) {
                            fenceArray2.put(fence.id);
                        }
                    }
                } else if (sensor.filledDoorRestrict != null && sensor.filledDoorRestrict.size() > 0) {
                    for (Fence fence : sensor.filledDoorRestrict) {
                        fenceArray2.put(fence.id);
                    }
                }
                jsonObject.put("lists_restrict", fenceArray2);
                array.put(jsonObject);
            }
            obj.put("DoorAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        // The flag is set before the request starts, so the guard in saveAlarm blocks a second
        // save meanwhile.
        isLoadingDoorAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "door_alarm_save");
    }

    /**
     * min, max and the two delays are whatever the temperature rows' text watchers last wrote into
     * each sensor. org.json drops a key whose value is a null object, so unset numbers are left
     * out.
     */
    private void saveTempAlarms(List<TempSensor> data) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (TempSensor sensor : data) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sensor_id", sensor.id);
                jsonObject.put("key", sensor.key);
                jsonObject.put("unit_id", mUnitId);
                jsonObject.put("user_id", mUserId);
                jsonObject.put("enabled", sensor.active);
                jsonObject.put("min", sensor.min);
                jsonObject.put("max", sensor.max);
                jsonObject.put("delay_min", sensor.delay_min);
                jsonObject.put("delay_max", sensor.delay_max);
                jsonObject.put("priority", "1");
                array.put(jsonObject);
            }
            obj.put("TemperatureAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        isLoadingTempAlarmSave = true;
        progressLoading(true);
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "temp_alarm_save");
    }

    private void saveBooleanAlarms(List<BooleanSensor> data) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (BooleanSensor sensor : data) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sensor_id", sensor.id);
                jsonObject.put("key", sensor.key);
                jsonObject.put("unit_id", mUnitId);
                jsonObject.put("user_id", mUserId);
                jsonObject.put("enabled", sensor.active);
                jsonObject.put("delay", sensor.delay);
                jsonObject.put("priority", "1");
                array.put(jsonObject);
            }
            obj.put("BooleanAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        isLoadingBooleanAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "boolean_alarm_save");
    }

    /**
     * The fence list comes from selectedFences, which resume seeds from the server's fences, so
     * unchanged selections are posted as they were. User id and priority fall back to mUserId and
     * "1".
     */
    private void saveGeofenceAlarm(GeoFenceAlarm alarm) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            Timber.e(alarm.toString());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "geofence");
            jsonObject.put("unit_id", mUnitId);
            jsonObject.put("user_id", alarm.user_id != null ? alarm.user_id : mUserId);
            jsonObject.put("priority", alarm.priority != null ? alarm.priority : "1");
            jsonObject.put("enabled", alarm.enabled);
            jsonObject.put("inside", alarm.inside);
            JSONArray fenceArray = new JSONArray();
            if (alarm.selectedFences != null && alarm.selectedFences.size() > 0) {
                for (Map.Entry<Fence, Boolean> entry : alarm.selectedFences.entrySet()) {
                    Fence fence = entry.getKey();
                    if (entry.getValue()) {
                        fenceArray.put(fence.id);
                    }
                }
            }
            jsonObject.put("lists", fenceArray);
            array.put(jsonObject);
            obj.put("GeofenceAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        isLoadingFenceAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "geofence_alarm_save");
    }

    /**
     * Posts {"IdleAlarm": [...]} with the spinner position as limit; user id and priority fall
     * back as for the geofence alarm.
     */
    private void saveIdleAlarm(IdleAlarm alarm) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "idle");
            jsonObject.put("unit_id", mUnitId);
            jsonObject.put("user_id", alarm.user_id != null ? alarm.user_id : mUserId);
            jsonObject.put("priority", alarm.priority != null ? alarm.priority : "1");
            jsonObject.put("enabled", alarm.enabled);
            jsonObject.put("limit", alarm.limit);
            array.put(jsonObject);
            obj.put("IdleAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        isLoadingIdleAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "idle_alarm_save");
    }

    /**
     * Unlike idle and geofence, priority is sent as stored, with no default. lat, lng and
     * readable_location hold the status position if the lock button was pressed.
     */
    private void saveGeolockAlarm(GeolockAlarm alarm) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", "geolock");
            jsonObject.put("enabled", alarm.enabled);
            jsonObject.put("lat", alarm.lat);
            jsonObject.put("lng", alarm.lng);
            jsonObject.put("readable_location", alarm.readable_location);
            jsonObject.put("priority", alarm.priority);
            jsonObject.put("unit_id", mUnitId);
            jsonObject.put("user_id", alarm.user_id != null ? alarm.user_id : mUserId);
            array.put(jsonObject);
            obj.put("GeolockAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        isLoadingGeolockAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "geolock_alarm_save");
    }

    /**
     * The key comes from the alarm's own index, and min and max are the values setValue left after
     * parsing the text field.
     */
    private void saveSetpointAlarm(SetpointAlarm alarm) {
        JSONObject obj = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", String.format("%s%s", "setpoint_", alarm.index));
            jsonObject.put("enabled", alarm.enabled);
            jsonObject.put("min", alarm.min);
            jsonObject.put("max", alarm.max);
            jsonObject.put("priority", alarm.priority);
            jsonObject.put("unit_id", mUnitId);
            jsonObject.put("user_id", alarm.user_id != null ? alarm.user_id : mUserId);
            array.put(jsonObject);
            obj.put("SetpointAlarm", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Timber.e("Post JSON: %s", obj.toString());
        RequestBody rb = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, obj.toString());
        isLoadingSetpointAlarmSave = true;
        progressLoading(true);
        AlarmConnectionSaver connectionSaver = new AlarmConnectionSaver(mPublicKey, mPrivateKey);
        connectionSaver.saveAlarm(this, new HashMap<>(), rb, "setpoint_alarm_save");
    }

    /**
     * Closes the dialog regardless of the in-flight flags; used when leaving the screen, where
     * pending results are dropped by the isFinishing checks.
     */
    private void forceCloseLoading() {
        if (dialog != null && dialog.isShowing()) {
            loadingPercentage = 0;
            dialog.dismiss();
        }
    }

    /**
     * Raises the bar only: with the bar at 80, a call with 75 is ignored and one with 85 moves it.
     * Nothing happens while no dialog is showing.
     */
    public void setLoadingPercentage(Integer percentage) {
        if (dialog != null && dialog.isShowing() && loadingPercentage < percentage) {
            loadingPercentage = percentage;
            if (mProgressBar != null) {
                mProgressBar.setProgress(loadingPercentage);
                mProgressBar.clearFocus();
                mProgressBar.clearAnimation();
            }
        }
    }

    /**
     * Opening reuses a showing dialog, and otherwise creates one and resets the bar to 0. Closing
     * is refused while any of the listed fetch or save flags is set, so finishing one request does
     * not hide the dialog while another is running.
     */
    public void progressLoading(boolean loading) {
        if (loading) {
            isLoading = true;
            if (dialog == null || !dialog.isShowing()) {
                dialog = LoadingDialog.startProgressLoading(this);
                dialog.setCancelable(true);
                // Cancelling the dialog leaves this screen for the unit screen through the
                // navigation listener.
                dialog.setOnCancelListener((DialogInterface dialog) -> mNavigation.setSelectedItemId(R.id.navigation_unit));
                dialog.show();

                // The bar is made determinate so setLoadingPercentage can move it.
                mProgressBar = dialog.findViewById(R.id.dialog_loading_bar);
                if (mProgressBar != null) {
                    loadingPercentage = 0;
                    mProgressBar.setIndeterminate(false);
                    mProgressBar.setProgress(0);
                    mProgressBar.clearFocus();
                    mProgressBar.clearAnimation();
                }
            }
            return;
        }
        if (isLoadingUnit || isLoadingFences || isLoadingIdleAlarm || isLoadingTempAlarm || isLoadingBooleanAlarm || isLoadingDoorAlarm || isLoadingAlarmPresets || isLoadingGeoFenceAlarm || isLoadingGeolockAlarm || isLoadingSetpointAlarm || isLoadingIdleAlarmSave || isLoadingFenceAlarmSave|| isLoadingTempAlarmSave|| isLoadingBooleanAlarmSave || isLoadingDoorAlarmSave || isLoadingGeolockAlarmSave|| isLoadingSetpointAlarmSave) {
            return;
        }
        isLoading = false;
        forceCloseLoading();
    }

    /**
     * Read by TempAdapter's preset button; null until the presets were fetched.
     */
    public List<Preset> getAlarmPresets() {
        return mPresetList;
    }

    /**
     * Read by handleGeoFences and by DoorAdapter's allow and restrict dialogs.
     */
    public List<Fence> getFences() {
        return mFenceList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alarmSelectUnitRL:
                // The instruction is queued rather than shown, so it outlives this activity, which
                // finishes right after.
                SnackBarQueue.getInstance().addToQueue(getString(R.string.select_unit_for_alarm), Snackbar.LENGTH_LONG);
                Intent i = new Intent(this, UnitActivity.class);
                i.putExtra("select_alarm", true);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.alarmFenceRL:
                handleGeoFences(false);
                break;
            case R.id.alarm_button:
                saveAlarm();
                break;
            case R.id.alarmGeoLock:
                // Only marks the request; the position is copied in the next saveAlarm.
                lockGeo = true;
                break;
        }
    }

    /**
     * Builds the fence names and their checked states. The first time, when selectedFences is
     * null, a fence is checked if its id matches one of the alarm's own fences, and the resulting
     * map is stored; afterwards the map is the source. With loadOnly, only the map is seeded.
     * Example: fences A (1), B (2), C (3) and alarm fences [B] give checks [false, true, false]
     * and the map {A: false, B: true, C: false}.
     */
    private void handleGeoFences(boolean loadOnly) {
        List<Fence> fences = getFences();
        if (fences == null || fences.size() == 0) {
            return;
        }
        HashMap<Fence, Boolean> selected = new HashMap<>();
        boolean[] selections = new boolean[fences.size()];
        String[] items = new String[fences.size()];
        int i = 0;
        for (Fence fence : fences) {
            items[i] = fence.name;
            if (mGeofenceAlarm.selectedFences == null) {
                if (mGeofenceAlarm.fences != null) {
                    for (Fence fence2 : mGeofenceAlarm.fences) {
                        if (fence2.id.equals(fence.id)) {
                            selected.put(fence, true);
                            selections[i] = true;
                        }
                    }
                }

                if (!selected.containsKey(fence)) {
                    selected.put(fence, false);
                    selections[i] = false;
                }
            } else {
                // Unboxing needs an entry for every fence. The seeding pass adds one per fence,
                // keyed by the same Fence objects from mFenceList.
                selections[i] = mGeofenceAlarm.selectedFences.get(fence);
            }
            i++;
        }

        if (mGeofenceAlarm.selectedFences == null) {
            mGeofenceAlarm.selectedFences = selected;
        }
        if (loadOnly) {
            return;
        }
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(R.string.geofence);
        // which indexes both items and fences, since both were filled in the same order. Each
        // toggle updates the map and the label at once, so OK only closes the dialog.
        builder1.setMultiChoiceItems(items, selections, (DialogInterface dialog, int which, boolean checked) -> {
            Timber.e("Itempos %d", which);
            Fence fence = fences.get(which);
            Timber.e("Fence %s", fence.toString());
            mGeofenceAlarm.selectedFences.put(fence, checked);
            mGeoFenceTV.setText(mGeofenceAlarm.getItemsAsString());
        });
        builder1.setPositiveButton(android.R.string.ok, null);
        builder1.show();
    }

    /**
     * Fills every sensor whose id matches, not only the first.
     */
    private void swapTempData(Integer sensorId, TempAlarm tempAlarm) {
        for (TempSensor sensor : mTempSensorList) {
            if (sensor.id.equals(sensorId)) {
                sensor.fill(tempAlarm);
            }
        }
    }

    private void swapBooleanData(Integer sensorId, BooleanAlarm booleanAlarm) {
        for (BooleanSensor sensor : mBooleanSensorList) {
            if (sensor.id.equals(sensorId)) {
                sensor.fill(booleanAlarm);
            }
        }
    }

    private void swapDoorData(Integer sensorId, DoorAlarm doorAlarm) {
        for (DoorSensor sensor : mDoorSensorList) {
            if (sensor.id.equals(sensorId)) {
                sensor.fill(doorAlarm);
            }
        }
    }

    /**
     * Dispatches on result type and identifier. Fetch results clear their flag, store the data and
     * call resume for the next step. Save results clear their flag, record the saved key and call
     * saveAlarm for the next group.
     */
    @Override
    public void onSuccess(FetchResult result) {
        // Results that arrive after the screen started closing are dropped.
        if (isFinishing()) {
            return;
        }
        Timber.d("OnSuccess");
        if(result instanceof UnitSuccess && result.getIdentifier().equals("unit_refresh"))
        {
            // The unit is now in UnitHolder's cache, so resume gets past the unit step.
            isLoadingUnit = false;
            resume();
        }
        if(result instanceof PresetCollection && result.getIdentifier().equals("preset_refresh"))
        {
            isLoadingAlarmPresets = false;
            mPresetList = ((PresetCollection) result).getCollection();
            // An empty list marks the presets as fetched, so resume does not ask again.
            if (mPresetList == null) {
                mPresetList = new ArrayList<>();
            }
            resume();
        }


        if(result instanceof FenceSuccess && result.getIdentifier().equals("fence_refresh"))
        {
            isLoadingFences = false;
            mFenceList = ((FenceSuccess) result).getFences();
            if (mFenceList == null) {
                mFenceList = new ArrayList<>();
            }
            resume();
        }

        if(result instanceof Status && result.getIdentifier().equals("status_refresh"))
        {
            // Stored for the geolock position and also marks the status step as done.
            mStatus = (Status)result;
            isLoadingUnitStatus = false;
            resume();
        }

        if(result instanceof TempAlarm && result.getIdentifier().equals("temp_alarm_refresh"))
        {
            isLoadingTempAlarm = false;
            TempAlarm alarm = (TempAlarm)result;
            swapTempData(alarm.sensor_id, alarm);
            resume();
        }

        if(result instanceof BooleanAlarm && result.getIdentifier().equals("boolean_alarm_refresh"))
        {
            isLoadingBooleanAlarm = false;
            BooleanAlarm alarm = (BooleanAlarm)result;
            swapBooleanData(alarm.sensor_id, alarm);
            resume();
        }

        if(result instanceof DoorAlarm && result.getIdentifier().equals("door_alarm_refresh"))
        {
            isLoadingDoorAlarm = false;
            DoorAlarm alarm = (DoorAlarm)result;
            swapDoorData(alarm.sensor_id, alarm);
            resume();
        }

        if(result instanceof IdleAlarm && result.getIdentifier().equals("idle_alarm_refresh"))
        {
            isLoadingIdleAlarm = false;
            mIdleAlarm = (IdleAlarm) result;
            resume();
        }

        if(result instanceof GeoFenceAlarm && result.getIdentifier().equals("geofence_alarm_refresh"))
        {
            isLoadingGeoFenceAlarm = false;
            Timber.e(result.toString());
            mGeofenceAlarm = (GeoFenceAlarm) result;
            resume();
        }
        if(result instanceof GeolockAlarm && result.getIdentifier().equals("geolock_alarm_refresh"))
        {
            isLoadingGeolockAlarm = false;
            Timber.e(result.toString());
            mGeoLockAlarm = (GeolockAlarm)result;
            resume();
        }

        if(result instanceof SetpointAlarm && result.getIdentifier().equals("setpoint_alarm_refresh"))
        {
            isLoadingSetpointAlarm = false;
            Timber.e(result.toString());
            SetpointAlarm setpoints =  (SetpointAlarm)result;
            // An empty result, or one without an index, stores nothing. The field stays null and
            // saveAlarm then skips setpoints.
            if (!setpoints.isEmpty() && setpoints.index != null) {
                switch (setpoints.index) {
                    case 1:
                        mSetpointAlarm1 = setpoints;
                        break;
                    case 2:
                        mSetpointAlarm2 = setpoints;
                        break;
                    case 3:
                        mSetpointAlarm3 = setpoints;
                        break;
                }
            }
            resume();
        }

        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("idle_alarm_save"))
        {
            isLoadingIdleAlarmSave = false;
            savedAlarmKeys.add("idle");
            saveAlarm();
        }

        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("geofence_alarm_save"))
        {
            isLoadingFenceAlarmSave = false;
            savedAlarmKeys.add("geofence");
            saveAlarm();
        }

        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("geolock_alarm_save"))
        {
            isLoadingGeolockAlarmSave = false;
            savedAlarmKeys.add("geolock");
            saveAlarm();
        }
        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("setpoint_alarm_save"))
        {
            isLoadingSetpointAlarmSave = false;
            // Marks the lowest unsaved setpoint, which is the one saveAlarm just posted.
            if (!savedAlarmKeys.contains(String.format("%s%s", "setpoint_", 1))) {
                savedAlarmKeys.add(String.format("%s%s", "setpoint_", 1));
            } else if (!savedAlarmKeys.contains(String.format("%s%s", "setpoint_", 2))) {
                savedAlarmKeys.add(String.format("%s%s", "setpoint_", 2));
            } else if (!savedAlarmKeys.contains(String.format("%s%s", "setpoint_", 3))) {
                savedAlarmKeys.add(String.format("%s%s", "setpoint_", 3));
            }
            saveAlarm();
        }

        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("temp_alarm_save"))
        {
            isLoadingTempAlarmSave = false;
            savedAlarmKeys.add("TemperatureAlarm");
            saveAlarm();
        }

        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("boolean_alarm_save"))
        {
            isLoadingBooleanAlarmSave = false;
            savedAlarmKeys.add("BooleanAlarm");
            saveAlarm();
        }
        if(result instanceof AlarmSaveSuccess && result.getIdentifier().equals("door_alarm_save"))
        {
            isLoadingDoorAlarmSave = false;
            savedAlarmKeys.add("DoorAlarm");
            saveAlarm();
        }
    }

    @Override
    public void onSessionExpired(FetchError error) {

    }

    /**
     * Each failed fetch clears its flag, closes the dialog if nothing else is pending, and offers
     * an indefinite snackbar whose Try again action calls resume, which asks again for whatever is
     * still null.
     */
    @Override
    public void onError(FetchError error) {
        if (isFinishing()) {
            return;
        }
        Timber.d("OnError");
        if(error.getIdentifier().equals("unit_refresh"))
        {
            isLoadingUnit =false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("preset_refresh"))
        {
            isLoadingAlarmPresets =false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("fence_refresh"))
        {
            isLoadingFences =false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("status_refresh"))
        {
            isLoadingUnitStatus = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("temp_alarm_refresh"))
        {
            isLoadingTempAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("boolean_alarm_refresh"))
        {
            isLoadingBooleanAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("door_alarm_refresh"))
        {
            isLoadingDoorAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("idle_alarm_refresh"))
        {
            isLoadingIdleAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("geofence_alarm_refresh"))
        {
            isLoadingGeoFenceAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }
        if(error.getIdentifier().equals("geolock_alarm_refresh"))
        {
            isLoadingGeolockAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        if(error.getIdentifier().equals("setpoint_alarm_refresh"))
        {
            isLoadingSetpointAlarm = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_INDEFINITE).setAction(R.string.try_again, view -> {
                resume();
            }).show();
        }

        // A failed save ends the chain: the next press of the alarm button saves every group again.
        if(error.getIdentifier().endsWith("_alarm_save"))
        {
            // Only one save runs at a time, so clearing every save flag is enough to let the save
            // button work again.
            isLoadingIdleAlarmSave = isLoadingFenceAlarmSave = isLoadingGeolockAlarmSave = isLoadingSetpointAlarmSave = false;
            isLoadingTempAlarmSave = isLoadingDoorAlarmSave = isLoadingBooleanAlarmSave = false;
            savedAlarmKeys.clear();
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_saving), Snackbar.LENGTH_LONG).show();
        }
    }



    /**
     * Lists temperature sensors with editable min, max and delay fields. Text and checkbox changes
     * are written straight into the sensor objects, which the activity's list shares, and the
     * preset button fills the four fields from a chosen preset.
     */
    public static class TempAdapter extends RecyclerView.Adapter<TempAdapter.ViewHolder> implements View.OnClickListener {
        private List<TempSensor> myDataset;
        public AlarmActivity mContext;

        /**
         * sort only logs, so items stay in insertion order.
         */
        public void add(TempSensor s) {
            myDataset.add(s);
            sort();
            notifyDataSetChanged();
        }

        public void remove(int position) {
            myDataset.remove(position);
            sort();
            notifyDataSetChanged();
        }

        public void sort() {
            Timber.d("Sort called");
        }

        /**
         * Copies the list so that add and remove do not change the caller's list, while the sensor
         * objects themselves stay shared. An empty input gets one placeholder row, so the list
         * always has at least one item.
         */
        public void setMyDataset(List<TempSensor> sensors) {
            myDataset = new ArrayList<>(sensors);
            if (myDataset.size() == 0) {
                TempSensor sensor = new TempSensor("empty_temp_sensor");
                myDataset.add(sensor);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public TempAdapter(AlarmActivity context, List<TempSensor> sensors) {
            setMyDataset(sensors);
            this.mContext = context;
        }

        /**
         * Returns the adapter's own list, not a copy; saveAlarm reads the edited sensors through
         * it.
         */
        public List<TempSensor> getAll() {
            return myDataset;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_temp_sensor, parent, false);

            // The holder reports changes by adapter position and view id, and this listener maps
            // them onto the sensor at that position.
            return new ViewHolder(v, new ViewHolder.IMyViewHolderClicks() {

                @Override
                public void onTextChanged(int adapterPosition, CharSequence text, int id) {
                    TempSensor sensor = getTempSensor(adapterPosition);
                    if (sensor != null) {
                        // Only whole numbers with an optional leading minus are taken. Typing "-5"
                        // passes through "-", which is ignored, and then sets -5; clearing a field
                        // leaves the last valid value in the sensor.
                        if (!TextUtils.isEmpty(text) && text.toString().matches("^-?[0-9]+$")) {
                            Timber.e(text.toString());
                            switch (id) {
                                case R.id.recycler_temp_temp_min:
                                    sensor.min = Integer.valueOf(text.toString());
                                    break;
                                case R.id.recycler_temp_temp_max:
                                    sensor.max = Integer.valueOf(text.toString());
                                    break;
                                case R.id.recycler_temp_delay_min:
                                    sensor.delay_min = Integer.valueOf(text.toString());
                                    break;
                                case R.id.recycler_temp_delay_max:
                                    sensor.delay_max = Integer.valueOf(text.toString());
                                    break;
                                default:
                                    Timber.e("Non supported text watcher");
                                    break;
                            }
                            Timber.e(sensor.toString());
                            myDataset.set(adapterPosition, sensor);
                        } else {
                            Timber.e("Text Invalid type");
                        }
                    }
                }

                @Nullable
                private TempSensor getTempSensor(int pos) {
                    // getAdapterPosition returns NO_POSITION while the holder is not tied to an
                    // item. Callbacks at that moment are dropped.
                    if (pos != RecyclerView.NO_POSITION && myDataset.size() >= pos) {
                        return myDataset.get(pos);
                    }
                    return null;
                }

                @Override
                public void onCheckChanged(int adapterPosition, boolean isChecked) {
                    TempSensor sensor = getTempSensor(adapterPosition);
                    if (sensor != null) {
                        if (isChecked) {
                            if (!sensor.active) {
                                sensor.active = true;
                            }
                        } else if (sensor.active) {
                            sensor.active = false;
                        }
                    }
                }
            });
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Holders are reused, so old values are cleared first. The empty texts set here reach
            // the text watchers but fail the number check, so they do not wipe the sensor's
            // values.
            resetViewHolder(holder);
            TempSensor sensor = myDataset.get(position);
            if (sensor == null) {
                return;
            }
            Timber.e(sensor.toString());
            // A row whose sensor reports isEmpty shows only the empty message, with both input
            // blocks hidden.
            if (sensor.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);
                return;
            }

            toggleViews(holder, View.VISIBLE);
            // setChecked fires the change listener, which writes the same value back to the
            // sensor.
            if (sensor.active && !holder.tempCheckbox.isChecked()) {
                holder.tempCheckbox.setChecked(true);
            } else if (!sensor.active && holder.tempCheckbox.isChecked()) {
                holder.tempCheckbox.setChecked(false);
            }
            holder.tempName.setText(sensor.name);

            // Setting these texts also runs the watchers, which write the same numbers back into
            // the sensor.
            if (sensor.min != null) {
                holder.tempMin.setText(String.valueOf(sensor.min));
            }
            if (sensor.max != null) {
                holder.tempMax.setText(String.valueOf(sensor.max));
            }
            if (sensor.delay_min != null) {
                holder.tempDelayMin.setText(String.valueOf(sensor.delay_min));
            }
            if (sensor.delay_max != null) {
                holder.tempDelayMax.setText(String.valueOf(sensor.delay_max));
            }

            // Choosing a preset only sets the text fields, and the text watchers then copy the
            // numbers into the sensor. Example: a preset with min 2 and max 8 sets "2" and "8",
            // and sensor.min and sensor.max become 2 and 8.
            holder.tempButton.setOnClickListener(v -> {
                List<Preset> presets = mContext.getAlarmPresets();
                if (presets != null && presets.size() != 0) {
                    Timber.e(presets.toString());
                    ArrayList<String> items2 = new ArrayList<>();
                    for (Preset preset : presets) {
                        items2.add(preset.name);
                    }
                    Timber.e(items2.toString());
                    String[] items = items2.toArray(new String[items2.size()]);
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
                    builder2.setTitle(R.string.select_preset);

                    builder2.setItems(items, (DialogInterface dialog, int which) -> {
                        // Guards the index against a preset list smaller than the shown items.
                        if (presets.size() >= which + 1) {
                            Preset preset = presets.get(which);
                            if (preset != null) {
                                setTempDelay(holder, preset.min, preset.max, preset.delay_min, preset.delay_max);
                            }
                        }
                        dialog.dismiss();
                    });
                    builder2.setNegativeButton(android.R.string.cancel, null);
                    builder2.show();
                }
            });
        }

        /**
         * A null preset value leaves the matching field as it is.
         */
        private void setTempDelay(ViewHolder holder, Integer minTemp, Integer maxTemp, Integer delayMin, Integer delayMax) {
            if (minTemp != null) {
                holder.tempMin.setText(String.valueOf(minTemp));
            }
            if (maxTemp != null) {
                holder.tempMax.setText(String.valueOf(maxTemp));
            }
            if (delayMin != null) {
                holder.tempDelayMin.setText(String.valueOf(delayMin));
            }
            if (delayMax != null) {
                holder.tempDelayMax.setText(String.valueOf(delayMax));
            }
        }


        private void resetViewHolder(ViewHolder holder) {
            holder.empty.setVisibility(View.GONE);
            holder.tempMin.setText("");
            holder.tempMax.setText("");
            holder.tempDelayMin.setText("");
            holder.tempDelayMax.setText("");
            toggleViews(holder, View.GONE);
        }

        private void toggleViews(ViewHolder holder, int toggle) {
            holder.blockLeft.setVisibility(toggle);
            holder.blockRight.setVisibility(toggle);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Forwards checkbox and text events with getAdapterPosition and, for text, the id of the
         * edited field, so one listener serves all four fields.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            @BindView(R.id.blockLeft)
            LinearLayout blockLeft;
            @BindView(R.id.blockRight)
            LinearLayout blockRight;
            @BindView(R.id.recycler_temp_checkbox)
            AppCompatCheckBox tempCheckbox;
            @BindView(R.id.recycler_temp_temp_min)
            EditText tempMin;
            @BindView(R.id.recycler_temp_temp_max)
            EditText tempMax;
            @BindView(R.id.recycler_temp_name)
            TextView tempName;
            @BindView(R.id.recycler_temp_button)
            Button tempButton;
            @BindView(R.id.recycler_temp_delay_min)
            EditText tempDelayMin;
            @BindView(R.id.recycler_temp_delay_max)
            EditText tempDelayMax;
            @BindView(R.id.recycler_display_empty)
            TextView empty;
            public IMyViewHolderClicks mListener;

            public interface IMyViewHolderClicks {
                void onTextChanged(int adapterPosition, CharSequence text, int id);
                void onCheckChanged(int adapterPosition, boolean isChecked);
            }

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                ButterKnife.bind(this, v);

                tempCheckbox.setOnCheckedChangeListener(this);

                tempMin.addTextChangedListener(new CustomTextWatcher(tempMin));
                tempMax.addTextChangedListener(new CustomTextWatcher(tempMax));
                tempDelayMin.addTextChangedListener(new CustomTextWatcher(tempDelayMin));
                tempDelayMax.addTextChangedListener(new CustomTextWatcher(tempDelayMax));
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckChanged(getAdapterPosition(), isChecked);
            }

            /**
             * Remembers which field it watches, so the listener can tell the four apart by id.
             */
            private class CustomTextWatcher implements TextWatcher {

                private EditText watched;

                CustomTextWatcher(EditText text) {
                    this.watched = text;
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    mListener.onTextChanged(getAdapterPosition(), charSequence, watched.getId());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            }
        }
    }

    /**
     * Lists door sensors with an active checkbox and two fence pickers. The allow and restrict
     * choices go into maps on each sensor, which saveDoorAlarms reads.
     */
    public static class DoorAdapter extends RecyclerView.Adapter<DoorAdapter.ViewHolder> {
        private List<DoorSensor> myDataset;
        public AlarmActivity mContext;

        public void add(DoorSensor s) {
            myDataset.add(s);
            sort();
            notifyDataSetChanged();
        }

        public void remove(int position) {
            myDataset.remove(position);
            sort();
            notifyDataSetChanged();
        }

        public void sort() {
            Timber.d("Sort called");
        }

        public void setMyDataset(List<DoorSensor> sensors) {
            myDataset = new ArrayList<>(sensors);
            if (myDataset.size() == 0) {
                DoorSensor sensor = new DoorSensor("empty_door_sensor");
                myDataset.add(sensor);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public DoorAdapter(AlarmActivity context, List<DoorSensor> sensors) {
            setMyDataset(sensors);
            this.mContext = context;
        }

        public List<DoorSensor> getAll() {
            return myDataset;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_door_sensor, parent, false);

            return new ViewHolder(v, new ViewHolder.IMyViewHolderClicks() {
                @Override
                public void onCheckChanged(int adapterPosition, boolean isChecked) {
                    DoorSensor sensor = getDoorSensor(adapterPosition);
                    if (sensor != null) {
                        if (isChecked) {
                            if (!sensor.active) {
                                sensor.active = true;
                            }
                        } else if (sensor.active) {
                            sensor.active = false;
                        }
                    }
                }

                @Nullable
                private DoorSensor getDoorSensor(int pos) {
                    // Returns null while the holder has no position, so checkbox events at that
                    // moment are dropped.
                    if (pos != RecyclerView.NO_POSITION && myDataset.size() >= pos) {
                        return myDataset.get(pos);
                    }
                    return null;
                }
            });
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Holders are reused, so both blocks are hidden first and shown again only for a real
            // sensor.
            resetViewHolder(holder);
            DoorSensor sensor = myDataset.get(position);
            if (sensor == null) {
                return;
            }
            Timber.e(sensor.toString());
            if (sensor.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);
                return;
            }
            toggleViews(holder, View.VISIBLE);
            // setChecked fires the change listener, which writes the same value back.
            if (sensor.active && !holder.doorCheckbox.isChecked()) {
                holder.doorCheckbox.setChecked(true);
            } else if (!sensor.active && holder.doorCheckbox.isChecked()) {
                holder.doorCheckbox.setChecked(false);
            }

            holder.doorName.setText(sensor.name);

            // On first open, when doorAllow is null, a fence is checked if its id appears in the
            // sensor's server-filled allow list, and the map built here becomes doorAllow; later
            // opens read the map. Example: fences A (1), B (2) and filledDoorAllow [A] show A
            // checked and store {A: true, B: false}.
            holder.mDoorAllow.setOnClickListener(v -> {
                List<Fence> fences = mContext.getFences();
                if (fences == null || fences.size() == 0) {
                    return;
                }
                Timber.e(fences.toString());
                HashMap<Fence, Boolean> selected = new HashMap<>();
                boolean[] selections = new boolean[fences.size()];
                String[] items = new String[fences.size()];
                int i = 0;
                for (Fence fence : fences) {
                    items[i] = fence.name;
                    if (sensor.doorAllow == null) {
                        if (sensor.filledDoorAllow != null) {
                            for (Fence fence2 : sensor.filledDoorAllow) {
                                if (fence2.id.equals(fence.id)) {
                                    selected.put(fence, true);
                                    selections[i] = true;
                                }
                            }
                        }

                        if (!selected.containsKey(fence)) {
                            selected.put(fence, false);
                            selections[i] = false;
                        }
                    } else {
                        // Needs an entry per fence; the first open stores one for every fence in
                        // the list.
                        selections[i] = sensor.doorAllow.get(fence);
                    }
                    i++;
                }

                if (sensor.doorAllow == null) {
                    sensor.doorAllow = selected;
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle(R.string.allow_within);
                // Each toggle updates the sensor's map right away, so OK only closes the dialog.
                builder1.setMultiChoiceItems(items, selections, (DialogInterface dialog, int which, boolean checked) -> {
                    Fence fence = fences.get(which);
                    sensor.doorAllow.put(fence, checked);
                });
                builder1.setPositiveButton(android.R.string.ok, null);
                builder1.show();
            });

            // Same scheme as the allow picker, using doorRestrict and filledDoorRestrict.
            holder.mDoorRestrict.setOnClickListener(v -> {
                List<Fence> fences = mContext.getFences();
                if (fences == null || fences.size() == 0) {
                    return;
                }
                Timber.e(fences.toString());
                HashMap<Fence, Boolean> selected = new HashMap<>();
                boolean[] selections = new boolean[fences.size()];
                String[] items = new String[fences.size()];
                int i = 0;
                for (Fence fence : fences) {
                    items[i] = fence.name;
                    if (sensor.doorRestrict == null) {
                        if (sensor.filledDoorRestrict != null) {
                            for (Fence fence2 : sensor.filledDoorRestrict) {
                                if (fence2.id.equals(fence.id)) {
                                    selected.put(fence, true);
                                    selections[i] = true;
                                }
                            }
                        }

                        if (!selected.containsKey(fence)) {
                            selected.put(fence, false);
                            selections[i] = false;
                        }
                    } else {
                        selections[i] = sensor.doorRestrict.get(fence);
                    }
                    i++;
                }

                if (sensor.doorRestrict == null) {
                    sensor.doorRestrict = selected;
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle(R.string.restrict_within);
                builder1.setMultiChoiceItems(items, selections, (DialogInterface dialog, int which, boolean checked) -> {
                    Fence fence = fences.get(which);
                    sensor.doorRestrict.put(fence, checked);
                });
                builder1.setPositiveButton(android.R.string.ok, null);
                builder1.show();
            });
        }

        /**
         * Door rows have no text fields, so only visibility is reset.
         */
        private void resetViewHolder(ViewHolder holder) {
            holder.empty.setVisibility(View.GONE);
            toggleViews(holder, View.GONE);
        }

        private void toggleViews(ViewHolder holder, int toggle) {
            holder.blockLeft.setVisibility(toggle);
            holder.blockRight.setVisibility(toggle);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        /**
         * The door row layout reuses the temperature row's checkbox and name ids.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            @BindView(R.id.blockLeft)
            LinearLayout blockLeft;
            @BindView(R.id.blockRight)
            LinearLayout blockRight;
            @BindView(R.id.recycler_temp_checkbox)
            AppCompatCheckBox doorCheckbox;
            @BindView(R.id.recycler_temp_name)
            TextView doorName;
            @BindView(R.id.recycler_door_allow)
            Button mDoorAllow;
            @BindView(R.id.recycler_door_restrict)
            Button mDoorRestrict;
            @BindView(R.id.recycler_display_empty)
            TextView empty;
            public IMyViewHolderClicks mListener;

            public interface IMyViewHolderClicks {
                void onCheckChanged(int adapterPosition, boolean isChecked);
            }

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                ButterKnife.bind(this, v);

                doorCheckbox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.onCheckChanged(getAdapterPosition(), isChecked);
            }
        }
    }

    /**
     * Lists boolean sensors with an active checkbox and a delay field, and writes both into the
     * shared sensor objects that saveBooleanAlarms reads.
     */
    public static class BooleanAdapter extends RecyclerView.Adapter<BooleanAdapter.ViewHolder> implements View.OnClickListener {
        private List<BooleanSensor> myDataset;
        public AlarmActivity mContext;

        public void add(BooleanSensor s) {
            myDataset.add(s);
            sort();
            notifyDataSetChanged();
        }

        public void remove(int position) {
            myDataset.remove(position);
            sort();
            notifyDataSetChanged();
        }

        public void sort() {
            Timber.d("Sort called");
        }

        public void setMyDataset(List<BooleanSensor> sensors) {
            myDataset = new ArrayList<>(sensors);
            if (myDataset.size() == 0) {
                BooleanSensor sensor = new BooleanSensor("empty_boolean_sensor");
                myDataset.add(sensor);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public BooleanAdapter(AlarmActivity context, List<BooleanSensor> sensors) {
            setMyDataset(sensors);
            this.mContext = context;
        }

        public List<BooleanSensor> getAll() {
            return myDataset;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_boolean_sensor, parent, false);

            return new ViewHolder(v, new ViewHolder.IMyViewHolderClicks() {

                @Override
                public void onTextChanged(int adapterPosition, CharSequence text, int id) {
                    BooleanSensor sensor = getBooleanSensor(adapterPosition);
                    if (sensor != null) {
                        // Same rule as the temperature fields: only whole numbers with an optional
                        // leading minus are taken, and an empty field keeps the old delay.
                        if (!TextUtils.isEmpty(text) && text.toString().matches("^-?[0-9]+$")) {
                            Timber.e(text.toString());
                            switch (id) {
                                case R.id.recycler_boolean_delay:
                                    sensor.delay = Integer.valueOf(text.toString());
                                    break;
                                default:
                                    Timber.e("Non supported text watcher");
                                    break;
                            }
                            Timber.e(sensor.toString());
                            myDataset.set(adapterPosition, sensor);
                        } else {
                            Timber.e("Text Invalid type");
                        }
                    }
                }

                @Nullable
                private BooleanSensor getBooleanSensor(int pos) {
                    if (pos != RecyclerView.NO_POSITION && myDataset.size() >= pos) {
                        return myDataset.get(pos);
                    }
                    return null;
                }

                @Override
                public void onCheckChanged(int adapterPosition, boolean isChecked) {
                    BooleanSensor sensor = getBooleanSensor(adapterPosition);
                    if (sensor != null) {
                        if (isChecked) {
                            if (!sensor.active) {
                                sensor.active = true;
                            }
                        } else if (sensor.active) {
                            sensor.active = false;
                        }
                    }
                }
            });
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            resetViewHolder(holder);
            BooleanSensor sensor = myDataset.get(position);
            if (sensor == null) {
                return;
            }
            Timber.e(sensor.toString());
            if (sensor.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);
                return;
            }

            toggleViews(holder, View.VISIBLE);
            if (sensor.active && !holder.booleanCheckbox.isChecked()) {
                holder.booleanCheckbox.setChecked(true);
            } else if (!sensor.active && holder.booleanCheckbox.isChecked()) {
                holder.booleanCheckbox.setChecked(false);
            }
            holder.booleanName.setText(sensor.name);

            // Setting the delay text runs the watcher, which writes the same value back.
            if (sensor.delay != null) {
                holder.booleanDelay.setText(String.valueOf(sensor.delay));
            }

        }

        private void resetViewHolder(ViewHolder holder) {
            holder.empty.setVisibility(View.GONE);
            toggleViews(holder, View.GONE);
        }

        private void toggleViews(ViewHolder holder, int toggle) {
            holder.blockLeft.setVisibility(toggle);
            holder.blockRight.setVisibility(toggle);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        @Override
        public void onClick(View v) {

        }

        /**
         * Forwards checkbox and delay changes by adapter position to the adapter's listener.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {

            @BindView(R.id.blockLeft)
            LinearLayout blockLeft;
            @BindView(R.id.blockRight)
            LinearLayout blockRight;
            @BindView(R.id.recycler_boolean_checkbox)
            AppCompatCheckBox booleanCheckbox;
            @BindView(R.id.recycler_boolean_name)
            TextView booleanName;
            @BindView(R.id.recycler_boolean_delay)
            EditText booleanDelay;
            @BindView(R.id.recycler_display_empty)
            TextView empty;
            public IMyViewHolderClicks mListener;

            public interface IMyViewHolderClicks {
                void onTextChanged(int adapterPosition, CharSequence text, int id);
                void onCheckChanged(int adapterPosition, boolean isChecked);
            }

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                ButterKnife.bind(this, v);

                booleanCheckbox.setOnCheckedChangeListener(this);

                booleanDelay.addTextChangedListener(new CustomTextWatcher(booleanDelay));
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checkbox with this id is forwarded.
                if (buttonView.getId() == R.id.recycler_boolean_checkbox) {
                    mListener.onCheckChanged(getAdapterPosition(), isChecked);
                }
            }

            private class CustomTextWatcher implements TextWatcher {

                private EditText watched;

                CustomTextWatcher(EditText text) {
                    this.watched = text;
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    mListener.onTextChanged(getAdapterPosition(), charSequence, watched.getId());
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            }
        }
    }
}

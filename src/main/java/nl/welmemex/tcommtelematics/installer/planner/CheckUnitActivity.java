/*
 * Shows the live status of one telematics unit and lets the user go on to the report or alarm
 * screens. The unit id, installer flag and cached Unit and Status come from the intent extras or
 * the saved-state bundle. resume() works through the missing data one step at a time: it fetches
 * the unit, then its status, then renders. Each fetch reports back through the FetchContext
 * callbacks onSuccess and onError, which call resume() again. While the activity is resumed, a
 * Handler re-requests the status every ten minutes, and the nested SensorAdapter lists the unit's
 * sensors and its hanger's sensors in two recyclers.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.welmemex.tcommtelematics.installer.AppActivity;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.api.installation.InstallationError;
import nl.welmemex.tcommtelematics.installer.api.installation.InstallationSuccess;
import nl.welmemex.tcommtelematics.installer.api.sensor.Sensor;
import nl.welmemex.tcommtelematics.installer.api.status.Status;
import nl.welmemex.tcommtelematics.installer.api.status.StatusConnection;
import nl.welmemex.tcommtelematics.installer.api.status.StatusError;
import nl.welmemex.tcommtelematics.installer.api.status.StatusSuccess;
import nl.welmemex.tcommtelematics.installer.api.unit.Unit;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitConnection;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitError;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.installer.MapsActivity;
import nl.welmemex.tcommtelematics.installer.lib.SnackBarQueue;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;

import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

public class CheckUnitActivity extends AppActivity
        implements
        SwipeRefreshLayout.OnRefreshListener,
        FetchContext,
        View.OnClickListener {

    public static final String NOTES = "sensor_notes";
    @BindView(R.id.rootView)
    protected View mRootView;
    @BindView(R.id.unit_location_rl)
    RelativeLayout mUnitRL;
    @BindView(R.id.alarmButton)
    Button mAlarmButton;
    @BindView(R.id.reeferSetpoint1TV)
    TextView mReeferSetpoint1;
    @BindView(R.id.reeferSetpoint2TV)
    TextView mReeferSetpoint2;
    @BindView(R.id.reeferSetpoint3TV)
    TextView mReeferSetpoint3;
    @BindView(R.id.unit_reefer_rl)
    LinearLayout mReeferRL;
    @BindView(R.id.reportButton)
    Button mReportButton;
    @BindView(R.id.unit_connected_hanger)
    RelativeLayout mHangerRL;
    @BindView(R.id.unit_hanger_text)
    TextView mHangerTV;
    @BindView(R.id.unit_location_image)
    ImageView mUnitLocationImage;
    @BindView(R.id.unit_timestamp_image)
    ImageView mUnitTimestampImage;
    @BindView(R.id.unit_gps_image)
    ImageView mUnitGPSImage;
    @BindView(R.id.unit_location_arrow)
    ImageView mUnitGPSArrow;
    @BindView(R.id.unit_timestamp)
    TextView mUnitTimestamp;
    @BindView(R.id.unit_location)
    TextView mUnitLocation;
    @BindView(R.id.unit_gps)
    TextView mUnitGPS;
    @BindView(R.id.unit_speed)
    TextView mUnitSpeed;
    @BindView(R.id.unit_idle)
    TextView mUnitIdle;
    @BindView(R.id.unit_image)
    ImageView mUnitImage;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.recyclerviewHanger)
    RecyclerView mRecyclerHanger;
    /**
     * This is the app's own SwipeRefreshLayout subclass, not the support one; setLoadingState
     * drives its spinner and enabled state.
     */
    @BindView(R.id.swipeRefreshLayout)
    nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.toolbar_drawer)
    Toolbar mDrawerToolbarView;
    @BindView(R.id.hangerRecyclerRL)
    LinearLayout mHangerRecyclerRL;
    @BindView(R.id.drawer_notes)
    EditText mNotifications;
    @BindView(R.id.drawer_reference)
    EditText mReference;
    /**
     * Adapter for status.sensors; a new one is built on every render in fillStatusViews.
     */
    SensorAdapter mAdapter;
    /**
     * Adapter for status.hanger_sensors; only set when that list is non-empty.
     */
    SensorAdapter mHangerAdapter;
    /**
     * These are static so the static SensorAdapter can read them in onBindViewHolder; onCreate
     * assigns them, so they hold the icons tinted by the most recently created instance.
     */
    static Drawable mValidDrawable;
    static Drawable mInvalidDrawable;
    /**
     * Stays null until a status with valid, parseable GPS coordinates is rendered; onClick checks
     * for null before starting it.
     */
    Intent mapsIntent;
    static HashMap<String, String> mSensorNotes;
    /**
     * Read as a String under the key "unit_id" and parsed with Integer.valueOf when requests are
     * made, so it must hold a decimal number; resume() finishes the activity when it is null.
     */
    private String mUnitId;
    private Unit mUnit;
    private Status mStatus;
    /**
     * Restored from "unit_installer"; the adapter passes it to Sensor.hasValidValue, so it changes
     * which sensors show the valid icon.
     */
    private Boolean mInstaller = false;
    /**
     * Created when the activity is constructed on the main thread, so the posted refresh runs on
     * the UI thread and may touch views.
     */
    Handler mHandler = new Handler();
    /**
     * Self-rescheduling refresh: each run requests a new status, then posts itself again. onPause
     * removes it, which breaks the chain until the next onResume.
     */
    private Runnable refreshUpdate = new Runnable() {
        @Override
        public void run() {
            onRefresh();
            // 1000 * 60 * 10 = 600000 ms between refreshes.
            mHandler.postDelayed(this, 1000 * 60 * 10); //10 minutes
        }
    };

    static {
        Timber.tag("MainActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.check_activity_unit);
        super.onCreate(savedInstanceState);
        checkSecurity();
        // On first start the intent extras are read with the same keys that onSaveInstanceState
        // writes, so a caller can pre-supply the unit id, installer flag and even a cached Unit or
        // Status.
        restoreInstanceState(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        // mToolbarView belongs to the base class and may be null, so the toolbar setup is guarded.
        if (mToolbarView != null) {
            mToolbarView.setNavigationIcon(R.drawable.ic_navigation_arrow_back);
            mToolbarView.setTitle(R.string.select_unit);
            setSupportActionBar(mToolbarView);
        }

        // Registered up front, but fillStatusViews removes this listener whenever the status has
        // no usable GPS position.
        mUnitRL.setOnClickListener(this);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(
                    R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        // Both recyclers are set up the same way: fixed size, vertical dividers, linear layout and
        // no overscroll glow.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager toolsLlm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(toolsLlm);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mRecyclerHanger.setHasFixedSize(true);
        mRecyclerHanger.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LinearLayoutManager hangerTools = new LinearLayoutManager(this);
        mRecyclerHanger.setLayoutManager(hangerTools);
        mRecyclerHanger.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The end drawer cannot be swiped open; onBackPressed still closes it if something else
        // opened it.
        mDrawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // The check and close icons are tinted green and red with MULTIPLY; getValidDrawable and
        // the adapter pick between them.
        mValidDrawable = ContextCompat.getDrawable(this, R.drawable.ic_navigation_check);
        mValidDrawable.setColorFilter(ContextCompat.getColor(this, R.color.md_green_500), PorterDuff.Mode.MULTIPLY);
        mInvalidDrawable = ContextCompat.getDrawable(this, R.drawable.ic_navigation_close);
        mInvalidDrawable.setColorFilter(ContextCompat.getColor(this, R.color.md_red_500), PorterDuff.Mode.MULTIPLY);
        // A fresh map is assigned on each onCreate, replacing any map left by an earlier instance,
        // since the field is static.
        mSensorNotes = new HashMap<String, String>();
        mReportButton.setOnClickListener(this);
        mAlarmButton.setOnClickListener(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match restoreInstanceState. Storing the parcelled Unit and Status lets resume()
        // skip both fetches after recreation.
        outState.putString("unit_id", mUnitId);
        outState.putBoolean("unit_installer", mInstaller);
        outState.putParcelable("status_parcel", mStatus);
        outState.putParcelable("unit_parcel", mUnit);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    /**
     * A null bundle leaves the fields untouched; missing keys fall back to null ids and parcels
     * and a false installer flag.
     */
    protected void restoreInstanceState(Bundle savedInstanceState) {
        Timber.d("Loading from saved Instance state");
        if (savedInstanceState != null) {
            mUnitId = savedInstanceState.getString("unit_id", null);
            mInstaller = savedInstanceState.getBoolean("unit_installer", false);
            mStatus = savedInstanceState.getParcelable("status_parcel");
            mUnit = savedInstanceState.getParcelable("unit_parcel");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setActionbarTitle();
        Timber.e("Adding refresh");
        // The first timed refresh comes 2 s after resuming; resume() below may already start an
        // immediate one when no status is cached.
        mHandler.postDelayed(refreshUpdate, 2000);
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic refresh so no requests are made while the activity is not in the
        // foreground.
        mHandler.removeCallbacks(refreshUpdate);
    }

    private void setActionbarTitle() {
        // Only updates when the title differs from the unit name; the subtitle is set only when
        // the unit has a client.
        if (mToolbarView != null && mUnit != null && !mToolbarView.getTitle().equals(mUnit.display_name)) {
            mToolbarView.setTitle(mUnit.display_name);
            if (mUnit.client != null) {
                mToolbarView.setSubtitle(mUnit.client.name);
            }
        }
    }

    /**
     * Advances the screen by one step based on what is already loaded: no id finishes, no unit
     * fetches it, no status fetches that, and both present renders. onSuccess calls this again
     * after each fetch, so the chain runs unit, then status, then render.
     */
    private void resume() {

        if (mUnitId == null) {
            Timber.e("Unit ID Missing");
            finish();
        } else {
            if (mUnit == null) {
                UnitConnection connection = new UnitConnection(mPublicKey, mPrivateKey);
                // The result comes back through onSuccess or onError under the identifier
                // "unit_refresh".
                connection.refresh(this, new HashMap<>(), Integer.valueOf(mUnitId), "unit_refresh");
            } else {
                if (mStatus == null) {
                    onRefresh();
                } else {
                    setActionbarTitle();
                    fillStatusViews(mStatus);
                    invalidateOptionsMenu();
                    // The root view is handed to the shared SnackBarQueue only after the status is
                    // rendered.
                    SnackBarQueue.getInstance().runQueue(mRootView);
                }
            }
        }
    }

    /**
     * Replaces this screen with the report screen: the id is passed as an Integer extra, the
     * transition animation is suppressed and this activity finishes.
     */
    private void openReport(String unitId) {
        Timber.d("Select report unit with id %s", unitId);
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("unit_id", Integer.valueOf(unitId));
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void openAlarm(String unitId) {
        // Before leaving for the alarm screen, this marks the UnitHolder's single entry as
        // outdated and unregisters this activity from it.
        UnitHolder.getInstance().setSingleOutDated();
        UnitHolder.getInstance().unRegisterCallableContext(this);
        Timber.d("Select alarm unit with id %s", unitId);
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.putExtra("unit_id", Integer.valueOf(unitId));
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private Drawable getValidDrawable(Boolean valid) {
        return valid ? mValidDrawable : mInvalidDrawable;
    }

    /**
     * A null or empty status fills no views, but the loading spinner is still cleared at the end.
     */
    private void fillStatusViews(Status status) {

        if (status != null && !status.isEmpty()) {
            // The formatted dateTime is shown when either the timestamp is valid or the raw
            // timestamp string is non-empty, and in both cases only when dateTime is set. For
            // example, an invalid timestamp "abc" with a parsed dateTime still shows the date;
            // otherwise the no-update text is shown.
            mUnitTimestamp.setText(status.hasValidTimestamp() && status.dateTime != null ?
                    status.dateTime.toString(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")) :
                    (status.timestamp != null && !status.timestamp.equals("") && status.dateTime != null ?
                            status.dateTime.toString(DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")) :
                            getString(R.string.no_update_yet)));
            // readable_location must be non-null here; an empty value leaves the previous location
            // text in place.
            if (!status.readable_location.equals("")) {
                mUnitLocation.setText(status.readable_location);
            }

            Boolean gpsValid = status.hasValidGPS();
            mUnitGPS.setText(gpsValid ? R.string.valid : R.string.invalid);
            mUnitGPSImage.setImageDrawable(getValidDrawable(gpsValid));
            mUnitGPSImage.setVisibility(View.VISIBLE);
            mUnitGPSArrow.setVisibility(gpsValid ? View.VISIBLE : View.INVISIBLE);
            mUnitSpeed.setText(status.speed);

            // Idle time is in minutes and must be all digits. Below 60 it shows as "45m"; from 60
            // up it shows as hours with one decimal in German format, so 90 becomes 1.5 and then
            // "1,5h".
            if (status.idle != null && TextUtils.isDigitsOnly(status.idle)) {
                Integer idle = Integer.valueOf(status.idle);
                if (idle < 60) {
                    mUnitIdle.setText(String.format(Locale.GERMAN, "%dm", idle));
                } else {
                    Float floatIdle = Float.valueOf(idle) / 60;
                    mUnitIdle.setText(String.format(Locale.GERMAN, "%.1fh", floatIdle));
                }
            }

            // The map link is built only for valid GPS whose lat and lng parse as doubles. A parse
            // failure clears both the intent and the row's click listener, so tapping the row does
            // nothing.
            if (status.hasValidGPS()) {
                try {
                    mapsIntent = new Intent(this, MapsActivity.class);
                    LatLng position = new LatLng(Double.valueOf(status.lat),
                            Double.valueOf(status.lng));
                    mapsIntent.putExtra("ex_lat_long", position);
                    mUnitRL.setOnClickListener(this);
                } catch (Exception e) {
                    mapsIntent = null;
                    mUnitRL.setOnClickListener(null);
                }
            } else {
                mUnitRL.setOnClickListener(null);
            }

            // A hanger name wins over a truck name when both are present.
            if (status.hanger == null && status.truck == null) {
                mHangerTV.setText(R.string.not_connected);
            } else {
                mHangerTV.setText(status.hanger != null ? status.hanger : status.truck);
            }

            // The timestamp row always gets the green check once a non-empty status is shown.
            mUnitTimestampImage.setImageDrawable(
                    getValidDrawable(true));
            mUnitTimestampImage.setVisibility(View.VISIBLE);
            mUnitLocationImage.setImageDrawable(getValidDrawable(status.hasValidLocation()));
            mUnitLocationImage.setVisibility(View.VISIBLE);

            // An empty sensor list gets a single placeholder row from SensorAdapter.setDataset.
            mAdapter = new SensorAdapter(this, status.sensors);
            mRecyclerView.setAdapter(mAdapter);

            // The image URL is Settings.imageHost followed by the status's relative imageUri;
            // Picasso loads it asynchronously into the unit image.
            if (status.imageUri != null && !TextUtils.isEmpty(status.imageUri)) {
                String image_url = Settings.imageHost + status.imageUri;
                Timber.e(image_url);
                Picasso.get().load(image_url).into(mUnitImage);
            }
            // hanger_sensors must be non-null; the hanger section is hidden when there are no
            // hanger sensors.
            if (status.hanger_sensors.size() > 0) {
                mHangerRecyclerRL.setVisibility(View.VISIBLE);
                mHangerAdapter = new SensorAdapter(this, status.hanger_sensors);
                mRecyclerHanger.setAdapter(mHangerAdapter);
            } else {
                mHangerRecyclerRL.setVisibility(View.GONE);
            }

            // The reefer panel becomes visible and shows the three setpoints when reefer data is
            // present.
            if (status.reefer != null) {
                mReeferRL.setVisibility(View.VISIBLE);
                mReeferSetpoint1.setText(status.reefer.setpoint1);
                mReeferSetpoint2.setText(status.reefer.setpoint2);
                mReeferSetpoint3.setText(status.reefer.setpoint3);
            }

        }
        setLoadingState(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // This ID represents the Home or Up button. Use NavUtils to
                // navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // The drawer sits at the END edge, so Back closes it first instead of leaving the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            Timber.d("BackPressed; DrawerOpen; -> closeDrawer");
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Turning loading on while the user's swipe already shows the spinner is skipped. Otherwise
     * the spinner follows the flag and swiping is disabled during loading: true shows the spinner
     * and locks the swipe, false hides it and unlocks the swipe.
     */
    public void setLoadingState(boolean loading) {

        if (!(loading && mSwipeRefreshLayout.isRefreshing())) {
            mSwipeRefreshLayout.setRefreshing(loading);
            mSwipeRefreshLayout.setEnabled(!loading);
        }
    }

    /**
     * Results are dispatched by type and identifier, and more than one block can match. An empty
     * Status under "status_refresh" passes both Status checks, so it is stored and resume() runs
     * in each of them.
     */
    @Override
    public void onSuccess(FetchResult result) {

        Timber.d("Onsucces caught in activity %s", result.getIdentifier());

        if (result instanceof Unit && result.getIdentifier().equals("unit_refresh")) {
            mUnit = (Unit) result;
            resume();
        }

        if (result instanceof Status && result.getIdentifier().equals("status_refresh")) {
            mStatus = (Status) result;
            Timber.d("Status %s", mStatus.toString());
            resume();
        }

        if (result instanceof Status) {
            Status s = (Status) result;
            // An empty status from any request is kept, so resume() treats it as loaded and stops
            // fetching; the snackbar tells the user there is nothing to show.
            if (s.isEmpty()) {
                mStatus = s;
                Snackbar.make(mRootView, "This unit has no updates to show", Snackbar.LENGTH_LONG).show();
                resume();
            }

        }

        // The success message goes through SnackBarQueue because this activity finishes
        // immediately afterwards. Both UnitHolder resets run before leaving.
        if (result instanceof InstallationSuccess && result.getIdentifier().equals("installation_create")) {
            SnackBarQueue.getInstance().addToQueue(getString(R.string.install_complete), Toast.LENGTH_SHORT);
            UnitHolder.getInstance().reset();
            UnitHolder.getInstance().forceReset();
            finish();
        }

        // The confirmation is queued for the next screen, and this screen closes.
        if (result instanceof StatusSuccess && result.getIdentifier().equals("status_check")) {
            SnackBarQueue.getInstance().addToQueue(getString(R.string.reason_send), Toast.LENGTH_SHORT);
            finish();
        }

    }


    @Override
    public void onError(FetchError e) {

        // The spinner is cleared for every error; only the listed type and identifier pairs show a
        // snackbar, and others are only logged.
        setLoadingState(false);

        if (e instanceof InstallationError && e.getIdentifier().equals("installation_create")) {
            Snackbar.make(mRootView, R.string.something_wrong_installing, Snackbar.LENGTH_LONG).show();
        }

        if (e instanceof UnitError && e.getIdentifier().equals("unit_refresh")) {
            Snackbar.make(mRootView, R.string.something_wrong_fetching, Snackbar.LENGTH_LONG).show();
        }

        if (e instanceof StatusError && e.getIdentifier().equals("status_refresh")) {
            Snackbar.make(mRootView, R.string.something_wrong_fetching, Snackbar.LENGTH_LONG).show();
        }

        if (e instanceof StatusError && e.getIdentifier().equals("status_check")) {
            Snackbar.make(mRootView, R.string.something_wrong_saving, Snackbar.LENGTH_LONG).show();
        }


        Timber.d("onError caught in activity %s", e.getIdentifier());


    }

    @Override
    public void onSessionExpired(FetchError e) {

    }


    /**
     * Called by a swipe, by the periodic runnable and by resume(). The reply arrives in onSuccess
     * or onError under "status_refresh", which resumes or clears the spinner.
     */
    @Override
    public void onRefresh() {
        Timber.d("OnRefresh called");
        setLoadingState(true);
        StatusConnection connection = new StatusConnection(mPublicKey, mPrivateKey);
        connection.refreshUpdate(this, new HashMap<>(), Integer.valueOf(mUnitId), "status_refresh");
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id: the location row opens the map, and the report and
        // alarm buttons leave this screen.
        switch (v.getId()) {
            case R.id.unit_location_rl:
                if (mapsIntent != null)
                    startActivity(mapsIntent);
                break;
            case R.id.reportButton:
                openReport(mUnitId);
                break;
            case R.id.alarmButton:
                openAlarm(mUnitId);
                break;
        }
    }

    /**
     * This is a static nested class, so it keeps an explicit reference to the activity to read its
     * installer flag. The icons come from the activity's static drawables.
     */
    public static class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.ViewHolder> {
        private List<Sensor> mDataset;
        protected CheckUnitActivity mContext;

        // Add a single row
        public void add(Sensor sensor) {
            mDataset.add(sensor);
            notifyDataSetChanged();
        }

        /**
         * The given list is stored, not copied, so adding the placeholder sensor for an empty list
         * also adds it to the caller's list. A null list throws here.
         */
        public void setDataset(List<Sensor> items) {
            mDataset = items;
            if (mDataset.size() == 0) {
                Sensor sensor = new Sensor();
                sensor.setIdentifier("empty_sensor");
                mDataset.add(sensor);

            }
        }

        // Add a list of items
        public void addList(List<Sensor> items) {
            setDataset(items);
            notifyDataSetChanged();
        }


        public SensorAdapter(CheckUnitActivity context, List<Sensor> items) {
            setDataset(items);
            mContext = context;

        }


        /**
         * Each row forwards clicks on its root view to the listener, together with the row's
         * current adapter position.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView empty;
            TextView name;
            TextView code;
            TextView value;
            TextView note;
            ImageView status;
            View statusColor;

            public IMyViewHolderClicks mListener;

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                empty = v.findViewById(R.id.recycler_empty);
                name = v.findViewById(R.id.recycler_name);
                code = v.findViewById(R.id.recycler_code);
                value = v.findViewById(R.id.recycler_value);
                note = v.findViewById(R.id.recycler_note);
                status = v.findViewById(R.id.recycler_status);
                statusColor = v.findViewById(R.id.recycler_status_view);

                v.setOnClickListener(this);


            }

            @Override
            public void onClick(View v) {
                int id = v.getId();

                // The switch has only a default case, so every click on the row is forwarded.
                switch (id) {
                    default:
                        mListener.onItemClick(v, getAdapterPosition());
                        break;
                }
            }

            public interface IMyViewHolderClicks {
                void onItemClick(View caller, int position);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_sensor, parent, false);
            // A new click callback is created for each holder; it closes over this adapter's
            // dataset and activity.
            ViewHolder vh = new ViewHolder(v, (caller, position) -> {
                if (position != RecyclerView.NO_POSITION && mDataset != null && mDataset.size() >= position && !mDataset.get(position).isEmpty()) {
                    if (!mContext.mInstaller) {
                    }
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            resetViewHolder(holder);
            Sensor sensor = mDataset.get(position);
            if (sensor.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);
            } else {
                // Whether a value counts as valid depends on the activity's installer flag.
                holder.status.setImageDrawable(sensor.hasValidValue(mContext.mInstaller) ? mValidDrawable : mInvalidDrawable);
                holder.status.setVisibility(View.VISIBLE);
                holder.name.setText(sensor.name);
                // The code TextView displays the sensor's notes, not a code field.
                holder.code.setText(sensor.notes);
                // A value of "C", in any case, is left blank rather than shown.
                if(sensor.value!=null&&!sensor.value.equalsIgnoreCase("C"))
                    holder.value.setText(sensor.value);
                // The colour bar appears only for a status above 1; getStatusColor returns a
                // colour resource id, which is resolved here.
                if (sensor.status != null && sensor.status > 1) {
                    int color = sensor.getStatusColor();
                    holder.statusColor.setBackgroundColor(holder.statusColor.getResources().getColor(color));
                    holder.statusColor.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The empty label is made INVISIBLE, so it keeps its space; the status icon, note and
         * colour bar are GONE, so they take no space.
         */
        public void resetViewHolder(ViewHolder holder) {
            holder.empty.setVisibility(View.INVISIBLE);
            holder.status.setVisibility(View.GONE);
            holder.name.setText("");
            holder.code.setText("");
            holder.value.setText("");
            holder.note.setText("");
            holder.note.setVisibility(View.GONE);
            holder.statusColor.setVisibility(View.GONE);

        }


        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // For any list passed through setDataset this is at least 1, because an empty list
            // receives the placeholder.
            return mDataset.size();
        }
    }


}

/*
 * Lets the user pick a unit, a date range and a report type, then asks the server for a report and
 * shows or saves the returned PDF. Requests go through UnitHolder, JourneyConnection and
 * ReportConnection with a string identifier. onSuccess and onError match that identifier, clear
 * the matching isLoading* flag and call progressLoading(false), so the shared loading dialog
 * closes only when no request is pending. resume() redraws the screen from mUnitId, the dates and
 * the spinner, and runs again after unit and column loads. Picking a date chains
 * DatePickerFragment, onDateSet, TimePickerFragment and onTimeSet, and RetrieveFeedTask writes a
 * PDF to external storage off the main thread before opening it in another app.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import nl.welmemex.tcommtelematics.installer.AppActivity;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.api.journey.JourneyColumn;
import nl.welmemex.tcommtelematics.installer.api.journey.JourneyConnection;
import nl.welmemex.tcommtelematics.installer.api.journey.JourneySuccess;
import nl.welmemex.tcommtelematics.installer.api.report.ReportConnection;
import nl.welmemex.tcommtelematics.installer.api.report.ReportEmailSuccess;
import nl.welmemex.tcommtelematics.installer.api.report.ReportSuccess;
import nl.welmemex.tcommtelematics.installer.api.report.ReportTypes;
import nl.welmemex.tcommtelematics.installer.api.unit.Unit;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitSuccess;
import nl.welmemex.tcommtelematics.installer.lib.SnackBarQueue;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchActivity;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.ui.LoadingDialog;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;

import timber.log.Timber;

/**
 * Implements FetchActivity so the connections report back through onSuccess, onError and
 * onSessionExpired. Implements View.OnClickListener for the unit, date, report-type and PDF cells
 * wired in onCreate.
 */
public class ReportActivity extends AppActivity implements View.OnClickListener, FetchActivity, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Built lazily in resume() from mColumnList. startLoadingColumns sets it to null so that the
     * next resume builds a fresh adapter around the newly loaded columns.
     */
    private ColumnAdapter mAdapter;
    /**
     * The single loading dialog. progressLoading creates it and forceCloseLoading dismisses it.
     */
    AlertDialog dialog;

    @BindView(R.id.recycler_columns)
    RecyclerView mRecyclerView;
    @BindView(R.id.unit_label1)
    TextView mUnitLabel1;
    @BindView(R.id.unit_label2)
    TextView mUnitLabel2;
    @BindView(R.id.unit_label3)
    TextView mUnitLabel3;
    @BindView(R.id.snackbarLayout)
    CoordinatorLayout mSnackbarLayout;
    @BindView(R.id.report_type_spinner)
    Spinner mReportTypeSpinner;
    @BindView(R.id.date_cell_from)
    RelativeLayout mDateCellFrom;
    @BindView(R.id.date_cell_till)
    RelativeLayout mDateCellTo;

    @BindView(R.id.reportSelectUnitRL)
    RelativeLayout mSelectUnitRL;
    @BindView(R.id.reportSelectRL)
    RelativeLayout mReportSelectRL;
    @BindView(R.id.reportSelectedUnitRL)
    RelativeLayout mSelectedUnitRL;

    @BindView(R.id.unit_from_date)
    TextView mDateFromTV;
    @BindView(R.id.unit_till_date)
    TextView mDateToTV;

    @BindView(R.id.pdfView)
    PDFView mPdfView;

    private RecyclerView.LayoutManager mLayoutManager;
    private List<JourneyColumn> mColumnList = new ArrayList<>();
    /**
     * Selected unit id, or null when none is chosen. startLoadingColumns, requestPdf and
     * showDateDialog stop with a hint when it is null.
     */
    Integer mUnitId = null;

    private BottomNavigationView mNavigation;
    /**
     * isLoading records that the dialog was requested. Each of the three flags below tracks one
     * kind of request, and progressLoading(false) closes the dialog only when all three are false.
     */
    Boolean isLoading = false;
    Boolean isLoadingUnit = false;
    Boolean isLoadingColumns = false;
    Boolean isLoadingGenerate = false;
    /**
     * Report range. A null value means not chosen, and setDateViews shows the choose_date text for
     * it.
     */
    private DateTime mDateFrom;
    private DateTime mDateTo;

    /**
     * The unit and alarm tabs replace this activity without a transition animation. The report tab
     * returns true and does nothing else, since this screen is that tab. Any other id returns
     * false, which leaves the tab unselected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavListener = item -> {
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.navigation_unit:
                intent = new Intent(this, UnitActivity.class);
                break;
            case R.id.navigation_alarm:
                intent = new Intent(this, AlarmActivity.class);
                break;
            case R.id.navigation_report:
                return true;
        }
        if (intent != null) {
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
            return true;
        }
        return false;
    };

    @BindView(R.id.pdf_report_button)
    Button mPdfButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tabs_report);
        super.onCreate(savedInstanceState);
        // Saved state wins. Otherwise the launching intent's extras are read under the same keys.
        // The empty bundle fallback keeps restoreInstanceState from receiving null.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            bundle = this.getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
        }

        restoreInstanceState(bundle);

        checkSecurity();

        if (mToolbarView != null) {
            mToolbarView.setTitle(R.string.report);
            setSupportActionBar(mToolbarView);
        }

        UnitHolder.getInstance().registerCallableContext(this);

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavListener);
        mSelectUnitRL.setOnClickListener(this);
        mDateCellFrom.setOnClickListener(this);
        mDateCellTo.setOnClickListener(this);
        mReportSelectRL.setOnClickListener(this);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.report_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mReportTypeSpinner.setAdapter(adapter);
        // Position 1 is the report with selectable columns, so choosing it fetches the selected
        // unit's columns. Any other choice only redraws, which also hides the column list.
        mReportTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 1) {
                    //Selected report with dynamic column selection
                    startLoadingColumns();
                }
                else {
                    resume();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mPdfButton.setOnClickListener(this);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Dates not restored above default to midnight seven days back, up to the current moment.
        if (mDateFrom == null) mDateFrom = DateTime.now().minusDays(7).withTime(0,0,0,0);
        if (mDateTo == null) mDateTo = DateTime.now();
    }


    /**
     * Both dates are written under the dateFrom check. restoreInstanceState reads them back and
     * treats a missing key as -1.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mUnitId != null) {
            outState.putInt("unit_id", mUnitId);
        }
        if (mDateFrom != null) {
            outState.putLong("dateFrom", mDateFrom.getMillis());
            outState.putLong("dateTo", mDateTo.getMillis());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // While a PDF is shown, only its menu is offered, so reset and logout stay hidden until
        // the PDF is closed. Code that changes the PDF visibility calls invalidateOptionsMenu to
        // rebuild this menu.
        if (mPdfView.getVisibility() == View.VISIBLE) {
            getMenuInflater().inflate(R.menu.menu_pdf, menu);
            return true;
        }

        if (mUnitId != null) {
            getMenuInflater().inflate(R.menu.menu_report, menu);

        }
        else {
            getMenuInflater().inflate(R.menu.menu_logout, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reset acts only when a unit is selected. It clears the unit and both dates, sets the
        // spinner back to position 0 and hides the PDF. Without a unit, the item falls through the
        // checks below to the base class.
        if (item.getItemId() == R.id.action_reset) {
            if (mUnitId != null) {
                mUnitId = null;
                mDateFrom = null;
                mDateTo = null;
                mReportTypeSpinner.setSelection(0);
                mPdfView.setVisibility(View.GONE);
                setDateViews();
                resume();
                return true;
            }
        }
        if (item.getItemId() == R.id.action_close) {
            mPdfView.setVisibility(View.GONE);
            invalidateOptionsMenu();
            return true;
        }
        if (item.getItemId() == R.id.logout) {
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Do you really want to logout?")
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        // The isFinishing check skips starting LogoutActivity when the activity is
                        // already closing.
                        if (!isFinishing()) {
                            Intent logoutIntent = new Intent(this, LogoutActivity.class);
                            startActivity(logoutIntent);
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    /**
     * Each key uses -1 as its absent marker, so only values that were stored overwrite fields. For
     * example, a bundle holding just unit_id 42 sets mUnitId and leaves both dates to the defaults
     * in onCreate. A stored unit id of -1 would read as absent.
     */
    private void restoreInstanceState(Bundle savedInstanceState) {
        int unitId = savedInstanceState.getInt("unit_id", -1);
        if (unitId != -1) {
            mUnitId = unitId;
        }

        long dateFrom = savedInstanceState.getLong("dateFrom", -1);
        if (dateFrom != -1) {
            mDateFrom = new DateTime(dateFrom);
        }

        long dateTo = savedInstanceState.getLong("dateTo", -1);
        if (dateTo != -1) {
            mDateTo = new DateTime(dateTo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a loading dialog that is still showing when the activity is destroyed.
        forceCloseLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        // Shows any snackbars queued through SnackBarQueue inside this activity's layout, before
        // the screen is redrawn.
        SnackBarQueue.getInstance().runQueue(mSnackbarLayout);
        resume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // UnitHolder keeps this activity registered between onStart and onStop, and onStop removes
        // it again.
        UnitHolder.getInstance().registerCallableContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnitHolder.getInstance().unRegisterCallableContext(this);
    }

    /**
     * Redraws the screen from the current state. When a unit id is set but its Unit is not cached
     * yet, it starts a refresh and returns early. onSuccess calls resume again once the unit
     * arrives, while onError leaves the screen as it is.
     */
    private void resume() {
        if (mUnitId != null) {
            Unit unit = UnitHolder.getInstance().getUnit(mUnitId);
            if (unit == null) {
                isLoadingUnit = true;
                progressLoading(true);
                Timber.e("Unit empty Requesting selected Unit");
                HashMap<String, String> params = new HashMap<>();
                // The params map is empty. The refresh is keyed by mUnitId and tagged unit_refresh
                // so that onSuccess and onError can recognise it.
                UnitHolder.getInstance().refresh(mPublicKey, mPrivateKey, params, mUnitId, "unit_refresh");
                return;
            }
            else {
                mSelectUnitRL.setVisibility(View.GONE);
                mSelectedUnitRL.setVisibility(View.VISIBLE);
                // The labels are cleared first so that a unit without a client does not keep the
                // previous client name in the third label. The second label is left empty on this
                // path.
                mUnitLabel1.setText("");
                mUnitLabel2.setText("");
                mUnitLabel3.setText("");
                mUnitLabel1.setText(unit.display_name);
                if (unit.client != null)
                    mUnitLabel3.setText(unit.client.name);
                setDateViews();
            }
        }
        else {
            mSelectUnitRL.setVisibility(View.VISIBLE);
            mSelectedUnitRL.setVisibility(View.GONE);
        }
        // Selecting the report tab runs mOnNavListener, which returns true for it. This pass then
        // stops before the adapter and permission steps below, and those run on a later resume.
        if (mNavigation.getSelectedItemId() != R.id.navigation_report) {
            mNavigation.setSelectedItemId(R.id.navigation_report);
            return;
        }


        // The adapter is created only when none exists. Because startLoadingColumns clears it, the
        // list returned by request_columns is the one that gets shown.
        if (mAdapter == null) {
            mAdapter = new ColumnAdapter(this, mColumnList);
            mRecyclerView.setAdapter(mAdapter);
        }
        // The column list is visible only for spinner position 1.
        mRecyclerView.setVisibility(mReportTypeSpinner.getSelectedItemPosition() == 1? View.VISIBLE : View.GONE);
        if (!checked) {
            checked = true;
            // Whether this permission is granted later decides, in onSuccess, between the embedded
            // PDF viewer and saving the file.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

    }

    /**
     * Formats each date with the pattern below, or shows the choose_date text when that date is
     * null.
     */
    private void setDateViews() {
        if (mDateFrom != null) {
            mDateFromTV.setText(mDateFrom.toString(DateTimeFormat.forPattern("dd-MM-yyy HH:mm:ss")));
        } else { mDateFromTV.setText(getString(R.string.choose_date));}
        if (mDateTo != null) {
            mDateToTV.setText(mDateTo.toString(DateTimeFormat.forPattern("dd-MM-yyy HH:mm:ss")));
        } else { mDateToTV.setText(getString(R.string.choose_date)); }
    }


    private void forceCloseLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Passing true marks loading and opens a cancellable dialog if none is showing; cancelling
     * that dialog finishes the activity. Passing false closes it only when no unit, column or
     * report request is pending. For example, with a column load and a unit refresh both running,
     * the first to finish leaves the dialog up and the second closes it. Callers clear their own
     * flag before passing false.
     */
    public void progressLoading(boolean isLoadingCheck) {
        if (isLoadingCheck) {
            isLoading = true;
            if (dialog == null || !dialog.isShowing()) {
                dialog = LoadingDialog.startProgressLoading(ReportActivity.this);
                dialog.setCancelable(true);
                dialog.setOnCancelListener(dialogInterface -> finish());
                dialog.show();
                return;
            }
        } else if (!(isLoadingUnit || isLoadingColumns || isLoadingGenerate)) {
            isLoading = false;
            forceCloseLoading();
        }
    }

    //Starts loading report columns so they can be selected by the user
    private void startLoadingColumns() {
        if (mUnitId != null) {
            // Clearing mAdapter makes the resume that follows the result build a new adapter from
            // the loaded columns.
            mAdapter = null;

            isLoadingColumns = true;
            progressLoading(true);
            // The column request uses the keys held by the base activity. It is tagged
            // request_columns for onSuccess and onError.
            JourneyConnection journeyConnection = new JourneyConnection(mPublicKey, mPrivateKey);
            HashMap<String, String> params = new HashMap<>();
            journeyConnection.requestColumns(this, params, mUnitId, "request_columns");
        }
        else {
            showSelectUnitMessage();
        }
    }

    private void showSelectUnitMessage() {
        Snackbar.make(mSnackbarLayout, "Please select a unit first", Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onClick(View view) {
        // The unit cell queues a hint through SnackBarQueue, then hands over to UnitActivity with
        // select_report set and finishes this activity.
        switch (view.getId()) {
            case R.id.date_cell_from:
                this.showDateDialog(DATE.DEADLINE_FROM);
                break;
            case R.id.date_cell_till:
                this.showDateDialog(DATE.DEADLINE_TO);
                break;
            case R.id.pdf_report_button:
                requestPdf();
                break;
            case R.id.reportSelectRL:
                // The whole report row opens the spinner's drop-down.
                mReportTypeSpinner.performClick();
                break;
            case R.id.reportSelectUnitRL:
                SnackBarQueue.getInstance().addToQueue(getString(R.string.select_unit_for_report), Snackbar.LENGTH_LONG);
                Intent intent = new Intent(this, UnitActivity.class);
                intent.putExtra("select_report", true);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
                break;
        }
    }

    /**
     * Set on the first resume that reaches the permission step, so the storage permission is
     * requested at most once per activity instance.
     */
    Boolean checked = false;

    /**
     * Checks the unit, the range and the report type, then builds the request parameters. The age
     * of the start date decides between a background request and a direct one. Both requests are
     * tagged report_generate and handled in onSuccess and onError.
     */
    public void requestPdf() {
        if (mUnitId == null) {
            showSelectUnitMessage();
            return;
        }
        if (mDateFrom != null && mDateTo != null) {
            // Only calendar dates are compared, so times of day do not count. A range spanning 31
            // days passes and one spanning 32 is rejected.
            if (Days.daysBetween(mDateFrom.toLocalDate(), mDateTo.toLocalDate()).getDays() > 31) {
                showDialog("", "Reports can only be generated for a range of one month. Contact Example Corp for larger sets of data. ", null);
                return;
            }
        }
        else {
            // Both dates are required, because the range check and the from and to parameters use
            // them.
            showDialog("", "Please select a date and time", null);
            return;
        }
        // Map the spinner position to the report type sent to the server
        int type = 0;
        // Spinner positions 1 to 5 map to ReportTypes constants. Position 0, or any position not
        // listed, leaves type at 0 and stops below.
        switch (mReportTypeSpinner.getSelectedItemPosition()) {
            case 1:
                type = ReportTypes.JOURNEY_TRIP;
                break;
            case 2:
                type = ReportTypes.TEMPERATURE_GRAPH;
                break;
            case 3:
                type = ReportTypes.CONNECTIONS;
                break;
            case 4:
                type = ReportTypes.IDLE;
                break;
            case 5:
                type = ReportTypes.ALARMS;
                break;
        }
        if (type == 0) {
            showDialog("", "Please select a report type", null);
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        Timber.e(mAdapter.getCheckedItems().toString());
        params.put("output", "pdf");
        params.put("unit_id", mUnitId.toString());
        // Times go to the server in whole seconds, so 1500 ms becomes 1. The %d conversion adds no
        // digit grouping.
        params.put("from", String.format(Locale.GERMAN, "%d", mDateFrom.getMillis() / 1000));
        params.put("to", String.format(Locale.GERMAN, "%d", mDateTo.getMillis() / 1000));


        // Checked column keys are sent as columns[0], columns[1] and so on, in the order given by
        // JourneyColumn's natural ordering. Each key serves as both key and name of the temporary
        // JourneyColumn.
        if (type == ReportTypes.JOURNEY_TRIP) {
            List<JourneyColumn> customList = new ArrayList<>();
            for (String key : mAdapter.getCheckedItems()) {
                customList.add(new JourneyColumn(key, key));
            }
            Collections.sort(customList);
            int i = 0;
            for (JourneyColumn jc : customList) {
                Timber.e("Adding %s", jc.toString());
                params.put("columns[" + i + "]", jc.key);
                i ++;
            }
        }

        // A start date more than 60 days back requests background generation through requestJson,
        // and anything newer requests the file directly through requestFile. Both paths set
        // isLoadingGenerate before showing the dialog.
        if (mDateFrom.isBefore(DateTime.now().minusDays(60).getMillis())) {
            params.put("background", "1");

            isLoadingGenerate = true;
            progressLoading(true);
            ReportConnection reportConnection = new ReportConnection(mPublicKey, mPrivateKey);
            reportConnection.requestJson(this, params, type, "report_generate");
            return;
        }


        isLoadingGenerate = true;
        progressLoading(true);
        ReportConnection reportConnection = new ReportConnection(mPublicKey, mPrivateKey);
        reportConnection.requestFile(this, params, type, "report_generate");
    }

    /**
     * Shows a dialog with one OK button. An empty title is left out, and a null listener only
     * closes the dialog on OK.
     */
    public void showDialog(String title, String body, DialogInterface.OnClickListener okOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportActivity.this, R.style.AppCompatAlertDialogStyle);
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, okOnClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onSuccess(FetchResult fetchResult) {
        // Results that arrive while the activity is finishing are dropped. Each branch checks both
        // the result class and the identifier, clears its flag, then calls progressLoading(false).
        if (isFinishing()) return;
        Timber.d("OnSuccess");
        if (fetchResult instanceof UnitSuccess && fetchResult.getIdentifier().equals("unit_refresh")) {
            isLoadingUnit = false;
            progressLoading(false);
            resume();
        }
        if (fetchResult instanceof JourneySuccess && fetchResult.getIdentifier().equals("request_columns")) {
            isLoadingColumns = false;
            progressLoading(false);
            JourneySuccess journeySuccess = (JourneySuccess)fetchResult;
            // The new column list replaces the old one. resume then builds the adapter from it,
            // because startLoadingColumns cleared mAdapter.
            mColumnList = journeySuccess.getColumns();
            resume();
        }
        if (fetchResult instanceof ReportEmailSuccess && fetchResult.getIdentifier().equals("report_generate")) {
            isLoadingGenerate = false;
            progressLoading(false);
            Timber.e(fetchResult.toString());
            ReportEmailSuccess mess = (ReportEmailSuccess) fetchResult;
            // A valid reply shows the download_from_archive text in a snackbar. Otherwise the
            // server's message is shown in a dialog.
            if (mess.isValid())
                Snackbar.make(mSnackbarLayout,R.string.download_from_archive, Snackbar.LENGTH_LONG).show();
            else showDialog("Report",mess.getMessage(), null);
        }
        if (fetchResult instanceof ReportSuccess && fetchResult.getIdentifier().equals("report_generate")) {
            isLoadingGenerate = false;
            progressLoading(false);
            ReportSuccess reportSuccess = (ReportSuccess)fetchResult;
            // Nothing is displayed unless the result is filled and carries a file.
            if (reportSuccess.isFilled() && reportSuccess.isFile()) {

                // Without storage permission, the PDF is rendered in the embedded viewer. With
                // permission, RetrieveFeedTask saves the file and opens it in an external viewer.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    mPdfView.fromStream(reportSuccess.getStream())
                            .defaultPage(0)
                            .enableDoubletap(true)
                            .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                            .load();
                    mPdfView.setVisibility(View.VISIBLE);
                }
                else {
                    new RetrieveFeedTask(getApplicationContext(), reportSuccess).execute();
                }

            }
            // Rebuilds the menu so that the PDF menu appears once the viewer is visible.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open PDF. Otherwise it selects the unit tab, whose listener starts
        // UnitActivity and finishes this activity.
        if (mPdfView.getVisibility() == View.VISIBLE) {
            mPdfView.setVisibility(View.GONE);
            invalidateOptionsMenu();
            return;
        }
        mNavigation.setSelectedItemId(R.id.navigation_unit);
    }

    @Override
    public void onError(FetchError fetchError) {
        if (isFinishing()) return;
        Timber.d("OnError");
        // Errors are matched only by identifier.
        if (fetchError.getIdentifier().equals("unit_refresh")) {
            isLoadingUnit = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_SHORT).show();
        }
        if (fetchError.getIdentifier().equals("request_columns")) {
            isLoadingColumns = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_fetching), Snackbar.LENGTH_SHORT).show();
            // Redrawing after a column error builds a new adapter from the previous column list,
            // because startLoadingColumns had already cleared mAdapter.
            resume();
        }
        if (fetchError.getIdentifier().equals("report_generate")) {
            isLoadingGenerate = false;
            progressLoading(false);
            Snackbar.make(mSnackbarLayout, getString(R.string.something_wrong_generating), Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSessionExpired(FetchError fetchError) {

    }

    /**
     * Starts the two-step pick. The date dialog opens at the current value, or at now when that
     * value is unset. Its result reaches onDateSet, which opens the time dialog for the same end
     * of the range.
     */
    public void showDateDialog(DATE type) {
        if (mUnitId == null) {
            showSelectUnitMessage();
            return;
        }
        DateTime dateTime = null;
        switch (type) {
            case DEADLINE_FROM:
                dateTime = this.mDateFrom;
                break;
            case DEADLINE_TO:
                dateTime = this.mDateTo;
                break;
        }
        if (dateTime == null) {
            dateTime = DateTime.now();
        }
        DialogFragment newFragment = new ReportActivity.DatePickerFragment(this, dateTime, type);
        newFragment.show(getSupportFragmentManager(), "DatePickerFragment");
    }

    /**
     * Opens the 24-hour time dialog at the value that onDateSet has just stored.
     */
    public void showTimeDialog(DATE type) {
        DateTime dateTime = null;
        switch (type) {
            case DEADLINE_FROM:
                dateTime = this.mDateFrom;
                break;
            case DEADLINE_TO:
                dateTime = this.mDateTo;
                break;
        }
        if (dateTime == null) {
            dateTime = DateTime.now();
        }
        DialogFragment newFragement = new ReportActivity.TimePickerFragment(this, dateTime, type);
        newFragement.show(getSupportFragmentManager(), "TimePickerFragment");
    }

    /**
     * Stores the full date and time chosen in the time dialog and refreshes the labels.
     */
    public void onTimeSet(DateTime dateTime, DATE type) {
        Timber.e("OnTimeSet");
        switch (type) {
            case DEADLINE_FROM:
                this.mDateFrom = dateTime;
                break;
            case DEADLINE_TO:
                this.mDateTo = dateTime;
                break;
        }
        setDateViews();
    }

    /**
     * Stores the chosen date at the start of the day as an interim value, then opens the time
     * dialog so the user can set the hour and minute.
     */
    public void onDateSet(DateTime dateTime, DATE type) {
        Timber.e("OnDateSet");
        switch (type) {
            case DEADLINE_FROM:
                this.mDateFrom = dateTime;
                break;
            case DEADLINE_TO:
                this.mDateTo = dateTime;
                break;
        }
        setDateViews();
        showTimeDialog(type);
    }

    /**
     * Identifies which end of the range a picker edits.
     */
    public enum DATE {
        DEADLINE_FROM,
        DEADLINE_TO
    }

    /**
     * Lists JourneyColumns with one checkbox each. The keys of checked columns are kept in
     * checkedItems, which requestPdf reads when it builds the columns parameters.
     */
    public static class ColumnAdapter  extends RecyclerView.Adapter<ColumnAdapter.ViewHolder> {
        private List<JourneyColumn> myDataset;
        /**
         * Column keys without duplicates. They survive rebinding, so recycled rows show the right
         * check state.
         */
        private ArrayList<String> checkedItems = new ArrayList<>();

        /**
         * Public reference to the owning activity. It is set once in the constructor.
         */
        public ReportActivity mContext;

        public ColumnAdapter(ReportActivity context, List<JourneyColumn> myDataset) {
            setMyDataset(myDataset);
            mContext = context;
        }

        /**
         * add and remove both call sort, which only logs, and then redraw the whole list.
         */
        public void add(JourneyColumn column) {
            myDataset.add(column);
            sort();
            notifyDataSetChanged();
        }

        public ArrayList<String> getCheckedItems() {
            return checkedItems;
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
         * Copies the given list, so later changes to the caller's list do not reach the adapter.
         * An empty_column placeholder is added when the list is empty, so the adapter never starts
         * with zero rows.
         */
        public void setMyDataset(List<JourneyColumn> myDataset) {
            this.myDataset = new ArrayList<>(myDataset);
            if (this.myDataset.size() == 0) {
                JourneyColumn column = new JourneyColumn("empty_column");
                this.myDataset.add(column);
            }
        }

        public List<JourneyColumn> getAll() {
            return this.myDataset;
        }

        // Create new views (invoked by the layout manager)
        @NonNull
        @Override
        public ColumnAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_report, parent, false);
            // The callback maps a checkbox change back to its column by position. It adds or
            // removes that column's key, and skips keys that are already present or already
            // absent.
            return new ViewHolder(v, (position, isChecked) -> {
                // getAdapterPosition returns NO_POSITION while the holder is not bound to a position.
                if (position == RecyclerView.NO_POSITION) return;
                if (myDataset.size() < position) return;
                JourneyColumn journeyColumn = myDataset.get(position);
                if (journeyColumn != null) {
                    if (isChecked) {
                        if (!checkedItems.contains(journeyColumn.key))
                            checkedItems.add(journeyColumn.key);
                    } else {
                        if (checkedItems.contains(journeyColumn.key))
                            checkedItems.remove(journeyColumn.key);
                    }
                }
                Timber.e(checkedItems.toString());
            });
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(@NonNull ColumnAdapter.ViewHolder viewHolder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            resetViewHolder(viewHolder);
            // Every row is reset first because views are recycled. A null column leaves the row
            // blank, and a column whose isEmpty() is true shows only the no_columns text.
            final JourneyColumn column = myDataset.get(position);
            if (column == null)
                return;
            if (column.isEmpty()) {
                viewHolder.empty.setVisibility(View.VISIBLE);
                return;
            }


            viewHolder.row2.setText(column.name);
            viewHolder.row2.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The check state comes from checkedItems, so a recycled row never carries over
            // another column's check.
            viewHolder.checkBox.setChecked(checkedItems.contains(column.key));

            if (checkedItems.contains(column.key)) {
                if (!viewHolder.checkBox.isChecked())
                    viewHolder.checkBox.setChecked(true);
            }
            else {
                if (viewHolder.checkBox.isChecked())
                    viewHolder.checkBox.setChecked(false);
            }
        }

        /**
         * Hides every part of the shared row layout. row1 becomes INVISIBLE rather than GONE, so
         * it keeps its space in the row.
         */
        private void resetViewHolder(ViewHolder viewHolder) {
            viewHolder.row1.setText("");
            viewHolder.row1.setVisibility(View.INVISIBLE);
            viewHolder.row2.setText("");
            viewHolder.row2.setVisibility(View.GONE);
            viewHolder.row3.setText("");
            viewHolder.row3.setVisibility(View.GONE);
            viewHolder.button1.setVisibility(View.GONE);
            viewHolder.button2.setVisibility(View.GONE);
            viewHolder.onlineStatus.setVisibility(View.GONE);
            viewHolder.status.setVisibility(View.GONE);
            viewHolder.warning.setVisibility(View.GONE);
            viewHolder.avatar.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.GONE);
            viewHolder.empty.setVisibility(View.GONE);
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return myDataset.size();
        }

        /**
         * Holds the views of recycler_view_report. It forwards checkbox changes, along with the
         * holder's adapter position, to mListener.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            @BindView(R.id.recycler_button)
            ImageButton button1;
            @BindView(R.id.recycler_button2)
            ImageButton button2;
            @BindView(R.id.recycler_avatar)
            ImageView avatar;
            @BindView(R.id.recycler_online_status)
            ImageView onlineStatus;
            @BindView(R.id.recycler_image)
            ImageView image;
            @BindView(R.id.recycler_row1)
            TextView row1;
            @BindView(R.id.recycler_row2)
            TextView row2;
            @BindView(R.id.recycler_row3)
            TextView row3;
            @BindView(R.id.recycler_display_warning)
            ImageView warning;
            @BindView(R.id.recycler_display_status)
            View status;
            @BindView(R.id.recycler_display_empty)
            TextView empty;
            @BindView(R.id.recycler_checkbox)
            AppCompatCheckBox checkBox;

            public IMyViewHolderClicks mListener;

            public ViewHolder(View v, final IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                // Binding has to run before the lines below, which use the bound fields.
                ButterKnife.bind(this, v);
                empty.setText(R.string.no_columns);
                button1.setVisibility(View.VISIBLE);
                button2.setVisibility(View.GONE);
                // The listener is attached after binding. Later setChecked calls made while
                // binding row state also go through it.
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // getAdapterPosition can return NO_POSITION, which the adapter's callback ignores.
                mListener.onCheckChanged(getAdapterPosition(), isChecked);
            }

            public interface IMyViewHolderClicks {
                void onCheckChanged(int position, boolean isChecked);
            }
        }

    }

    /**
     * Date dialog that sends its result to ReportActivity.onDateSet. The type and the start date
     * are also stored in the arguments, so a fragment rebuilt through the no-argument constructor
     * can recover them.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        ReportActivity callback;
        ReportActivity.DATE type;
        DateTime dateTime;

        /**
         * The no-argument constructor is used when the system recreates the fragment. Then
         * callback, type and dateTime are taken again from the activity and the arguments.
         */
        public DatePickerFragment() {
            super();
        }

        @SuppressLint("ValidFragment")
        public DatePickerFragment(ReportActivity callback, DateTime dateTime, ReportActivity.DATE type) {
            super();
            this.callback = callback;
            this.type = type;
            this.dateTime = dateTime;
            Bundle arguments = new Bundle();
            arguments.putSerializable("type", type);
            arguments.putSerializable("dateTime", dateTime);
            setArguments(arguments);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A null callback means the fragment was rebuilt by the system. The hosting activity
            // then becomes the callback, and the fields are read back from the arguments.
            if (callback == null) {
                callback = (ReportActivity) getActivity();
                type = (ReportActivity.DATE) getArguments().getSerializable("type");
                dateTime = (DateTime) getArguments().getSerializable("dateTime");
            }
            // Use the given date as the default date in the picker
            final int year = dateTime != null? dateTime.getYear(): 2019;
            // DatePickerDialog counts months from 0 and Joda counts them from 1, hence the minus
            // one. Without a date, fixed fallback values are used.
            final int month = dateTime != null? dateTime.getMonthOfYear()-1: 1;
            final int day = dateTime != null? dateTime.getDayOfMonth(): 1;

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }


        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // The picker's 0-based month gets one added back, so index 2 becomes 3. The
            // day-month-year text is then parsed into a DateTime at the start of that day.
            String dateStr = String.format(Locale.GERMAN, "%s-%s-%s", day, month + 1, year);
            DateTime dateTime = DateTime.parse(dateStr, DateTimeFormat.forPattern("dd-MM-yyy"));
            callback.onDateSet(dateTime, type);
        }
    }

    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {

        ReportActivity callback;
        ReportActivity.DATE type;
        DateTime dateTime;

        public TimePickerFragment() {
            super();
        }

        @SuppressLint("ValidFragment")
        public TimePickerFragment(ReportActivity callback, DateTime dateTime, ReportActivity.DATE type) {
            super();
            this.callback = callback;
            this.type = type;
            this.dateTime = dateTime;
            Bundle arguments = new Bundle();
            arguments.putSerializable("type", type);
            arguments.putSerializable("dateTime", dateTime);
            setArguments(arguments);
        }


        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Same recovery from the arguments as in DatePickerFragment when the system rebuilt
            // the fragment.
            if (callback == null) {
                callback = (ReportActivity) getActivity();
                type = (ReportActivity.DATE) getArguments().getSerializable("type");
                dateTime = (DateTime) getArguments().getSerializable("dateTime");
            }
            // Use the given time as the default time in the picker
            final int hour = dateTime != null? this.dateTime.getHourOfDay(): 12;
            final int minute = dateTime != null? this.dateTime.getMinuteOfHour(): 0;

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), R.style.AppCompatAlertDialogStyle,
                    this, hour, minute,
                    true);
        }


        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Day, month and year come from the dateTime stored at creation, which showTimeDialog
            // took from the field that onDateSet had just set. The numbers are written without
            // zero padding, so hour 9 and minute 5 become 9:5, and the seconds are always 00.
            String dateStr = String.format(Locale.ROOT, "%d-%d-%d %s:%s:%s", dateTime.getDayOfMonth(), dateTime.getMonthOfYear(), dateTime.getYear(),  hourOfDay, minute, "00");
            DateTime dateTime = DateTime.parse(dateStr, DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss"));
            callback.onTimeSet(dateTime, type);
        }
    }

    /**
     * Writes the report stream to external storage on a background thread, then opens the file
     * through FileProvider in an app that handles PDFs. If the write fails, it shows a toast
     * instead.
     */
    static class RetrieveFeedTask extends AsyncTask<String, Void, File> {

        private Context context;
        ReportSuccess reportSuccess;

        RetrieveFeedTask(Context context, ReportSuccess reportSuccess) {
            this.reportSuccess = reportSuccess;
            this.context = context;
        }


        @Override
        protected File doInBackground(String... strings) {
            String root = Environment.getExternalStorageDirectory().toString();
            String tempFilename = "temp" +DateTime.now().getMillis()+".pdf";
            // The filename from the server is used when present. Otherwise a temp name built from
            // the current millis is used.
            String filename = reportSuccess.getFilename() != null? reportSuccess.getFilename() : tempFilename;
            File destinationFile = new File(root, filename);
            // A name that resolves outside root, such as one containing ../ parts, is replaced by
            // the temp name.
            if (!isInsideDirectory(new File(root), destinationFile)) {
                destinationFile = new File(root, tempFilename);
            }
            // A file that could not be written in full is not handed on.
            return copyInputStreamToFile(reportSuccess.getStream(), destinationFile) ? destinationFile : null;
        }

        /**
         * Compares canonical paths, which resolve .. parts and links. Adding the trailing
         * separator keeps a sibling directory whose name starts with the same text from counting
         * as inside. A path that cannot be resolved counts as outside.
         */
        private static boolean isInsideDirectory(File directory, File file) {
            try {
                String directoryPath = directory.getCanonicalPath();
                String prefix = directoryPath.endsWith(File.separator) ? directoryPath : directoryPath + File.separator;
                return file.getCanonicalPath().startsWith(prefix);
            } catch (IOException e) {
                return false;
            }
        }

        @Override protected void onPostExecute(File feed) {
            // Nulling context after a failure skips the open step below. On the success path the
            // context is also cleared after use.
            if (context != null && feed == null) {
                Toast.makeText(context, R.string.something_wrong_generating, Toast.LENGTH_LONG).show();
                context = null;
            }
            if (context != null) {
                // The authority must match a FileProvider registered under this name for the
                // package, or getUriForFile fails.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".workspace.provider", feed);
                Timber.e(uri.toString());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // NEW_TASK is required because the task holds the application context, not an
                    // activity. The read grant lets the viewer open the content URI.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(context, "No PDF Viewer found", Toast.LENGTH_LONG).show();
                }
                context = null;
            }
        }

        /**
         * Copies in 1024-byte chunks and then closes both streams. It returns false only when
         * opening, reading or writing throws; a failure while closing is logged and still returns
         * true.
         */
        private boolean copyInputStreamToFile( InputStream in, File file ) {
            OutputStream out = null;

            try {
                out = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream. On a write error the partial file is left in
                // place and false is returned.
                while((len=in.read(buf))>0){
                    out.write(buf,0,len);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                // Ensure that the streams are closed even if there's an exception.
                try {
                    if ( out != null ) {
                        out.close();
                    }
                    in.close();
                }
                catch ( IOException e ) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

}

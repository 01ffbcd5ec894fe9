/*
 * Shows the units held by the shared UnitHolder in a swipe-to-refresh list, with search, tab
 * navigation and three row-click modes. onResume either starts a refresh, when the holder is
 * outdated or empty, or rebinds the cached list. Refreshes and page loads are started on
 * UnitHolder. Their results come back through the FetchContext callbacks, which act only on the
 * "unit_refresh" identifier. The activity registers with the holder in onCreate and onStart and
 * unregisters in onStop. onResume also re-sends the Firebase device token when it changed or its
 * stored date is missing, unparseable or older than a day.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import nl.welmemex.tcommtelematics.installer.AppActivity;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.api.firebase.DeviceTokenConnection;
import nl.welmemex.tcommtelematics.installer.api.unit.Unit;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitCollection;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitError;
import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.EndlessRecyclerOnScrollListener;
import nl.welmemex.tcommtelematics.installer.lib.Keyboard;
import nl.welmemex.tcommtelematics.installer.lib.OnBottomReachedListener;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.SnackBarQueue;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UnitActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener, FetchContext {
    static {
        // Timber.tag sets a tag only for the next log call on the calling thread, so this static
        // block tags at most one message.
        Timber.tag("UnitOverviewActivity");
    }

    /* Extra keys for the select modes */
    public final static String SELECT_REPORT = "select_report";
    /**
     * Both keys are read from launch extras or saved state by restoreInstanceState and written
     * back in onSaveInstanceState; SELECT_REPORT drives mSelectUnit.
     */
    public final static String SELECT_ALARM = "select_alarm";

    /* @var bool Showing the select view */
    private Boolean mSelectUnit = false;
    /**
     * When both flags are true, report mode wins, because showChoiceDialog checks mSelectUnit
     * first.
     */
    private Boolean mSelectAlarm = false;

    /**
     * Stays null until onCreateOptionsMenu finds the search action in the inflated menu.
     */
    SearchView searchView = null;
    @BindView(R.id.rootView)
    protected View mRootView;
    /**
     * Bound to the project's own SwipeRefreshLayout class; setLoadingState drives its spinner for
     * every refresh and page load.
     */
    @BindView(R.id.swipeRefreshLayout)
    nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.snackbarLayout)
    CoordinatorLayout mSnackbarLayout;
    /**
     * Created once, by the first setAdapter call that finds a list; later calls only hand the
     * adapter the current list.
     */
    UnitAdapter mAdapter;
    EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private BottomNavigationView mNavigation;
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavListener = this::selectNavItem;
    /**
     * Null until the search view reports text; performFilter copies it into the holder's
     * mUnitSearch before refreshing.
     */
    String mSearchKeywords = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it already exists while the base activity's
        // onCreate runs; this class uses mToolbarView and the bound view fields right after that
        // call without binding them itself.
        setContentView(R.layout.activity_tabs_unit);
        super.onCreate(savedInstanceState);

        if (mToolbarView != null) {
            mToolbarView.setTitle(R.string.select_unit);
            setSupportActionBar(mToolbarView);
        }

        // On a fresh start the launch extras are read as the saved state, so SELECT_REPORT or
        // SELECT_ALARM extras pick the click mode; a new empty Bundle leaves both flags false.
        if (null == savedInstanceState) {
            savedInstanceState = getIntent().getExtras();
            if (null == savedInstanceState) {
                savedInstanceState = new Bundle();
            }
        }

        restoreInstanceState(savedInstanceState);
        checkSecurity();

        mNavigation = findViewById(R.id.navigation);
        mNavigation.setOnNavigationItemSelectedListener(mOnNavListener);

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                mRecyclerView.getContext(), linearLayoutManager.getOrientation()));
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Scroll-based paging asks the holder for the next page under the same "unit_refresh"
        // identifier, so onSuccess treats the page like a refresh and rebinds the list. When
        // loadMore reports it did not start, the spinner is switched off again, since nothing is
        // under way.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                Timber.e("Loadmore Requested");
                UnitActivity.this.setLoadingState(true);

                boolean started = UnitHolder.getInstance().loadMore(mPublicKey, mPrivateKey, "unit_refresh");
                if (!started) {
                    UnitActivity.this.setLoadingState(false);
                }
            }
        };

        // Registered here as well as in onStart; onStop is the only place that unregisters.
        UnitHolder.getInstance().registerCallableContext(this);

        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        if (null != mSwipeRefreshLayout) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                    R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_acitivty, menu);

        // Associate searchable configuration with the SearchView
        MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (item != null) {
            searchView =
                    (SearchView) item.getActionView();
            // Without this the expanded search field keeps its default width instead of filling
            // the toolbar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }

        if (null != searchView && searchManager != null && item != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new android.support.v7.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    Timber.e("OnTextChange %s", newText);
                    mSearchKeywords = newText;
                    // Typing only stores the keywords. A refresh runs on change only when the
                    // field becomes empty, so clearing the text brings back the unfiltered list,
                    // while other edits wait for submit.
                    if (null != mSearchKeywords && mSearchKeywords.equals("")) {
                        performFilter();
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    Timber.e("OnSubmit %s", query);
                    mSearchKeywords = query;
                    performFilter();
                    Keyboard.hide(UnitActivity.this);
                    return true;
                }
            });

            // Closing resets the keywords to empty and refreshes; returning false lets the
            // SearchView go on with its default close handling.
            searchView.setOnCloseListener(() -> {
                Timber.e("OnClosed");
                mSearchKeywords = "";
                performFilter();
                Keyboard.hide(UnitActivity.this);
                searchView.onActionViewCollapsed();

                return false;
            });

            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open search field and only leaves the activity once the field is
        // iconified.
        if (!searchView.isIconified()) {
            searchView.onActionViewCollapsed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.logout) {
            new AlertDialog.Builder(this)
                    .setTitle("Logout")
                    .setMessage("Do you really want to logout?")
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        // The isFinishing check stops a second logout start if the activity is
                        // already closing when the dialog button is pressed.
                        if (!isFinishing()) {
                            Intent intent = new Intent(this, LogoutActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UnitHolder.getInstance().registerCallableContext(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UnitHolder.getInstance().unRegisterCallableContext(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SELECT_REPORT, mSelectUnit);
        outState.putBoolean(SELECT_ALARM, mSelectAlarm);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreInstanceState(savedInstanceState);
    }

    private void restoreInstanceState(Bundle savedInstanceState) {
        // Flags are only ever set to true here, never cleared, so a bundle without the keys leaves
        // earlier values as they are.
        if (savedInstanceState.getBoolean(SELECT_REPORT, false)) {
            mSelectUnit = true;
        }

        if (savedInstanceState.getBoolean(SELECT_ALARM, false)) {
            mSelectAlarm = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When another tab is selected, the unit tab is selected again, and selectNavItem returns
        // true for it. This pass then returns early, skipping the snackbar queue, the list load
        // and the token check.
        if (mNavigation.getSelectedItemId() != R.id.navigation_unit) {
            mNavigation.setSelectedItemId(R.id.navigation_unit);
            return;
        }

        SnackBarQueue.getInstance().runQueue(mSnackbarLayout);

        List<Unit> units = UnitHolder.getInstance().getCollection().getUnits();
        // A cached, current, non-empty list is shown straight away; otherwise the holder is reset
        // and reloaded from the first page.
        if (UnitHolder.getInstance().isOutDated() || units.size() == 0) {
            onRefresh();
        } else {
            setAdapter();
        }

        checkFirebaseSettings();
    }

    private void checkFirebaseSettings() {
        // The token is fetched asynchronously, and the listener is tied to this activity. Every
        // success also updates the token that DeviceTokenInterceptor holds, even when nothing is
        // re-sent.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(UnitActivity.this, deviceTokenResult -> {
                    String newToken = deviceTokenResult.getToken();
                    DeviceTokenInterceptor.setToken(newToken);

                    String currentToken = mSharedPreferences.getString("saved_firebase_token", null);
                    String dateTime = mSharedPreferences.getString("saved_firebase_date", null);
                    Timber.e(dateTime);

                    if (dateTime != null) {
                        try {
                            DateTime currentTime = DateTime.parse(
                                    dateTime,
                                    DateTimeFormat.forPattern("dd-MM-yyy")
                            );

                            // The stored date has no time part, so it parses to its start of day.
                            // A date saved yesterday is before now minus one day and is treated as
                            // expired. A date saved today is still after now minus one day, so it
                            // is kept.
                            DateTime checkTime = DateTime.now().minusDays(1);

                            if (checkTime.isAfter(currentTime.getMillis())) {
                                dateTime = null;
                            }
                        } catch (Exception e) {
                            // Unparseable date: treat as expired
                            dateTime = null;
                        }
                    }


                    // The token is sent again when none is stored, when it differs from the new
                    // one, or when the stored date was missing, expired or unparseable.
                    if (currentToken == null || !currentToken.equals(newToken) || dateTime == null) {
                        JSONObject json = new JSONObject();

                        try {
                            // The JSON body carries the device/vendor combination and the new
                            // token. It is posted in the background with the shared preferences
                            // handed along.
                            json.put("vendor_id", Settings.getDeviceVendorCombination(this));
                            json.put("token", newToken);

                            RequestBody body = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, json.toString());

                            new DeviceTokenConnection(mPublicKey, mPrivateKey)
                                    .saveInBackground(newToken, mSharedPreferences, body);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Timber.e("TOKEN GENERATED %s", newToken);
                        Timber.e(Settings.getDeviceVendorCombination(this));
                    }
                });
    }

    /**
     * The keywords go into the holder before the refresh, so the filter applies from the first
     * page onward.
     */
    public void performFilter() {
        UnitHolder.getInstance().mUnitSearch = mSearchKeywords;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Serves both the swipe gesture and code-driven refreshes. The holder is reset before
        // refresh, so the list restarts from the first page.
        setLoadingState(true);
        UnitHolder.getInstance().reset();
        UnitHolder.getInstance().refresh(mPublicKey, mPrivateKey, "unit_refresh");
    }

    /**
     * Any existing adapter receives the holder's current list through addList, which redraws all
     * rows. The bottom-reached listener is attached only when the adapter is created and the first
     * list already holds at least UnitHolder.mLimit units. With a shorter first list, binding the
     * last row never pages, and only the scroll listener can.
     */
    private void setAdapter() {
        List<Unit> units = UnitHolder.getInstance().getCollection().getUnits();
        if (null != units) {
            if (mAdapter == null) {
                mAdapter = new UnitAdapter(this, units);

                if (units.size() >= UnitHolder.mLimit) {
                    mAdapter.setOnBottomReachedListener(position -> {
                        setLoadingState(true);

                        boolean started = UnitHolder.getInstance().loadMore(mPublicKey, mPrivateKey, "unit_refresh");
                        if (!started) {
                            setLoadingState(false);
                        }
                    });
                }

                mRecyclerView.setAdapter(mAdapter);
            }

            mAdapter.addList(units);
        }
    }

    public void setLoadingState(boolean state) {
        // Turning the spinner on is skipped while it is already showing; turning it off always
        // applies.
        if (state && mSwipeRefreshLayout.isRefreshing()) {
            return;
        }

        mSwipeRefreshLayout.setRefreshing(state);
    }

    private boolean selectNavItem(MenuItem item) {
        Intent intent = null;

        // Picking another tab starts that activity with no transition and finishes this one. The
        // unit tab returns true without doing anything, and an id not listed returns false, so
        // that item is not selected.
        switch (item.getItemId()) {
            case R.id.navigation_report:
                intent = new Intent(this, ReportActivity.class);
                break;
            case R.id.navigation_unit:
                return true;
            case R.id.navigation_alarm:
                intent = new Intent(this, AlarmActivity.class);
                break;
        }

        if (null != intent) {
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onSuccess(FetchResult result) {
        Timber.d("OnSuccess");
        // Results of other types or identifiers are ignored, leaving the spinner as it was.
        if (result instanceof UnitCollection &&
                result.getIdentifier().equals("unit_refresh")) {
            setAdapter();
            setLoadingState(false);
        }
    }

    @Override
    public void onError(FetchError e) {
        Timber.d("OnError");
        // The spinner always stops; the list is rebound and a short snackbar shown only for a
        // UnitError tagged "unit_refresh".
        setLoadingState(false);

        if (e instanceof UnitError && e.getIdentifier().equals("unit_refresh")) {
            setAdapter();
            Snackbar.make(mSnackbarLayout, R.string.something_wrong_fetching, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSessionExpired(FetchError e) {
        // Whatever the holder still has is shown before the activity hands over to LogoutActivity
        // and finishes.
        setLoadingState(false);
        setAdapter();

        if (!isFinishing()) {
            Toast.makeText(this, R.string.session_expired, Toast.LENGTH_LONG).show();

            Intent intent = new Intent(this, LogoutActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The adapter shares the holder's list object rather than a copy of it. A list that is empty
     * is shown as a list of one placeholder unit with identifier "empty_unit", which shows the
     * empty text and ignores clicks.
     */
    public static class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {
        /**
         * Either the list passed to setDataset or, when that list was empty, a separate one-item
         * list; add writes into whichever one is current.
         */
        private List<Unit> mDataset;
        protected UnitActivity mContext;
        /**
         * Stays null unless setAdapter attaches it; onBindViewHolder checks for null before
         * calling it.
         */
        public OnBottomReachedListener onBottomReachedListener;

        /**
         * On an empty list this appends to the placeholder list, so the placeholder row stays
         * beside the new unit.
         */
        public void add(Unit unit) {
            mDataset.add(unit);
            notifyDataSetChanged();
        }

        /**
         * The placeholder goes into a list of its own, so the passed list stays empty. The item
         * count is never 0 after this runs.
         */
        public void setDataset(List<Unit> dataset) {
            mDataset = dataset;

            if (mDataset.size() == 0) {
                Unit unit = new Unit();
                unit.setIdentifier("empty_unit");

                mDataset = new ArrayList<>();
                mDataset.add(unit);
            }
        }

        /**
         * Every call re-derives the dataset, placeholder included, and redraws all rows rather
         * than reporting ranges.
         */
        public void addList(List<Unit> dataset) {
            setDataset(dataset);
            notifyDataSetChanged();
        }

        /**
         * ButterKnife.bind in the constructor fills the view fields, and the whole row view is the
         * click target.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.recycler_empty)
            TextView empty;
            @BindView(R.id.recycler_plate)
            TextView plate;
            @BindView(R.id.recycler_client_name)
            TextView client;
            @BindView(R.id.recycler_imei)
            TextView imei;
            @BindView(R.id.recycler_installer_label)
            TextView installer;
            @BindView(R.id.recycler_hanger_linked)
            ImageView hangerLinked;

            public IMyViewHolderClicks mListener;

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                ButterKnife.bind(this, v);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // With only a default branch, every click is forwarded with the holder's current
                // adapter position, which may be NO_POSITION.
                switch (view.getId()) {
                    default:
                        mListener.onItemClick(view, getAdapterPosition());
                        break;
                }
            }

            public interface IMyViewHolderClicks {
                void onItemClick(View caller, int position);
            }
        }

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
            this.onBottomReachedListener = onBottomReachedListener;
        }

        public UnitAdapter(UnitActivity context, List<Unit> dataset) {
            setDataset(dataset);
            this.mContext = context;
        }

        @Override
        public UnitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_unit, parent, false);

            // Positions are checked against NO_POSITION and the current size, since a click can
            // arrive while rows are being rebound. Units reporting isEmpty are ignored.
            ViewHolder vh = new ViewHolder(v, (caller, position) -> {
                if (position != RecyclerView.NO_POSITION && null != mDataset && mDataset.size() > position) {
                    Unit unit = mDataset.get(position);
                    if (unit.isEmpty()) {
                        return;
                    }

                    showChoiceDialog(unit);
                }

            });

            return vh;
        }

        private void showChoiceDialog(Unit unit) {
            // Report mode is checked before alarm mode; with neither flag set, the unit opens in
            // CheckUnitActivity.
            if (mContext.mSelectUnit) {
                openReport(unit);

                return;
            }

            if (mContext.mSelectAlarm) {
                openAlarm(unit);

                return;
            }

            openUnit(unit);
        }

        private void openUnit(Unit unit) {
            Timber.d("Opening unit with id %s", unit.id);
            Intent intent = new Intent(mContext, CheckUnitActivity.class);
            intent.putExtra("unit_id", unit.id);
            // Both the id and the whole unit are passed. This activity stays open underneath,
            // unlike in the select modes.
            intent.putExtra("unit_parcel", unit);

            mContext.startActivity(intent);
        }

        private void openReport(Unit unit) {
            Timber.d("Select report unit with id %s", unit.id);
            Intent intent = new Intent(mContext, ReportActivity.class);
            // Unlike openUnit, the id goes out as an Integer, and this activity finishes with no
            // transition, replacing itself with the report screen.
            intent.putExtra("unit_id", Integer.valueOf(unit.id));
            mContext.startActivity(intent);
            mContext.overridePendingTransition(0, 0);
            mContext.finish();
        }

        private void openAlarm(Unit unit) {
            UnitHolder.getInstance().setSingleOutDated();
            // Unregistering happens here, ahead of onStop, so this finishing activity stops taking
            // fetch callbacks at once.
            UnitHolder.getInstance().unRegisterCallableContext(mContext);

            Timber.d("Select alarm unit with id %s", unit.id);
            Intent intent = new Intent(mContext, AlarmActivity.class);
            intent.putExtra("unit_id", Integer.valueOf(unit.id));
            mContext.startActivity(intent);
            mContext.overridePendingTransition(0, 0);
            mContext.finish();
        }

        @Override
        public void onBindViewHolder(UnitAdapter.ViewHolder holder, int position) {
            // Holders are reused, so the row is reset first; otherwise texts and icon visibility
            // from the previous unit would remain.
            resetViewHolder(holder);

            Unit unit = mDataset.get(position);

            // End of list
            if (position == mDataset.size() - 1 && onBottomReachedListener != null) {
                onBottomReachedListener.onBottomReached(position);
            }

            if (unit.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);

                return;
            }

            holder.plate.setText(unit.display_name);
            // For a real unit, client is dereferenced without a null check.
            holder.client.setText(unit.client.name);
            holder.imei.setText(unit.imei);

            // When update data exists, the readable location replaces the IMEI in the same view
            // and the linked icon follows update.connected. Without it, the IMEI stays and the
            // icon stays hidden from the reset.
            if (null != unit.update) {
                holder.hangerLinked.setVisibility(unit.update.connected ? View.VISIBLE : View.GONE);
                holder.imei.setText(unit.update.readable_location);
            }
        }

        public void resetViewHolder(UnitAdapter.ViewHolder holder) {
            holder.empty.setVisibility(View.INVISIBLE);
            // The installer label is hidden on every bind, and no step in this adapter shows it.
            holder.installer.setVisibility(View.GONE);
            holder.plate.setText("");
            holder.client.setText("");
            holder.imei.setText("");
            holder.hangerLinked.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            // Never 0 once setDataset has run, because an empty list becomes the one placeholder
            // row.
            return mDataset.size();
        }
    }
}

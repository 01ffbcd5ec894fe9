/*
 * Shows a paged, searchable list of units in a RecyclerView and opens a chosen unit in
 * UnitActivity. Loading is delegated to the shared UnitHolder under the identifier "unit_refresh",
 * and its results come back through the FetchContext callbacks onSuccess and onError. A refresh
 * resets the holder and fetches again, while scrolling to the bottom asks the holder for the next
 * page. The swipe-refresh spinner follows each request: setLoadingState(true) runs before a fetch,
 * and the callbacks turn it off. On every resume the Firebase instance token is also checked and,
 * when needed, sent to the server.
 */
package nl.welmemex.tcommtelematics.installer.installer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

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
import nl.welmemex.tcommtelematics.installer.planner.LogoutActivity;

import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Lists the units, with search and paging, and lets the user open one for installation or a status check
 */
public class UnitOverviewActivity extends AppActivity implements SwipeRefreshLayout.OnRefreshListener, FetchContext {
    /**
     * Tagged logger shared by the activity and the nested adapter.
     */
    private static final Timber.Tree logger = Timber.tag("UnitOverviewActivity");

    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    @BindView(R.id.rootView)
    protected View mRootView;

    @BindView(R.id.swipeRefreshLayout)
    nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Asks UnitHolder for the next page when scrolling nears the end of the list.
     */
    EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;

    /**
     * Created once in setAdapter and kept afterwards; later results only replace its dataset.
     */
    UnitAdapter mAdapter;

    /**
     * Null until onCreateOptionsMenu finds the search menu item.
     */
    SearchView searchView = null;
    /**
     * Latest search text, copied into UnitHolder.mUnitSearch by performFilter; null until the user
     * first types or submits.
     */
    String mSearchKeywords = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        checkSecurity();

        if (mToolbarView != null) {
            mToolbarView.setTitle(R.string.select_unit);
            setSupportActionBar(mToolbarView);
        }

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // When loadMore returns false, the spinner is cleared here at once; otherwise it stays on
        // until onSuccess or onError turns it off.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                logger.d("Loadmore Requested");
                setLoadingState(true);
                boolean loadmore = UnitHolder.getInstance().loadMore(mPublicKey, mPrivateKey, "unit_refresh");
                if (!loadmore) {
                    setLoadingState(false);
                }
            }
        };

        // Registered with UnitHolder here and again in onStart; onStop unregisters it, so
        // registration follows the visible lifetime.
        UnitHolder.getInstance().registerCallableContext(this);

        mRecyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        // The refresh layout's colours and listener are set only if the view was bound; a swipe
        // then calls onRefresh.
        if (mSwipeRefreshLayout != null) {

            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorPrimary, R.color.colorAccent);
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }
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
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main_acitivty, menu);

        // The SearchView comes from the search item's action view; a maximum width of
        // Integer.MAX_VALUE lets it fill the toolbar when expanded.
        final MenuItem item = menu.findItem(R.id.action_search);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (item != null) {
            searchView = (SearchView) item.getActionView();
            searchView.setMaxWidth(Integer.MAX_VALUE);
        }

        // Search is wired only when the menu item, its SearchView and the SearchManager are all
        // present, and true is returned to show the menu; otherwise the superclass decides.
        if (searchView != null && searchManager != null && item != null) {
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    logger.e("OnTextChange %s", newText);

                    // Typing only stores the text; a new fetch starts only when the field is
                    // cleared, so emptying the box restores the full list without a submit.
                    mSearchKeywords = newText;
                    if (mSearchKeywords != null && mSearchKeywords.equals("")){
                        performFilter();
                    }

                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    logger.e("OnSubmit %s", query);

                    // Submitting always refetches with the query and hides the keyboard.
                    mSearchKeywords = query;
                    performFilter();
                    Keyboard.hide(UnitOverviewActivity.this);

                    return true;
                }
            });
            // Closing clears the filter and refetches; returning false leaves SearchView's own
            // close handling in place.
            searchView.setOnCloseListener(() -> {
                logger.e("OnClosed");
                mSearchKeywords = "";
                performFilter();
                Keyboard.hide(UnitOverviewActivity.this);
                searchView.onActionViewCollapsed();
                return false;
            });
            return true;
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case (R.id.logout): {
                // Logout asks for confirmation first; the positive button opens LogoutActivity and
                // closes this screen, unless the activity is already finishing.
                new AlertDialog.Builder(this)
                        .setTitle("Logout")
                        .setMessage("Do you really want to logout?")
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                            if (!isFinishing()) {
                                Intent intent = new Intent(this, LogoutActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pending snackbars queued by other screens are shown on this screen's root view.
        SnackBarQueue.getInstance().runQueue(mRootView);

        List<Unit> unitList = UnitHolder.getInstance().getCollection().getUnits();

        // Data is fetched again when the holder reports it is outdated or holds no units;
        // otherwise the cached units are bound directly with no network call.
        if (UnitHolder.getInstance().isOutDated() || unitList.size() == 0) {
            onRefresh();
        } else {
            setAdapter();
        }

        checkFirebaseSettings();
    }

    /**
     * Sends the current Firebase token to the server when it differs from the saved one, or when
     * the saved date is missing, unparseable or more than a day old. The token is always given to
     * DeviceTokenInterceptor first, so requests carry it whether or not it is resent.
     */
    private void checkFirebaseSettings() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                DeviceTokenInterceptor.setToken(newToken);

                String savedToken = mSharedPreferences.getString("saved_firebase_token", null);
                String savedDate = mSharedPreferences.getString("saved_firebase_date", null);

                logger.e(savedDate);
                // For example, a saved date from two days ago makes now minus one day later than
                // it, so savedDate becomes null and the token is sent again; a parse failure has
                // the same effect.
                if (savedDate != null) {
                    try {
                        DateTimeFormatter dtf = DateTimeFormat.forPattern("dd-MM-yyy");
                        DateTime dt = DateTime.parse(savedDate, dtf);

                        // The saved token is resent once it is older than a day
                        if (DateTime.now().minusDays(1).isAfter(dt.getMillis()) ) {
                            savedDate = null;
                        }
                    }catch(Exception exception){
                        savedDate = null;
                    }
                }


                // The request body holds the vendor id and the token; DeviceTokenConnection
                // receives the shared preferences together with the token and sends the request in
                // the background.
                if (savedToken == null || !savedToken.equals(newToken) || savedDate == null) {
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("vendor_id", Settings.getDeviceVendorCombination(UnitOverviewActivity.this));
                        postData.put("token", newToken);

                        RequestBody requestBody = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, postData.toString());
                        DeviceTokenConnection deviceTokenConnection = new DeviceTokenConnection(mPublicKey, mPrivateKey);
                        deviceTokenConnection.saveInBackground(newToken, mSharedPreferences, requestBody);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    logger.e("TOKEN GENERATED");
                    logger.e(Settings.getDeviceVendorCombination(UnitOverviewActivity.this));
                }
            }
        });
    }

    /**
     * Binds the holder's current units. On first use it creates the adapter, and when the first
     * result already fills a page (at least UnitHolder.mLimit units) it also adds a bottom-reached
     * hook that loads the next page. After that every call swaps in the holder's list and redraws.
     */
    private void setAdapter() {
        List<Unit> list = UnitHolder.getInstance().getCollection().getUnits();
        if (list != null) {
            if (mAdapter == null) {
                mAdapter = new UnitAdapter(this, list);
                // With fewer units than one page limit, no bottom-reached hook is added; the
                // scroll listener from onCreate is still active.
                if (list.size() >= UnitHolder.mLimit) {
                    mAdapter.setOnBottomReachedListener(position -> {
                        setLoadingState(true);
                        boolean loadmore = UnitHolder.getInstance().loadMore(mPublicKey, mPrivateKey, "unit_refresh");
                        if (!loadmore) {
                            setLoadingState(false);
                        }
                    });
                }
                mRecyclerView.setAdapter(mAdapter);

            }
            mAdapter.addList(list);
        }
    }

    /**
     * Applies the search text to the holder and starts again from the first page, since onRefresh
     * resets the holder before fetching.
     */
    public void performFilter() {
        UnitHolder.getInstance().mUnitSearch = mSearchKeywords;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // reset runs before refresh so earlier pages and paging state are dropped before the new
        // request starts.
        setLoadingState(true);
        UnitHolder.getInstance().reset();
        UnitHolder.getInstance().refresh(mPublicKey, mPrivateKey, "unit_refresh");

    }

    /**
     * Requests to show the spinner are ignored while it is already showing; false always hides it.
     */
    public void setLoadingState(boolean status) {
        if (status == true && mSwipeRefreshLayout.isRefreshing()) {
            return;
        }

        mSwipeRefreshLayout.setRefreshing(status);
    }

    @Override
    public void onSuccess(FetchResult result) {
        logger.d("OnSuccess");
        if (result instanceof UnitCollection && result.getIdentifier().equals("unit_refresh")) {
            setAdapter();
            setLoadingState(false);
        }
    }

    @Override
    public void onError(FetchError error) {
        logger.d("OnError");
        setLoadingState(false);

        if (error instanceof UnitError) {
            if (error.getIdentifier().equals("unit_refresh")) {
                setAdapter();
                Snackbar.make(mRootView, R.string.something_wrong_fetching, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSessionExpired(FetchError error) {

    }

    /**
     * Binds Unit objects to rows and handles row taps. A tap opens a dialog offering install or
     * status check, depending on the unit's installer flag.
     */
    public static class UnitAdapter extends RecyclerView.Adapter<UnitAdapter.ViewHolder> {
        private List<Unit> mDataset;
        protected UnitOverviewActivity mContext;

        /**
         * Stored here by setOnBottomReachedListener; nothing in this adapter calls it.
         */
        public OnBottomReachedListener onBottomReachedListener;

        /**
         * View holder class
         */
        public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView plate;
            TextView client;
            TextView imei;
            TextView empty;
            TextView installer;

            public IMyViewHolderClicks mListener;

            public ViewHolder(View v, IMyViewHolderClicks listener) {
                super(v);
                mListener = listener;
                empty = v.findViewById(R.id.recycler_empty);
                plate = v.findViewById(R.id.recycler_plate);
                client = v.findViewById(R.id.recycler_client_name);
                imei = v.findViewById(R.id.recycler_imei);
                installer = v.findViewById(R.id.recycler_installer_label);
                v.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Every click, whatever view id it carries, goes to the listener with the holder's
                // current adapter position.
                switch (v.getId()) {
                    default: {
                        mListener.onItemClick(v, getAdapterPosition());
                    }
                    break;
                }
            }

            public static interface IMyViewHolderClicks {
                public void onItemClick(View caller, int adapterPosition);
            }
        }

        /**
         * mDataset is the list last given to setDataset, not a copy, so this appends to that same
         * list unless the placeholder list replaced it.
         */
        public void add(Unit unit) {
            mDataset.add(unit);
            notifyDataSetChanged();
        }

        /**
         * The list is used as given, not copied; an empty list is replaced by a list of its own
         * holding the "empty_unit" placeholder, so getItemCount is at least 1.
         */
        public void setDataset(List<Unit> list) {
            mDataset = list;
            if (mDataset.size() == 0){
                Unit unit = new Unit();
                unit.setIdentifier("empty_unit");
                mDataset = new ArrayList<>();
                mDataset.add(unit);
            }
        }

        public void addList(List<Unit> list) {
            setDataset(list);
            notifyDataSetChanged();
        }

        /**
         * The dataset is set before the context, so an empty list already yields the single
         * placeholder row.
         */
        public UnitAdapter(UnitOverviewActivity context, List<Unit> list) {

            setDataset(list);
            mContext = context;
        }

        public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {

            this.onBottomReachedListener = onBottomReachedListener;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public UnitAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                         int viewType) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_unit, parent, false);

            ViewHolder holder = new ViewHolder(item, new ViewHolder.IMyViewHolderClicks() {
                @Override
                public void onItemClick(View caller, int adapterPosition) {

                    // Taps are ignored while the holder has no adapter position (for example
                    // during removal) or when the position lies beyond the current dataset.
                    if (adapterPosition == RecyclerView.NO_POSITION || mDataset == null || mDataset.size() <= adapterPosition) {
                        return;
                    }

                    Unit unit = mDataset.get(adapterPosition);

                    // The placeholder row for an empty list cannot be opened.
                    if (unit.isEmpty()) {
                        return;
                    }

                    showChoiceDialog(unit);

                }
            });

            return holder;
        }

        /**
         * Units flagged as installer get Install, Check status and Cancel; all others get only
         * Check status and Cancel.
         */
        private void showChoiceDialog(final Unit unit) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.AppCompatAlertDialogStyle)
                    .setTitle(mContext.getString(R.string.dialog_show_unit_title, unit.display_name))
                    .setMessage(mContext.getString(R.string.dialog_show_unit_message));


            if (unit.installer) {
                dialog.setPositiveButton(mContext.getString(R.string.dialog_button_install), (dialogInterface, i) -> {
                    openUnit(unit, true);
                })
                        .setNegativeButton(mContext.getString(R.string.dialog_button_check_status), (dialogInterface, i) -> openUnit(unit, false))
                        .setNeutralButton(mContext.getString(R.string.dialog_button_cancel), null);
            } else {
                dialog.setPositiveButton(mContext.getString(R.string.dialog_button_check_status), (dialogInterface, i) -> openUnit(unit, false))
                        .setNegativeButton(mContext.getString(R.string.dialog_button_cancel), null);
            }

            dialog.create().show();
        }

        /**
         * UnitActivity receives the unit id and whether to open in install mode; a status check
         * always passes false.
         */
        private void openUnit(Unit unit, Boolean isInstaller) {
            logger.d("Opening unit with id %s", unit.id);
            Intent intent = new Intent(mContext, UnitActivity.class);
            intent.putExtra("unit_id", unit.id);
            intent.putExtra("unit_installer", isInstaller);
            mContext.startActivity(intent);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are recycled, so every field is cleared first; otherwise a placeholder row
            // could show another unit's text, and a normal row the old empty label.
            resetViewHolder(holder);

            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            final Unit unit = mDataset.get(position);

            // The placeholder shows only the empty label and leaves the text fields blank.
            if (unit.isEmpty()) {
                holder.empty.setVisibility(View.VISIBLE);
                return;
            }

            holder.installer.setVisibility((unit.installer == true) ? View.VISIBLE : View.GONE);
            holder.plate.setText(unit.display_name);
            holder.client.setText(unit.client.name);
            holder.imei.setText(unit.imei);

        }

        public void resetViewHolder(ViewHolder holder) {

            // The empty label is made INVISIBLE rather than GONE, so it keeps its layout space on
            // normal rows.
            holder.empty.setVisibility(View.INVISIBLE);
            holder.installer.setVisibility(View.GONE);
            holder.plate.setText("");
            holder.client.setText("");
            holder.imei.setText("");
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

}

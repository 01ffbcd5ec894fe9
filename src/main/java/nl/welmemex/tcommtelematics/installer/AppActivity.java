/*
 * Base activity that the other screens extend. It sets up the notification manager and default
 * preferences, binds annotated views through ButterKnife, and tracks network state. While the
 * activity is resumed, a broadcast receiver listens for connectivity and Wi-Fi state changes and
 * re-runs checkInternetConnection, which updates isConnected and shows or hides the optional
 * no-connection view. checkSecurity reads the stored keys and user id and sends the user to
 * LoginActivity when any of them is empty.
 */
package nl.welmemex.tcommtelematics.installer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import timber.log.Timber;

public class AppActivity extends AppCompatActivity {
    protected SharedPreferences mSharedPreferences;
    /**
     * Filled by checkSecurity from the default preferences, as an empty string when no value is
     * stored.
     */
    protected String mPublicKey, mPrivateKey, mUserId;
    protected NotificationManagerCompat mNotificationManager;

    /**
     * May stay null when the layout has no view with this id, so every use checks for null first.
     */
    @Nullable
    @BindView(R.id.no_internet_connection)
    protected View mNoInternetView;

    @Nullable
    @BindView(R.id.toolbar_inc)
    protected Toolbar mToolbarView;

    /**
     * Holds true until the first check in onResume, then reflects the last checkInternetConnection
     * result.
     */
    protected Boolean isConnected = true;

    /**
     * Registered in onResume and unregistered in onPause, so network changes are only handled
     * while the screen is in front.
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkInternetConnection();
        }
    };

    /**
     * Looked up on the first checkInternetConnection call and cached after that.
     */
    ConnectivityManager mConnectivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all setup, including view binding, when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        mNotificationManager = NotificationManagerCompat.from(getApplicationContext());
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (savedInstanceState != null) {
            Timber.d("Loading from saved state");
        }

        // Binding runs at the end of onCreate, so it only finds views of a layout already set by
        // this point.
        ButterKnife.bind(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the state right away on return instead of waiting for the next broadcast.
        checkInternetConnection();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mNetworkStateReceiver);
    }

    public void checkSecurity() {
        mPublicKey = mSharedPreferences.getString("setting_public_key", "");
        mPrivateKey = mSharedPreferences.getString("settings_private_key", "");
        mUserId = mSharedPreferences.getString("settings_user_id", "");

        // A single empty value wipes all three keys, so no partial set is left behind, then the
        // user is sent to LoginActivity and this screen closes.
        if (mPublicKey.equals("") || mPrivateKey.equals("") || "".equals(mUserId)) {
            mSharedPreferences
                    .edit()
                    .remove("setting_public_key")
                    .remove("settings_private_key")
                    .remove("settings_user_id")
                    .apply();

            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    public void checkInternetConnection() {
        if (mConnectivityManager == null) {
            mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // Without the service, isConnected and the banner keep their last values.
            if (mConnectivityManager == null) {
                return;
            }
        }

        // All three must hold: a network exists, it is available, and it is connected or still
        // connecting.
        if (mConnectivityManager.getActiveNetworkInfo() != null
                && mConnectivityManager.getActiveNetworkInfo().isAvailable()
                && mConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            isConnected = true;

            if (mNoInternetView != null) {
                mNoInternetView.setVisibility(View.GONE);
            }
        } else {
            isConnected = false;

            if (mNoInternetView != null) {
                mNoInternetView.setVisibility(View.VISIBLE);
            }
        }
    }

}

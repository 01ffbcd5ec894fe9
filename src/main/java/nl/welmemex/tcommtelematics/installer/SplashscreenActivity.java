/*
 * Launch screen that decides which activity opens next. On each resume it gets a Firebase instance
 * ID token, or a stored random ID when that fails, hands it to DeviceTokenInterceptor, and then
 * asks the server for the current version through VersionConnection. When the server's version
 * code is higher, a dialog offers the download page or continuing; otherwise, or when the check
 * fails, login picks the next screen from the stored keys and the OPEN_ACTIVITY extra. The launch
 * extras are kept in mRequestBundle and saved across recreation.
 */
package nl.welmemex.tcommtelematics.installer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.UUID;

import nl.welmemex.tcommtelematics.installer.api.unit.UnitHolder;
import nl.welmemex.tcommtelematics.installer.api.version.Version;
import nl.welmemex.tcommtelematics.installer.api.version.VersionConnection;
import nl.welmemex.tcommtelematics.installer.api.version.VersionError;
import nl.welmemex.tcommtelematics.installer.installer.UnitOverviewActivity;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchActivity;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;
import nl.welmemex.tcommtelematics.installer.planner.CheckUnitActivity;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import timber.log.Timber;

public class SplashscreenActivity extends AppActivity implements FetchActivity {
    /**
     * Extra key read in login, whose value is one of the ACTIVITY_ codes below.
     */
    public static final String OPEN_ACTIVITY = "open_acivity";
    public static final int ACTIVITY_ADD_EMPTY = -1;
    public static final int ACTIVITY_ADD_UNIT = 1;

    /**
     * Holds the launch extras, or the saved state after recreation; login reads OPEN_ACTIVITY from
     * it, removes it and forwards the rest to CheckUnitActivity.
     */
    Bundle mRequestBundle;
    Intent mOpenActivityIntent;
    /**
     * The update prompt, which onPause, login and showDownloadPage dismiss when it is showing.
     */
    AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splashscreen);

        if (savedInstanceState != null) {
            // After recreation the whole saved state becomes the request bundle, including the
            // extras copied into it by onSaveInstanceState.
            mRequestBundle = savedInstanceState;
        } else {
            mRequestBundle = getIntent().getExtras();

            if (mRequestBundle == null) {
                // An empty bundle lets the later getInt and putAll calls run without null checks.
                mRequestBundle = new Bundle();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The launch extras (routing code and unit) go into the saved state, before the
        // activity's own state so that this keeps its newest values.
        outState.putAll(mRequestBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, so the token and version checks repeat
        // each time unless the activity is finishing.
        if (isFinishing()) {
            return;
        }

        checkFirebaseSettings();
    }

    private void checkVersion() {
        VersionConnection connection = new VersionConnection();
        final String identifier = "version_check";
        connection.check(this, identifier);
    }

    private void checkFirebaseSettings()
    {
        // The listeners are scoped to this activity, so they are removed when it stops and are not
        // called after that.
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnSuccessListener(this, instanceIdResult -> {
                String deviceToken = instanceIdResult.getToken();
                // An empty token only shows a warning; it is still passed to the interceptor and
                // the version check still runs.
                if ("".equals(deviceToken)) {
                    Toast.makeText(this, "Device Token could not be generated!", Toast.LENGTH_LONG).show();
                }

                DeviceTokenInterceptor.setToken(deviceToken);
                checkVersion();
            })
            .addOnFailureListener(this, e -> {
                Toast.makeText(this, "Device Token could not be generated!", Toast.LENGTH_LONG).show();
                // A random ID is created and stored when none is stored yet; the stored one is
                // passed to the interceptor.
                if (!mSharedPreferences.contains("saved_unique_id")) {
                    String newUniqueID = UUID.randomUUID().toString();
                    mSharedPreferences.edit().putString("saved_unique_id", newUniqueID).apply();
                }
                DeviceTokenInterceptor.setToken(mSharedPreferences.getString("saved_unique_id", null));

                checkVersion();
            });
    }

    public void login() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // A token saved in preferences replaces the one set in checkFirebaseSettings, while an
        // empty saved value keeps the current one.
        String deviceToken = mSharedPreferences.getString("saved_firebase_token", "");
        if (!"".equals(deviceToken)) {
            DeviceTokenInterceptor.setToken(deviceToken);
        }

        // Only the public and private keys are checked here, not the user id; if either is empty
        // the user goes to LoginActivity.
        if (!"".equals(mSharedPreferences.getString("setting_public_key", ""))
                && !"".equals(mSharedPreferences.getString("settings_private_key", ""))) {

            // When the extra is absent, the code defaults to ACTIVITY_ADD_EMPTY, which opens
            // the flavor's unit list (UnitOverviewActivity for the installer, else UnitActivity).
            final int openActivityCode = mRequestBundle.getInt(OPEN_ACTIVITY, ACTIVITY_ADD_EMPTY);

            if (openActivityCode != ACTIVITY_ADD_EMPTY) {
                // Removed before the bundle is forwarded, so the code does not travel to
                // CheckUnitActivity with the other extras.
                mRequestBundle.remove(OPEN_ACTIVITY);

                switch (openActivityCode) {
                    // ACTIVITY_ADD_UNIT calls UnitHolder.setSingleOutDated and opens
                    // CheckUnitActivity with the remaining extras.
                    case ACTIVITY_ADD_UNIT:
                        UnitHolder.getInstance().setSingleOutDated();

                        mOpenActivityIntent = new Intent(this, CheckUnitActivity.class);
                        mOpenActivityIntent.putExtras(mRequestBundle);
                        break;
                }
            } else {
                mOpenActivityIntent = new Intent(this, BuildConfig.INSTALLER ? UnitOverviewActivity.class : UnitActivity.class);
            }

            startActivity(mOpenActivityIntent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }

        // Closes the splash screen on both paths, so Back does not return to it.
        finish();
    }

    @Override
    public void onSuccess(FetchResult result) {
        Timber.d("Success %s : %s", result.getClass().getSimpleName(), result.getIdentifier());

        if (result instanceof Version && result.getIdentifier().equals("version_check")) {
            String versionCode = String.valueOf(BuildConfig.VERSION_CODE);
            String serverVersion = ((Version) result).version;
            // Numeric comparison of the build's VERSION_CODE with the server's version string. For
            // example, a build at 25 and a server reporting 26 shows the dialog, while 25 or 24
            // goes straight to login; a non-numeric server value throws NumberFormatException.
            if (Integer.valueOf(versionCode) < Integer.valueOf(serverVersion)) {
                // Update opens the download page and ends the flow, and Cancel goes on to login.
                mDialog = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                        .setTitle("Application Version")
                        .setMessage("There is an update available for this application")
                        .setPositiveButton("Update", (di, which) -> {
                            di.dismiss();
                            showDownloadPage();
                        })
                        .setNegativeButton("Cancel", (di, which) -> {
                           di.dismiss();
                           login();
                        })
                        .show();
            } else {
                login();
            }
        }
    }

    private void showDownloadPage() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // Opens the download page in a browser or another matching app and finishes, so no further
        // routing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://apps.vendor.example/"));
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(FetchError result) {
        // Only a VersionError for this request goes on to login; any other error leaves the splash
        // screen where it is.
        if (result instanceof VersionError && result.getIdentifier().equals("version_check")){
            Toast.makeText(this, "Checking latest version failed.", Toast.LENGTH_LONG).show();
            login();
        }
    }

    @Override
    public void onSessionExpired(FetchError fetchError) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        // A showing dialog is dismissed on leave, and since onResume runs the checks again, the
        // prompt is built anew on return.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}

/*
 * Each time it resumes and is not finishing, it sends a logout request through LogoutConnection
 * with the activity's key pair. When the request succeeds, fails or reports an expired session, it
 * removes the stored keys, user id, push-token fields and login flag, clears
 * DeviceTokenInterceptor and opens the splash screen.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.content.Intent;
import android.os.Bundle;

import nl.welmemex.tcommtelematics.installer.AppActivity;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.SplashscreenActivity;
import nl.welmemex.tcommtelematics.installer.api.logout.LogoutConnection;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchActivity;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import timber.log.Timber;

/**
 * Clears the stored session data and directs the user back to the splash screen
 */
public class LogoutActivity extends AppActivity implements FetchActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        checkSecurity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs every time the activity comes to the front, so the request can be sent
        // again before the first answer arrives. The guard only skips it once finish has been
        // called.
        if (!isFinishing()) {
            startLogoutSequence();
        }
    }

    private void startLogoutSequence() {
        LogoutConnection logout = new LogoutConnection(mPublicKey, mPrivateKey);
        // The identifier is returned in the result and is checked in onSuccess.
        logout.logout(this, "logout_request");
    }

    @Override
    public void onSuccess(FetchResult result) {
        Timber.e("OnSuccess");
        // A success carrying any other identifier is ignored and leaves the stored session in
        // place.
        if (result.getIdentifier().equals("logout_request")) {
            removeCachedDeviceTokens();
        }
    }

    @Override
    public void onError(FetchError error) {
        Timber.e("OnError");
        // Local logout goes ahead even when the server request fails.
        removeCachedDeviceTokens();
    }

    @Override
    public void onSessionExpired(FetchError error) {
        Timber.e("OnSessionExpired");
        removeCachedDeviceTokens();
    }

    private void removeCachedDeviceTokens() {
        // apply commits in memory at once and writes to disk in the background, so the next screen
        // already sees the keys as removed.
        mSharedPreferences.edit()
                .remove("settings_private_key")
                .remove("setting_public_key")
                .remove("settings_user_id")
                .remove("saved_firebase_token")
                .remove("saved_firebase_date")
                .remove("saved_is_login")
                .apply();

        DeviceTokenInterceptor.clear();
        finishLogoutSequence();
    }

    private void finishLogoutSequence() {
        // Stops a callback that arrives after finish from opening a second splash screen.
        if (!isFinishing()) {
            startActivity(new Intent(this, SplashscreenActivity.class));
            finish();
        }
    }

}

/*
 * Login screen that checks the e-mail and password fields, sends them as a JSON body through
 * LoginConnection and handles the reply through the FetchContext callbacks. Requests are tagged
 * with the identifier login_request, and both callbacks act only on results with that tag. On
 * success the returned keys and user id are committed to the default preferences and the flavor's
 * unit screen is started. On failure the form is shown again with a message chosen from the error
 * code.
 */
package nl.welmemex.tcommtelematics.installer;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.BindView;

import nl.welmemex.tcommtelematics.installer.api.login.Login;
import nl.welmemex.tcommtelematics.installer.api.login.LoginConnection;
import nl.welmemex.tcommtelematics.installer.installer.UnitOverviewActivity;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.planner.UnitActivity;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginActivity extends AppActivity
        implements View.OnClickListener, FetchContext {

    // Views
    @BindView(R.id.rootView) protected View mRootView;
    @BindView(R.id.email) public AutoCompleteTextView mEmailView;
    @BindView(R.id.password) public EditText mPasswordView;
    @BindView(R.id.login_progress) public View mProgressView;
    @BindView(R.id.email_sign_in_button) public Button mLoginButton;
    @BindView(R.id.login_form) public ScrollView mLoginForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that the ButterKnife.bind call in AppActivity
        // finds these views.
        setContentView(R.layout.activity_login);

        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolbarView);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_login));
        }

        // Clicks come back to onClick, which dispatches on the view id.
        mLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.email_sign_in_button) {
            login();
        }
    }

    /**
     * Do Login.
     */
    private void login() {
        // Both values are trimmed before the empty check, so input of only spaces fails
        // validation, and surrounding spaces of the password are not sent.
        final String email = mEmailView.getText().toString().trim();
        final String password = mPasswordView.getText().toString().trim();

        // Validation stops at the first empty field and focuses it; an error left on a field that
        // is now filled is cleared.
        if (TextUtils.isEmpty(email)) {
            mEmailView.requestFocus();
            mEmailView.setError(getString(R.string.error_field_required));
            return;
        } else {
            mEmailView.setError(null);
        }

        if (TextUtils.isEmpty(password)) {
            mPasswordView.requestFocus();
            mPasswordView.setError(getString(R.string.error_field_required));
            return;
        } else {
            mPasswordView.setError(null);
        }

        // The form stays hidden while the request runs, and onError shows it again.
        mProgressView.setVisibility(View.VISIBLE);
        mLoginForm.setVisibility(View.GONE);

        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            Snackbar.make(mRootView, R.string.something_went_wrong, Snackbar.LENGTH_SHORT).show();

            return;
        }

        RequestBody body = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, params.toString());

        LoginConnection connection = new LoginConnection();
        // The same tag is checked in onSuccess and onError to pick out the results of this
        // request.
        final String identifier = "login_request";
        connection.login(this, body, identifier);
    }

    @Override
    public void onSuccess(FetchResult result) {
        Snackbar.make(mRootView, "OnSuccess", Snackbar.LENGTH_SHORT).show();

        // Results of any other type or tag are ignored.
        if (result instanceof Login && result.getIdentifier().equals("login_request")) {
            Login response = (Login) result;
            Snackbar.make(mRootView, "Logged in!", Snackbar.LENGTH_SHORT).show();
            // The class and identifier only: the result holds the account's keys.
            Timber.d("Success %s : %s", result.getClass().getSimpleName(), result.getIdentifier());

            // commit writes synchronously and returns whether the write succeeded, so the next
            // screen opens only once the keys are stored; it also sets saved_is_login and removes
            // the saved firebase token and date.
            boolean success = mSharedPreferences
                    .edit()
                    .putString("setting_public_key", response.public_key)
                    .putString("settings_private_key", response.private_key)
                    .putString("settings_user_id", response.id)
                    .putBoolean("saved_is_login", true)
                    .remove("saved_firebase_token")
                    .remove("saved_firebase_date")
                    .commit();

            if (success) {
                startSecureAcitivty();
            } else {
                Snackbar.make(mRootView, R.string.something_wrong_saving, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void startSecureAcitivty() {
        // BuildConfig.INSTALLER picks the flavor's screen, UnitOverviewActivity for the installer
        // and UnitActivity otherwise; finish keeps login off the back stack.
        Intent intent = new Intent(this, BuildConfig.INSTALLER ? UnitOverviewActivity.class : UnitActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onError(FetchError result) {
        // The form comes back before the tag is checked, so the user can retry after any error.
        Timber.e(result.toString());
        mProgressView.setVisibility(View.GONE);
        mLoginForm.setVisibility(View.VISIBLE);

        if (result.getIdentifier().equals("login_request")) {
            // For example, FetchError.USER_DISABLED shows error_user_disabled, and any code not
            // listed falls back to something_went_wrong.
            final int error = result.getError();
            final int stringRes;
            // Server error codes for a failed login
            switch(error) {
                case FetchError.LOGIN_FAILED:
                    stringRes = R.string.error_invalid_combination;
                    break;
                case FetchError.USER_DISABLED:
                    stringRes = R.string.error_user_disabled;
                    break;
                case FetchError.MISSING_DEVICE_ID:
                    stringRes = R.string.error_missing_device_id;
                    break;
                case FetchError.ACTIVE_SESSION_DEVICE:
                    stringRes = R.string.error_active_session;
                    break;
                default:
                    stringRes = R.string.something_went_wrong;
                    break;
            }

            Snackbar.make(mRootView, stringRes, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty: an expired session does nothing on this screen.
     */
    @Override
    public void onSessionExpired(FetchError result) {

    }
}

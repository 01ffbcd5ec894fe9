/*
 * Posts login credentials to the auth endpoint and reports the result to a FetchContext on the
 * main thread. login() enqueues a POST carrying the caller's body. On a reply, the callback either
 * turns "data" into a Login tagged with the caller's identifier or maps the server's message text
 * to a FetchError code in a LoginError. Unlike JourneyConnection, the whole reply is handled
 * inside the runnable posted to the main handler, so JSON parsing runs on the UI thread.
 */
package nl.welmemex.tcommtelematics.installer.api.login;

import android.os.Handler;
import android.os.Looper;

import nl.welmemex.tcommtelematics.installer.lib.ConnectionCallback;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LoginConnection extends ConnectionWrapper {

    private static final String TAG = "LoginConnection";
    static {
        Timber.tag(TAG);
    }

    public static final String LOGIN_REQUEST = "login_request";

    public LoginConnection() {
        super();
    }

    /**
     * body is sent unchanged; the call returns at once and the outcome arrives later through
     * callback.
     */
    public void login(FetchContext callback, RequestBody body, String identifier) {
        String fullPath = Settings.generateUrl(Login.subPath);

        Request request = new Request.Builder()
                .url(fullPath)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        // Request.toString shows the method and URL, not the body.
        Timber.d(request.toString());

        ConnectionCallback connectionCallback = new ConnectionCallback(false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject jsonObject) {
                // Only the message is logged: the data holds the account's keys.
                Timber.d("Response message: %s", jsonObject.optString("message"));

                mainHandler.post(() -> {
                    try {
                        String message = jsonObject.getString("message");
                        // Only this exact text, ignoring case, counts as success; any other
                        // message goes to the error mapping.
                        if (message.equalsIgnoreCase("Successfully authenticated.")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            Login login = Login.from(dataObject);
                            login.setIdentifier(identifier);
                            callback.onSuccess(login);
                        } else {
                            String errorMessage = jsonObject.optString("message", null);

                            Timber.e(errorMessage);

                            // Map the server message to an error code
                            int errorCode;
                            if (errorMessage != null) {
                                // Checks run in this order and the first match wins: "Active
                                // session on another device" gives ACTIVE_SESSION_DEVICE, "Device
                                // ID missing" gives MISSING_DEVICE_ID, "User disabled" gives
                                // USER_DISABLED, and anything else gives LOGIN_FAILED.
                                if (errorMessage.toLowerCase().contains("active") && errorMessage.toLowerCase().contains("device")) {
                                    errorCode = FetchError.ACTIVE_SESSION_DEVICE;
                                } else if (errorMessage.toLowerCase().contains("missing")) {
                                    errorCode = FetchError.MISSING_DEVICE_ID;
                                } else if (errorMessage.toLowerCase().contains("disabled")) {
                                    errorCode = FetchError.USER_DISABLED;
                                } else {
                                    errorCode = FetchError.LOGIN_FAILED;
                                }
                            } else {
                                errorCode = FetchError.LOGIN_FAILED;
                            }

                             callback.onError(new LoginError(identifier, errorCode));
                        }
                    } catch (JSONException e) {
                        // Reached when "message" or "data" is absent or mistyped; Login.from
                        // catches its own parse errors, so field problems don't land here.
                        e.printStackTrace();
                        callback.onError(new LoginError(identifier, FetchError.LOGIN_FAILED));
                    }
                });
            }

            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                // Session expiry during login goes through onError as ACTIVE_SESSION_DEVICE, not
                // through onSessionExpired.
                mainHandler.post(() -> callback.onError(new LoginError(identifier, FetchError.ACTIVE_SESSION_DEVICE)));
            }

            @Override
            public void onPostSuccess() {
                // Both post callbacks end in UNEXPECTED_RESPONSE.
                mainHandler.post(() -> callback.onError(new LoginError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                mainHandler.post(() -> callback.onError(new LoginError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        };

        getClient().newCall(request).enqueue(connectionCallback);
    }
}

/*
 * Registers a device token with the server by POSTing a body built by the caller to the device
 * token register endpoint, in two forms. save reports the outcome to a FetchContext, posting
 * either success or a DeviceTokenError to the main thread through a Handler. saveInBackground
 * reports nothing back. It hands the token to DeviceTokenInterceptor before the call and, on an OK
 * reply, records the token and the date it was saved in SharedPreferences.
 */
package nl.welmemex.tcommtelematics.installer.api.firebase;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import nl.welmemex.tcommtelematics.installer.lib.ConnectionCallback;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DeviceTokenConnection extends ConnectionWrapper {
    public static final String DEVICE_TOKEN_SAVE = "device_token_save";

    static {
        Timber.tag("DeviceTokenConnection");
    }

    /**
     * Device token connection TT-API wrapper constructor.
     */
    public DeviceTokenConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    /**
     * Unused constructor
     */
    private DeviceTokenConnection() {

    }

    /**
     * Registers the device token.
     *
     * @param identifier a user set identifier to identify this call.
     */
    public void save(final FetchContext callback, RequestBody body, final String identifier) {
        // Build the request URL.
        HttpUrl url = HttpUrl.parse(Settings.generateUrl("device_tokens/register"))
                .newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        // In this callback onSessionExpired is empty, so in that case the caller of save gets no
        // FetchContext call at all.
        getClient().newCall(request).enqueue(new ConnectionCallback(false) {
            // Created on whatever thread calls save, but bound to the main looper, so callbacks
            // still reach the main thread when save is called from a background thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject json) {
                Timber.d("OnResponse JSONObject %s", json.toString());
                // Only a message equal to OK, ignoring case, leads to success and returns early. A
                // different message, or a missing one whose JSONException is caught and printed,
                // falls through to the error post below.
                try {
                    if (json.getString("message").equalsIgnoreCase("OK")) {
                        DeviceTokenSuccess success = new DeviceTokenSuccess(identifier);
                        mainHandler.post(() -> callback.onSuccess(success));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Timber.e("Response Error: %s", json.toString());
                mainHandler.post(() -> {
                    Timber.e("Error calling callback");
                    callback.onError(new DeviceTokenError(identifier, FetchError.UNEXPECTED_RESPONSE));
                });
            }


            @Override
            public void onSessionExpired() {

            }

            @Override
            public void onPostSuccess() {
                Timber.e("onPostSuccess.");
                mainHandler.post(() -> callback.onError(new DeviceTokenError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                Timber.e("onPostError.");
                mainHandler.post(() -> callback.onError(new DeviceTokenError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }

    /**
     * Sends the same registration request as save but without a FetchContext, so the caller learns
     * nothing of the result and only an OK reply has any effect. The token is passed to
     * DeviceTokenInterceptor through a static call before the request is built and enqueued.
     */
    public void saveInBackground(final String token, final SharedPreferences mSharedPreferences, final RequestBody body) {
        // The interceptor adds the token to the request
        DeviceTokenInterceptor.setToken(token);

        // Build the request URL.
        HttpUrl url = HttpUrl.parse(Settings.generateUrl("device_tokens/register"))
                .newBuilder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback(false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject json) {
                Timber.d("OnResponse JSONObject %s", json.toString());
                try {
                    // On OK, the token and today's date are written in one editor transaction.
                    // apply() updates memory at once and writes to disk asynchronously, so it does
                    // not block the network thread.
                    if (json.getString("message").equalsIgnoreCase("OK")) {
                        // Update token in shared preferences.
                        mSharedPreferences.edit()
                                .putString("saved_firebase_token", token)
                                .putString("saved_firebase_date", DateTime.now().toString(DateTimeFormat.forPattern("dd-MM-yyy")))
                                .apply();
                    }
                } catch (JSONException e) {
                    // A missing message, like a non-OK one, leaves the stored token and date
                    // unchanged.
                    e.printStackTrace();
                }
            }


            // Every outcome other than a parsed response is ignored in this background variant.
            @Override
            public void onSessionExpired() {

            }

            @Override
            public void onPostSuccess() {

            }

            @Override
            public void onPostError() {

            }
        });
    }
}

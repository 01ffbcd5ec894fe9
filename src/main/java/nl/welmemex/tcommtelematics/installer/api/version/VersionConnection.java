/*
 * Asks a version server for the current Android version string and hands the result to a
 * FetchContext. check() builds a GET request to Settings.versionUrl with a fixed User-Agent and
 * sends it asynchronously on the client from ConnectionWrapper. Each outcome is posted to the main
 * looper before the FetchContext is called. A response whose "version" object holds
 * "android_planner" becomes a Version. Other JSON, and the onPostSuccess and onPostError paths,
 * become a VersionError with UNEXPECTED_RESPONSE. An expired session reports nothing.
 */
package nl.welmemex.tcommtelematics.installer.api.version;

import android.os.Handler;
import android.os.Looper;

import nl.welmemex.tcommtelematics.installer.lib.ConnectionCallback;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class VersionConnection extends ConnectionWrapper {
    /**
     * Identifier that callers pass to check() to tag this request's result.
     */
    public static final String VERSION_CHECK = "version_check";

    /**
     * Log tag for VersionConnection
     */
    static {
        Timber.tag("VersionConnection");
    }

    /**
     * Check version of this app against the version server
     *
     * @param callback   FetchContext
     * @param identifier Identifier: always version_check
     */
    public void check(FetchContext callback, final String identifier) {
        // Settings.versionUrl is an absolute URL, so the parse result is not null-checked.
        HttpUrl url = HttpUrl.parse(Settings.versionUrl).newBuilder().build();

        Timber.d(url.toString());

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .get()
                .build();

        // enqueue returns at once. Each result below goes through mainHandler, so the FetchContext
        // is invoked on the main thread whichever thread delivers the response.
        getClient().newCall(request).enqueue(new ConnectionCallback(false) {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject response) {
                Timber.d("Response JSONObject: %s", response.toString());
                try {
                    // For example {"version":{"android_planner":"2.1"}} gives Version("2.1",
                    // identifier); a missing object or key throws JSONException and is handled by
                    // the catch.
                    final String version = response.getJSONObject("version").getString("android_planner");

                    mainHandler.post(() -> {
                        Timber.d("Calling onSuccess");
                        callback.onSuccess(new Version(version, identifier));
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.d("Response Error: %s", response.toString());
                    mainHandler.post(() -> callback.onError(new VersionError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            }

            @Override
            public void onPostSuccess() {
                mainHandler.post(() -> callback.onError(new VersionError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                mainHandler.post(() -> callback.onError(new VersionError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            // Neither onSuccess nor onError is called here, so the FetchContext receives no result
            // for this request.
            @Override
            public void onSessionExpired() {
                // Do nothing!
            }
        });
    }
}

/*
 * Sends a GET request to the users/logout path and turns the JSON reply into a LogoutSuccess or a
 * LogoutError for the caller's FetchContext. Every outcome is posted to the main looper, so the
 * FetchContext methods run on the UI thread, not on the thread that delivered the reply. The
 * identifier given to logout is carried into each result, so the caller can match a reply to its
 * request. Session expiry goes to onSessionExpired, while onPostSuccess and onPostError both
 * report UNEXPECTED_RESPONSE.
 */
package nl.welmemex.tcommtelematics.installer.api.logout;

import android.os.Handler;
import android.os.Looper;

import nl.welmemex.tcommtelematics.installer.lib.ConnectionCallback;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.SessionError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class LogoutConnection extends ConnectionWrapper {
    public static final String LOGOUT_REQUEST = "logout_request";

    /**
     * Settings.generateUrl turns this path into the full URL. It is static and not final, so
     * changing it affects every later logout call.
     */
    public static String subPath = "users/logout";

    static {
        Timber.tag( LogoutConnection.class.getSimpleName() );
    }

    public LogoutConnection(String publicKey, String privateKey) {
        super(publicKey,privateKey);
    }

    private LogoutConnection(){ }

    public void logout(final FetchContext callback, final String identifier) {
        // If the generated text is not a well-formed http or https URL, parse returns null and
        // logout returns without calling back at all.
        HttpUrl request = HttpUrl.parse(Settings.generateUrl(subPath));

        if (request != null) {
            HttpUrl.Builder httpBuilder = request.newBuilder();
            HttpUrl url = httpBuilder.build();
            final Request fetchRequest = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get().build();

            getClient().newCall(fetchRequest).enqueue(new ConnectionCallback() {

                // This Handler is bound to the main looper, so each lambda posted through it runs
                // on the UI thread.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject response) {
                    Timber.d("Response JSONObject: %s", response.toString());

                    try {

                        // The message is compared ignoring letter case, so "ok" also counts. If
                        // the "message" key is missing, a JSONException is thrown and control
                        // falls through to the error post below.
                        if (response.getString("message").equalsIgnoreCase("OK")) {
                            mainHandler.post(() -> callback.onSuccess(new LogoutSuccess(identifier)));
                            // Without this return, the error below would also be posted after a
                            // success.
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                    }
                    Timber.e("Response Error: %s", response.toString());

                    // Any reply whose message is not OK, or that lacks a message, ends here as
                    // UNEXPECTED_RESPONSE.
                    mainHandler.post(() -> {
                        Timber.e("Error calling callback");
                        callback.onError(new LogoutError(identifier, FetchError.UNEXPECTED_RESPONSE));
                    });
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    // For logout, even this callback is reported to the caller as an error.
                    mainHandler.post(() -> callback.onError(new LogoutError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> callback.onError(new LogoutError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

            });


        }
    }
}

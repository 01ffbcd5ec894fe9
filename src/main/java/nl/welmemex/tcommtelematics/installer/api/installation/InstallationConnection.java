/*
 * Creates installation records and attaches files to them by POSTing bodies built by the caller to
 * installation endpoints whose path ends with a unit id or an installation id. Both methods append
 * the caller's query parameters, enqueue the request on the client from ConnectionWrapper, and
 * post the result to the caller's FetchContext on the main thread through a Handler. create passes
 * the new installation id from the response back in an InstallationSuccess, while upload reports
 * success without one. Session expiry goes to onSessionExpired, and every other failure becomes an
 * InstallationError with UNEXPECTED_RESPONSE.
 */
package nl.welmemex.tcommtelematics.installer.api.installation;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import nl.welmemex.tcommtelematics.installer.lib.ConnectionCallback;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.SessionError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class InstallationConnection extends ConnectionWrapper {
    public static final String INSTALLATION_CREATE = "installation_create";
    public static final String INSTALLATION_UPLOAD = "installation_UPLOAD";

    static {
        Timber.tag("InstallationConnection");
    }

    /**
     * Installation connection TT-API wrapper constructor.
     */
    public InstallationConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    /**
     * Unused constructor
     */
    private InstallationConnection() {

    }

    /**
     * Creates an installation record in the TT-API
     *
     * @param identifier a user set identifier to identify this call.
     */
    public void create(final FetchContext callback, HashMap<String, String> params, RequestBody body, Integer unit_id, final String identifier) {
        // Build the request URL with query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format(Settings.generateUrl("installations/%s"), unit_id)).newBuilder();

        // Parameters are added in HashMap iteration order, which is unspecified, so the query
        // order can differ between calls. Unlike the fence request, keys are not sorted.
        for (Map.Entry<String, String> paramEntry : params.entrySet()) {
            urlBuilder.addQueryParameter(paramEntry.getKey(), paramEntry.getValue());
        }

        // The unit_id was inserted into the path with %s, so a null id gives the path
        // "installations/null".
        HttpUrl url = urlBuilder.build();

        // The body is sent as a POST. For unit_id 42 the request goes to the generated URL for
        // installations/42 plus the query string.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback() {
            // Bound to the main looper so FetchContext methods run on the main thread, not on the
            // thread OkHttp uses for enqueued callbacks.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject json) {
                Timber.d("OnResponse JSONObject %s", json.toString());
                try {
                    // "data" is read before the message, so a reply without a data object goes to
                    // the catch block and is reported as an error even when the message is OK.
                    JSONObject object = json.getJSONObject("data");
                    // A message other than OK posts the error.
                    if (json.getString("message").equalsIgnoreCase("OK")) {
                        // A data object without installation_id makes getString throw
                        // JSONException, which the catch block below reports as an error.
                        String installation_id = object.getString("installation_id");
                        InstallationSuccess success = new InstallationSuccess(identifier, installation_id);
                        Timber.e("RETURN CALL");
                        mainHandler.post(() -> callback.onSuccess(success));
                    } else {
                        // Any message other than OK, ignoring case, becomes UNEXPECTED_RESPONSE;
                        // the reply's own message text is not passed on.
                        mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                    }
                } catch (JSONException e) {
                    Timber.e(e);
                    e.printStackTrace();
                    Timber.d("Response Error: %s", json.toString());
                    mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));

                }
            }


            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                // Session expiry is reported through onSessionExpired with a SessionError carrying
                // SESSION_EXPIRED, instead of through onError.
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                // Both post-level callbacks are reported to the caller as errors with
                // UNEXPECTED_RESPONSE.
                mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }

    /**
     * Attaches files to an existing installation. installation_id is formatted into the path, so
     * 17 targets installations/add_files/17.
     */
    public void upload(final FetchContext callback, HashMap<String, String> params, RequestBody body, Integer installation_id, final String identifier) {
        // Build the request URL with query parameters.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(String.format(Settings.generateUrl("installations/add_files/%s"), installation_id)).newBuilder();

        for (Map.Entry<String, String> paramEntry : params.entrySet()) {
            urlBuilder.addQueryParameter(paramEntry.getKey(), paramEntry.getValue());
        }

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject json) {
                Timber.d("OnResponse JSONObject %s", json.toString());
                // Unlike create, this reply needs no data object; only its message is checked.
                try {
                    // Upload success carries no installation id. A message other than OK posts
                    // the error.
                    if (json.getString("message").equalsIgnoreCase("OK")) {
                        InstallationSuccess success = new InstallationSuccess(identifier);
                        mainHandler.post(() -> callback.onSuccess(success));
                    } else {
                        mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a message lands here and is reported the same way as a
                    // non-OK message.
                    Timber.d("Response Error: %s", json.toString());
                    mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            }


            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                mainHandler.post(() -> callback.onError(new InstallationError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }
}

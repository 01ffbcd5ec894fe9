/*
 * Fetches the journey-report columns for one device and hands them, sorted, to a FetchContext on
 * the main thread. requestColumns builds the URL from the device path and the given query
 * parameters, then enqueues a GET on the client from ConnectionWrapper. Its anonymous
 * ConnectionCallback turns the JSON reply into JourneyColumn objects or an error. Each reply
 * outcome is posted to a Handler on the main looper and carries the caller's identifier, so the
 * receiver can match it to its request.
 */
package nl.welmemex.tcommtelematics.installer.api.journey;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class JourneyConnection extends ConnectionWrapper {

    /**
     * Private, so instances are only made with a key pair.
     */
    private JourneyConnection() {}

    public JourneyConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    private static final String TAG = "JourneyConnection";
    static {
        Timber.tag(TAG);
    }

    /**
     * %d takes the device id; a null id formats as "null" in the path.
     */
    public static String subPathItem = "reports/journey_columns/%d";

    public static final String REQUEST_COLUMNS = "request_columns";

    /**
     * params must not be null, because its entries are read directly; the request runs
     * asynchronously and results reach callback through the main-thread handler below.
     */
    public void requestColumns(FetchContext callback, HashMap<String, String> params, Integer deviceId, String identifier) {
        String path = String.format(subPathItem, deviceId);
        String fullPath = Settings.generateUrl(path);

        HttpUrl url = HttpUrl.parse(fullPath);
        // If the generated URL cannot be parsed, no request is sent and callback is never called.
        if (url != null) {
            HttpUrl.Builder urlBuilder = url.newBuilder();

            // Query parameters are added in sorted key order
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                keys.add(entry.getKey());
            }
            // Sorting makes the URL the same for the same map, e.g. {to=5, from=1} always gives
            // ?from=1&to=5.
            Collections.sort(keys);
            for (String key : keys) {
                urlBuilder.addQueryParameter(key, params.get(key));
            }

            url = urlBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                    .build();

            ConnectionCallback connectionCallback = new ConnectionCallback() {
                // Uses the main looper, so posted runnables run on the UI thread whichever thread
                // delivers the response.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject jsonObject) {
                    Timber.d("Response JSONObject: %s", jsonObject.toString());
                    try {
                        String message = jsonObject.getString("message");
                        // A message other than OK, compared ignoring case, calls onError.
                        if (message.equalsIgnoreCase("OK")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONObject columnsObject = dataObject.getJSONObject("columns");

                            final ArrayList<JourneyColumn> columns = new ArrayList<>();

                            // Each key/value pair of "columns" becomes a column whose key is the
                            // JSON key and whose name is its string value.
                            Iterator<String> keys = columnsObject.keys();
                            while(keys.hasNext()) {
                                String key = keys.next();
                                String name = columnsObject.getString(key);
                                JourneyColumn column = new JourneyColumn(key, name);
                                columns.add(column);
                            }
                            // Collections.sort is stable, so unlisted keys keep the order keys()
                            // gave and follow the listed ones; e.g. keys battery, temp_1, date end
                            // up as date, temp_1, battery.
                            Collections.sort(columns);

                            mainHandler.post(() -> callback.onSuccess(new JourneySuccess(identifier, columns)));
                        } else {
                            mainHandler.post(() -> callback.onError(new JourneyError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                        }
                    } catch (JSONException e) {
                        // Reached when "message", "data" or "columns" is missing or of the wrong
                        // type; an error is still posted, so a parsed reply always gets an answer.
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                        Timber.e("Response Error: %s", jsonObject.toString());
                        mainHandler.post(() -> {
                            Timber.e("Error calling callback");
                            callback.onError(new JourneyError(identifier, FetchError.UNEXPECTED_RESPONSE));
                        });
                    }
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    // Expiry goes to onSessionExpired with SESSION_EXPIRED rather than through
                    // onError.
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    // Both post callbacks report UNEXPECTED_RESPONSE, the same code as a reply
                    // whose message is not OK.
                    mainHandler.post(() -> callback.onError(new JourneyError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> callback.onError(new JourneyError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            };

            // enqueue returns at once; requestColumns finishes before any callback runs.
            getClient().newCall(request).enqueue(connectionCallback);
        }
    }
}

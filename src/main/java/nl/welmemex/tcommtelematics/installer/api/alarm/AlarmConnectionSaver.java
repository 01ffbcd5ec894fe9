/*
 * Saves alarm settings by POSTing a request body built by the caller to the batch alarms endpoint,
 * and reports the outcome to a FetchContext on the main thread. Only the reply's "message" is
 * checked. On "OK" the caller receives an AlarmSaveSuccess holding the identifier it passed. Every
 * other outcome becomes an AlarmError or a SessionError with that same identifier, and the *_SAVE
 * constants are identifiers callers can pass to tell which save finished.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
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

public class AlarmConnectionSaver extends ConnectionWrapper {
    static {
        Timber.tag(AlarmConnection.class.getSimpleName());
    }

    public AlarmConnectionSaver(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    private AlarmConnectionSaver() {}

    public final static String TEMP_ALARM_SAVE = "temp_alarm_save";
    public final static String DOOR_ALARM_SAVE = "door_alarm_save";
    public final static String BOOLEAN_ALARM_SAVE = "boolean_alarm_save";

    public final static String GEOFENCE_ALARM_SAVE = "geofence_alarm_save";
    public final static String GEOLOCK_ALARM_SAVE = "geolock_alarm_save";
    public final static String IDLE_ALARM_SAVE = "idle_alarm_save";

    public final static String SETPOINT_ALARM_SAVE = "setpoint_alarm_save";

    /**
     * body is sent as given; this method does not read or check its contents.
     */
    public void saveAlarm(final FetchContext callback, HashMap<String, String> params, RequestBody body, final String identifier) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(Settings.generateUrl("alarms/batch")).newBuilder();

        // Query parameters are added in the map's iteration order, unlike the sorted order used by
        // the fetches in AlarmConnection.
        Iterator mapIterator = params.entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry pair = (Map.Entry)mapIterator.next();
            urlBuilder.addQueryParameter((String)pair.getKey(), (String)pair.getValue());
        }

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .post(body)
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback() {
            // Posting through this handler makes every FetchContext call run on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, final JSONObject response) {
                Timber.d("OnResponse JSONObject %s", response.toString());
                try {
                    // Only "message" is read. A missing key throws, is caught, and leads to the
                    // error below.
                    if (response.getString("message").equalsIgnoreCase("OK")) {
                        AlarmSaveSuccess result = new AlarmSaveSuccess(identifier);
                        mainHandler.post(() -> callback.onSuccess(result));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                Timber.d("Response Error: %s", response.toString());
                mainHandler.post(() -> callback.onError(new AlarmError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                // Expiry goes to onSessionExpired as a SessionError and not to onError.
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                // Both post notifications are reported as UNEXPECTED_RESPONSE errors, not as a
                // successful save.
                mainHandler.post(() -> callback.onError(new AlarmError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                mainHandler.post(() -> callback.onError(new AlarmError(identifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }
}

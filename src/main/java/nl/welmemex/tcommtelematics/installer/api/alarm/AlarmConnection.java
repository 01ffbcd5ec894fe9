/*
 * Fetches one unit's alarm configuration from the server with HTTP GET and turns the JSON reply
 * into a typed alarm object for a FetchContext. Each of the three fetch methods builds the same
 * kind of URL: the unit id plus an alarm or sensor key, with query parameters in sorted key order.
 * Each one then enqueues the request on the client from ConnectionWrapper and handles the reply in
 * an anonymous ConnectionCallback. A reply whose "message" is "OK" becomes a success result, and a
 * missing "alarm" object yields a default alarm rather than an error. Every callback is posted to
 * the main looper, and every result or error carries the caller's refresh identifier, so
 * concurrent fetches can be told apart.
 */
package nl.welmemex.tcommtelematics.installer.api.alarm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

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

public class AlarmConnection extends ConnectionWrapper {
    static {
        Timber.tag(AlarmConnection.class.getSimpleName());
    }

    /**
     * The keys go to ConnectionWrapper, whose getClient() every fetch method uses to send its
     * request.
     */
    public AlarmConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    private AlarmConnection() {}

    /**
     * The plain keys are compared against alarm_key in getUnitAlarms. The *_REFRESH values are
     * identifiers that callers choose and that come back on results and errors.
     */
    public final static String GEOFENCE_ALARM = "geofence";
    public final static String GEOFENCE_ALARM_REFRESH = "geofence_alarm_refresh";

    public final static String GEOLOCK_ALARM = "geolock";
    public final static String GEOLOCK_ALARM_REFRESH = "geolock_alarm_refresh";

    public final static String IDLE_ALARM = "idle";
    public final static String IDLE_ALARM_REFRESH = "idle_alarm_refresh";

    /**
     * This is matched as a prefix, so any key such as "setpoint_1" or "setpoint_2" is handled as a
     * setpoint alarm.
     */
    public final static String SETPOINT_ALARM = "setpoint_";            // Append the setpoint number
    public final static String SETPOINT_ALARM_REFRESH = "setpoint_alarm_refresh";

    /**
     * getTempAlarmData picks TempAlarm or DoorAlarm by comparing refreshIdentifier with these
     * values, and getBooleanAlarmData builds a result only for BOOLEAN_ALARM_REFRESH.
     */
    public final static String DOOR_ALARM_REFRESH = "door_alarm_refresh";
    public final static String TEMP_ALARM_REFRESH = "temp_alarm_refresh";
    public final static String BOOLEAN_ALARM_REFRESH = "boolean_alarm_refresh";

    /**
     * Fetches a sensor alarm as a TempAlarm or DoorAlarm, chosen by refreshIdentifier and not by
     * sensorKey. sensor_id is used only to fill in the default alarm when the reply holds no
     * "alarm" object.
     */
    public void getTempAlarmData(final FetchContext callback, HashMap<String, String> params, int unit_id, int sensor_id, String sensorKey, final String refreshIdentifier) {
        // For unit_id 42 the path becomes "alarms/unit/key/42/" followed by sensorKey, and
        // Settings turns it into a full URL.
        HttpUrl baseUrl = HttpUrl.parse(Settings.generateUrl(String.format(Locale.GERMAN,"alarms/unit/key/%d/%s", unit_id, sensorKey)));
        // If the generated URL does not parse, the method returns without sending a request or
        // calling the callback.
        if (baseUrl == null) {
            return;
        }

        final HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        // For params {"b":"2","a":"1"} the steps below yield "?a=1&b=2", whatever order the
        // HashMap iterates in.
        List<String> sortedKeys = new ArrayList<>();

        // Query parameters are added in sorted key order
        Set mapSet = params.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)mapIterator.next();
            sortedKeys.add((String) mapEntry.getKey());
        }
        Collections.sort(sortedKeys);
        for (String key : sortedKeys) {
            urlBuilder.addQueryParameter(key, params.get(key));
        }

        HttpUrl url = urlBuilder.build();

        // A GET with no body and a fixed mobile-browser User-Agent header.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .get()
                .build();

        // enqueue runs the call asynchronously, so this method returns at once and the outcome
        // arrives through the callback below.
        getClient().newCall(request).enqueue(new ConnectionCallback() {
            // Made once per request. Posting through it makes every FetchContext method run on the
            // main thread, whichever thread delivers the response.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, final JSONObject response) {
                try {
                    // The comparison ignores case, so "ok" counts too. getString throws when
                    // "message" is missing, and that exception leads to the same error path as a
                    // non-OK message.
                    if (response.getString("message").equalsIgnoreCase("OK")) {
                        JSONObject data = response.getJSONObject("data");
                        Timber.e(data.toString());

                        // optJSONObject gives null when "alarm" is absent, JSON null or not an
                        // object, and that null selects the default alarm below.
                        JSONObject tempAlarmResponse = data.optJSONObject("alarm");

                        if (refreshIdentifier.equals(TEMP_ALARM_REFRESH)) {
                            TempAlarm alarm;
                            // With no stored alarm, a blank TempAlarm carrying the requested
                            // sensor_id is returned as a success.
                            if (tempAlarmResponse == null) {
                                alarm = new TempAlarm();
                                alarm.sensor_id = sensor_id;
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = TempAlarm.from(tempAlarmResponse);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            Timber.e(alarm.toString());
                            final TempAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));

                        } else if (refreshIdentifier.equals(DOOR_ALARM_REFRESH)) {
                            DoorAlarm alarm;
                            if (tempAlarmResponse == null) {
                                alarm = new DoorAlarm();
                                alarm.sensor_id = sensor_id;
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = DoorAlarm.from(tempAlarmResponse);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            Timber.e(alarm.toString());
                            final DoorAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                        }
                        // Reached after any OK reply, so an OK reply never falls through to the
                        // error callback.
                        return;
                    }
                } catch (JSONException e) {
                    // A missing "message" or "data" key ends up here, and after logging, control
                    // falls through to the error callback.
                    e.printStackTrace();
                    Timber.e(e.getMessage());

                }

                // Reached on a non-OK message or a JSON exception; the caller gets an AlarmError
                // carrying refreshIdentifier.
                Timber.e("Response Error: %s", response.toString());
                mainHandler.post(() -> {
                    Timber.e("Error calling callback");
                    callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE));
                });
            }

            // Expiry is passed on as a SessionError, not an AlarmError, so callers can tell it
            // apart from a bad reply.
            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(refreshIdentifier, FetchError.SESSION_EXPIRED)));
            }

            // For this GET, both post notifications are reported to the caller as
            // UNEXPECTED_RESPONSE errors.
            @Override
            public void onPostSuccess() {
                Timber.e("onPostSuccess.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                Timber.e("onPostError.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }

    /**
     * Fetches a unit-level alarm. Unlike the sensor fetches, the result type is chosen from
     * alarm_key, and refreshIdentifier is only copied onto the result or error.
     */
    public void getUnitAlarms(final FetchContext callback, HashMap<String, String> params, int unit_id, String alarm_key, final String refreshIdentifier) {
        // Uses the same URL scheme as getTempAlarmData, with alarm_key as the last path segment,
        // for example "alarms/unit/key/42/idle".
        HttpUrl baseUrl = HttpUrl.parse(Settings.generateUrl(String.format(Locale.GERMAN,"alarms/unit/key/%d/%s", unit_id, alarm_key)));
        if (baseUrl == null) {
            return;
        }

        final HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        List<String> sortedKeys = new ArrayList<>();

        // Query parameters are added in sorted key order
        Set mapSet = params.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)mapIterator.next();
            sortedKeys.add((String) mapEntry.getKey());
        }
        Collections.sort(sortedKeys);
        for (String key : sortedKeys) {
            urlBuilder.addQueryParameter(key, params.get(key));
        }

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .get()
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, final JSONObject response) {
                Timber.e(response.toString());
                try {
                    if (response.getString("message").equalsIgnoreCase("OK")) {
                        JSONObject data = response.getJSONObject("data");
                        Timber.e(data.toString());

                        // Null when "alarm" is absent or not an object; each branch below then
                        // builds a placeholder instead of reporting an error.
                        JSONObject alarmData = data.optJSONObject("alarm");

                        // Identify alarm type to determine what type of data will be in 'data' object
                        if (alarm_key.equals(IDLE_ALARM)) {
                            IdleAlarm alarm;
                            // A missing alarm produces an IdleAlarm built through its String
                            // constructor with a marker key; it is still delivered as a success.
                            if (alarmData == null) {
                                alarm = new IdleAlarm("empty_idle_alarm");
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = IdleAlarm.from(alarmData);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            final IdleAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                            return;

                        } else if (alarm_key.equals(GEOFENCE_ALARM)){
                            GeoFenceAlarm alarm;
                            if (alarmData == null) {
                                alarm = new GeoFenceAlarm("empty_geofence_alarm");
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = GeoFenceAlarm.from(alarmData);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            final GeoFenceAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                            return;
                        } else if (alarm_key.equals(GEOLOCK_ALARM)) {
                            GeolockAlarm alarm;
                            if (alarmData == null) {
                                alarm = new GeolockAlarm("empty_geofence_alarm");
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = GeolockAlarm.from(alarmData);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            final GeolockAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                            return;
                        } else if (alarm_key.startsWith(SETPOINT_ALARM)) {
                            Timber.e("CREATING SENSOR");
                            SetpointAlarm alarm;
                            if (alarmData == null) {
                                alarm = new SetpointAlarm("empty_setpoint_alarm");
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = SetpointAlarm.from(alarmData);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            final SetpointAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.e(e.getMessage());

                }

                // Also reached when the reply is OK but alarm_key matches none of the four
                // branches, because only those branches return early.
                Timber.e("Response Error: %s", response.toString());
                mainHandler.post(() -> {
                    Timber.e("Error calling callback");
                    callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE));
                });
            }

            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(refreshIdentifier, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                Timber.e("onPostSuccess.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                Timber.e("onPostError.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }

    /**
     * Follows the same flow as getTempAlarmData but produces a BooleanAlarm, and only when
     * refreshIdentifier equals BOOLEAN_ALARM_REFRESH.
     */
    public void getBooleanAlarmData(final FetchContext callback, HashMap<String, String> params, int unit_id, int sensor_id, String sensorKey, final String refreshIdentifier) {
        HttpUrl baseUrl = HttpUrl.parse(Settings.generateUrl(String.format(Locale.GERMAN,"alarms/unit/key/%d/%s", unit_id, sensorKey)));
        if (baseUrl == null) {
            return;
        }

        final HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
        List<String> sortedKeys = new ArrayList<>();

        // Query parameters are added in sorted key order
        Set mapSet = params.entrySet();
        Iterator mapIterator = mapSet.iterator();
        while (mapIterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry)mapIterator.next();
            sortedKeys.add((String) mapEntry.getKey());
        }
        Collections.sort(sortedKeys);
        for (String key : sortedKeys) {
            urlBuilder.addQueryParameter(key, params.get(key));
        }

        HttpUrl url = urlBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                .get()
                .build();

        getClient().newCall(request).enqueue(new ConnectionCallback() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, final JSONObject response) {
                Timber.e(response.toString());
                try {
                    if (response.getString("message").equalsIgnoreCase("OK")) {
                        JSONObject data = response.getJSONObject("data");
                        Timber.e(data.toString());

                        JSONObject alarmResponse = data.optJSONObject("alarm");

                        if (refreshIdentifier.equals(BOOLEAN_ALARM_REFRESH)) {
                            BooleanAlarm alarm;
                            // An empty reply gives a no-arg BooleanAlarm with the requested
                            // sensor_id, not one built with BooleanAlarm.EMPTY, so its isEmpty()
                            // returns false.
                            if (alarmResponse == null) {
                                alarm = new BooleanAlarm();
                                alarm.sensor_id = sensor_id;
                                alarm.setIdentifier(refreshIdentifier);
                            } else {
                                alarm = BooleanAlarm.from(alarmResponse);
                                alarm.setIdentifier(refreshIdentifier);
                            }

                            Timber.e(alarm.toString());
                            final BooleanAlarm result = alarm;
                            mainHandler.post(() -> callback.onSuccess(result));
                        }
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.e(e.getMessage());

                }

                Timber.e("Response Error: %s", response.toString());
                mainHandler.post(() -> {
                    Timber.e("Error calling callback");
                    callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE));
                });
            }

            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                mainHandler.post(() -> callback.onSessionExpired(new SessionError(refreshIdentifier, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                Timber.e("onPostSuccess.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                Timber.e("onPostError.");
                mainHandler.post(() -> callback.onError(new AlarmError(refreshIdentifier, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }
}

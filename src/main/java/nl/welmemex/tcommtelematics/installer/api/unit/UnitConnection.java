/*
 * Fetches units from the server over HTTP: one refresh sends a GET for the unit list, the other a
 * GET for a single unit by numeric id. Both sort the query parameters, send the request
 * asynchronously through the client from ConnectionWrapper, and expect a JSON reply whose
 * "message" is OK and whose "data" holds the payload for Unit.fromList or Unit.fromSingle. Each
 * outcome is posted to the main thread and reaches the FetchContext as onSuccess, onError with a
 * UnitError, or onSessionExpired. Every result carries the caller's callId so it can be matched to
 * its request.
 */
package nl.welmemex.tcommtelematics.installer.api.unit;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

public class UnitConnection extends ConnectionWrapper {

    public static final String UNIT_REFRESH = "unit_refresh";

    static {
        Timber.tag("UnitConnection");
    }

    /**
     * Hidden so that instances are only made through the constructor that takes the keys.
     */
    private UnitConnection() {}

    public UnitConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    /**
     * Fetches all units.
     * @param context Fetch context.
     */
    public void refresh(FetchContext context, HashMap<String, String> queryParams, String callId) {

        // Builds the list URL from Unit.subPath; queryParams must be non-null, and callId is
        // echoed in the result's identifier and in every error.
        HttpUrl httpUrl = HttpUrl.parse(Settings.generateUrl(Unit.subPath));
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        // HashMap iteration order is unspecified, so the keys are sorted to give the same query
        // string for the same parameters; for example, {page=2, limit=50} always becomes
        // ?limit=50&page=2.
        List<String> sortedKeys = new ArrayList<>();

        for (Map.Entry<String,String> entry : queryParams.entrySet()) {
            sortedKeys.add(entry.getKey());
        }
        Collections.sort(sortedKeys);
        for (String key: sortedKeys) {
            urlBuilder.addQueryParameter(key, queryParams.get(key));
        }
        HttpUrl url = urlBuilder.build();
        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        Request request = builder
                .get()
                .build();

        // enqueue returns at once and the request completes on a background thread, so every
        // context call below is posted through mainHandler to run on the main thread.
        getClient().newCall(request).enqueue(new ConnectionCallback() {

            Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onResponse(Call call, JSONObject jsonObject) {
                UnitCollection unitCollection;
                try {
                    // message is compared ignoring case, and a missing message or data key throws
                    // JSONException into the catch. A data object always leads to onSuccess, even
                    // when Unit.fromList returned null because one element was malformed; the
                    // collection then holds a null list.
                    if (jsonObject.getString("message").equalsIgnoreCase("OK")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        unitCollection = new UnitCollection(Unit.fromList(data), callId);

                        mainHandler.post(() -> context.onSuccess(unitCollection));
                    } else {
                        mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Timber.e(e.getMessage());
                    Timber.e("Response Error: %s", jsonObject.toString());
                    mainHandler.post(() -> {
                        Timber.e("Error calling callback");
                        context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE));
                    });
                }
            }

            @Override
            public void onSessionExpired() {
                Timber.e("onSessionExpired.");
                mainHandler.post(() -> context.onSessionExpired(new SessionError(callId, FetchError.SESSION_EXPIRED)));
            }

            @Override
            public void onPostSuccess() {
                Timber.e("onPostSuccess.");
                mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE)));
            }

            @Override
            public void onPostError() {
                Timber.e("onPostError.");
                mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE)));
            }
        });
    }

    /**
     * Fetches a single unit
     * @param context Fetch context.
     * @param id id of the unit you want to fetch.
     */
    public void refresh(FetchContext context, HashMap<String, String> queryParams, Integer id, String callId) {

        // Fills the numeric id into subPathItem, so id 17 gives "units/17". If the resulting URL
        // does not parse, HttpUrl.parse returns null and the method returns without sending
        // anything or calling the context.
        String queryUrl = String.format(Unit.subPathItem, id);
        HttpUrl httpUrl = HttpUrl.parse(Settings.generateUrl(queryUrl));
        if (httpUrl != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            List<String> sortedKeys = new ArrayList<>();
            for (Map.Entry<String, String> entry : queryParams.entrySet()) {
                sortedKeys.add(entry.getKey());
            }
            Collections.sort(sortedKeys);
            for (String key : sortedKeys) {
                urlBuilder.addQueryParameter(key, queryParams.get(key));
            }
            HttpUrl url = urlBuilder.build();
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

            Request request = builder
                    .get()
                    .build();

            getClient().newCall(request).enqueue(new ConnectionCallback() {

                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject jsonObject) {
                    try {
                        // A reply succeeds only when message is OK and fromSingle returns a unit,
                        // that is, when data holds a "unit" object; a non-OK message and a null
                        // unit both fall through to the single error post below.
                        if (jsonObject.getString("message").equalsIgnoreCase("OK")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            Unit unit = Unit.fromSingle(data);
                            if (unit != null) {
                                // Tags the unit with callId so the FetchContext can tell which
                                // request it answers; the return skips the error post.
                                unit.setIdentifier(callId);
                                mainHandler.post(() -> context.onSuccess(unit));
                                return;
                            }
                        }
                        // Every UnitError from this single-unit fetch gets the extra true
                        // argument, and none from the list fetch does.
                        mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE, true)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                        Timber.e("Response Error: %s", jsonObject.toString());
                        mainHandler.post(() -> {
                            Timber.e("Error calling callback");
                            context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE, true));
                        });
                    }
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    mainHandler.post(() -> context.onSessionExpired(new SessionError(callId, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE, true)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> context.onError(new UnitError(callId, FetchError.UNEXPECTED_RESPONSE, true)));
                }
            });
        }
    }

}

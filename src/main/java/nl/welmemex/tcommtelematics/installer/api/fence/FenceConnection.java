/*
 * Fetches the list of geofences with a GET request and turns the returned id-to-name map into
 * Fence objects sorted by numeric id, which go to the caller's FetchContext. The request runs
 * asynchronously through the client from ConnectionWrapper. Each outcome, success or failure, is
 * posted to the main looper through a Handler, so the FetchContext methods run on the main thread.
 * Each result carries the caller's identifier so the caller can tell concurrent calls apart.
 */
package nl.welmemex.tcommtelematics.installer.api.fence;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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

/**
 * Connection that talks to the API to retrieve geofences.
 */

@SuppressWarnings("unused")
public class FenceConnection extends ConnectionWrapper {
    /**
     * Action for refreshing the current fences.
     */
    public static final String FENCE_REFRESH = "fence_refresh";

    static {
        Timber.tag("FenceConnection");
    }


    /**
     * Fence connection TT-API wrapper constructor.
     */
    public FenceConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }


    /**
     * Unused constructor.
     */
    private FenceConnection() {

    }


    /**
     * Retrieves current geofences.
     *
     * @param identifier a user set identifier to identify this call.
     */
    @SuppressWarnings("unchecked")
    public void refresh(final FetchContext callback, HashMap<String, String> params, final String identifier) {
        HttpUrl url = HttpUrl.parse(Settings.generateUrl("fences/lists"));

        // HttpUrl.parse returns null for a URL it cannot parse. In that case no request is made
        // and the callback is never called.
        if (url != null) {
            // Add query parameters, sorted by key.
            HttpUrl.Builder builder = url.newBuilder();
            // Keys are copied and sorted so the query string has a fixed order whatever the
            // HashMap's iteration order. For params {b=2, a=1} the query is ?a=1&b=2.
            List<String> keys = new ArrayList();
            for (String key : params.keySet()) {
                keys.add(key);
            }
            Collections.sort(keys);

            for (String key : keys) {
                builder.addQueryParameter(key, params.get(key));
            }
            url = builder.build();

            // Connect to TT-API.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                    .build();

            getClient().newCall(request).enqueue(new ConnectionCallback() {
                // Created once per request and bound to the main looper, so each posted lambda
                // runs on the main thread rather than on the thread OkHttp uses for enqueued
                // callbacks.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject json) {
                    Timber.d("Response JSONObject: %s", json.toString());
                    try {
                        // Because "data" is read first, a response without a data object goes to
                        // the outer catch before the message is even checked.
                        JSONObject results = json.getJSONObject("data");
                        Timber.e(results.toString());
                        try {
                            // A missing "message" or "lists", and a message other than OK, post
                            // the error as well.
                            if (json.getString("message").equalsIgnoreCase("OK")) {
                                JSONObject lists = results.getJSONObject("lists");
                                ArrayList<Fence> fences = new ArrayList<>();

                                // Each key of lists becomes a fence id and its string value
                                // becomes the name. An empty lists object yields an empty result
                                // that still counts as success.
                                Iterator<String> iterator = lists.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    String value = lists.getString(key);

                                    fences.add(new Fence(key, value));
                                }

                                // Sorting uses Fence.compareTo, so keys must be integer strings.
                                // For example, {"12":"Depot","3":"Yard"} yields fence 3 before
                                // fence 12.
                                Collections.sort(fences);

                                // The list is captured by the posted lambda and read later on the
                                // main thread; nothing here touches it again after posting.
                                mainHandler.post(() -> callback.onSuccess(new FenceSuccess(identifier, fences)));
                            } else {
                                mainHandler.post(() -> callback.onError(new FenceError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Timber.e(e.getMessage());
                            mainHandler.post(() -> callback.onError(new FenceError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                        Timber.e("Response Error: %s", json.toString());

                        mainHandler.post(() -> {
                            Timber.e("Error calling callback");
                            callback.onError(new FenceError(identifier, FetchError.UNEXPECTED_RESPONSE));
                        });
                    }
                }


                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    // Session expiry goes to its own FetchContext method with SESSION_EXPIRED,
                    // while the other failures here all use onError with UNEXPECTED_RESPONSE.
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    mainHandler.post(() -> callback.onError(new FenceError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> callback.onError(new FenceError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            });
        }
    }
}

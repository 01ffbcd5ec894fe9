/*
 * Fetches alarm presets with a GET request whose query string comes from the caller's options, and
 * delivers a PresetCollection or a PresetError to the caller's FetchContext. The reply must carry
 * a "data" object and a "message" of OK. The presets are then parsed out of data by
 * Preset.fromList and tagged with the caller's identifier. Every outcome, including session
 * expiry, is posted to the main looper, so FetchContext runs on the UI thread.
 */
package nl.welmemex.tcommtelematics.installer.api.preset;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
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

public class PresetConnection extends ConnectionWrapper {
    public static final String PRESET_REFRESH = "preset_refresh";

    static {
        Timber.tag( PresetConnection.class.getSimpleName() );
    }

    public PresetConnection(String publicKey, String privateKey) {
        super(publicKey,privateKey);
    }

    private PresetConnection(){ }

    public void refresh(final FetchContext callback, HashMap<String, String> options, final String identifier) {
        // If the generated text does not parse as a URL, refresh returns without sending a request
        // or calling back.
        HttpUrl httpUrl = HttpUrl.parse(Settings.generateUrl("alarm_presets"));

        if (httpUrl != null) {
            HttpUrl.Builder httpBuilder = httpUrl.newBuilder();

            // Query parameters are added in sorted key order
            List<String> sortedKeys = new ArrayList<>( options.keySet());
            // For example, options {"page"→"2", "client_id"→"7"} give ?client_id=7&page=2 whatever
            // the HashMap's iteration order, so equal options always build the same URL. options
            // must not be null; an empty map adds no query string.
            Collections.sort(sortedKeys);
            for(String key : sortedKeys){
                String value = options.get(key);
                httpBuilder.addQueryParameter(key, value);
            }
            HttpUrl url = httpBuilder.build();

            final Request fetchRequest = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get().build();

            getClient().newCall(fetchRequest).enqueue(new ConnectionCallback() {

                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject response) {
                    Timber.d("Response JSONObject: %s", response.toString());

                    try {
                        // data is read before message, so a reply without a "data" object goes to
                        // the outer catch even when its message is OK.
                        JSONObject data = response.getJSONObject("data");
                        Timber.e( data.toString() );
                        try {

                            // A message other than "OK" (any letter case), or a JSON error in
                            // this block, posts the error as well.
                            if (response.getString("message").equalsIgnoreCase("OK")) {
                                // The collection is built on the callback's thread, and only the
                                // delivery is posted. If fromList returns null, success is still
                                // posted, with a collection whose list is null.
                                final PresetCollection collection = new PresetCollection( Preset.fromList( data ), identifier );
                                mainHandler.post(() -> callback.onSuccess(collection));
                            } else {
                                mainHandler.post(() -> callback.onError(new PresetError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Timber.e(e.getMessage());
                            // Reached when "message" is missing or is not a string-convertible
                            // value. The error is posted the same way as in the else branch.
                            mainHandler.post(() -> callback.onError(new PresetError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                        Timber.e("Response Error: %s", response.toString());

                        // Reached when "data" is missing or is not a JSON object.
                        mainHandler.post(() -> {
                            Timber.e("Error calling callback");
                            callback.onError(new PresetError(identifier, FetchError.UNEXPECTED_RESPONSE));
                        });
                    }
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    // Session expiry is the only outcome passed to onSessionExpired; everything
                    // else goes to onError.
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    // For this fetch, even this callback is reported to the caller as an error.
                    mainHandler.post(() -> callback.onError(new PresetError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    // Reported to the caller with the same UNEXPECTED_RESPONSE code as a bad
                    // reply.
                    mainHandler.post(() -> callback.onError(new PresetError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

            });


        }



    }

}

/*
 * Fetches the definition set from the server's definitions endpoint with an asynchronous OkHttp
 * call and reports the outcome to a FetchContext on the main thread. refresh() sends a GET
 * request. The callback checks the response message, parses data.definitions into a Definition
 * tagged with the caller's identifier, and calls onSuccess. Any other outcome ends in onError with
 * a DefinitionError.
 */
package nl.welmemex.tcommtelematics.installer.api.definitions;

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

public class DefinitionConnection extends ConnectionWrapper {
    public static final String DEFINITION_REFRESH = "def_refresh";

    static {
        Timber.tag("DefinitionConnection");
    }

    /**
     * Definition Connection Controller constructor
     * @param publicKey {String} API public key
     * @param privateKey {String} API private key
     */
    public DefinitionConnection(String publicKey, String privateKey){
        super(publicKey,privateKey);
    }

    private DefinitionConnection() {

    }

    /**
     * Refresh Definitions
     * @param fetchResultCallBack {FetchContext} Refresh callback
     * @param identifier {String} Operation identifier
     */
    public void refresh(FetchContext fetchResultCallBack, String identifier){
        // If HttpUrl.parse rejects the generated address, refresh returns without a request and
        // the FetchContext is never called.
        final HttpUrl httpUrl = HttpUrl.parse(Settings.generateUrl("definitions"));

        if (httpUrl != null) {
            HttpUrl.Builder builder = httpUrl.newBuilder();
            HttpUrl url = builder.build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
                    .get()
                    .build();
            // The HTTP client comes from ConnectionWrapper; enqueue returns at once, so results
            // are posted through a main-looper Handler rather than returned.
            Call call = this.getClient().newCall(request);

            call.enqueue(new ConnectionCallback() {
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject json) {
                    // Attempt to handle response
                    try {
                        // data is read before message is checked, so a response without data goes
                        // to the error path even when message is OK.
                        JSONObject dataObject  = json.getJSONObject("data");

                        // Only a message equal to OK, in any letter case, leads to parsing; any
                        // other message falls through to the error report.
                        if (json.getString("message").equalsIgnoreCase("OK")) {
                            Definition definitions = Definition.fromSingle(dataObject.getJSONObject("definitions"));
                            if (definitions != null) {
                                definitions.setIdentifier(identifier);

                                Timber.e(definitions.toString());

                                mainHandler.post(() -> fetchResultCallBack.onSuccess(definitions));
                                // Returning here keeps the error post below from also running.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Timber.e(e.getMessage());
                    }

                    Timber.e("Response Error: %s", json.toString());

                    // Failure path
                    mainHandler.post(() -> {
                        Timber.e("Error calling callback");
                        // Each failure, whether a non-OK message, a JSON error or fromSingle
                        // returning null, is reported with the same UNEXPECTED_RESPONSE code and
                        // the caller's identifier.
                        fetchResultCallBack.onError(new DefinitionError(identifier, FetchError.UNEXPECTED_RESPONSE));
                    });
                }

                // The remaining callbacks do nothing for this request.
                @Override
                public void onPostSuccess() {

                }

                @Override
                public void onPostError() {

                }

                @Override
                public void onSessionExpired() {

                }
            });
        }
    }
}

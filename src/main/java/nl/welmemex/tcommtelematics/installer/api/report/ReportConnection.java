/*
 * Sends GET requests for a numbered report and hands each outcome to a FetchContext on the main
 * thread. Both request methods build the same URL: reports/{id} resolved through
 * Settings.generateUrl, plus the parameters as query pairs in sorted key order. They enqueue it on
 * the client inherited from ConnectionWrapper. requestFile passes the raw body stream and a
 * filename taken from Content-Disposition in a ReportSuccess, while requestJson reads a JSON reply
 * into a ReportEmailSuccess. In both, session expiry becomes a SessionError and the other failure
 * callbacks a ReportError with UNEXPECTED_RESPONSE, each tagged with the caller's identifier.
 */
package nl.welmemex.tcommtelematics.installer.api.report;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import okhttp3.Response;

import org.json.JSONObject;

import timber.log.Timber;

public class ReportConnection extends ConnectionWrapper {
    public static final String REPORT_GENERATE = "report_generate";
    private ReportConnection() {
    }

    /**
     * The keys go to ConnectionWrapper, whose getClient supplies the client used by both request
     * methods.
     */
    public ReportConnection(String publicKey, String privateKey) {
        super(publicKey, privateKey);
    }

    static {
        Timber.tag(ReportConnection.class.getSimpleName());
    }

    /**
     * Downloads report report_id; identifier is echoed in every result so the caller can match
     * replies to requests. If the generated URL does not parse, nothing is sent and callback is
     * never called.
     */
    public void requestFile(FetchContext callback, HashMap<String, String> parameters, Integer report_id, String identifier) {
        // A fixed locale keeps %d as plain ASCII digits whatever the device locale, e.g. report_id
        // 3 gives reports/3; a null report_id formats as "null".
        String url = String.format(Locale.GERMAN, "reports/%d", report_id);
        String main_api_endpoint = Settings.generateUrl(url);

        HttpUrl httpUrl = HttpUrl.parse(main_api_endpoint);
        if (httpUrl != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

            // Query parameters are added in sorted key order
            List<String> mKeys = new ArrayList<>();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                mKeys.add(entry.getKey());
            }
            // Sorting makes the query string independent of HashMap iteration order, e.g. {to=b,
            // from=a} always becomes ?from=a&to=b.
            Collections.sort(mKeys);

            for(String key : mKeys) {
                urlBuilder.addQueryParameter(key, parameters.get(key));
            }

            HttpUrl urlBuilt = urlBuilder.build();

            Request request = new Request.Builder()
                    .url(urlBuilt)
                    .addHeader("User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K)" +
                                    " AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari" +
                                    "/534.30")
                    .get()
                    .build();
            Timber.e(request.toString());
            this.getClient().newCall(request).enqueue(new ConnectionCallback() {
                // OkHttp runs enqueued callbacks on a background thread, so each result is posted
                // to the main looper before it reaches callback.
                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, Response response) {
                    // A missing body is routed to onPostError, which reports UNEXPECTED_RESPONSE.
                    if (response.body() == null) {
                        onPostError();
                        return;
                    }

                    // The stream is not closed here; it is passed open to the receiver of
                    // ReportSuccess, which must read and close it.
                    InputStream inputStream = response.body().byteStream();
                    String t_filename = null;

                    try {
                        String contentDisposition = response.header("Content-Disposition");
                        if (contentDisposition != null) {
                            // Takes the text after filename= with quotes removed, spaces turned to
                            // underscores and colons to hyphens, then appends .pdf: attachment;
                            // filename="Trip 2:30" becomes Trip_2-30.pdf. Without filename= the
                            // index 1 lookup throws, the exception is logged and filename stays
                            // null.
                            t_filename = contentDisposition.replace("\"", "").split("filename=")[1]
                                    .replace(" ", "_").replace(":", "-")
                                    .concat(".pdf");
                        }
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    final String filename = t_filename;

                    if (response.body() != null) {
                        // The reported URI is the URL of the request that produced this response,
                        // including the sorted query.
                        mainHandler.post(() -> callback.onSuccess(new ReportSuccess(identifier, inputStream, response.request().url().toString(), filename)));
                    } else {
                        mainHandler.post(() -> callback.onSuccess(new ReportSuccess(identifier, null, response.request().url().toString(), null)));
                    }
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    // For a file download a post-success notification is not a valid outcome, so
                    // it is reported as an error.
                    mainHandler.post(() -> callback.onError(new ReportError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> callback.onError(new ReportError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            });
        }
    }

    /**
     * Same request as requestFile, but the reply is read as JSON and reported as a
     * ReportEmailSuccess. An unparseable URL means no request and no callback.
     */
    public void requestJson(FetchContext callback, HashMap<String, String> parameters, Integer report_id, String identifier) {
        String url = String.format(Locale.GERMAN, "reports/%d", report_id);
        String main_api_endpoint = Settings.generateUrl(url);

        HttpUrl httpUrl = HttpUrl.parse(main_api_endpoint);
        if (httpUrl != null) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

            List<String> mKeys = new ArrayList<>();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                mKeys.add(entry.getKey());
            }
            Collections.sort(mKeys);

            for(String key : mKeys) {
                urlBuilder.addQueryParameter(key, parameters.get(key));
            }

            HttpUrl urlBuilt = urlBuilder.build();

            Request request = new Request.Builder()
                    .url(urlBuilt)
                    .addHeader("User-Agent",
                            "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K)" +
                                    " AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari" +
                                    "/534.30")
                    .get()
                    .build();
            Timber.e(request.toString());
            this.getClient().newCall(request).enqueue(new ConnectionCallback() {
                Handler mainHandler = new Handler(Looper.getMainLooper());

                @Override
                public void onResponse(Call call, JSONObject response) {
                    Timber.e(response.toString());
                    // Success needs message "ok" in any case plus a data object, and it yields a
                    // null message, which ReportEmailSuccess treats as valid.
                    if (response.optString("message").equalsIgnoreCase("ok") && response.optJSONObject("data") != null && response.optString("dispatched") != null) {
                        mainHandler.post(() -> callback.onSuccess(new ReportEmailSuccess(identifier, null)));
                    } else if (response.optString("message") != null) {
                        // Any other reply is still delivered through onSuccess, carrying the
                        // message text so isValid is false, e.g. {"message":"No data"} gives
                        // message "No data". A reply without a message carries "" and is also
                        // invalid.
                        mainHandler.post(() -> callback.onSuccess(new ReportEmailSuccess(identifier, response.optString("message", ""))));
                    } else {
                        onPostError();
                    }
                }

                @Override
                public void onSessionExpired() {
                    Timber.e("onSessionExpired.");
                    mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
                }

                @Override
                public void onPostSuccess() {
                    Timber.e("onPostSuccess.");
                    mainHandler.post(() -> callback.onError(new ReportError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }

                @Override
                public void onPostError() {
                    Timber.e("onPostError.");
                    mainHandler.post(() -> callback.onError(new ReportError(identifier, FetchError.UNEXPECTED_RESPONSE)));
                }
            });
        }
    }
}

/*
 * Sends asynchronous status requests for one unit through the client from ConnectionWrapper and
 * reports the outcome to a FetchContext on the main thread. check POSTs a body to the installation
 * check endpoint, refresh GETs the status that Status.from parses, and refreshUpdate GETs the
 * update details that Status.fromUpdate parses. Each method formats the unit id into a path from
 * Settings.generateUrl, appends getParams as query parameters, and enqueues the call with a
 * ConnectionCallback. A response counts as success only when its message is OK. Every other
 * outcome reaches the callback as an error or a session expiry tagged with the caller's
 * identifier.
 */
package nl.welmemex.tcommtelematics.installer.api.status;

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

public class StatusConnection extends ConnectionWrapper
{
	public static final String
			STATUS_CHECK = "status_check",
			STATUS_REFRESH = "status_refresh";

	static
	{
		Timber.tag(StatusConnection.class.getSimpleName());
	}

	public StatusConnection(String publicKey, String privateKey)
	{
		super(publicKey, privateKey);
	}

	private StatusConnection()
	{
	}

	/**
	 * POSTs postParams to installations/check/{unitId} with getParams added as query
	 * parameters. getParams must be non-null. Success is reported as a StatusSuccess carrying the
	 * identifier.
	 */
	public void check(final FetchContext callback, HashMap<String, String> getParams, RequestBody postParams, Integer unitId, final String identifier)
	{
		// unitId fills a %s placeholder here, unlike the %d in the Status paths; a null id becomes
		// the text null in the path.
		HttpUrl.Builder httpBuilder = HttpUrl.parse(String.format(Settings.generateUrl("installations/check/%s"), unitId)).newBuilder();
		for (Map.Entry<String, String> entry : getParams.entrySet())
		{
			httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		HttpUrl httpUrl = httpBuilder.build();

		Request request = new Request.Builder()
				.url(httpUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
				.post(postParams)
				.build();

		// enqueue returns at once, and the response is handled later, off the calling thread.
		getClient().newCall(request).enqueue(new ConnectionCallback()
		{
			// Posting through a handler on the main looper moves every FetchContext call onto the
			// main thread, whichever thread the response arrives on.
			Handler mainHandler = new Handler(Looper.getMainLooper());

			@Override
			public void onResponse(Call call, final JSONObject jsonObject)
			{
				Timber.d("OnResponse JSONObject %s", jsonObject.toString());

				try
				{
					// Only a message of "OK", compared case-insensitively, produces onSuccess. Any
					// other message posts the error. A missing "message" key throws and is
					// reported through the catch.
					if (jsonObject.getString("message").equalsIgnoreCase("OK"))
					{
						final StatusSuccess result = new StatusSuccess(identifier);
						mainHandler.post(() -> callback.onSuccess(result));
					}
					else
					{
						mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Timber.d("Response Error: %s", jsonObject.toString());

					mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
				}
			}

			// Session expiry goes to its own callback method with a SessionError, not through
			// onError.
			@Override
			public void onSessionExpired()
			{
				Timber.e("onSessionExpired.");
				mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
			}

			// onPostSuccess gets the same treatment as onPostError: the caller receives
			// UNEXPECTED_RESPONSE.
			@Override
			public void onPostSuccess()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}

			@Override
			public void onPostError()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}
		});
	}

	public void refresh(final FetchContext callback, HashMap<String, String> getParams, Integer unitId, final String identifier)
	{
		// Builds the URL the same way as check, but from Status.subPathItem, and sends a GET with
		// no body.
		HttpUrl.Builder httpBuilder = HttpUrl.parse(String.format(Settings.generateUrl(Status.subPathItem), unitId)).newBuilder();
		// getParams must be non-null here too; an empty map leaves the URL without a query.
		for (Map.Entry<String, String> entry : getParams.entrySet())
		{
			httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		HttpUrl httpUrl = httpBuilder.build();

		Request request = new Request.Builder()
				.url(httpUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
				.get()
				.build();

		getClient().newCall(request).enqueue(new ConnectionCallback()
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());

			@Override
			public void onResponse(Call call, final JSONObject jsonObject)
			{
				Timber.d("OnResponse JSONObject %s", jsonObject.toString());

				try
				{
					if (jsonObject.getString("message").equalsIgnoreCase("OK"))
					{
						// The status sits at data.status. Status.from catches its own parse
						// errors, so only a missing message, data or status object reaches the
						// catch below. A malformed timestamp still yields a success with a partly
						// filled Status.
						final Status result = Status.from(jsonObject.getJSONObject("data").getJSONObject("status"));
						result.setIdentifier(identifier);
						mainHandler.post(() -> callback.onSuccess(result));
					}
					else
					{
						mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Timber.d("Response Error: %s", jsonObject.toString());

					mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
				}
			}

			@Override
			public void onSessionExpired()
			{
				Timber.e("onSessionExpired.");
				mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
			}

			@Override
			public void onPostSuccess()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}

			@Override
			public void onPostError()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}
		});
	}

	public void refreshUpdate(final FetchContext callback, HashMap<String, String> getParams, Integer unitId, final String identifier)
	{
		// Uses Status.subPathItemUpdate; the rest of the request matches refresh.
		HttpUrl.Builder httpBuilder = HttpUrl.parse(String.format(Settings.generateUrl(Status.subPathItemUpdate), unitId)).newBuilder();
		for (Map.Entry<String, String> entry : getParams.entrySet())
		{
			httpBuilder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		HttpUrl httpUrl = httpBuilder.build();

		Request request = new Request.Builder()
				.url(httpUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30")
				.get()
				.build();

		getClient().newCall(request).enqueue(new ConnectionCallback()
		{
			Handler mainHandler = new Handler(Looper.getMainLooper());

			@Override
			public void onResponse(Call call, final JSONObject jsonObject)
			{
				Timber.d("OnResponse JSONObject %s", jsonObject.toString());

				try
				{
					if (jsonObject.getString("message").equalsIgnoreCase("OK"))
					{
						// fromUpdate receives the data object, so the update fields are read from
						// data.update.update. Its own parse errors are swallowed inside it and
						// never reach the catch here.
						final Status result = Status.fromUpdate(jsonObject.getJSONObject("data"));
						// A unit with no update keeps the EMPTY identifier and is still delivered
						// through onSuccess without the caller's identifier, so a receiver tells
						// it apart from a real update with isEmpty.
						if (!result.isEmpty())
						{
							result.setIdentifier(identifier);
						}
						mainHandler.post(() -> callback.onSuccess(result));
					}
					else
					{
						mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Timber.d("Response Error: %s", jsonObject.toString());

					mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
				}
			}

			@Override
			public void onSessionExpired()
			{
				Timber.e("onSessionExpired.");
				mainHandler.post(() -> callback.onSessionExpired(new SessionError(identifier, FetchError.SESSION_EXPIRED)));
			}

			@Override
			public void onPostSuccess()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}

			@Override
			public void onPostError()
			{
				mainHandler.post(() -> callback.onError(new StatusError(identifier, FetchError.UNEXPECTED_RESPONSE)));
			}
		});
	}

}

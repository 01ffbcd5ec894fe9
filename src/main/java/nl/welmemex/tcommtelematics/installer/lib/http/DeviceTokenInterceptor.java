/*
 * OkHttp interceptor that appends a device_id query parameter to each request while a token is
 * stored. The token is a static field, so setToken and clear affect every instance and all later
 * requests.
 */
package nl.welmemex.tcommtelematics.installer.lib.http;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DeviceTokenInterceptor implements Interceptor {

	private static String mDeviceToken;

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		// A null or empty token leaves the request unchanged.
		if (mDeviceToken != null && !TextUtils.isEmpty
				(mDeviceToken)) {
			HttpUrl url = request
					.url()
					.newBuilder()
					.addQueryParameter("device_id", mDeviceToken)
					.build();
			request = request.newBuilder().url(url).build();
		}
		return chain.proceed(request);
	}

	public static String getToken() {
		return mDeviceToken;
	}

	public static void setToken(String token) {
		mDeviceToken = token;
	}

	public static void clear() {
		mDeviceToken = null;
	}
}

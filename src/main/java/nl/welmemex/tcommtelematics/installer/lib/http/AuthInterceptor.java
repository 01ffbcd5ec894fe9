/*
 * OkHttp interceptor that signs each outgoing request by adding two query parameters: a hash from
 * HmacSha256.encode, keyed with the private key, and the public key itself. The hash covers the
 * URL-decoded path without its leading slash, plus everything that follows the path in the URL. If
 * any step throws, the request still goes out, but without either parameter.
 */
package nl.welmemex.tcommtelematics.installer.lib.http;

import java.io.IOException;
import java.net.URLDecoder;

import nl.welmemex.tcommtelematics.installer.lib.HmacSha256;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class AuthInterceptor implements Interceptor {

	protected String mPublicKey;
	protected String mPrivateKey;

	public AuthInterceptor(String publicKey, String privateKey) {
		mPublicKey = publicKey;
		mPrivateKey = privateKey;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		HttpUrl signedUrl = null;
		try {
			String path;
			HttpUrl originalHttpUrl = chain.request().url();
			Timber.d("==========URL============");
			Timber.d(originalHttpUrl.toString());
			path = originalHttpUrl.uri().getPath().substring(1);
			Timber.d("path %s", path);

			String fullPath;
			String requestParamString = "";
			try {
				// split treats path as a regex and index 1 is the text after its first match, e.g.
				// "?x=1"; with no query the split yields one piece, index 1 throws and the string
				// stays empty.
				requestParamString = originalHttpUrl.toString().split(path)[1];
			} catch (Exception e) {
				Timber.d("Url does not contain any request parameters.. continue");
			}
			Timber.d("RequestParamString %s", requestParamString);
			fullPath = path + requestParamString;
			Timber.d("Fullpath %s", fullPath);

			// The hash is computed over the decoded path plus query string
			String decoded = URLDecoder.decode(fullPath, "UTF-8");
			Timber.d("Using decoded for hash %s", decoded);
			signedUrl = chain.request()
					.url()
					.newBuilder()
					.addQueryParameter("hash", HmacSha256.encode(decoded, mPrivateKey))
					.addQueryParameter("key", mPublicKey)
					.build();
			Timber.d(signedUrl.toString());
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the request proceeds with its original URL, unsigned.
			signedUrl = chain.request().url().newBuilder().build();
		}
		Request clone = chain
				.request()
				.newBuilder()
				.url(signedUrl)
				.build();

		return chain.proceed(clone);
	}
}

package nl.welmemex.tcommtelematics.installer.lib;

import nl.welmemex.tcommtelematics.installer.lib.http.AuthInterceptor;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Base of the connections: an OkHttp client that adds the device id to every request and, when
 * keys are given, signs it.
 */
public class ConnectionWrapper {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient sBaseClient = new OkHttpClient();

    private OkHttpClient mClient;

    public ConnectionWrapper() {
        this(null, null);
    }

    public ConnectionWrapper(String publicKey, String privateKey) {
        // The device id is added first, so that it is part of the signed url.
        OkHttpClient.Builder builder = sBaseClient.newBuilder().addInterceptor(new DeviceTokenInterceptor());
        if (publicKey != null && privateKey != null) {
            builder.addInterceptor(new AuthInterceptor(publicKey, privateKey));
        }
        mClient = builder.build();
    }

    protected OkHttpClient getClient() {
        return mClient;
    }
}

package nl.welmemex.tcommtelematics.installer.lib;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Reads a response and hands it on: a 401 while the session is checked to onSessionExpired, a
 * JSON object to onResponse(Call, JSONObject), any other body to onPostSuccess or, for a failed
 * request, onPostError.
 */
public abstract class ConnectionCallback implements Callback {
    private boolean mCheckSession;

    public ConnectionCallback() {
        this(true);
    }

    public ConnectionCallback(boolean checkSession) {
        mCheckSession = checkSession;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Timber.e(e);
        onPostError();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (mCheckSession && response.code() == 401) {
            response.close();
            onSessionExpired();
            return;
        }
        JSONObject json;
        try (ResponseBody body = response.body()) {
            json = new JSONObject(body != null ? body.string() : "");
        } catch (JSONException e) {
            if (response.isSuccessful()) {
                onPostSuccess();
            } else {
                onPostError();
            }
            return;
        }
        onResponse(call, json);
    }

    public void onResponse(Call call, JSONObject json) {
    }

    public abstract void onSessionExpired();

    public abstract void onPostSuccess();

    public abstract void onPostError();
}

/*
 * Turns push messages into notifications and registers this device's push token with the backend.
 * When a new token arrives it is uploaded only if a key pair is stored and the user is logged in.
 * The service passes itself as the fetch context, so the upload reports back through onSuccess or
 * onError under the identifier "device_token_save". Incoming messages are dropped while logged
 * out. Otherwise sendNotification builds a notification that opens the splash screen, optionally
 * pointing it at a unit.
 */
package nl.welmemex.tcommtelematics.installer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.SplashscreenActivity;
import nl.welmemex.tcommtelematics.installer.api.firebase.DeviceTokenConnection;
import nl.welmemex.tcommtelematics.installer.api.firebase.DeviceTokenError;
import nl.welmemex.tcommtelematics.installer.api.firebase.DeviceTokenSuccess;
import nl.welmemex.tcommtelematics.installer.lib.ConnectionWrapper;
import nl.welmemex.tcommtelematics.installer.lib.Settings;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchContext;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchError;
import nl.welmemex.tcommtelematics.installer.lib.fetch.FetchResult;
import nl.welmemex.tcommtelematics.installer.lib.http.DeviceTokenInterceptor;

import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService implements FetchContext{

    /**
     * Holds the token from the latest onNewToken call in this instance; onSuccess reads it so the
     * token is saved to preferences only after the server accepts it.
     */
    String mDeviceToken = null;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Hands the token to the HTTP interceptor first, so it is set even when the upload below
        // is skipped.
        DeviceTokenInterceptor.setToken(token);
        mDeviceToken = token;
        Timber.e("Refreshed token: %s", mDeviceToken);
        Timber.e(Settings.getDeviceVendorCombination(this));
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean hasLogin = sp.getBoolean("saved_is_login", false);
        String firebaseToken = sp.getString("saved_firebase_token", null);
        String pubkey = sp.getString("setting_public_key", "");
        String privkey = sp.getString("settings_private_key", "");

        // Uploads only with a non-empty public and private key and a saved login; if any of these
        // is missing the token is not sent or saved here.
        if(!TextUtils.isEmpty(pubkey) && !TextUtils.isEmpty(privkey) && hasLogin){
            // Skips the upload when the token equals the last confirmed one. With nothing saved
            // yet (null) it sends; with "abc" saved and "abc" received it does nothing.
            if(mDeviceToken != null && ((firebaseToken == null) || !(firebaseToken.equals(mDeviceToken))))
            {
                Timber.e("DevivceToken: %s", mDeviceToken);
                JSONObject jsonObject = new JSONObject();
                try{
                    DeviceTokenInterceptor.setToken(mDeviceToken);
                    jsonObject.put("vendor_id", Settings.getDeviceVendorCombination(this));
                    jsonObject.put("token", mDeviceToken);
                    RequestBody body = RequestBody.create(ConnectionWrapper.MEDIA_TYPE_JSON, jsonObject.toString());
                    DeviceTokenConnection apiRequest = new DeviceTokenConnection(pubkey, privkey);
                    // The identifier passed here is what onSuccess and onError compare against to
                    // recognise this request's outcome.
                    apiRequest.save(this, body, "device_token_save");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSuccess(FetchResult result) {
        // The token and date are written only on success. After a failed upload the saved token
        // still differs from the new one, so a later onNewToken with that token would try again.
        if(result instanceof DeviceTokenSuccess && result.getIdentifier().equals("device_token_save"))
        {
            Timber.e("DeviceToken registered in service");
            if(mDeviceToken != null) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("saved_firebase_token", mDeviceToken).putString("saved_firebase_date", DateTime.now().toString(DateTimeFormat.forPattern("dd-MM-yyy"))).apply();
            }
        }
    }

    @Override
    public void onError(FetchError error) {
        if(error instanceof DeviceTokenError && error.getIdentifier().equals("device_token_save"))
        {
            Timber.e("DeviceToken register failed in service");
        }
    }

    @Override
    public void onSessionExpired(FetchError error){};

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.e("From: %s", remoteMessage.getFrom());

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean hasLogin = sp.getBoolean("saved_is_login", false);

        // A message that arrives while logged out is dropped without showing anything.
        if(!hasLogin) {
            return;
        }

        // A data payload takes precedence, so the notification body is used only for messages
        // without data.
        if (remoteMessage.getData().size() > 0) {
            Timber.e("Message data payload: %s", remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();
            String message = data.get("message");
            String payload = data.get("data");

            try {
                // The "data" entry is itself a JSON string. If parsing fails or unit_id is not an
                // integer, the exception is caught below and no notification is shown.
                JSONObject jsonData = new JSONObject(payload);
                // optString with a null fallback lets a missing unit_id be told apart from a
                // present one.
                String unitId       = jsonData.optString("unit_id", null);
                if(unitId != null) {
                    int id = Integer.valueOf(jsonData.getString("unit_id"));
                    Timber.e("Put extra Unit id %d", id);
                    // Passes -1 as the fallback id; the unit id becomes both the request code and
                    // the notification id.
                    sendNotification(message, -1, id, this);
                }else{
                    Timber.e("No UNIT_ID Found in payload");
                }
            }catch(Exception e) {
                e.printStackTrace();
            }

        } else if (remoteMessage.getNotification() != null) {
            Timber.e("Message Notification Body: %s", remoteMessage.getNotification().getBody());
            // Notification-only messages carry no unit, so they all share id -1 and each replaces
            // the previous one.
            sendNotification(remoteMessage.getNotification().getBody(), -1, null, this);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     * @param id notification id used when no unit id is given
     * @param unitId unit to open from the notification, or null
     * @param context context used to build and show the notification
     */
    public void sendNotification(String messageBody, @NonNull Integer id, @Nullable Integer unitId, Context context) {
        Intent intent = new Intent(context, SplashscreenActivity.class);

        // Without a unit id the intent carries no extras and simply opens the splash screen.
        if(unitId != null) {
            intent.putExtra("open_acivity", SplashscreenActivity.ACTIVITY_ADD_UNIT);
            // The unit id travels as a decimal string rather than an int extra.
            intent.putExtra("unit_id", String.format(Locale.GERMAN, "%d", unitId));
            intent.putExtra("unit_installer", false);
        }
        // CLEAR_TOP reuses an existing splash screen instead of stacking a new one on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the unit id as the request code gives each unit its own PendingIntent, so extras
        // for one unit do not overwrite another's. FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context, unitId != null ? unitId : id, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
            new NotificationCompat.Builder(context, "nl.welmemex.tcommtelematics.DEFAULT")
                .setSmallIcon(R.drawable.ic_stat_tt_circle)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(messageBody)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The notification id matches the request code, so a new message for unit 42 replaces
            // any notification already shown for unit 42. A null manager means nothing is shown.
            notificationManager.notify(unitId != null ? unitId : id, notificationBuilder.build());
        }
    }

}

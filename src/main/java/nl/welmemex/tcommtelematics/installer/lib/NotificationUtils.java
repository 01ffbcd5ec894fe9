package nl.welmemex.tcommtelematics.installer.lib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import nl.welmemex.tcommtelematics.installer.R;

/**
 * Creates the notification channel that push messages are posted to.
 */
public class NotificationUtils {
    public static final String DEFAULT_CHANNEL_ID = "nl.welmemex.tcommtelematics.DEFAULT";

    public NotificationUtils(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}

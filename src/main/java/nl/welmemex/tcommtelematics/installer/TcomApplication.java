package nl.welmemex.tcommtelematics.installer;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

import nl.welmemex.tcommtelematics.installer.lib.NotificationUtils;

import timber.log.Timber;

public class TcomApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The app's Timber logging goes to the day's file (FileLoggingTree below).
        Timber.plant(new FileLoggingTree(this));

        // Joda time zone data is set up before any component uses Joda types.
        JodaTimeAndroid.init(this);

        // Crashlytics starts in every build, and debuggable(true) applies regardless of
        // BuildConfig.DEBUG.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)  // Enables Crashlytics debugger
                .build());

        // Constructed for its side effects; the instance is not kept.
        new NotificationUtils(this);
    }

    /**
     * Timber tree that appends each message to one HTML file per day under Downloads/TCommLogs. As
     * an inner class, it holds a reference to the application.
     */
    public class FileLoggingTree extends Timber.DebugTree {
        private Context context;

        public FileLoggingTree(Context context) {
            this.context = context;
        }

        /**
         * Write a log message to its destination. Called for all level-specific methods by default.
         *  @param priority Log level. See {@link Log} for constants.
         * @param tag      Explicit or inferred tag. May be {@code null}.
         * @param message  Formatted log message. May be {@code null}, but then {@code t} will not be.
         * @param t        Accompanying exceptions. May be {@code null}, but then {@code message} will not be.
         */
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            try {
                File fileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TCommLogs");
                // mkdir creates only the last directory level, so Downloads must already exist.
                if (!fileDir.exists()) fileDir.mkdir();
                String date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

                String timeStamp = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault()).format(new Date());
                // One file per local day, named by the dd-MM-yyyy pattern plus ".html". Writes on
                // the same day append to the same file.
                String fileName = date + ".html";

                File saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/TCommLogs" + File.separator + fileName);
                // Has no effect if the file already exists.
                saveFile.createNewFile();

                if (saveFile.exists()) {
                    OutputStream fo = new FileOutputStream(saveFile, true);
                    // Only the timestamp and message are written; priority, tag and the throwable
                    // are dropped. The bytes use the platform default charset.
                    fo.write(("<p style=\"background:lightgray;\"><strong style=\"background:lightblue;\">&nbsp&nbsp" + timeStamp + " :&nbsp&nbsp</strong>&nbsp&nbsp" + message + "</p>").getBytes());
                    fo.close();
                }

                if (context != null) {
                    // Scanning makes the file visible to media apps and USB file transfer.
                    MediaScannerConnection.scanFile(context,
                            new String[]{saveFile.getAbsolutePath()},
                            null,
                            null);
                }

            } catch (Exception e) {
                // Failures go only to logcat, so a logging error never reaches the caller.
                Log.e("WS", "Error while logging into file : " + e);
            }
        }
    }

}

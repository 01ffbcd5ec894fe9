package nl.welmemex.tcommtelematics.installer.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class Settings {

    /**
     * Stored value keys; renaming a string loses access to values saved under the old one.
     */
    public static final String PRIVATE_KEY = "settings_private_key";
    public static final String PUBLIC_KEY = "setting_public_key";
    public static final String USER_ID = "settings_user_id";

    public static final String FIREBASE_TOKEN = "saved_firebase_token";
    public static final String FIREBASE_DATE = "saved_firebase_date";
    public static final String UNIQUE_ID = "saved_unique_id";
    public static final String IS_LOGGED_IN = "saved_is_login";

    //normal API
    public static String appName = "fleetapp";
    public static String scheme = "https";
    public static String host = "fleetportal.example";
    /**
     * Built once from scheme when the class loads, so assigning scheme later leaves protocol
     * unchanged.
     */
    public static String protocol = scheme + "://";
    public static String prefix = "portal.";

    public static String path = "/";
    public static String ext = "";

    //version check and unit photos, outside the normal API
    public static String versionUrl = "https://apps.vendor.example/info.json";
    public static String imageHost = "http://portal.fleet-provider.example";


    /**
     * Generate complete URL based on app properties
     *
     * @param url endpoint url
     * @return complete api url including the extension
     */
    public static String generateUrl(String url) {
        return protocol + prefix + host + path + url + ext;
    }

    /**
     * Generate complete URL based on app properties
     *
     * @param url endpoint url
     * @return complete api url without the extension
     */
    public static String generateUrlNoExt(String url) {
        return protocol + prefix + host + path + url;
    }


    /**
     * Builds token needed for communication with the server
     *
     * @param context
     * @return dot separated combination of package name, build type, flavor, version code, version name,
     * device brand, manufacturer, device, model, "android_id" and serial
     */
    public static String getDeviceVendorCombination(Context context) {
        String serial = "";
        // From Android O the serial needs READ_PHONE_STATE; without it, or on any exception,
        // serial stays empty.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    serial = Build.getSerial();
                }
            } catch (Exception e) {}
        } else {
            serial = Build.SERIAL;
        }

        String buildType = "release";
        String appFlavor = "planner";
        String packageName = "com.example.fleet.planner";
        // Fields are joined with dots, but values such as "1.3.0" hold dots too, so splitting on
        // dots does not recover the fields.
        return String.format("%s.%s.%s.%s.%s.%s.%s.%s.%s.%s.%s",
                packageName,
                buildType,
                appFlavor,
                25,
                "1.3.0",
                android.os.Build.BRAND,
                android.os.Build.MANUFACTURER,
                android.os.Build.DEVICE,
                android.os.Build.MODEL,
                "android_id",
                serial
        );
    }


}

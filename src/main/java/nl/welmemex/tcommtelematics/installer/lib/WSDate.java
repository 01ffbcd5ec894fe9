/*
 * Holds date and time pattern strings as shared constants, with year-first forms for the API and
 * day-first forms for display.
 */
package nl.welmemex.tcommtelematics.installer.lib;

public class WSDate {

    public static final String FORMAT_API = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_API_NOTIME = "yyyy-MM-dd";
    /**
     * Holds the same fields as FORMAT_API, but as digits only with no separators.
     */
    public static final String FORMAT_CLEAN = "yyyyMMddHHmmss";
    public static final String FORMAT_DISPLAY = "dd-MM-yyy HH:mm:ss";
    public static final String FORMAT_DISPLAY_NO_SECONDS = "dd-MM-yyy HH:mm";
    public static final String FORMAT_DISPLAY_NOTIME = "dd-MM-yyy";
    public static final String FORMAT_DISPLAY_TIME = "HH:mm:ss";
    public static final String FORMAT_DISPLAY_ONLY_TIME = "HH:mm";

}

/*
 * Maps each THEME value to a pair of color resource ids and returns them in a new two-element
 * array on every call. The lighter or primary shade comes first and the darker shade second.
 */
package nl.welmemex.tcommtelematics.installer.lib;

import nl.welmemex.tcommtelematics.installer.R;

/**
 * Class that handles and returns colors of different themes, which can be set via
 * {@link StatusColorTheme#getThemeColors(THEME)}
 */
public class StatusColorTheme {

    public enum THEME {
        THEME_DEFAULT,
        THEME_GREEN,
        THEME_RED,
        THEME_TEAL,
        THEME_BLUE_GREY
    }

    public static int[] getThemeColors(THEME theme) {
        switch (theme) {
            case THEME_GREEN:
                return new int[]{R.color.green_light, R.color.green_dark};
            case THEME_RED:
                return new int[]{R.color.red_light, R.color.red_dark};
            case THEME_TEAL:
                return new int[]{R.color.md_teal_600, R.color.md_teal_900};
            case THEME_BLUE_GREY:
                return new int[]{R.color.md_blue_grey_600, R.color.md_blue_grey_900};
            // THEME_DEFAULT, and any THEME value without its own case, gets the app's primary and
            // primary-dark colors.
            default:
                return new int[]{R.color.colorPrimary, R.color.colorPrimaryDark};
        }
    }
}

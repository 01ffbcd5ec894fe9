/*
 * Holds four color resource ids as constants, where c1 and c3 both refer to colorPrimary.
 */
package nl.welmemex.tcommtelematics.installer.lib;

import nl.welmemex.tcommtelematics.installer.R;

public class SwipeRefreshTheme {

    public static final int c1 = R.color.colorPrimary;
    public static final int c2 = R.color.colorPrimaryDark;
    public static final int c3 = R.color.colorPrimary;
    public static final int c4 = R.color.colorAccent;
}

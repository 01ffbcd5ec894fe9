package nl.welmemex.tcommtelematics.installer.lib;

public class SwipeRefreshTheme {

    /**
     * c1 and c3 hold the same value.
     */
    public static final int c1 = 2131099700;
    public static final int c2 = 2131099701;
    public static final int c3 = 2131099700;
    public static final int c4 = 2131099695;
}

package nl.welmemex.tcommtelematics.installer.lib;

/**
 * Callback for when a list has been scrolled to its bottom.
 */
public interface OnBottomReachedListener {
    /**
     * Receives the list position at which the bottom was reached.
     */
    void onBottomReached(int position);
}

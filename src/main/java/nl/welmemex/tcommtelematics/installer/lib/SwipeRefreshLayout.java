package nl.welmemex.tcommtelematics.installer.lib;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Keeps a refreshing state set before the first layout and applies it once the layout is done,
 * so the loading circle is displayed at load
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    private boolean mMeasured = false;
    private boolean mPreMeasureRefreshing = false;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only on the first layout, applying any state requested earlier; after this
        // setRefreshing passes straight through.
        if (!mMeasured) {
            mMeasured = true;
            setRefreshing(mPreMeasureRefreshing);
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (mMeasured) {
            super.setRefreshing(refreshing);
        } else {
            // Before the first layout only the latest value is kept.
            mPreMeasureRefreshing = refreshing;
        }
    }
}

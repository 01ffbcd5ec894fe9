/*
 * CoordinatorLayout behavior that hides a floating action button when content scrolls toward its
 * end and shows it again when scrolling back. It accepts every vertical nested scroll, and it only
 * shows the button again while the button is enabled.
 */
package nl.welmemex.tcommtelematics.installer.lib.ui;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {

	/**
	 * This constructor signature lets the behavior be attached from layout XML; both arguments are
	 * ignored.
	 */
	public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
		super();
	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, final FloatingActionButton fab,
	                                   View directTargetChild, View target,
	                                   int nestedScrollAxes) {
		// Accepting all vertical scrolls is what makes onNestedScroll below receive them.
		return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
				|| super.onStartNestedScroll(coordinatorLayout, fab, directTargetChild,
				target, nestedScrollAxes);
	}

	@Override
	public void onNestedScroll(CoordinatorLayout coordinatorLayout,
	                           FloatingActionButton child, View target, int dxConsumed, int
			                           dyConsumed, int dxUnconsumed, int dyUnconsumed) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed,
				dyUnconsumed);
		// Positive dyConsumed hides a visible button; negative dyConsumed shows a hidden one, and
		// zero changes nothing.
		if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
			child.hide();
		} else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
			if (child.isEnabled()) {
				boolean snackBarIsActive = false;
				// Scans the direct children for a Snackbar layout. If one is present, translationY
				// is left as it is, since the base behavior may be offsetting the button for it.
				for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
					if (coordinatorLayout.getChildAt(i) instanceof Snackbar.SnackbarLayout) {
						snackBarIsActive = true;
					}
				}
				if (!snackBarIsActive) {
					child.setTranslationY(0);
					child.show();
				} else {
					child.show();
				}
			}
		}
	}
}

/*
 * Binds UnitActivity's four view fields after the base activity's bindings, and clears them before
 * the base ones. Each lookup requires the view to exist under the source, and the last three also
 * check its type. mSwipeRefreshLayout resolves to the project's own SwipeRefreshLayout class.
 * Unbinding twice throws, because the target reference is cleared on the first call.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout;

public class UnitActivity_ViewBinding extends AppActivity_ViewBinding {
  private UnitActivity target;

  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target) {
    // Without a given source, views are looked up under the window's decor view, which holds the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mSnackbarLayout = Utils.findRequiredViewAsType(source, R.id.snackbarLayout, "field 'mSnackbarLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    UnitActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mSnackbarLayout = null;

    // The base bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}

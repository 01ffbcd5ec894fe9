/*
 * Butterknife binding for UnitOverviewActivity: the constructor looks up the root view,
 * swipe-refresh layout and RecyclerView by id and assigns them to the activity's fields, and
 * unbind clears those fields. The one-argument constructor binds against the window's decor view.
 * A second unbind throws IllegalStateException, because the first one already cleared the stored
 * target.
 */
package nl.welmemex.tcommtelematics.installer.installer;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout;

public class UnitOverviewActivity_ViewBinding extends AppActivity_ViewBinding {
  private UnitOverviewActivity target;

  @UiThread
  public UnitOverviewActivity_ViewBinding(UnitOverviewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitOverviewActivity_ViewBinding(UnitOverviewActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    UnitOverviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;

    super.unbind();
  }
}

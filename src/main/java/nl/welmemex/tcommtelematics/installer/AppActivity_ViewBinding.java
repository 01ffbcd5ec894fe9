/*
 * ButterKnife binding for AppActivity. The constructor looks up the two optional views under the
 * given root, the window's decor view by default, and writes them into the activity's fields.
 * unbind clears them again, and a second unbind throws IllegalStateException.
 */
package nl.welmemex.tcommtelematics.installer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppActivity_ViewBinding implements Unbinder {
  private AppActivity target;

  @UiThread
  public AppActivity_ViewBinding(AppActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AppActivity_ViewBinding(AppActivity target, View source) {
    this.target = target;

    // findViewById gives null when the layout lacks the id, which matches the field's @Nullable.
    target.mNoInternetView = source.findViewById(R.id.no_internet_connection);
    target.mToolbarView = Utils.findOptionalViewAsType(source, R.id.toolbar_inc, "field 'mToolbarView'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AppActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNoInternetView = null;
    target.mToolbarView = null;
  }
}

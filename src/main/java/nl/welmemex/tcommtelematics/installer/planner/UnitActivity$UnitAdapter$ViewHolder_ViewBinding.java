/*
 * Binds the six row views of the unit list's ViewHolder to its fields, then clears them again on
 * unbind. The constructor looks up each id inside the given row view. Each view must exist and be
 * of the stated type, and the quoted field name is used in the error if it is not. unbind nulls
 * both the holder's fields and this binding's own target reference.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.R;

public class UnitActivity$UnitAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UnitActivity.UnitAdapter.ViewHolder target;

  @UiThread
  public UnitActivity$UnitAdapter$ViewHolder_ViewBinding(UnitActivity.UnitAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.empty = Utils.findRequiredViewAsType(source, R.id.recycler_empty, "field 'empty'", TextView.class);
    target.plate = Utils.findRequiredViewAsType(source, R.id.recycler_plate, "field 'plate'", TextView.class);
    target.client = Utils.findRequiredViewAsType(source, R.id.recycler_client_name, "field 'client'", TextView.class);
    target.imei = Utils.findRequiredViewAsType(source, R.id.recycler_imei, "field 'imei'", TextView.class);
    target.installer = Utils.findRequiredViewAsType(source, R.id.recycler_installer_label, "field 'installer'", TextView.class);
    target.hangerLinked = Utils.findRequiredViewAsType(source, R.id.recycler_hanger_linked, "field 'hangerLinked'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UnitActivity.UnitAdapter.ViewHolder target = this.target;
    // The target reference is cleared before the fields, so a second unbind call throws rather
    // than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.empty = null;
    target.plate = null;
    target.client = null;
    target.imei = null;
    target.installer = null;
    target.hangerLinked = null;
  }
}

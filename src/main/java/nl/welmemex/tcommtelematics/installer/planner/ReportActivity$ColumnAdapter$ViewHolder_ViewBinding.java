/*
 * Connects the twelve view fields of ReportActivity.ColumnAdapter.ViewHolder to the views of an
 * inflated row, and later clears them. ButterKnife.bind in the ViewHolder constructor creates this
 * binding, which looks each view up by id inside the given source view. unbind drops those links
 * again and can run only once.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.R;

public class ReportActivity$ColumnAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ReportActivity.ColumnAdapter.ViewHolder target;

  @UiThread
  public ReportActivity$ColumnAdapter$ViewHolder_ViewBinding(
      ReportActivity.ColumnAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field when the id is missing from source or the
    // view has a different type. A layout that lacks one of these ids therefore fails as soon as a
    // row holder is created.
    target.row1 = Utils.findRequiredViewAsType(source, R.id.recycler_row1, "field 'row1'", TextView.class);
    target.row2 = Utils.findRequiredViewAsType(source, R.id.recycler_row2, "field 'row2'", TextView.class);
    target.row3 = Utils.findRequiredViewAsType(source, R.id.recycler_row3, "field 'row3'", TextView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.recycler_display_empty, "field 'empty'", TextView.class);
    target.status = Utils.findRequiredView(source, R.id.recycler_display_status, "field 'status'");
    target.warning = Utils.findRequiredViewAsType(source, R.id.recycler_display_warning, "field 'warning'", ImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.recycler_avatar, "field 'avatar'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.recycler_image, "field 'image'", ImageView.class);
    target.button1 = Utils.findRequiredViewAsType(source, R.id.recycler_button, "field 'button1'", ImageButton.class);
    target.button2 = Utils.findRequiredViewAsType(source, R.id.recycler_button2, "field 'button2'", ImageButton.class);
    target.onlineStatus = Utils.findRequiredViewAsType(source, R.id.recycler_online_status, "field 'onlineStatus'", ImageView.class);
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.recycler_checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity.ColumnAdapter.ViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of running again. After unbind the
    // holder keeps no references to the row's views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.row1 = null;
    target.row2 = null;
    target.row3 = null;
    target.empty = null;
    target.status = null;
    target.warning = null;
    target.avatar = null;
    target.image = null;
    target.button1 = null;
    target.button2 = null;
    target.onlineStatus = null;
    target.checkBox = null;
  }
}

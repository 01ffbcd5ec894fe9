/*
 * Butter Knife binding for a BooleanAdapter view holder. The constructor looks up six views in the
 * row by id and stores each one in a field of the holder, and unbind sets those fields back to
 * null. Each lookup is required, so a missing id or a view of another type throws with the quoted
 * field name in the message. unbind works only once, because it nulls its own target reference.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.R;

public class AlarmActivity$BooleanAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlarmActivity.BooleanAdapter.ViewHolder target;

  @UiThread
  public AlarmActivity$BooleanAdapter$ViewHolder_ViewBinding(AlarmActivity.BooleanAdapter.ViewHolder target, View source) {
    this.target = target;

    // The recycler_display_empty id is also bound by the door and temperature holder bindings, so
    // all three row layouts must contain it.
    target.empty = Utils.findRequiredViewAsType(source, R.id.recycler_display_empty, "field 'empty'", TextView.class);
    target.booleanCheckbox = Utils.findRequiredViewAsType(source, R.id.recycler_boolean_checkbox, "field 'booleanCheckbox'", AppCompatCheckBox.class);
    target.booleanName = Utils.findRequiredViewAsType(source, R.id.recycler_boolean_name, "field 'booleanName'", TextView.class);
    target.booleanDelay = Utils.findRequiredViewAsType(source, R.id.recycler_boolean_delay, "field 'booleanDelay'", EditText.class);
    target.blockLeft = Utils.findRequiredViewAsType(source, R.id.blockLeft, "field 'blockLeft'", LinearLayout.class);
    target.blockRight = Utils.findRequiredViewAsType(source, R.id.blockRight, "field 'blockRight'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity.BooleanAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes the check above reject any later unbind.
    this.target = null;

    target.empty = null;
    target.booleanCheckbox = null;
    target.booleanName = null;
    target.booleanDelay = null;
    target.blockLeft = null;
    target.blockRight = null;
  }
}

/*
 * Butter Knife binding for a TempAdapter view holder. The constructor looks up ten views in the
 * row by id and stores each one in a field of the holder, and unbind sets the same ten fields back
 * to null. Each lookup is required, so a missing id or a view of the wrong type throws with the
 * field name in the message. unbind may run only once; the target reference is nulled first, so a
 * second call throws.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.R;

public class AlarmActivity$TempAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlarmActivity.TempAdapter.ViewHolder target;

  @UiThread
  public AlarmActivity$TempAdapter$ViewHolder_ViewBinding(AlarmActivity.TempAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The empty, checkbox and name ids here are the ones the door and boolean holder bindings also
    // look up, so those layouts share them.
    target.empty = Utils.findRequiredViewAsType(source, R.id.recycler_display_empty, "field 'empty'", TextView.class);
    target.tempCheckbox = Utils.findRequiredViewAsType(source, R.id.recycler_temp_checkbox, "field 'tempCheckbox'", AppCompatCheckBox.class);
    target.tempName = Utils.findRequiredViewAsType(source, R.id.recycler_temp_name, "field 'tempName'", TextView.class);
    target.tempButton = Utils.findRequiredViewAsType(source, R.id.recycler_temp_button, "field 'tempButton'", Button.class);
    // Four EditText inputs follow: a minimum, a maximum and two delay fields, each required to be
    // an EditText in the row layout.
    target.tempMin = Utils.findRequiredViewAsType(source, R.id.recycler_temp_temp_min, "field 'tempMin'", EditText.class);
    target.tempMax = Utils.findRequiredViewAsType(source, R.id.recycler_temp_temp_max, "field 'tempMax'", EditText.class);
    target.tempDelayMin = Utils.findRequiredViewAsType(source, R.id.recycler_temp_delay_min, "field 'tempDelayMin'", EditText.class);
    target.tempDelayMax = Utils.findRequiredViewAsType(source, R.id.recycler_temp_delay_max, "field 'tempDelayMax'", EditText.class);
    target.blockLeft = Utils.findRequiredViewAsType(source, R.id.blockLeft, "field 'blockLeft'", LinearLayout.class);
    target.blockRight = Utils.findRequiredViewAsType(source, R.id.blockRight, "field 'blockRight'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity.TempAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the field resets is what makes a repeated unbind fail at the check
    // above.
    this.target = null;

    target.empty = null;
    target.tempCheckbox = null;
    target.tempName = null;
    target.tempButton = null;
    target.tempMin = null;
    target.tempMax = null;
    target.tempDelayMin = null;
    target.tempDelayMax = null;
    target.blockLeft = null;
    target.blockRight = null;
  }
}

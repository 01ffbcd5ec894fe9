/*
 * Butter Knife binding for a DoorAdapter view holder. The constructor looks up seven views in the
 * row by id and stores each one in a field of the holder, and unbind sets those fields back to
 * null. Each lookup is required, so the row layout must hold every id, with each view of the
 * stated type, or binding throws. A second unbind throws because the target reference is already
 * null.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.R;

public class AlarmActivity$DoorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AlarmActivity.DoorAdapter.ViewHolder target;

  @UiThread
  public AlarmActivity$DoorAdapter$ViewHolder_ViewBinding(AlarmActivity.DoorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.empty = Utils.findRequiredViewAsType(source, R.id.recycler_display_empty, "field 'empty'", TextView.class);
    // doorCheckbox and doorName bind to the recycler_temp_ ids, the same ids that the TempAdapter
    // binding uses for tempCheckbox and tempName, so the door row layout must carry those temp
    // ids.
    target.doorCheckbox = Utils.findRequiredViewAsType(source, R.id.recycler_temp_checkbox, "field 'doorCheckbox'", AppCompatCheckBox.class);
    target.doorName = Utils.findRequiredViewAsType(source, R.id.recycler_temp_name, "field 'doorName'", TextView.class);
    // The allow and restrict controls are plain Buttons, looked up separately from each other.
    target.mDoorAllow = Utils.findRequiredViewAsType(source, R.id.recycler_door_allow, "field 'mDoorAllow'", Button.class);
    target.mDoorRestrict = Utils.findRequiredViewAsType(source, R.id.recycler_door_restrict, "field 'mDoorRestrict'", Button.class);
    target.blockLeft = Utils.findRequiredViewAsType(source, R.id.blockLeft, "field 'blockLeft'", LinearLayout.class);
    target.blockRight = Utils.findRequiredViewAsType(source, R.id.blockRight, "field 'blockRight'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity.DoorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the check above reject any repeat call.
    this.target = null;

    target.empty = null;
    target.doorCheckbox = null;
    target.doorName = null;
    target.mDoorAllow = null;
    target.mDoorRestrict = null;
    target.blockLeft = null;
    target.blockRight = null;
  }
}

/*
 * Butter Knife binding for AlarmActivity. The constructors look up twenty-six views by id and
 * store each one in a field of the activity, and unbind sets those same fields back to null before
 * handing on to AppActivity_ViewBinding. The base class binds first in the constructor and unbinds
 * last, so its fields stay live for the whole time this class's fields are. unbind works only
 * once; a repeat call throws.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;

public class AlarmActivity_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Kept apart from any reference the base class holds; its null value marks this class's bindings
   * as cleared.
   */
  private AlarmActivity target;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target) {
    // Binds against the window's decor view, so the activity must have set its content view before
    // this runs, or the lookups below find nothing and throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target, View source) {
    // The base binding's lookups run before this class's own.
    super(target, source);

    this.target = target;

    // Every lookup is required: a missing id or a view of another type throws with the field name
    // in the message, so the layout must hold all twenty-six ids.
    target.mAlarmSelectUnitRl = Utils.findRequiredViewAsType(source, R.id.alarmSelectUnitRL, "field 'mAlarmSelectUnitRl'", RelativeLayout.class);
    target.mAlarmSelectedUnitRl = Utils.findRequiredViewAsType(source, R.id.alarmSelectedUnitRL, "field 'mAlarmSelectedUnitRl'", RelativeLayout.class);
    target.mSnackbarLayout = Utils.findRequiredViewAsType(source, R.id.snackbarLayout, "field 'mSnackbarLayout'", CoordinatorLayout.class);
    target.mUnitLabel1 = Utils.findRequiredViewAsType(source, R.id.unit_label1, "field 'mUnitLabel1'", TextView.class);
    target.mUnitLabel2 = Utils.findRequiredViewAsType(source, R.id.unit_label2, "field 'mUnitLabel2'", TextView.class);
    target.mUnitLabel3 = Utils.findRequiredViewAsType(source, R.id.unit_label3, "field 'mUnitLabel3'", TextView.class);
    // Idle alarm controls come next, a spinner and its checkbox, then the geofence group with
    // checkbox, item text, condition spinner and container.
    target.mIdleSpinner = Utils.findRequiredViewAsType(source, R.id.alarmIdleSpinner, "field 'mIdleSpinner'", Spinner.class);
    target.mAlarmIdleCheckbox = Utils.findRequiredViewAsType(source, R.id.alarmIdleCheckbox, "field 'mAlarmIdleCheckbox'", AppCompatCheckBox.class);
    target.mGeoFenceCheckbox = Utils.findRequiredViewAsType(source, R.id.alarmFenceCheckbox, "field 'mGeoFenceCheckbox'", AppCompatCheckBox.class);
    target.mGeoFenceTV = Utils.findRequiredViewAsType(source, R.id.alarmFenceItems, "field 'mGeoFenceTV'", TextView.class);
    target.mFenceConditionsSpinner = Utils.findRequiredViewAsType(source, R.id.alarmFenceConditionSpinner, "field 'mFenceConditionsSpinner'", Spinner.class);
    target.mAlarmFenceRL = Utils.findRequiredViewAsType(source, R.id.alarmFenceRL, "field 'mAlarmFenceRL'", RelativeLayout.class);
    target.mRecyclerTemps = Utils.findRequiredViewAsType(source, R.id.recycler_temps, "field 'mRecyclerTemps'", RecyclerView.class);
    target.mGeoLock = Utils.findRequiredViewAsType(source, R.id.alarmGeoLock, "field 'mGeoLock'", Button.class);
    // The three setpoint groups each have a container, a value input and a checkbox for indexes 1
    // to 3. They are bound in three passes by view type rather than group by group.
    target.mSetpoint1Rl = Utils.findRequiredViewAsType(source, R.id.setpoint1RL, "field 'mSetpoint1Rl'", RelativeLayout.class);
    target.mSetpoint2Rl = Utils.findRequiredViewAsType(source, R.id.setpoint2RL, "field 'mSetpoint2Rl'", RelativeLayout.class);
    target.mSetpoint3Rl = Utils.findRequiredViewAsType(source, R.id.setpoint3RL, "field 'mSetpoint3Rl'", RelativeLayout.class);
    target.mSetpointValue1 = Utils.findRequiredViewAsType(source, R.id.setPoint1Value, "field 'mSetpointValue1'", EditText.class);
    target.mSetpointValue2 = Utils.findRequiredViewAsType(source, R.id.setPoint2Value, "field 'mSetpointValue2'", EditText.class);
    target.mSetpointValue3 = Utils.findRequiredViewAsType(source, R.id.setPoint3Value, "field 'mSetpointValue3'", EditText.class);
    target.mSetpointCheckbox1 = Utils.findRequiredViewAsType(source, R.id.alarmSetpoint1Checkbox, "field 'mSetpointCheckbox1'", AppCompatCheckBox.class);
    target.mSetpointCheckbox2 = Utils.findRequiredViewAsType(source, R.id.alarmSetpoint2Checkbox, "field 'mSetpointCheckbox2'", AppCompatCheckBox.class);
    target.mSetpointCheckbox3 = Utils.findRequiredViewAsType(source, R.id.alarmSetpoint3Checkbox, "field 'mSetpointCheckbox3'", AppCompatCheckBox.class);
    target.mRecyclerDoors = Utils.findRequiredViewAsType(source, R.id.recycler_doors, "field 'mRecyclerDoors'", RecyclerView.class);
    target.mRecyclerBoolean = Utils.findRequiredViewAsType(source, R.id.recycler_boolean, "field 'mRecyclerBoolean'", RecyclerView.class);
    target.mAlarmButton = Utils.findRequiredViewAsType(source, R.id.alarm_button, "field 'mAlarmButton'", Button.class);
  }

  @Override
  public void unbind() {
    AlarmActivity target = this.target;
    // this.target is nulled just below, so a second unbind stops here before it touches the fields
    // or the base class.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlarmSelectUnitRl = null;
    target.mAlarmSelectedUnitRl = null;
    target.mSnackbarLayout = null;
    target.mUnitLabel1 = null;
    target.mUnitLabel2 = null;
    target.mUnitLabel3 = null;
    target.mIdleSpinner = null;
    target.mAlarmIdleCheckbox = null;
    target.mGeoFenceCheckbox = null;
    target.mGeoFenceTV = null;
    target.mFenceConditionsSpinner = null;
    target.mAlarmFenceRL = null;
    target.mRecyclerTemps = null;
    target.mGeoLock = null;
    target.mSetpoint1Rl = null;
    target.mSetpoint2Rl = null;
    target.mSetpoint3Rl = null;
    target.mSetpointValue1 = null;
    target.mSetpointValue2 = null;
    target.mSetpointValue3 = null;
    target.mSetpointCheckbox1 = null;
    target.mSetpointCheckbox2 = null;
    target.mSetpointCheckbox3 = null;
    target.mRecyclerDoors = null;
    target.mRecyclerBoolean = null;
    target.mAlarmButton = null;

    // The base fields are cleared last, the reverse of the constructor, where the base class binds
    // first.
    super.unbind();
  }
}

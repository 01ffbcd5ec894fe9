/*
 * Finds each view of the unit check screen by resource id inside a root view and stores it in a
 * field of CheckUnitActivity, and `unbind` sets those same fields back to null. The constructor
 * that takes only the activity searches from the window's decor view, so the activity's layout
 * must already be set when it runs. The superclass binding is built first and unbound last, so its
 * fields are bound before these and cleared after them. The stored target doubles as the "still
 * bound" flag, so a binding can be unbound only once.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout;

public class CheckUnitActivity_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Kept so `unbind` can reach the activity's fields; it is null once the binding has been
   * cleared.
   */
  private CheckUnitActivity target;

  @UiThread
  public CheckUnitActivity_ViewBinding(CheckUnitActivity target) {
    // The decor view holds the whole window, including the content view, so every id below is
    // searched from the top of the view tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CheckUnitActivity_ViewBinding(CheckUnitActivity target, View source) {
    // Superclass lookups run before this class's lookups, so a failure there stops binding before
    // any field here is set.
    super(target, source);

    this.target = target;

    // Each ButterKnife required lookup throws IllegalStateException if the id is not in the layout
    // or the view is not of the given class. The quoted field name goes into that message, so a
    // layout change that drops or retypes one of these ids fails here at bind time and names the
    // field.
    target.mUnitTimestampImage = Utils.findRequiredViewAsType(source, R.id.unit_timestamp_image, "field 'mUnitTimestampImage'", ImageView.class);
    target.mUnitTimestamp = Utils.findRequiredViewAsType(source, R.id.unit_timestamp, "field 'mUnitTimestamp'", TextView.class);
    target.mUnitGPSImage = Utils.findRequiredViewAsType(source, R.id.unit_gps_image, "field 'mUnitGPSImage'", ImageView.class);
    target.mUnitGPSArrow = Utils.findRequiredViewAsType(source, R.id.unit_location_arrow, "field 'mUnitGPSArrow'", ImageView.class);
    target.mUnitGPS = Utils.findRequiredViewAsType(source, R.id.unit_gps, "field 'mUnitGPS'", TextView.class);
    target.mUnitLocationImage = Utils.findRequiredViewAsType(source, R.id.unit_location_image, "field 'mUnitLocationImage'", ImageView.class);
    target.mUnitLocation = Utils.findRequiredViewAsType(source, R.id.unit_location, "field 'mUnitLocation'", TextView.class);
    target.mUnitIdle = Utils.findRequiredViewAsType(source, R.id.unit_idle, "field 'mUnitIdle'", TextView.class);
    target.mUnitSpeed = Utils.findRequiredViewAsType(source, R.id.unit_speed, "field 'mUnitSpeed'", TextView.class);
    target.mReeferSetpoint1 = Utils.findRequiredViewAsType(source, R.id.reeferSetpoint1TV, "field 'mReeferSetpoint1'", TextView.class);
    target.mReeferSetpoint2 = Utils.findRequiredViewAsType(source, R.id.reeferSetpoint2TV, "field 'mReeferSetpoint2'", TextView.class);
    target.mReeferSetpoint3 = Utils.findRequiredViewAsType(source, R.id.reeferSetpoint3TV, "field 'mReeferSetpoint3'", TextView.class);
    target.mUnitRL = Utils.findRequiredViewAsType(source, R.id.unit_location_rl, "field 'mUnitRL'", RelativeLayout.class);
    // This lookup and the next one check for LinearLayout, so the layout must declare these ids on
    // a LinearLayout or a subclass, not on a RelativeLayout.
    target.mHangerRecyclerRL = Utils.findRequiredViewAsType(source, R.id.hangerRecyclerRL, "field 'mHangerRecyclerRL'", LinearLayout.class);
    target.mReeferRL = Utils.findRequiredViewAsType(source, R.id.unit_reefer_rl, "field 'mReeferRL'", LinearLayout.class);
    // Bound as a plain View with no type check, so any kind of view may carry this id.
    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    // The expected class is the app's own lib SwipeRefreshLayout, so the layout must use that
    // class for this id.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mRecyclerHanger = Utils.findRequiredViewAsType(source, R.id.recyclerviewHanger, "field 'mRecyclerHanger'", RecyclerView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_drawer, "field 'mDrawerToolbarView'", Toolbar.class);
    target.mReportButton = Utils.findRequiredViewAsType(source, R.id.reportButton, "field 'mReportButton'", Button.class);
    target.mAlarmButton = Utils.findRequiredViewAsType(source, R.id.alarmButton, "field 'mAlarmButton'", Button.class);
    target.mReference = Utils.findRequiredViewAsType(source, R.id.drawer_reference, "field 'mReference'", EditText.class);
    target.mNotifications = Utils.findRequiredViewAsType(source, R.id.drawer_notes, "field 'mNotifications'", EditText.class);
    target.mHangerRL = Utils.findRequiredViewAsType(source, R.id.unit_connected_hanger, "field 'mHangerRL'", RelativeLayout.class);
    target.mHangerTV = Utils.findRequiredViewAsType(source, R.id.unit_hanger_text, "field 'mHangerTV'", TextView.class);
    target.mUnitImage = Utils.findRequiredViewAsType(source, R.id.unit_image, "field 'mUnitImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CheckUnitActivity target = this.target;
    // A second call to `unbind` fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding counts as unbound even though the field clearing
    // follows.
    this.target = null;

    // Dropping each view reference keeps the activity from holding the old views after unbinding.
    target.mUnitTimestampImage = null;
    target.mUnitTimestamp = null;
    target.mUnitGPSImage = null;
    target.mUnitGPSArrow = null;
    target.mUnitGPS = null;
    target.mUnitLocationImage = null;
    target.mUnitLocation = null;
    target.mUnitIdle = null;
    target.mUnitSpeed = null;
    target.mReeferSetpoint1 = null;
    target.mReeferSetpoint2 = null;
    target.mReeferSetpoint3 = null;
    target.mUnitRL = null;
    target.mHangerRecyclerRL = null;
    target.mReeferRL = null;
    target.mRootView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mRecyclerHanger = null;
    target.mDrawerLayout = null;
    target.mDrawerToolbarView = null;
    target.mReportButton = null;
    target.mAlarmButton = null;
    target.mReference = null;
    target.mNotifications = null;
    target.mHangerRL = null;
    target.mHangerTV = null;
    target.mUnitImage = null;

    // The superclass is unbound last, the reverse of the order used in the constructor.
    super.unbind();
  }
}

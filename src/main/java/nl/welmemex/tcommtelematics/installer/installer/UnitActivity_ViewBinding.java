/*
 * Binds the views of UnitActivity's layout to the activity's fields and releases them again,
 * following the ButterKnife generated-binding pattern. The constructor first lets
 * AppActivity_ViewBinding bind the base fields. It then looks up each view by resource id inside
 * the source view and stores it on the activity; a missing view, or one of the wrong class, makes
 * the lookup throw. unbind() sets each of those fields back to null, then lets the superclass
 * clear its own, and works only once per binding.
 */
package nl.welmemex.tcommtelematics.installer.installer;

import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;
import nl.welmemex.tcommtelematics.installer.lib.SwipeRefreshLayout;

public class UnitActivity_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Kept so unbind() can reach the activity; it becomes null once unbind has run, which marks the
   * binding as cleared.
   */
  private UnitActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set before this runs or the required lookups throw.
   */
  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UnitActivity_ViewBinding(UnitActivity target, View source) {
    // The base binding runs first, so its fields are assigned before the activity-specific ones.
    super(target, source);

    this.target = target;

    // The quoted description only names the field in the exception message when the id is absent
    // or the view has another class.
    target.mUnitTimestampImage = Utils.findRequiredViewAsType(source, R.id.unit_timestamp_image, "field 'mUnitTimestampImage'", ImageView.class);
    target.mUnitTimestamp = Utils.findRequiredViewAsType(source, R.id.unit_timestamp, "field 'mUnitTimestamp'", TextView.class);
    target.mUnitGPSImage = Utils.findRequiredViewAsType(source, R.id.unit_gps_image, "field 'mUnitGPSImage'", ImageView.class);
    target.mUnitGPSArrow = Utils.findRequiredViewAsType(source, R.id.unit_location_arrow, "field 'mUnitGPSArrow'", ImageView.class);
    target.mUnitGPS = Utils.findRequiredViewAsType(source, R.id.unit_gps, "field 'mUnitGPS'", TextView.class);
    target.mUnitLocationImage = Utils.findRequiredViewAsType(source, R.id.unit_location_image, "field 'mUnitLocationImage'", ImageView.class);
    target.mUnitLocation = Utils.findRequiredViewAsType(source, R.id.unit_location, "field 'mUnitLocation'", TextView.class);
    target.mUnitRL = Utils.findRequiredViewAsType(source, R.id.unit_location_rl, "field 'mUnitRL'", RelativeLayout.class);
    // mRootView is bound as a plain View with no cast, so a view of any class with this id is
    // accepted.
    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mDrawerToolbarView = Utils.findRequiredViewAsType(source, R.id.toolbar_drawer, "field 'mDrawerToolbarView'", Toolbar.class);
    target.mReference = Utils.findRequiredViewAsType(source, R.id.drawer_reference, "field 'mReference'", EditText.class);
    target.mNotifications = Utils.findRequiredViewAsType(source, R.id.drawer_notes, "field 'mNotifications'", EditText.class);
    target.mRecyclerViewThumbnail = Utils.findRequiredViewAsType(source, R.id.recyclerview_thumbnail, "field 'mRecyclerViewThumbnail'", RecyclerView.class);
    target.mAddThumbnails = Utils.findRequiredViewAsType(source, R.id.add_thumbnails, "field 'mAddThumbnails'", ImageButton.class);
    target.mTrailerBrand = Utils.findRequiredViewAsType(source, R.id.drawer_trailer_brand, "field 'mTrailerBrand'", EditText.class);
    target.mTrailerType = Utils.findRequiredViewAsType(source, R.id.drawer_trailer_type, "field 'mTrailerType'", EditText.class);
    target.mReeferType = Utils.findRequiredViewAsType(source, R.id.drawer_reefer_type, "field 'mReeferType'", EditText.class);
    target.mPlate = Utils.findRequiredViewAsType(source, R.id.drawer_plate, "field 'mPlate'", EditText.class);
    // mStekDate is likewise looked up without a class check; only the id has to exist.
    target.mStekDate = Utils.findRequiredView(source, R.id.drawer_stek_date, "field 'mStekDate'");
    target.mStekTV = Utils.findRequiredViewAsType(source, R.id.drawer_stek_date_selected, "field 'mStekTV'", TextView.class);
    // These drawer inputs must be Spinner instances and the toggles further down AppCompatCheckBox
    // instances. A layout using other widget classes for these ids fails the type check when the
    // activity is bound.
    target.mDrawerReeferBrand = Utils.findRequiredViewAsType(source, R.id.drawer_reefer_brand_spinner, "field 'mDrawerReeferBrand'", Spinner.class);
    target.mDrawerConnections = Utils.findRequiredViewAsType(source, R.id.drawer_connections, "field 'mDrawerConnections'", Spinner.class);
    target.mDrawerFuelTank = Utils.findRequiredViewAsType(source, R.id.drawer_fuel_tank, "field 'mDrawerFuelTank'", Spinner.class);
    target.mDrawerHardwarePositions = Utils.findRequiredViewAsType(source, R.id.drawer_hardware_position, "field 'mDrawerHardwarePositions'", Spinner.class);
    target.mDrawerAttachmentsType = Utils.findRequiredViewAsType(source, R.id.drawer_attachment_type, "field 'mDrawerAttachmentsType'", Spinner.class);
    target.mDrawerCover = Utils.findRequiredViewAsType(source, R.id.drawer_cover, "field 'mDrawerCover'", AppCompatCheckBox.class);
    target.mDrawerIsGateway = Utils.findRequiredViewAsType(source, R.id.drawer_is_gateway, "field 'mDrawerIsGateway'", AppCompatCheckBox.class);
    target.mDrawerGatewayEnabled = Utils.findRequiredViewAsType(source, R.id.drawer_gateway_enabled, "field 'mDrawerGatewayEnabled'", AppCompatCheckBox.class);
    target.mDrawerTimer = Utils.findRequiredViewAsType(source, R.id.drawer_timer, "field 'mDrawerTimer'", AppCompatCheckBox.class);
  }

  /**
   * Drops every view reference so the activity stops holding views once they are released.
   */
  @Override
  public void unbind() {
    UnitActivity target = this.target;
    // A second call on the same binding fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the field loop makes any later unbind() call hit the check above.
    this.target = null;

    // Every field assigned in the constructor is nulled here, so a view added to the constructor
    // needs a matching line in this list.
    target.mUnitTimestampImage = null;
    target.mUnitTimestamp = null;
    target.mUnitGPSImage = null;
    target.mUnitGPSArrow = null;
    target.mUnitGPS = null;
    target.mUnitLocationImage = null;
    target.mUnitLocation = null;
    target.mUnitRL = null;
    target.mRootView = null;
    target.mSwipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.mDrawerLayout = null;
    target.mDrawerToolbarView = null;
    target.mReference = null;
    target.mNotifications = null;
    target.mRecyclerViewThumbnail = null;
    target.mAddThumbnails = null;
    target.mTrailerBrand = null;
    target.mTrailerType = null;
    target.mReeferType = null;
    target.mPlate = null;
    target.mStekDate = null;
    target.mStekTV = null;
    target.mDrawerReeferBrand = null;
    target.mDrawerConnections = null;
    target.mDrawerFuelTank = null;
    target.mDrawerHardwarePositions = null;
    target.mDrawerAttachmentsType = null;
    target.mDrawerCover = null;
    target.mDrawerIsGateway = null;
    target.mDrawerGatewayEnabled = null;
    target.mDrawerTimer = null;

    // The base class clears its fields last, the mirror of the constructor, where it bound them
    // first.
    super.unbind();
  }
}

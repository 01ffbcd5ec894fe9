/*
 * Finds each view of the report screen by resource id inside a root view and stores it in a field
 * of ReportActivity, and `unbind` sets those same fields back to null. The constructor that takes
 * only the activity searches from the window's decor view, so the layout must be set first.
 * Superclass bindings are made before these and released after them. The stored target marks the
 * binding as live, so a second `unbind` throws.
 */
package nl.welmemex.tcommtelematics.installer.planner;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.github.barteksc.pdfviewer.PDFView;

import nl.welmemex.tcommtelematics.installer.AppActivity_ViewBinding;
import nl.welmemex.tcommtelematics.installer.R;

public class ReportActivity_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Set in the constructor and cleared in `unbind`; null means the bindings are gone.
   */
  private ReportActivity target;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    // Uses the decor view so that ids anywhere in the window's view tree are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target, View source) {
    // Superclass views are bound first, so a failure there stops binding before these fields are
    // set.
    super(target, source);

    this.target = target;

    // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
    // missing or the view is not of the given class. Here the layout must use the PDFView class
    // from the barteksc pdfviewer library for pdfView.
    target.mPdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'mPdfView'", PDFView.class);
    target.mSelectUnitRL = Utils.findRequiredViewAsType(source, R.id.reportSelectUnitRL, "field 'mSelectUnitRL'", RelativeLayout.class);
    target.mSelectedUnitRL = Utils.findRequiredViewAsType(source, R.id.reportSelectedUnitRL, "field 'mSelectedUnitRL'", RelativeLayout.class);
    target.mSnackbarLayout = Utils.findRequiredViewAsType(source, R.id.snackbarLayout, "field 'mSnackbarLayout'", CoordinatorLayout.class);
    target.mUnitLabel1 = Utils.findRequiredViewAsType(source, R.id.unit_label1, "field 'mUnitLabel1'", TextView.class);
    target.mUnitLabel2 = Utils.findRequiredViewAsType(source, R.id.unit_label2, "field 'mUnitLabel2'", TextView.class);
    target.mUnitLabel3 = Utils.findRequiredViewAsType(source, R.id.unit_label3, "field 'mUnitLabel3'", TextView.class);
    target.mDateCellFrom = Utils.findRequiredViewAsType(source, R.id.date_cell_from, "field 'mDateCellFrom'", RelativeLayout.class);
    // Bound to the date_cell_till id, so this field and mDateToTV below both depend on the "till"
    // ids of the layout.
    target.mDateCellTo = Utils.findRequiredViewAsType(source, R.id.date_cell_till, "field 'mDateCellTo'", RelativeLayout.class);
    target.mReportSelectRL = Utils.findRequiredViewAsType(source, R.id.reportSelectRL, "field 'mReportSelectRL'", RelativeLayout.class);
    target.mDateFromTV = Utils.findRequiredViewAsType(source, R.id.unit_from_date, "field 'mDateFromTV'", TextView.class);
    target.mDateToTV = Utils.findRequiredViewAsType(source, R.id.unit_till_date, "field 'mDateToTV'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_columns, "field 'mRecyclerView'", RecyclerView.class);
    target.mReportTypeSpinner = Utils.findRequiredViewAsType(source, R.id.report_type_spinner, "field 'mReportTypeSpinner'", Spinner.class);
    target.mPdfButton = Utils.findRequiredViewAsType(source, R.id.pdf_report_button, "field 'mPdfButton'", Button.class);
  }

  @Override
  public void unbind() {
    ReportActivity target = this.target;
    // Stops a second `unbind` from running on an already cleared binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field drops the activity's hold on the old views, including the PDF view.
    target.mPdfView = null;
    target.mSelectUnitRL = null;
    target.mSelectedUnitRL = null;
    target.mSnackbarLayout = null;
    target.mUnitLabel1 = null;
    target.mUnitLabel2 = null;
    target.mUnitLabel3 = null;
    target.mDateCellFrom = null;
    target.mDateCellTo = null;
    target.mReportSelectRL = null;
    target.mDateFromTV = null;
    target.mDateToTV = null;
    target.mRecyclerView = null;
    target.mReportTypeSpinner = null;
    target.mPdfButton = null;

    // Superclass fields are released last, the reverse of the constructor order.
    super.unbind();
  }
}

/*
 * Builds a loading dialog that shows the loading layout under a title and cannot be cancelled by
 * the user. The dialog is created but not shown, so callers must call show and later dismiss it
 * themselves.
 */
package nl.welmemex.tcommtelematics.installer.lib.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import nl.welmemex.tcommtelematics.installer.R;

public class LoadingDialog {

	public static AlertDialog startProgressLoading(Activity activity) {
		// Uses the loading string resource as the default title.
		return startProgressLoading(activity, activity.getString(R.string.loading));
	}

	public static AlertDialog startProgressLoading(Activity activity, String title) {
		AlertDialog.Builder builderInner = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
		final LayoutInflater inflater = activity.getLayoutInflater();
		builderInner.setTitle(title);
		builderInner.setCancelable(false);
		builderInner.setView(inflater.inflate(R.layout.dialog_loading, null));
		return builderInner.create();
	}
}

/*
 * Binding for LoginActivity, built on the base binding. The superclass constructor first binds the
 * toolbar and no-connection views, then the six login views are looked up as required views.
 * unbind clears this class's fields and then calls super.unbind for the inherited ones, so each
 * level clears only what it set.
 */
package nl.welmemex.tcommtelematics.installer;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.internal.Utils;

public class LoginActivity_ViewBinding extends AppActivity_ViewBinding {
  /**
   * Kept apart from the superclass's private target, so each level of unbind can check and clear
   * its own reference.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    // The required lookups throw IllegalStateException naming the field when a view is missing, so
    // the layout must contain all six ids.
    target.mRootView = Utils.findRequiredView(source, R.id.rootView, "field 'mRootView'");
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", AutoCompleteTextView.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.login_progress, "field 'mProgressView'");
    target.mLoginButton = Utils.findRequiredViewAsType(source, R.id.email_sign_in_button, "field 'mLoginButton'", Button.class);
    target.mLoginForm = Utils.findRequiredViewAsType(source, R.id.login_form, "field 'mLoginForm'", ScrollView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mEmailView = null;
    target.mPasswordView = null;
    target.mProgressView = null;
    target.mLoginButton = null;
    target.mLoginForm = null;

    super.unbind();
  }
}

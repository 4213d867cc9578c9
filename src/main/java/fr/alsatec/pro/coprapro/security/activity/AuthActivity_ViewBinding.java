/*
 * Connects AuthActivity's annotated fields to the views of its layout. The constructors look up
 * each view by id under a root view, check its type and store it in the matching field. unbind
 * sets those fields back to null, and it may be called only once per binding.
 */
package fr.alsatec.pro.coprapro.security.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alsatec.pro.coprapro.R;

public class AuthActivity_ViewBinding implements Unbinder {
  private AuthActivity target;

  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set, which is why
    // AuthActivity calls setContentView before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthActivity_ViewBinding(AuthActivity target, View source) {
    this.target = target;

    // Throws when the id is missing or the view has a different type; the quoted field name is
    // used in that error message.
    target.buttonSubmit = Utils.findRequiredViewAsType(source, R.id.login_button_submit, "field 'buttonSubmit'", Button.class);
    target.textReturn = Utils.findRequiredViewAsType(source, R.id.login_button_forgot, "field 'textReturn'", TextView.class);
    target.loginEdit = Utils.findRequiredViewAsType(source, R.id.login_edit_login, "field 'loginEdit'", EditText.class);
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.login_edit_password, "field 'passwordEdit'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.login_progress_async, "field 'progress'", ProgressBar.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.login_layout, "field 'layout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonSubmit = null;
    target.textReturn = null;
    target.loginEdit = null;
    target.passwordEdit = null;
    target.progress = null;
    target.layout = null;
  }
}

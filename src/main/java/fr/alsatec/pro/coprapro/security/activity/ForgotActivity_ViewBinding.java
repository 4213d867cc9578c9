/*
 * Binds the forgot-password screen's views to ForgotActivity fields, looked up by id under one
 * root view. unbind nulls those fields again and may be called only once.
 */
package fr.alsatec.pro.coprapro.security.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alsatec.pro.coprapro.R;

public class ForgotActivity_ViewBinding implements Unbinder {
  private ForgotActivity target;

  public ForgotActivity_ViewBinding(ForgotActivity target) {
    // The window's decor view is the root, so the layout must already be set on the activity or
    // the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  public ForgotActivity_ViewBinding(ForgotActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class;
    // the quoted field name only labels that error.
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.forgot_button_submit, "field 'forgotPassword'", Button.class);
    target.returnLogin = Utils.findRequiredViewAsType(source, R.id.forgot_button_return, "field 'returnLogin'", TextView.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.forgot_edit_email, "field 'emailEdit'", EditText.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.forgot_progress_async, "field 'progress'", ProgressBar.class);
    target.main_toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'main_toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ForgotActivity target = this.target;
    // Clearing target first makes a second unbind fail here instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.forgotPassword = null;
    target.returnLogin = null;
    target.emailEdit = null;
    target.progress = null;
    target.main_toolbar = null;
  }
}

/*
 * Connects DownloadActivity's nine view fields to the views of its layout and clears them again.
 * The constructor looks each field up by id under the given root view, and unbind sets them all
 * back to null.
 */
package fr.alsatec.pro.coprapro.guideoffline.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alsatec.pro.coprapro.R;

public class DownloadActivity_ViewBinding implements Unbinder {
  private DownloadActivity target;

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target) {
    // Without an explicit root, the lookup searches the window's decor view, so the content view
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DownloadActivity_ViewBinding(DownloadActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the field when the id is absent or the
    // view has a different type.
    target.download_text_info = Utils.findRequiredViewAsType(source, R.id.download_text_info, "field 'download_text_info'", TextView.class);
    target.download_text_percentage = Utils.findRequiredViewAsType(source, R.id.download_text_percentage, "field 'download_text_percentage'", TextView.class);
    target.download_text_title = Utils.findRequiredViewAsType(source, R.id.download_text_title, "field 'download_text_title'", TextView.class);
    target.download_button_cancel = Utils.findRequiredViewAsType(source, R.id.download_button_cancel, "field 'download_button_cancel'", Button.class);
    target.download_button_submit = Utils.findRequiredViewAsType(source, R.id.download_button_submit, "field 'download_button_submit'", Button.class);
    target.download_progress_spinner = Utils.findRequiredViewAsType(source, R.id.download_progress_spinner, "field 'download_progress_spinner'", ProgressBar.class);
    target.download_progress_percentage = Utils.findRequiredViewAsType(source, R.id.download_progress_percentage, "field 'download_progress_percentage'", ProgressBar.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownloadActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later call takes the throwing path above.
    this.target = null;

    target.download_text_info = null;
    target.download_text_percentage = null;
    target.download_text_title = null;
    target.download_button_cancel = null;
    target.download_button_submit = null;
    target.download_progress_spinner = null;
    target.download_progress_percentage = null;
    target.toolbar = null;
    target.mDrawer = null;
  }
}

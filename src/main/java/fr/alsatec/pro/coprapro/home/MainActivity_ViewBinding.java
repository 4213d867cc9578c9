/*
 * Assigns MainActivity's six bound view fields from a view tree and sets them to null on unbind.
 * The one-argument constructor searches the window's decor view, so setContentView must already
 * have run.
 */
package fr.alsatec.pro.coprapro.home;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alsatec.pro.coprapro.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException when an id is missing or its view has
    // another type. The quoted text names the field in that error.
    target.layout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'layout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.main_swipe_refresh = Utils.findRequiredViewAsType(source, R.id.main_swipe_refresh, "field 'main_swipe_refresh'", SwipeRefreshLayout.class);
    target.main_recycler_view = Utils.findRequiredViewAsType(source, R.id.main_recycler_view, "field 'main_recycler_view'", RecyclerView.class);
    target.main_button_catalogues = Utils.findRequiredViewAsType(source, R.id.main_button_catalogues, "field 'main_button_catalogues'", Button.class);
    target.main_button_logout = Utils.findRequiredViewAsType(source, R.id.main_button_logout, "field 'main_button_logout'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping each view reference lets the views be collected while the activity object still
    // lives.
    target.layout = null;
    target.toolbar = null;
    target.main_swipe_refresh = null;
    target.main_recycler_view = null;
    target.main_button_catalogues = null;
    target.main_button_logout = null;
  }
}

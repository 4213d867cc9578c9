/*
 * Wires CataloguesActivity's five view fields to views found by id in a source view, and clears
 * them again on unbind. The one-argument constructor searches the activity window's decor view, so
 * it must run after the layout is set. The target reference is the only state, and it allows a
 * single unbind.
 */
package fr.alsatec.pro.coprapro.catalogue;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.alsatec.pro.coprapro.R;

/**
 * Lien entre les vues au layout
 */
public class CataloguesActivity_ViewBinding implements Unbinder {
  private CataloguesActivity target;

  public CataloguesActivity_ViewBinding(CataloguesActivity target) {
    // The decor view holds the content set by setContentView, so building this binding earlier
    // would find none of the required views.
    this(target, target.getWindow().getDecorView());
  }

  public CataloguesActivity_ViewBinding(CataloguesActivity target, View source) {
    this.target = target;

    // The quoted field name identifies the field if the required view is absent or of another
    // type.
    target.catalogues_swipe_refresh = Utils.findRequiredViewAsType(source, R.id.catalogues_swipe_refresh, "field 'catalogues_swipe_refresh'", SwipeRefreshLayout.class);
    target.catalogues_progress_main = Utils.findRequiredViewAsType(source, R.id.catalogues_progress_main, "field 'catalogues_progress_main'", ProgressBar.class);
    target.catalogues_recycler_view = Utils.findRequiredViewAsType(source, R.id.catalogues_recycler_view, "field 'catalogues_recycler_view'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.mDrawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawer'", DrawerLayout.class);
  }

  @Override
  public void unbind() {
    CataloguesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any second unbind throw rather than repeat.
    this.target = null;

    target.catalogues_swipe_refresh = null;
    target.catalogues_progress_main = null;
    target.catalogues_recycler_view = null;
    target.toolbar = null;
    target.mDrawer = null;
  }
}

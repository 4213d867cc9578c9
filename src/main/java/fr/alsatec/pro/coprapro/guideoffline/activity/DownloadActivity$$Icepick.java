/*
 * Copies DownloadActivity's four @State progress fields (nbDownload, nbFiles, nbFilesDownloaded,
 * isDownload) into a Bundle on save and back out on restore, through Icepick's helper keyed by
 * field name.
 */
package fr.alsatec.pro.coprapro.guideoffline.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class DownloadActivity$$Icepick<T extends DownloadActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("fr.alsatec.pro.coprapro.guideoffline.activity.DownloadActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so the fields keep their initial values.
    if (state == null) {
      return;
    }
    target.nbDownload = H.getInt(state, "nbDownload");
    target.nbFiles = H.getInt(state, "nbFiles");
    target.nbFilesDownloaded = H.getInt(state, "nbFilesDownloaded");
    target.isDownload = H.getBoolean(state, "isDownload");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    // The parent's values are written first, then this class's own keys; restore reads its own
    // keys before handing on to the parent.
    super.save(target, state);
    H.putInt(state, "nbDownload", target.nbDownload);
    H.putInt(state, "nbFiles", target.nbFiles);
    H.putInt(state, "nbFilesDownloaded", target.nbFilesDownloaded);
    H.putBoolean(state, "isDownload", target.isDownload);
  }
}

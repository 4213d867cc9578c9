/*
 * Saves and restores NewsActivity.news_id in a Bundle, under a key prefixed with this class's
 * name, so the id survives activity recreation.
 */
package fr.alsatec.pro.coprapro.lefil;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class NewsActivity$$Icepick<T extends NewsActivity> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("fr.alsatec.pro.coprapro.lefil.NewsActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so news_id keeps its initial value of 0.
    if (state == null) return;
    target.news_id = H.getInt(state, "news_id");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "news_id", target.news_id);
  }
}

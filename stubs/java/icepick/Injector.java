/*
 * Stand-in for Icepick's Injector (no registry here serves Icepick): the base of the "$$Icepick"
 * helpers, and the Helper that keeps their values in the Bundle under a per-class key prefix.
 */
package icepick;

import android.os.Bundle;

import java.util.Map;

public class Injector {

    public static class Object<T> extends Injector {

        /** A helper restores its own class's fields; the base class has none. */
        public void restore(T target, Bundle state) {
        }

        /** A helper saves its own class's fields; the base class has none. */
        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String baseKey;

        /** The helpers of this app keep only ints and booleans, so no bundler is used. */
        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            this.baseKey = baseKey;
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(baseKey + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(baseKey + key, value);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(baseKey + key);
        }

        public void putBoolean(Bundle state, String key, boolean value) {
            state.putBoolean(baseKey + key, value);
        }
    }
}

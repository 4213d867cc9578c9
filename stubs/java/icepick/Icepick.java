/*
 * Stand-in for Icepick (no registry here serves it): saves and restores the @State fields through
 * the "$$Icepick" helper class written beside the target, and does nothing for a class without one.
 */
package icepick;

import android.os.Bundle;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) injector.save(target, state);
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        Injector.Object<T> injector = injectorFor(target);
        if (injector != null) injector.restore(target, state);
    }

    @SuppressWarnings("unchecked")
    private static <T> Injector.Object<T> injectorFor(T target) {
        try {
            Class<?> helper = Class.forName(target.getClass().getName() + "$$Icepick", true, target.getClass().getClassLoader());
            return (Injector.Object<T>) helper.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to build " + target.getClass().getName() + "$$Icepick", e);
        }
    }
}

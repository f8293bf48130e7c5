/*
 * Abstract factory for a NavDestination subtype. Subclasses create the destination, report whether
 * they are active, and restore one from a bundle, navigation options and a callback.
 */
package unnamed;

import android.os.Bundle;

import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public abstract class RouteFactory<D extends NavDestination> {
    /**
     * Runtime retention lets the route name be read from a class by reflection.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface RouteName {
        String value();
    }

    public interface RouteCallback {
    }

    public abstract D createComponent();

    public abstract boolean isActive();

    public void saveState(Bundle arguments) {
    }

    /**
     * By default no state is kept: saveState does nothing and this returns null.
     */
    public Bundle getSavedState() {
        return null;
    }

    public abstract NavDestination restoreComponent(D disposableViewAction, Bundle bundle, NavOptions navigationArgs, RouteCallback callback);
}

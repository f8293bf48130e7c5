// Stand-in for the Cast framework's CastButtonFactory: points the menu item's media-route action
// provider at Cast receivers running the app's receiver application.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Sets a Cast route selector, built from the receiver application id in the shared CastContext's
 * options, on a menu item's MediaRouteActionProvider or on a MediaRouteButton.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        if (MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider) {
            String appId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
            ((MediaRouteActionProvider) MenuItemCompat.getActionProvider(item)).setRouteSelector(
                    new MediaRouteSelector.Builder().addControlCategory(CastMediaControlIntent.categoryForCast(appId)).build());
        }
        return item;
    }

    /** Points the button at Cast receivers running the app's receiver application. */
    public static void setUpMediaRouteButton(Context context, androidx.mediarouter.app.MediaRouteButton button) {
        String appId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        button.setRouteSelector(new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(appId)).build());
    }
}

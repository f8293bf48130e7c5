/*
 * Wraps android.media.MediaRouter calls in static methods that take plain Object arguments. Each
 * method casts its argument to the router, route or user-route type and then delegates. A caller
 * that passes an object of another type gets a ClassCastException.
 */
package unnamed;

import android.media.MediaRouter;

final class MediaRouterHelper {
    public static final class UserRouteInfoHelper {
        public static void setUserRouteDescription(Object obj,
                                                   CharSequence description) {
            ((MediaRouter.UserRouteInfo) obj).setDescription(description);
        }
    }

    public static final class RouteInfoHelper {
        public static CharSequence getRouteDescription(
                Object routeInfoObj) {
            return ((MediaRouter.RouteInfo) routeInfoObj).getDescription();
        }

        public static boolean isRouteConnecting(Object routeInfoObj) {
            return ((MediaRouter.RouteInfo) routeInfoObj).isConnecting();
        }

    }

    public static Object getDefaultRoute2(Object routerObj) {
        return ((MediaRouter) routerObj).getDefaultRoute();
    }

    /**
     * The callback must be a MediaRouter.Callback, while types and flags are handed to addCallback
     * unchanged.
     */
    public static void addCallback2(Object routerObj, int types, Object callback, int flags) {
        ((MediaRouter) routerObj).addCallback(types, (MediaRouter.Callback) callback, flags);
    }


}

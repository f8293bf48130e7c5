/*
 * Reads and writes view transform and alpha properties through one static entry point per
 * property. Every call checks ViewAnimationProxy.NEEDS_PROXY at that moment. When it is true, the
 * call goes to the wrapper that ViewAnimationProxy.wrap returns for the view. Otherwise
 * BaseViewProperties forwards it straight to the view's own property method. Callers therefore
 * never branch themselves, and the two paths expose the same getters and setters with the same
 * arguments.
 */
package unnamed;

import android.view.View;

/**
 * Holds only static members, so it is never instantiated for its own state.
 */
public final class ViewPropertyCompat {

    public static float getAlpha(View view) {
        // Both branches return the same property, so callers get one float whichever path is
        // taken.
        return ViewAnimationProxy.NEEDS_PROXY ? ViewAnimationProxy.wrap(view).getAlpha() : BaseViewProperties.getAlpha(view);
    }

    public static float getY(View view) {
        return ViewAnimationProxy.NEEDS_PROXY ? ViewAnimationProxy.wrap(view).getY() : BaseViewProperties.getY(view);
    }

    public static void setAlpha(View view, float value) {
        // Every setter follows this shape and returns nothing, so a caller cannot tell which path
        // applied the value.
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setAlpha(value);
        } else {
            BaseViewProperties.setAlpha(view, value);
        }
    }

    public static void setPivotX(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setPivotX(value);
        } else {
            BaseViewProperties.setPivotX(view, value);
        }
    }

    public static void setPivotY(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setPivotY(value);
        } else {
            BaseViewProperties.setPivotY(view, value);
        }
    }

    public static void setScaleX(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setScaleX(value);
        } else {
            BaseViewProperties.setScaleX(view, value);
        }
    }

    public static void setScaleY(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setScaleY(value);
        } else {
            BaseViewProperties.setScaleY(view, value);
        }
    }

    public static void setX(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setX(value);
        } else {
            BaseViewProperties.setX(view, value);
        }
    }

    public static void setY(View view, float value) {
        if (ViewAnimationProxy.NEEDS_PROXY) {
            ViewAnimationProxy.wrap(view).setY(value);
        } else {
            BaseViewProperties.setY(view, value);
        }
    }

    /**
     * Plain forwarding to the platform View methods of the same name, used whenever no proxy is
     * needed.
     */
    private static final class BaseViewProperties {

        static float getAlpha(View view) {
            return view.getAlpha();
        }

        static float getY(View view) {
            return view.getY();
        }

        static void setAlpha(View view, float value) {
            view.setAlpha(value);
        }

        static void setPivotX(View view, float value) {
            view.setPivotX(value);
        }

        static void setPivotY(View view, float value) {
            view.setPivotY(value);
        }

        static void setScaleX(View view, float value) {
            view.setScaleX(value);
        }

        static void setScaleY(View view, float value) {
            view.setScaleY(value);
        }

        static void setX(View view, float value) {
            view.setX(value);
        }

        static void setY(View view, float value) {
            view.setY(value);
        }
    }
}

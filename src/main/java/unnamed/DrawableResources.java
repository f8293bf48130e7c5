/*
 * Loads drawables through the AppCompat loader with a themed context and falls back to the
 * platform ResourcesCompat lookup. Both public entry points go through loadDrawable. getDrawable
 * passes separate resource and theme contexts with no explicit theme, while getDrawableWithTheme
 * uses one context and an explicit theme. A static flag turns the compat path off for the rest of
 * the process once its classes turn out to be missing.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class DrawableResources {
  /**
   * Starts true and is set false at most once, on NoClassDefFoundError; volatile makes that change
   * visible to other threads.
   */
  private static volatile boolean useCompatDrawable = true;

  public static Drawable getDrawable(Context context, Context themeContext,
                                     @DrawableRes int id) {
    return loadDrawable(context, themeContext, id, null /*theme*/);
  }

  private static Drawable getPlatformDrawable(Context context, @DrawableRes int id,
                                              @Nullable Resources.Theme theme) {
    return ResourcesCompat.getDrawable(context.getResources(), id, theme);
  }

  private static Drawable getThemeDrawable(Context context, @DrawableRes int id,
                                           @Nullable Resources.Theme theme) {
    Context theContext = context;
    if (theme != null) {
      // Applies an explicit theme by wrapping the context; with a null theme, the context's own
      // theme is used.
      theContext = new ContextThemeWrapper(context, theme);
    }
    return AppCompatResources.getDrawable(theContext, id);
  }

  public static Drawable getDrawableWithTheme(Context context,
                                              @DrawableRes int id,
                                              @Nullable Resources.Theme theme) {
    return loadDrawable(context, context, id, theme);
  }

  /**
   * Tries the compat loader first. A missing class or NotFoundException falls through to the
   * platform lookup. IllegalStateException is rethrown when both contexts share a package name;
   * otherwise ContextCompat resolves the drawable with themeContext.
   */
  private static Drawable loadDrawable(Context context, Context themeContext,
                                      @DrawableRes int id, @Nullable Resources.Theme theme) {
    try {
      if (useCompatDrawable) {
        return getThemeDrawable(themeContext, id, theme);
      }
    } catch (NoClassDefFoundError e) {
      // From here on, every call skips the compat loader and goes straight to the platform lookup.
      useCompatDrawable = false;
    } catch (IllegalStateException e) {
      if (context.getPackageName().equals(themeContext.getPackageName())) {
        throw e;
      }
      return ContextCompat.getDrawable(themeContext, id);
    } catch (Resources.NotFoundException e) {
      // Fall back to the platform lookup below.
    }

    // For example, getDrawable passes a null theme, so the platform lookup uses themeContext's
    // theme.
    if (theme == null) {
      theme = themeContext.getTheme();
    }
    return getPlatformDrawable(themeContext, id, theme);
  }
}

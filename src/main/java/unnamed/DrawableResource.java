/*
 * Lets Glide hold any Drawable as a resource. initialize pre-uploads the bitmap for bitmap and GIF
 * drawables, and get hands out a fresh drawable whenever the wrapped one can be cloned.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.util.Preconditions;

/**
 * A base {@link Resource} wrapper class for wrapping subclasses of {@link Drawable}.
 *
 * @param <T> The type of {@link Drawable} wrapped by this resource.
 */
public abstract class DrawableResource<T extends Drawable> implements
        Resource<T>, Initializable {
    protected final T drawable;

    public DrawableResource(T drawable) {
        // Null is rejected at construction, so later calls can use drawable without checks.
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public void initialize() {
        Bitmap bitmap;
        // Only BitmapDrawable and GifDrawable are prepared; any other type does nothing.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }

    @Override
    public final T get() {
        // When a constant state exists, each call builds a new drawable that shares it, so callers
        // get separate mutable state such as bounds. Without one, every caller gets the same
        // instance.
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            // noinspection unchecked
            return (T) constantState.newDrawable();
        }
    }
}

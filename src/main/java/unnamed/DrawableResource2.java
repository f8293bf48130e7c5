/*
 * Adapts any Drawable into a Glide resource whose byte size is estimated from the drawable's
 * intrinsic dimensions.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

final class DrawableResource2 extends DrawableResource<Drawable> {

  @Nullable
  static com.bumptech.glide.load.engine.Resource<Drawable> wrap(Drawable drawable) {
    if (drawable != null) {
      return new DrawableResource2(drawable);
    }
    return null;
  }

  private DrawableResource2(Drawable drawable) {
    super(drawable);
  }

  /**
   * Counts four bytes per intrinsic pixel, e.g. 100 by 50 gives 20000; Math.max keeps the result
   * at least 1 when the product is zero or negative.
   */
  @Override
  public int getSize() {
    // 4 bytes for pixel data.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
  }

  @Override
  public Class<Drawable> getResourceClass() {
    return (Class<Drawable>) drawable.getClass();
  }

  @Override
  public void recycle() {
    // Do nothing.
  }
}

package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.util.Util;

/**
 * A base {@link ImageTarget} that stores its {@link Request} and reports a fixed width and height.
 */
public abstract class BaseTarget<T> implements ImageTarget<T> {
  private final int width;
  private final int height;

  /**
   * Only stored and returned here; null clears it.
   */
  private Request request;

  /**
   * Creates a target that uses Integer.MIN_VALUE (the original size) for both width and height.
   */
  public BaseTarget() {
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  /**
   * Creates a target with the given width and height.
   */
  public BaseTarget(int width, int height) {
    if (!Util.isValidDimensions(width, height)) {
      throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
          + " but given width: " + width + " and height: " + height);
    }
    this.width = width;
    this.height = height;
  }

  @Override
  public final void setRequest(@Nullable Request request) {
    this.request = request;
  }

  @Override
  @Nullable
  public final Request getRequest() {
    return request;
  }

  /**
   * Load and lifecycle hooks do nothing by default, so subclasses override only what they need.
   */
  @Override
  public void onLoadStarted(@Nullable Drawable placeholder) {}

  @Override
  public void onLoadFailed(@Nullable Drawable errorDrawable) {}

  @Override
  public void onDestroy() {}

  @Override
  public void onStart() {}

  @Override
  public void onStop() {}

  /**
   * Answers at once with the fixed size, so no callback is ever held and removeSizeCallback has
   * nothing to remove.
   */
  @Override
  public final void getSize(@NonNull SizeReadyCallback cb) {
    cb.onSizeReady(width, height);
  }

  @Override
  public final void removeSizeCallback(@NonNull SizeReadyCallback cb) {}
}

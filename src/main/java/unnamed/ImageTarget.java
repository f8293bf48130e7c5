package unnamed;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;

/**
 * Receives the request, size callbacks and load results of an image load.
 *
 * @see #getRequest()
 * @see #setRequest(Request)
 */
public interface ImageTarget<R> extends LifecycleListener {

  /** Returns the request that has previously been provided to {@link #setRequest(Request)}. */
  Request getRequest();

  /**
   * Stores a request to later be returned via {@link #getRequest()}.
   */
  void setRequest(Request request);

  /**
   * Hands over the callback that receives the size of this target.
   *
   * @see #removeSizeCallback(SizeReadyCallback)
   */
  void getSize(SizeReadyCallback cb);

  /**
   * Removes the given callback.
   *
   * @see #getSize(SizeReadyCallback)
   */
  void removeSizeCallback(SizeReadyCallback cb);

  /**
   * Called when the load is cleared, with the placeholder drawable to show in place of the
   * resource.
   */
  void onLoadCleared(Drawable placeholder);

  /**
   * Called when the load starts, with the placeholder drawable to show while it runs.
   */
  void onLoadStarted(Drawable placeholder);

  /**
   * Called when the load fails, with the drawable to show for the error.
   */
  void onLoadFailed(Drawable errorDrawable);

  /**
   * Called when the load has completed successfully.
   *
   * @param resource The loaded resource.
   * @param glideAnimation A {@link ResultHandler} for the new resource.
   */
  void onResourceReady(R resource, ResultHandler<? super R> glideAnimation);
}

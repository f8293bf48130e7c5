package unnamed;

import android.content.res.AssetManager;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.IOException;

/**
 * A base class for {@link DataFetcher}s that streams data from a given asset.
 *
 * @param <T> The type of Data that will be returned.
 */
public abstract class AssetFetcher<T> implements DataFetcher<T> {
  private static final String TAG = "AssetPathFetcher";
  private final AssetManager assetManager;
  private final String assetPath;
  /**
   * Kept so cleanup() can close what loadResource opened; it stays null if loading failed or never
   * ran.
   */
  private T data;

  public AssetFetcher(AssetManager assetManager, String assetPath) {
    this.assetManager = assetManager;
    this.assetPath = assetPath;
  }

  @Override
  public void loadData(Priority priority, DataFetcher.DataCallback<? super T> callback) {
    try {
      data = loadResource(assetManager, assetPath);
    } catch (IOException e) {
      if (Log.isLoggable(TAG, Log.DEBUG)) {
        Log.d(TAG, "Failed to load data from asset manager", e);
      }
      callback.onLoadFailed(e);
      // Returning here means each call reports one outcome: onLoadFailed or onDataReady, never
      // both.
      return;
    }

    callback.onDataReady(data);
  }

  @Override
  public void cleanup() {
    // Nothing to close when loading failed or loadData was never called.
    if (data == null) {
      return;
    }
    try {
      closeResource(data);
    } catch (IOException e) {
      // Ignored
    }
  }

  @Override
  public void cancel() {
  }

  @Override
  public DataSource getDataSource() {
    return DataSource.LOCAL;
  }

  /**
   * Returns a concrete data type for the asset.
   *
   * @param assetManager An {@link AssetManager}
   * @param assetPath The path to the asset.
   */
  protected abstract T loadResource(AssetManager assetManager, String assetPath) throws IOException;

  /**
   * Closes the concrete data type if necessary.
   *
   * @param data The data opened by {@link #loadResource}.
   */
  protected abstract void closeResource(T data) throws IOException;
}

/*
 * ViewModel that keeps one ViewModelStore per back-stack entry id, so each entry's view models
 * live as long as this ViewModel does. getInstance fetches or creates it inside a given store
 * through a factory that calls the no-argument constructor. getViewModelStore lazily creates the
 * store for an id, and clearViewModelStore removes one store and clears it. When this ViewModel is
 * cleared, every remaining store is cleared too.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

class NavControllerViewModel extends ViewModel {
  private static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory() {
    @NonNull
    @Override
    public <T extends ViewModel> T create(
        @NonNull Class<T> modelClass) {
      //noinspection unchecked
      return (T) new NavControllerViewModel();
    }
  };

  private final HashMap<UUID, ViewModelStore> viewModelStores = new HashMap<>();

  /**
   * Get an instance of this ViewModel.
   *
   * @param viewModelStore the ViewModelStore in which the ViewModel should be stored.
   *
   * @return the ViewModel instance.
   */
  static NavControllerViewModel getInstance(ViewModelStore viewModelStore) {
    // ViewModelProvider returns the instance already held in the store if there is one, so
    // repeated calls with the same store share one map.
    return new ViewModelProvider(viewModelStore, FACTORY).get(NavControllerViewModel.class);
  }

  ViewModelStore getViewModelStore(UUID backStackEntryId) {
    ViewModelStore viewModelStore = viewModelStores.get(backStackEntryId);
    // The first request for an id creates an empty store and remembers it; later requests return
    // that same store.
    if (viewModelStore == null) {
      viewModelStore = new ViewModelStore();
      viewModelStores.put(backStackEntryId, viewModelStore);
    }
    return viewModelStore;
  }

  @Override
  protected void onCleared() {
    // Clear every ViewModelStore held here; iterate over a copy since entries are removed
    for (UUID viewModelStoreKey: new ArrayList<>(viewModelStores.keySet())) {
      clearViewModelStore(viewModelStoreKey);
    }
  }

  @NonNull
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("NavControllerViewModel{");
    // The output reads like NavControllerViewModel{1a2b3c} ViewModelStores (id1, id2).
    sb.append(Integer.toHexString(System.identityHashCode(this)));
    sb.append("} ViewModelStores (");
    Iterator<UUID> viewModelKeys = viewModelStores.keySet().iterator();
    while (viewModelKeys.hasNext()) {
      sb.append(viewModelKeys.next());
      if (viewModelKeys.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(')');
    return sb.toString();
  }

  void clearViewModelStore(UUID backStackEntryId) {
    // Removing before clearing makes an unknown or already cleared id a no-op.
    ViewModelStore viewModelStore = viewModelStores.remove(backStackEntryId);
    if (viewModelStore != null) {
      viewModelStore.clear();
    }
  }
}

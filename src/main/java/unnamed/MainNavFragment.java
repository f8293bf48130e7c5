/*
 * Navigation host that, when created, inflates the main navigation graph, makes
 * R.id.fragmentMyFeed its start destination and installs it on its NavController.
 */
package unnamed;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

public final class MainNavFragment extends androidx.navigation.fragment.NavHostFragment {
  private HashMap viewCache;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NavController navController = getNavController();
    NavGraph navGraph =
        navController.getNavInflater().inflate(R.xml.navigation_main_graph);
    // The start destination is changed before setGraph, which navigates to it.
    navGraph.setStartDestination(R.id.fragmentMyFeed);
     navController.setGraph(navGraph);
  }

  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  public void clearViewCache() {
    HashMap cache = this.viewCache;
    // Does nothing while viewCache is null.
    if (cache != null) {
      cache.clear();
    }
  }
}

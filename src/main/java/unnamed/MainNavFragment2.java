/*
 * Navigation host that builds its graph from the main navigation XML and sets the play feed as the
 * start destination before installing it. The fragment instance is kept across configuration
 * changes.
 */
package unnamed;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

public final class MainNavFragment2 extends androidx.navigation.fragment.NavHostFragment {
    private HashMap viewCache;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        NavController navController = getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.navigation_main_graph);
        graph.setStartDestination(R.id.fragmentPlayFeed);
        navController.setGraph(graph);
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Null-safe: does nothing until the map exists.
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}

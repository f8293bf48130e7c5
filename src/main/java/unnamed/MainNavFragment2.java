package unnamed;

import android.os.Bundle;

import com.mellenex.tvfplay.R;

import java.util.HashMap;

public final class MainNavFragment2 extends androidx.navigation.fragment.c {
    private HashMap viewCache;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate and the graph setup below run once
        // per instance rather than on every rotation.
        setRetainInstance(true);
        a7 navController = o0();
        e7 graph = navController.b().a(R.navigation.navigation_main_graph);
        graph.d(R.id.fragmentPlayFeed);
        navController.a(graph);
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}

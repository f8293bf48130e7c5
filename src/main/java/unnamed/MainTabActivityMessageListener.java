package unnamed;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * A host that shows a screen on top of the current one, given the screen, its tag and arguments.
 */
public interface MainTabActivityMessageListener {
    void addFragment(Fragment fragment, String tag, HashMap<String, Object> parameters);
}

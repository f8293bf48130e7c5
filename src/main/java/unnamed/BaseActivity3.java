package unnamed;

import android.view.View;

/**
 * Base of the series screens opened over the home screen: an activity in the user's app language
 * whose snackbars go to the view getRootView returns.
 */
public abstract class BaseActivity3 extends LocaleActivity {

    /** The view snackbars are anchored to. */
    protected abstract View getRootView();
}

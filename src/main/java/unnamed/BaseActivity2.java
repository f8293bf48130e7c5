package unnamed;

import android.view.View;

/**
 * Base of the feedback screen: an activity in the user's app language whose messages and
 * snackbars go to the view getRootView returns.
 */
public abstract class BaseActivity2 extends LocaleActivity {

    /** The view messages and snackbars are anchored to. */
    public abstract View getRootView();
}

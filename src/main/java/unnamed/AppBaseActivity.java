package unnamed;

/**
 * Base of the app's own activities outside the sign-in flow: an activity shown in the user's app
 * language.
 */
public abstract class AppBaseActivity extends LocaleActivity {
}

package unnamed;

/**
 * Base of the sign-in and account screens: an activity shown in the user's app language.
 */
public class BaseActivity extends LocaleActivity {
}

package androidx.databinding;

/**
 * The bindings' component (what the data-binding compiler makes for an app): it would hand out the
 * app's instance binding adapters; the app has none.
 */
public interface DataBindingComponent {
}

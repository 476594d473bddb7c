package android.databinding;

/**
 * This project's own data-binding class, as the data-binding compiler would generate it: the
 * component interface. The app has no binding adapters needing an instance, so it is empty.
 */
public interface DataBindingComponent {
}

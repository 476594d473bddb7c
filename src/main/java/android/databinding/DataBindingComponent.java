package android.databinding;

/**
 * Generated-code stand-in (the data binding annotation processor writes this class): the
 * component interface. The app has no binding adapters needing an instance, so it is empty.
 */
public interface DataBindingComponent {
}

package androidx.databinding;

/**
 * Stand-in for the data-binding runtime (not served): the component handed to the bindings; the
 * app's layouts use none.
 */
public interface DataBindingComponent {
}

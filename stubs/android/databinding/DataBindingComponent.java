/*
 * Stand-in for the data binding compiler's generated android.databinding.DataBindingComponent:
 * the component handed to bindings. The app declares no binding adapters, so it has no members.
 */
package android.databinding;

public interface DataBindingComponent {
}

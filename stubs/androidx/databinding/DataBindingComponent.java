// Stands in for androidx.databinding.DataBindingComponent, which the data-binding build step
// generates (not served here).
package androidx.databinding;

/**
 * Supplies instances of non-static binding adapters. This app's layouts use only static adapters,
 * so the component has no members and is passed around as null.
 */
public interface DataBindingComponent {
}

// Stands in for androidx.databinding.library.baseAdapters.BR of the data-binding adapters library
// (not served here).
package androidx.databinding.library.baseAdapters;

/**
 * The base adapters library declares no bindable properties of its own; only the id for all
 * properties.
 */
public class BR {
    public static final int _all = 0;
}

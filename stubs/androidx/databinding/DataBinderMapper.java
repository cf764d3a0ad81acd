// Stands in for androidx.databinding.DataBinderMapper of the data-binding runtime (not served here).
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Turns an inflated layout into its binding. Each module's build writes one (see
 * com.zendatro.jdkids.DataBinderMapperImpl); DataBindingUtil asks the merged one.
 */
public abstract class DataBinderMapper {
    /**
     * @return the binding for a view inflated from layoutId, or null when this mapper does not
     * know layoutId
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
                                                  int layoutId);

    /**
     * The same for a layout whose root is a merge, inflated as several views.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
                                                  View[] view, int layoutId);

    /**
     * @return the layout id for a root tag such as "layout/item_more_0", or 0
     */
    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /**
     * Mappers of the libraries this module depends on; MergedDataBinderMapper adds them too.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

// Stands in for androidx.databinding.DataBinderMapperImpl, the merged mapper that the data-binding
// build step generates for the app (not run here).
package androidx.databinding;

/**
 * The mapper DataBindingUtil asks: the app's mapper, which brings in the base adapters' mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.zendatro.jdkids.DataBinderMapperImpl());
    }
}

/*
 * A generic RecyclerView adapter whose rows are all data-binding layouts of one resource, each
 * bound by setting the row's item into the layout's data variable.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.ViewDataBinding;

import utils.viewholders.BindingViewHolder;

public class BindingRecyclerAdapter<ITEM> extends BaseRecyclerAdapter<ITEM, BindingViewHolder> {
    private final int layoutResId;

    public BindingRecyclerAdapter(Context context, @LayoutRes int layoutResId) {
        super(context);
        this.layoutResId = layoutResId;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same layout resource given to the constructor.
        final ViewDataBinding viewDataBinding = getViewDataBinding(layoutResId, parent);
        return new BindingViewHolder(viewDataBinding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, final int position) {
        // 12为布局中数据变量的BR id
        holder.binding.setVariable(12, getItem(position));
    }
}

/*
 * Binds every item of a generic list into one data-binding layout by setting a single binding
 * variable. The layout and variable ids are fixed at construction and used for all rows.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

import utils.viewholders.BindingViewHolder;

public class SimpleBindingRecyclerAdapter<ITEM_MODEL> extends BaseRecyclerAdapter<ITEM_MODEL, BindingViewHolder> {
    private final int layoutResId;
    private final int variableId;

    public SimpleBindingRecyclerAdapter(Context context, int variableId, int layoutResId) {
        super(context);
        this.variableId = variableId;
        this.layoutResId = layoutResId;
    }

    @Override
    public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewDataBinding binding = getViewDataBinding(layoutResId, parent);
        return new BindingViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(BindingViewHolder holder, int position) {
        holder.binding.setVariable(variableId, getItem(position));
        // Forces the binding to apply now instead of on the next frame, so a recycled row does not
        // briefly show the previous item.
        holder.binding.executePendingBindings();
    }
}

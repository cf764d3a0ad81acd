package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that it keeps itself: setItems copies the list it is
 * given (null counts as empty), so later changes to the caller's list show only after another
 * setItems. isEmpty follows the item count, for an empty-list hint to bind to.
 */
public abstract class BaseRecyclerAdapter<ITEM, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final Context mContext;
    private final List<ITEM> mItems = new ArrayList<>();
    private final ObservableBoolean mIsEmpty = new ObservableBoolean(true);

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Inflates a data-binding layout for a row of parent, not yet attached to it.
     */
    protected ViewDataBinding getViewDataBinding(@LayoutRes int layoutResId, ViewGroup parent) {
        return DataBindingUtil.inflate(LayoutInflater.from(mContext), layoutResId, parent, false);
    }

    public ITEM getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The adapter's own list; changing it directly bypasses the change notifications.
     */
    public List<ITEM> getItems() {
        return mItems;
    }

    public void setItems(List<ITEM> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
        mIsEmpty.set(mItems.isEmpty());
    }

    public void addItems(List<ITEM> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = mItems.size();
        mItems.addAll(items);
        notifyItemRangeInserted(start, items.size());
        mIsEmpty.set(mItems.isEmpty());
    }

    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        mIsEmpty.set(mItems.isEmpty());
    }

    public ObservableBoolean isEmpty() {
        return mIsEmpty;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}

/*
 * Gives ListView adapters the RecyclerView-style split between creating a holder and binding it.
 * getView creates a holder only when no recycled view is offered and stores it as that view's tag.
 * It binds through onBindViewHolder on every call, whether the view is new or reused.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseListViewAdapter<T extends BaseListViewAdapter.ViewHolder> extends BaseAdapter {
    protected final LayoutInflater mInflater;

    
    BaseListViewAdapter(Context context) {        mInflater = LayoutInflater.from(context);    }

    /**
     * A recycled convertView must carry the holder stored as its tag here; the cast to T assumes
     * every row view came from this method.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {        // 创建一个自定义的ViewHolder
        // 用于缓存条目中的一些View对象
        ViewHolder holder;
        // 如果条目还未被创建
        if (convertView == null) {
// 获取条目对应的ViewHolder
            holder = onCreateViewHolder(parent, getItemViewType(position));
// 获取ViewHolder中缓存的顶层View
            View itemView = holder.getItem();
// 将ViewHodler与顶层View绑定
            itemView.setTag(holder);
// 让顶层View作为当前条目的View
            convertView = itemView;
        } else            // 如果条目已经被创建过，即如果缓存中有该条目
        {    
            holder = (ViewHolder) convertView.getTag();        }
// 绑定需要显示的数据
        onBindViewHolder((T) holder, position);
// 返回顶层View对象，其中包含了所有条目数据
        return convertView;    }

    protected abstract T onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(T holder, int position);

    @Override
    public int getCount() {        return 0;    }

    @Override
    public Object getItem(int position) {        return null;    }

    @Override
    public long getItemId(int position) {        return 0;    }

    
    public abstract class ViewHolder {
        // 缓存顶层布局
        private final View item;

        
        /**
         * onInitWidgets runs inside this constructor, before a subclass's own field initializers
         * run, so widget fields it assigns should not also have initializers.
         */
        ViewHolder(View item) {
            this.item = item;
// 当调用该方法时传入条目布局，
            // 通过调用getItem()方法即可获取该布局对象
            onInitWidgets(item);        }

        
        View getItem() {            return item;        }

// 需要子类实现，用于获取item中的子控件对象
        protected abstract void onInitWidgets(View view);
    }
}

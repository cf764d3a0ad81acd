/*
 * Base for the package's RecyclerView holders: it registers itself as the row view's click and
 * long-click listener and forwards each event, with the row's layout position, to optional
 * callbacks the adapter supplies. Subclasses only add their own view lookups on top of this
 * routing.
 */
package utils.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

    private RecyclerItemClickListener mClickListener;
    private RecyclerItemLongClickListener mLongClickListener;

    public BaseViewHolder(View itemView, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onItemClick(v, getLayoutPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mLongClickListener != null) {
            mLongClickListener.onItemLongClick(v, getLayoutPosition());
        }
        // Always consumes the long press, even when no listener is set, so a long press never also
        // triggers onClick.
        return true;
    }

    public interface RecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}

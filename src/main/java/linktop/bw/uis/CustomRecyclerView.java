package linktop.bw.uis;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that reports taps and long presses on its rows, with the row's adapter position,
 * so adapters need no click code of their own. A row view's own click listeners are replaced
 * while it is shown here; views inside the row keep theirs.
 */
public class CustomRecyclerView extends RecyclerView {

    public interface RecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface RecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private RecyclerItemClickListener mItemClickListener;
    private RecyclerItemLongClickListener mItemLongClickListener;

    private final View.OnClickListener mRowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = getChildAdapterPosition(v);
            if (mItemClickListener != null && position != NO_POSITION) {
                mItemClickListener.onItemClick(v, position);
            }
        }
    };

    private final View.OnLongClickListener mRowLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = getChildAdapterPosition(v);
            if (mItemLongClickListener != null && position != NO_POSITION) {
                mItemLongClickListener.onItemLongClick(v, position);
                // Consumed, so no tap follows the long press.
                return true;
            }
            return false;
        }
    };

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Rows run down in a vertical list unless the layout names a layout manager.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                hookRow(view);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        mItemClickListener = listener;
        hookRows();
    }

    public void setOnItemLongClickListener(RecyclerItemLongClickListener listener) {
        mItemLongClickListener = listener;
        hookRows();
    }

    private void hookRows() {
        for (int i = 0; i < getChildCount(); i++) {
            hookRow(getChildAt(i));
        }
    }

    private void hookRow(View row) {
        if (mItemClickListener != null) {
            row.setOnClickListener(mRowClick);
        }
        if (mItemLongClickListener != null) {
            row.setOnLongClickListener(mRowLongClick);
        }
    }
}

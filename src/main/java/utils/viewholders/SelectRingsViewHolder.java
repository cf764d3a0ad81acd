/*
 * Caches a row's name text and selector image so the adapter can set the label and selector image
 * per row; taps arrive through BaseViewHolder with the row's layout position.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class SelectRingsViewHolder extends BaseViewHolder {
    public TextView tvRingName;
    public ImageView ivSelector;

    public SelectRingsViewHolder(View itemView, RecyclerItemClickListener clickListener,
                                  RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        tvRingName = (TextView)itemView.findViewById(R.id.tv_ring_name);
        ivSelector = (ImageView)itemView.findViewById(R.id.iv_selector);
    }
}

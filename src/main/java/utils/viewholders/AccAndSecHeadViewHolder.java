/*
 * Holds the head image view of a RecyclerView row, looked up once at construction, with click and
 * long-click routing inherited from BaseViewHolder.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.zendatro.jdkids.R;

public class AccAndSecHeadViewHolder extends BaseViewHolder {
    public ImageView headImg;

    public AccAndSecHeadViewHolder(View itemView, RecyclerItemClickListener clickListener,
                                   RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        headImg = itemView.findViewById(R.id.img_head);
    }
}

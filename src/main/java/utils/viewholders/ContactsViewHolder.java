/*
 * Caches a contact row's views (group label, item layout, head image, name, phone number and edit
 * label), found once in the constructor so binding avoids repeated lookups. Taps on the whole row
 * reach the adapter through BaseViewHolder.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendatro.jdkids.R;

public class ContactsViewHolder extends BaseViewHolder {
    public TextView tvGroup, tvName, tvPhoneNum, tvEdit;
    public LinearLayout layoutItem;
    public ImageView ivHeadImg;

    public ContactsViewHolder(View itemView, RecyclerItemClickListener clickListener,
                                  RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        // Each cast throws at runtime if the layout uses a different widget type for that id.
        tvGroup = (TextView)itemView.findViewById(R.id.tv_group);
        layoutItem = (LinearLayout)itemView.findViewById(R.id.layout_item);
        ivHeadImg = (ImageView)itemView.findViewById(R.id.iv_head_img);
        tvName = (TextView)itemView.findViewById(R.id.tv_name);
        tvPhoneNum = (TextView)itemView.findViewById(R.id.tv_phone_num);
        tvEdit = (TextView)itemView.findViewById(R.id.tv_edit);
    }
}

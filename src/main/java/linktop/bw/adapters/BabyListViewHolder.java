/*
 * Holds the seven child views of a baby list card, looked up once per holder so BabyListAdapter
 * can set them on every bind without searching the layout again.
 */
package linktop.bw.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import utils.viewholders.BaseViewHolder;

/**
 * 用于BabyListAdapter中
 */
class BabyListViewHolder extends BaseViewHolder {
    public ImageView iv_sex,iv_power,iv_mode;
    public TableLayout tl_power;
    public TextView tv_title,tv_power,tv_addr;

    public BabyListViewHolder(View itemView, RecyclerItemClickListener listener,
                              RecyclerItemLongClickListener longListener){
        // Both listeners go to BaseViewHolder; BabyListAdapter passes null for the long-click one.
        super(itemView, listener, longListener);
        iv_power = itemView.findViewById(R.id.iv_power);
        iv_sex = itemView.findViewById(R.id.iv_sex);
        iv_mode = itemView.findViewById(R.id.iv_mode);
        tl_power = itemView.findViewById(R.id.tl_power);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_power = itemView.findViewById(R.id.tv_power);
        tv_addr = itemView.findViewById(R.id.tv_addr);
    }

}

/*
 * Caches every view a message row may show (date, round head image, nickname, message container
 * and text, recording icon and length, SOS label, progress bar, resend button, message state and
 * reload label), so the adapter can toggle and fill them when binding. Clicks and long clicks on
 * the whole row reach the adapter via BaseViewHolder.
 */
package utils.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.jdkids.R;

import linktop.bw.uis.RoundImageView;

public class InteractiveViewHolder extends BaseViewHolder {
    public TextView tvDate;
    public RoundImageView ivHead;
    public TextView tvNickName;
    public LinearLayout llMsg;
    public TextView tvMsg;
    public ImageView ivRecord;
    public TextView tvLen;
    public TextView tvSos;
    public ProgressBar progress;
    public ImageButton ibResend;
    public TextView tvMessageState;
    public TextView tvReload;

    public InteractiveViewHolder(View itemView, int viewType, RecyclerItemClickListener clickListener, RecyclerItemLongClickListener longClickListener) {
        super(itemView, clickListener, longClickListener);
        // The same lookups run for every row layout; findViewById returns null for an id the
        // inflated layout lacks, so the adapter must null-check any field that layout may not
        // contain.
        tvDate = (TextView)itemView.findViewById(R.id.tv_date);
        ivHead = (RoundImageView)itemView.findViewById(R.id.iv_head);
        tvNickName = (TextView)itemView.findViewById(R.id.tv_nickname);
        llMsg = (LinearLayout)itemView.findViewById(R.id.ll_msg);
        tvMsg = (TextView)itemView.findViewById(R.id.tv_msg);
        ivRecord = (ImageView)itemView.findViewById(R.id.iv_record);
        tvLen = (TextView)itemView.findViewById(R.id.tv_record_len);
        tvSos = (TextView)itemView.findViewById(R.id.tv_sos);
        progress = (ProgressBar)itemView.findViewById(R.id.progress);
        ibResend = (ImageButton)itemView.findViewById(R.id.ib_resend);
        tvMessageState = (TextView)itemView.findViewById(R.id.tv_msg_state);
        tvReload = (TextView)itemView.findViewById(R.id.tv_reload);
    }
}

/*
 * Lists notification sounds for single selection: row 0 is a follow-system entry and the remaining
 * rows are the titles from the notification cursor of RingtoneManager. A tap makes that row the
 * only selected one, redraws the list and plays a preview, stopping the previous preview first.
 * onBindViewHolder marks the selected row and copies its position into index, which callers can
 * read.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import utils.viewholders.BaseViewHolder;
import utils.viewholders.SelectRingsViewHolder;

public class SelectRingsAdapter extends RecyclerView.Adapter<SelectRingsViewHolder> {

    private Context mContext;
    public ArrayList<String> ringList;
    public int index;

    private boolean firstItemState = true;
    private ArrayList<Integer> selectedList = new ArrayList<>();
    private RingtoneManager rm;

    private BaseViewHolder.RecyclerItemClickListener mItemCLickListener = new BaseViewHolder.RecyclerItemClickListener() {
        // Kept across taps so a preview that is still sounding can be stopped before the next one
        // starts.
        private Ringtone mRingtone;

        @Override
        public void onItemClick(View view, int position) {
            selectedList.clear();
            selectedList.add(position);
            notifyDataSetChanged();
            if (mRingtone != null && mRingtone.isPlaying()) {
                mRingtone.stop();
            }

            // Row 0 plays the user's current default notification sound.
            if (position == 0) {

                Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
                mRingtone = RingtoneManager.getRingtone(mContext, uri);
                mRingtone.play();


            } else {
                try {
                    // Other rows are offset by one because row 0 was added ahead of the cursor
                    // titles, so tapping row 3 plays cursor entry 2. getCursor is called first so
                    // the manager has its list loaded; failures are caught and only printed.
                    RingtoneManager rm = new RingtoneManager(mContext);
                    rm.setType(RingtoneManager.TYPE_NOTIFICATION);
                    rm.getCursor();
                    mRingtone = rm.getRingtone(position - 1);
                    mRingtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public SelectRingsAdapter(Context mContext, int index) {
        this.mContext = mContext;
        this.index = index;

        // 默认选中传入的条目
        if (firstItemState) {
            firstItemState = false;
            selectedList.add(index);
        }
        // The title list is built once, here in the constructor.
        getRing();
    }

    @Override
    public int getItemCount() {
        return ringList == null ? 0 : ringList.size();// 获取元素总个数
    }

    @Override
    public void onBindViewHolder(SelectRingsViewHolder holder, int position) {
        // After a tap selectedList holds one position, so index becomes that row once it is bound.
        if (selectedList.contains(position)) {
            index = position;
            holder.ivSelector.setImageResource(R.drawable.icon_chose);
        } else {
            holder.ivSelector.setImageDrawable(null);
        }
        holder.tvRingName.setText(ringList.get(position));
    }

    @Override
    public SelectRingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_select_rings, parent, false);
        return new SelectRingsViewHolder(view, mItemCLickListener, null);
    }

    /**
     * 获取铃声名字
     */
    private void getRing() {
        ringList = new ArrayList<>();
        ringList.add(mContext.getString(R.string.follow_system));
        rm = new RingtoneManager(mContext);
        rm.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = rm.getCursor();
        // An empty cursor leaves only the follow-system row.
        if (cursor.moveToFirst()) {
            do {
                ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
            } while (cursor.moveToNext());
        }
    }
}

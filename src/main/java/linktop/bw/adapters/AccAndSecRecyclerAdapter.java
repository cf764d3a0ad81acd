/*
 * Drives a two-type RecyclerView list: position 0 is a header showing an avatar, and each later
 * position shows one title from data with a matching value from userInfo. Callers push arrays
 * through setData and a bitmap through setHeadImageBitmap, and both trigger a full rebind. While
 * rebinding, the adapter compares each row's old and new value text and reports a difference to
 * the owning fragment, unless the data was marked as an initial load. The header's ImageView is
 * captured during binding so callers can reach it through getHeadImg.
 */
package linktop.bw.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import linktop.bw.fragment.AccAndSecFragment;

import utils.viewholders.AccAndSecHeadViewHolder;
import utils.viewholders.AccAndSecViewHolder;
import utils.viewholders.BaseViewHolder;

public class AccAndSecRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = 0;//头部viewholder
    private static final int TYPE_ITEM = 1;//itemviewholder
    private AccAndSecFragment fragment;
    /**
     * Handed to each view holder when it is created, so it must be registered before rows are
     * inflated; holders made earlier keep the value they were given.
     */
    private BaseViewHolder.RecyclerItemClickListener itemClickListener;//接口
    private String[] data;
    private String[] userInfo;
    /**
     * When true, rebinding does not report value changes to the fragment.
     */
    private boolean initData;
    private ImageView headImg;
    private Bitmap headImageBitmap = null;

    public AccAndSecRecyclerAdapter(AccAndSecFragment fragment) {
        this.fragment = fragment;
    }
    /**
     * 供外界调用
     *
     * @param recyclerItemClickListener 注册的接口
     */
    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener recyclerItemClickListener) {
        itemClickListener = recyclerItemClickListener;
    }
    /**
     * 设置数据的set方法，供外界调用，供onBindViewHolder用来绑定数据
     */
    public void setData(boolean init, String[] data2, String[] data3){
        // init decides whether value changes found during the following rebind are reported; data2
        // supplies row titles and data3 the per-row values, indexed the same way.
        this.initData = init;
        data = data2;
        userInfo = data3;
        notifyDataSetChanged();
    }
    /**
     * 实例化viewholder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_HEAD){
            //自定义的item视图布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_head_view, parent, false);
            //将控件对象传递给具体的viewholder
            return new AccAndSecHeadViewHolder(view, itemClickListener, null);
        }else{
            //自定义的item视图布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.acc_sec_recycler_list_item, parent, false);
            //将控件对象传递给具体的viewholder
            return new AccAndSecViewHolder(view, itemClickListener, null);
        }
    }
    /**
     * 绑定数据，当有数据改变是 notifyDataChange就会使该方法执行
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        //不同的viewholder使用不同的onbindviewholder方法
        if(viewHolder instanceof AccAndSecViewHolder){
            AccAndSecViewHolder itemViewHolder = (AccAndSecViewHolder)viewHolder;
            // Shifts the adapter position past the header, so adapter position 3 reads data[2] and
            // userInfo[2].
            position = getPosition(position);
            itemViewHolder.title.setText(data[position]);
            // The last row always gets an empty value; with no userInfo, the other rows keep
            // whatever value text they already held.
            if(userInfo == null || position == (data.length-1)) {
                if(position == (data.length-1)) {
                    itemViewHolder.name.setText("");
                }
            }else {
                // Captured before the text is overwritten, so the rebind can tell whether this
                // row's shown value changed.
                String oldName = itemViewHolder.name.getText().toString();
                // Only the first four rows take values from userInfo, and an empty entry shows the
                // click_chg prompt instead; for example, userInfo[1] == "" at adapter position 2
                // shows the prompt.
                if(position <= 3){
                    if("".equals(userInfo[position])) {
                        itemViewHolder.name.setText(R.string.click_chg);
                    }else{
                        itemViewHolder.name.setText(userInfo[position]);
                    }
                }

                String newName = itemViewHolder.name.getText().toString();
                // This is the only place the adapter touches the fragment's flag, and it only ever
                // sets it to true.
                if(!initData){//非初次加载
                    if(!oldName.equals(newName)){
                        fragment.setChangeInfo(true);
                    }
                }
            }
        }else if(viewHolder instanceof  AccAndSecHeadViewHolder){
            AccAndSecHeadViewHolder headViewHolder = (AccAndSecHeadViewHolder) viewHolder;
            // Stored on every header bind so getHeadImg returns the current header view; before
            // the first header bind it returns null.
            headImg = headViewHolder.headImg;
            if(headImageBitmap != null){
                headViewHolder.headImg.setImageBitmap(headImageBitmap);
            }else{
                headViewHolder.headImg.setImageResource(R.drawable.ic_mine_img);
            }
        }
    }

    @Override
    public int getItemCount() {//获取数据的数量
        // One extra slot for the header, so a null data array still shows the header alone.
        if(null != data) {
            return data.length + 1;
        }else{
            return 1;
        }
    }

    public ImageView getHeadImg(){
        return headImg;
    }

    public void setHeadImageBitmap(Bitmap bitmap){
        // Rebinds every row, not just the header, so the change-detection pass in onBindViewHolder
        // also runs.
        headImageBitmap = bitmap;
        notifyDataSetChanged();
    }

    /**
     * 判断数据类型
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionHeader(position)) {
            return TYPE_HEAD;
        }
        return TYPE_ITEM;
    }

    //第一个位置为头部
    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    //去掉头部后的数据位置
    private int getPosition(int position) {
        return position - 1;
    }

}

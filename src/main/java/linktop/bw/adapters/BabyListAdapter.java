/*
 * Fills a RecyclerView with one card per LocBean. Each card shows an avatar or sex/species icon, a
 * battery gauge and percentage, a title saying for how many days the child has been guarded, the
 * location address, and a sleep or power-saving mode badge. Each bind looks up the matching Device
 * in the shared DevListUtil device map and a stored avatar through BitmapUtil. It also reads the
 * uptime from the application profile for the same device id. The click listener must be set
 * before views are created, since it is passed into each new BabyListViewHolder.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zendatro.jdkids.R;

import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;

import utils.common.BitmapUtil;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.objects.Device;
import utils.objects.LocBean;
import utils.viewholders.BaseViewHolder;

public class BabyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<LocBean> mData;
    private BaseViewHolder.RecyclerItemClickListener itemClickListener;
    /**
     * Written during the avatar lookup and read later in the same bind when building the title.
     */
    private String nameOfKid;
    private Context ctx;

    public BabyListAdapter(Context context, List<LocBean> data) {
        mData = data;
        ctx = context;
    }
    /**
     * 供外界调用注册点击监听
     * @param listener 点击监听
     */
    public void setOnItemClickListerner(BaseViewHolder.RecyclerItemClickListener listener)
    {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.babylist_item, null);
        return new BabyListViewHolder(view, itemClickListener, null);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof BabyListViewHolder){
            String pkgName = ctx.getPackageName();
            BabyListViewHolder holder = (BabyListViewHolder)viewHolder;
            LocBean loc = mData.get(position);
            //设备id
            String deviceId = loc.deviceid;
            HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;

            // Rows with no device id get the default icon. Rows with an id use the stored avatar
            // when BitmapUtil returns one, and otherwise an icon chosen from the device's sex
            // field. When the id is missing from the map, the icon is left untouched.
            if(deviceId!=null && !deviceId.isEmpty()){
                //获取用户姓名
                Device device = deviceMap.get(deviceId);
                //获取sd卡头像
                Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(deviceId);
                if(device != null){
                    nameOfKid = device.getNameOfKid();

                    if(bitmap == null){
                        String sex = device.getSex();
                        if(sex!=null ){
                            // Matching the fixed pets package name switches the icon set from
                            // boy/girl to cat/dog.
                            if(pkgName!=null && pkgName.equals("com.zendatro.jdpets")){
                                // Counts as cat when sex is the literal "null", empty, or equal to
                                // the cat string; any other value, such as the dog string, picks
                                // the dog icon.
                                boolean isCat = (!"null".equals(sex)&& !TextUtils.isEmpty(sex)&&!ctx.getString(R.string.cat).equals(sex)?false:true);
                                if(isCat){
                                    holder.iv_sex.setImageResource(R.drawable.ic_list_cat);
                                }else{
                                    holder.iv_sex.setImageResource(R.drawable.ic_list_dog);
                                }
                            }else{
                                // Same rule for children: "null", empty or the boy string give the
                                // boy icon, and anything else gives the girl icon.
                                boolean isMan = (!"null".equals(sex)&&!TextUtils.isEmpty(sex)&&!ctx.getString(R.string.boy).equals(sex)?false:true);
                                if(isMan){
                                    holder.iv_sex.setImageResource(R.drawable.ic_list_boy);
                                }else{
                                    holder.iv_sex.setImageResource(R.drawable.ic_list_girl);
                                }
                            }
                        }else{
                            if(pkgName!=null && pkgName.equals("com.zendatro.jdpets")) {
                                holder.iv_sex.setImageResource(R.drawable.ic_list_cat);
                            }else{
                                holder.iv_sex.setImageResource(R.drawable.ic_list_boy);
                            }
                        }
                    }else{
                        holder.iv_sex.setImageBitmap(bitmap);
                    }
                }
            }else{
                if(pkgName!=null && pkgName.equals("com.zendatro.jdpets")) {
                    holder.iv_sex.setImageResource(R.drawable.ic_list_cat);
                }else{
                    holder.iv_sex.setImageResource(R.drawable.ic_list_boy);
                }
            }
            //获取电量信息
            int percent = loc.getBattery();

            int drawableID;
            // Maps the percentage to four gauge images: 95 gives battery5, 50 gives battery3, 25
            // gives battery1, and 10 or less gives battery0.
            if(percent > 90){
                drawableID = R.drawable.ic_marker_battery5;
            }else if(percent <= 90 & percent >= 40){
                drawableID = R.drawable.ic_marker_battery3;
            }else if(percent <= 39 & percent >= 20){
                drawableID = R.drawable.ic_marker_battery1;
            }else if(percent <= 19) {
                drawableID = R.drawable.ic_marker_battery0;
            }else{
                drawableID = 0;
            }
            holder.iv_power.setImageResource(drawableID);

            holder.tv_power.setText(percent+"%");

            //动态显示小孩名字和天数
            try {
                // A uptime value that Long.valueOf cannot parse throws NumberFormatException, and
                // the catch below then clears the title.
                long uptime = Long.valueOf(BearApplication.getInstance().getProfile(loc.deviceid).getUptime());
                String kidname = BearApplication.getInstance().getString(R.string.baby_name);
                // Falls back to the localized default name when no name was taken from a device.
                if(nameOfKid != null && !nameOfKid.isEmpty()){
                    kidname = nameOfKid;
                }
                // An uptime of -1, or under one day after convert2day, shows the fixed greeting.
                // Otherwise guard_info is filled with the name and day count and parsed as HTML,
                // so the resource may carry markup.
                if(uptime == -1){
                    holder.tv_title.setText("京选智能伴侣已守护您的宝贝");
                }else{
                    long textnum = ConvertUtil.convert2day(uptime);
                    if(textnum < 1){//不足一天
                        holder.tv_title.setText("京选智能伴侣已守护您的宝贝");
                    }else{
                        holder.tv_title.setText(Html.fromHtml(BearApplication.getInstance().getString(R.string.guard_info, kidname, textnum)));
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
                holder.tv_title.setText("");
            }

            //动态显示地址
            String address = loc.getAddress();
            String loc_addr = ctx.getResources().getString(R.string.loc_addr);
            // The localized prefix is always shown; the address is appended only when it is
            // present.
            if(address != null && !address.isEmpty()) {
                holder.tv_addr.setText(loc_addr+address);
            }else{
                holder.tv_addr.setText(loc_addr);
            }

            //根据模式来显示
            String loc_cmd = loc.getCmd();
            // Both sleep commands and the power-saving command replace the battery table with a
            // mode badge; any other or null command shows the battery table and hides the badge.
            if(loc_cmd!= null && ("sleep_on".equals(loc_cmd)||"sleepy_loc".equals(loc_cmd))){
                holder.iv_mode.setVisibility(View.VISIBLE);
                holder.tl_power.setVisibility(View.GONE);
                holder.iv_mode.setImageResource(R.drawable.ic_sleep_mode);
            }else if(loc_cmd != null && "psm_on_loc".equals(loc_cmd)){
                holder.iv_mode.setVisibility(View.VISIBLE);
                holder.tl_power.setVisibility(View.GONE);
                holder.iv_mode.setImageResource(R.drawable.ic_psm_mode);
            }else{
                holder.tl_power.setVisibility(View.VISIBLE);
                holder.iv_mode.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {//获取数据的数量
        // A null list yields an empty list instead of a NullPointerException.
        if(mData == null){
            return 0;
        }
        return mData.size();
    }
}

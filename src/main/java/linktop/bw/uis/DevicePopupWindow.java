/*
 * Shows a drop-down list of kids' device names below an anchor view and reports the chosen device
 * id. The constructor builds the list once from pidList and devMap, keeping rowPids in step with
 * the shown names so a row position maps back to its pid. A caller registers a callback with
 * setOnGetCurrentPid and then calls windowShow; tapping a row fires the callback and closes the
 * popup shortly after.
 */
package linktop.bw.uis;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import com.zendatro.jdkids.R;

import java.util.ArrayList;
import java.util.HashMap;

import utils.objects.Device;

public class DevicePopupWindow implements AdapterView.OnItemClickListener{

    private PopupWindow pop;
    private ArrayList<String> pidList;
    private HashMap<String, Device> devMap;
    /**
     * Pids of the rows actually shown, in row order; index i matches adapter position i because
     * both lists are filled together in getView.
     */
    private ArrayList<String> rowPids = new ArrayList<>();

    public interface getCurrentPid {    //To get pid when some item is been selected.
        void changeCurrentPid(String pid);
    }
    private getCurrentPid mGetPid;

    /**
     * 创建 DevicePopupWindow, 请保证此时 pidList, devMap 有数据.
     * @param activity Activity.
     * @param pidList 列表用pid
     * @param devMap 设备信息列表
     */
    public DevicePopupWindow(AppCompatActivity activity, ArrayList<String> pidList, HashMap<String, Device> devMap){
        this.pidList = pidList;
        this.devMap = devMap;
        View v = getView(activity);
        pop = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setFocusable(true);
        pop.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_device_list));
        // Being focusable and outside-touchable lets a touch outside the popup close it.
        pop.setOutsideTouchable(true);
    }

    private View getView(Context context){
        ArrayList<String> rList = new ArrayList<>();
        for(int i = 0; i < pidList.size(); i++){
            String pid = pidList.get(i);
            // Pids missing from devMap get no row, so with pidList [a, b, c] and only a and c
            // mapped, the rows are a and c, and position 1 yields c.
            if(devMap.containsKey(pid)){
                String name = devMap.get(pid).getNameOfKid();
                // An empty or null kid name is shown as the default name string instead.
                if("".equals(name) || name == null) name = context.getString(R.string.name_of_kid_default);
                rList.add(name);
                rowPids.add(pid);
            }
        }
        View v = LayoutInflater.from(context).inflate(R.layout.layout_list_view, null, false);
        ListView listView = v.findViewById(R.id.listView1);
        listView.setAdapter(new ArrayAdapter<String>(context, R.layout.item_device_list, rList));
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The callback must be registered through setOnGetCurrentPid before any row is tapped,
        // since it is invoked here without a check.
        String pid = rowPids.get(position);
        mGetPid.changeCurrentPid(pid);
        // Dismissal is posted on the tapped row to run 148 ms later, so the callback always runs
        // before the popup closes.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowDismiss();
            }
        }, 148);
    }

    private void windowDismiss(){
        pop.dismiss();
    }

    public void windowShow(View view){
        // Drops down directly below the anchor with no x or y offset.
        pop.showAsDropDown(view, 0, 0);
    }

    public void setOnGetCurrentPid(getCurrentPid gecpi){
        this.mGetPid = gecpi;
    }
}

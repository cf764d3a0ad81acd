/*
 * Turns a query-status bean into an ordered list of one-entry maps, each pairing a display title
 * with its value. A pair is added only when both title and value pass notNull, so missing fields
 * simply produce fewer rows. Some values are rewritten along the way: the call-state code becomes
 * a label, minutes and money get unit suffixes, and the money row may carry an extra tvcolor
 * entry. Row order is fixed by the order of the checks.
 */
package utils.nets;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import utils.objects.QueryStatusBean;

/**
 * 处理查询状态的解析类
 */

public class ProcessQueryStatus {
    /**
     * Returns an empty list when no pair passes; bean must not be null, since every getter is
     * called on it directly.
     */
    public static ArrayList<HashMap<String, String>> getListMap(QueryStatusBean bean) {
        ArrayList<HashMap<String, String>> queryStatusList = new ArrayList<>();

        if (notNull(bean.getRecord_num_title(), bean.getRecord_num())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getRecord_num_title(), bean.getRecord_num());
            queryStatusList.add(map);
        }

        if (notNull(bean.getRec_num_title(), bean.getRec_num())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getRec_num_title(), bean.getRec_num());
            queryStatusList.add(map);
        }

        if (notNull(bean.getSen_num_title(), bean.getSen_num())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getSen_num_title(), bean.getSen_num());
            queryStatusList.add(map);
        }

        if (notNull(bean.getEnd_time_title(), bean.getEnd_time())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getEnd_time_title(), bean.getEnd_time());
            queryStatusList.add(map);
        }
        if (notNull(bean.getDeduct_time_title(), bean.getDeduct_time())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getDeduct_time_title(), bean.getDeduct_time());
            queryStatusList.add(map);
        }

        if (notNull(bean.getCall_state_title(), bean.getCall_state())) {
            HashMap<String, String> map = new HashMap<>();
            String call_state = bean.getCall_state();
            // Only "1" and "0" are mapped to labels; any other code is shown as received.
            if (call_state.equals("1")) {
                call_state = "关闭";
            } else if (call_state.equals("0")) {
                call_state = "开通";
            }
            map.put(bean.getCall_state_title(), call_state);
            queryStatusList.add(map);
        }

        if (notNull(bean.getPkg_num_title(), bean.getPkg_num())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getPkg_num_title(), bean.getPkg_num());
            queryStatusList.add(map);
        }

        if (notNull(bean.getPkg_out_mins_title(), bean.getPkg_out_mins())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getPkg_out_mins_title(), bean.getPkg_out_mins());
            queryStatusList.add(map);
        }

        if (notNull(bean.getPkg_in_mins_title(), bean.getPkg_in_mins())) {
            HashMap<String, String> map = new HashMap<>();
            map.put(bean.getPkg_in_mins_title(), bean.getPkg_in_mins());
            queryStatusList.add(map);
        }

        if (notNull(bean.getMinute_title(), bean.getMinute())) {
            HashMap map = new HashMap<>();
            // A value of "30" is shown as "30分钟".
            map.put(bean.getMinute_title(), bean.getMinute() + "分钟");
            queryStatusList.add(map);
        }

        if (notNull(bean.getMoney_title(), bean.getMoney())) {
            HashMap map = new HashMap<>();
            // Float.valueOf throws NumberFormatException for a non-numeric value, and nothing here
            // catches it.
            Float f = Float.valueOf(bean.getMoney());
            // Balances below 2.0 add a tvcolor key to the same map, so that row holds two entries:
            // above 0 gives lownTown, 0 or less gives lownZero. For example, "1.5" gives lownTown
            // plus "1.5元", while "5" adds no tvcolor.
            if(f < 2.0) {
                if(f > 0) {
                    map.put("tvcolor", "lownTown");
                }else {
                    map.put("tvcolor", "lownZero");
                }
            }
            map.put(bean.getMoney_title(), bean.getMoney() + "元");
            queryStatusList.add(map);
        }

        return queryStatusList;
    }

    /**
     * Rejects an empty or null string and any string containing the text "null" anywhere, such as
     * "null" or "a null b"; both title and value must pass.
     */
    private static boolean notNull(String title, String value) {
        if (TextUtils.isEmpty(title) || title.contains("null"))
            return false;

        if (TextUtils.isEmpty(value) || value.contains("null"))
            return false;

        return true;
    }
}

/*
 * Process-wide holder of the in-memory device list (devList, pidList, deviceMap) that also drives
 * the downloads filling it. setDevListJson parses the server list and, for each pid, starts a
 * device-info download and a member download, then requests profiles in groups of four pids.
 * Results come back through the callbacks: getDownLoadDevInfo fills deviceMap, getMember stores
 * relations, getMemberAccount fetches and stores each member account's info once. refresh either
 * reloads devices from the database through onReading and onFinish, or starts GetDevIDList
 * directly. The plain ArrayList and HashMap fields have no locking.
 */
package utils.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zendatro.oauth.MiscUtil;
import com.zendatro.requestParam.FileEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.db.DeviceDBManager;
import utils.db.UserInfoManager;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadDevRunnable;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.GetDevIDList;
import utils.nets.GetMemberTask;
import utils.nets.GetProfileRunnable;
import utils.objects.CssDocumentObject;
import utils.objects.Device;
import utils.objects.MemberBean;
import utils.objects.UserInfo;

public class DevListUtil implements DownloadDevRunnable.onGetDownLoadDevInfo,
        GetMemberTask.OnGetMembers, DeviceDBManager.OnDoDeviceDb {
    /**
     * Created eagerly at class load; the private constructor makes getInstance the only way to
     * reach it.
     */
    private static DevListUtil devListUtil = new DevListUtil();
    /**
     * Entries are maps with the string keys "id" and "p", as built by JsonUtils.parseDeviceJson;
     * rebuilt by each setDevListJson call.
     */
    public final ArrayList<HashMap<String, String>> devList = new ArrayList<HashMap<String, String>>();
    /**
     * Holds each pid once; its order decides how pids are grouped for profile downloads.
     */
    public final ArrayList<String> pidList = new ArrayList<>();
    public final HashMap<String, Device> deviceMap = new HashMap<>();
    private OnDevInfoDownLoadLitener devInfoListener;
    /**
     * Accounts whose info has already been requested; getMemberAccount skips these, and only
     * clear() empties it.
     */
    private final ArrayList<String> hasDoneAccMap = new ArrayList<>();

    private DevListUtil() {

    }

    /**
     * Empties all four collections, including the account guard, so the next round requests every
     * member account again.
     */
    public void clear() {
        pidList.clear();
        deviceMap.clear();
        devList.clear();
        hasDoneAccMap.clear();
    }

    static public DevListUtil getInstance() {
        return devListUtil;
    }

    /**
     * 设置设备列表
     */
    public void setDevListJson(Context context, String devListJson) {

        // deviceMap and hasDoneAccMap are not cleared here, so entries from an earlier list stay
        // until clear() runs or a download overwrites them.
        devList.clear();
        pidList.clear();
        devList.addAll(JsonUtils.parseDeviceJson(devListJson));

        // Downloads start for every entry, so a pid listed twice is fetched twice but added to
        // pidList once; profile downloads start after this loop, using the finished pidList.
        for (HashMap<String, String> map : devList) {
            String pid = map.get("id");
            String p = map.get("p");

            // 设置是否是绑定过状态
            SPUtils.setIsBindDev(context, pid, p);

            // 下载设备信息
            downloadDevInfo(context, pid);

            // 获取成員
            downloadMembers(context, pid);

            //设置之后存入pid
            if (!pidList.contains(pid)) {
                // The support value derived from the pid is pushed to the application only the
                // first time a pid is seen in this pass.
                int support = PidJudgeUtils.getSupport(pid);
                ((BearApplication) BearApplication.getInstance())
                        .setDeviceSupport(pid, support);

                pidList.add(pid);
            }
        }

        // 下載圖片
        dowloadProfile(context);
    }

    public void refresh(Context context, boolean isRefreshList) {
        // true reads the stored devices through onReading and onFinish; false skips the database
        // and starts GetDevIDList at once.
        if (isRefreshList) {
            GetTotalInfoFromDb(context);
        } else {
            GetDevIDList getDevIDList = new GetDevIDList(context, null, true);
            getDevIDList.execute();
        }
    }

    /**
     * 从数据库读取所有数据
     *
     * @param context
     */
    private void GetTotalInfoFromDb(Context context) {
        // Passes this object as the callback, so each stored device arrives at onReading and
        // completion at onFinish.
        DeviceDBManager.getInstance(context).
                getDeviceInfoList(this);
    }

    /**
     * Only device info is downloaded again; members and profile images are not requested.
     */
    public void refresh(Context context, String pid) {
        // 下载设备信息
        downloadDevInfo(context, pid);
    }

    public ArrayList<HashMap<String, String>> getDevList() {
        // Returns the field itself, so callers see later changes and can modify the shared list.
        return devList;
    }

    private void downloadDevInfo(Context context, String pid) {

        DownloadDevRunnable runnable = new DownloadDevRunnable(context, pid);
        runnable.setOnGetDownLoadDevInfo(this);
        // Runs on the shared pool; the result returns through getDownLoadDevInfo on this object.
        EventHandlingPoolUtils.newInstance().execute(runnable);
    }

    private void downloadMembers(Context context, String pid) {

        // 获取成員
        GetMemberTask mTask = new GetMemberTask(context, pid);
        // Results return through getMember and getMemberAccount on this object.
        mTask.setOnGetMembers(this);
        mTask.execute();
    }

    private void dowloadProfile(Context context) {

        int size = pidList.size();
        // 每4个pid分为一组
        ArrayList<ArrayList<String>> mList = new ArrayList<ArrayList<String>>();

        // Starts at -1 so that i == 0 raises it to 0 and creates the first group. Example: 9 pids
        // give groups of 4, 4 and 1, so three GetProfileRunnable tasks; an empty pidList starts
        // none.
        int index = -1;
        for (int i = 0; i < size; i++) {
            String pid = pidList.get(i);
            if (i % 4 == 0) {
                index++;
                mList.add(new ArrayList<String>());
            }
            mList.get(index).add(pid);
        }

        int loop = mList.size();
        for (int i = 0; i < loop; i++) {

            GetProfileRunnable task = new GetProfileRunnable(context, (List<String>) mList.get(i));
            EventHandlingPoolUtils.newInstance().execute(task);
        }
    }


    // -----------------下載完某一個pid個人信息回调----
    @Override
    public void getDownLoadDevInfo(String pid, Device device) {

        // Replaces any earlier Device for this pid; device must be non-null because its kid name
        // is read next.
        deviceMap.put(pid, device);
        ((BearApplication) BearApplication.getInstance()).setNameOfkid(pid,
                device.getNameOfKid());

        // Only the device matching BearApplication.deviceId notifies the listener; deviceId must
        // be non-null for equals to be called.
        if (BearApplication.deviceId.equals(pid) && devInfoListener != null) {
            devInfoListener.downLoadDevInfoDone("DevListUtil - L146");
        }
    }

    public void setOnDownDevInfoDoneLitener(
            OnDevInfoDownLoadLitener devInfoListener) {
        this.devInfoListener = devInfoListener;
    }

    // -----------------下載完某一個pid成員信息回调----
    @Override
    public void getMember(Context context, int code, String pid, String account,
                          HashMap<String, MemberBean> memberMap) {

        // 添加Relationship
        if (code == 200) {
            ((BearApplication) BearApplication.getInstance()).addReLationMap(pid,
                    memberMap);
            // The relation map is handed to the application before this null check, so a null map
            // still reaches addReLationMap; any code other than 200 is ignored entirely.
            if (memberMap == null) {
                return;
            }
            // Only the signed-in account's own member entry is used, to store its relation to this
            // pid.
            MemberBean member = memberMap.get(account);
            if (member == null) {
                return;
            }
            SPUtils.storeUserNDevRelation(context, account, pid, member.getRelation());
        }

    }

    /**
     * 从数据库读取指定account的信息
     *
     * @param account
     * @return UserInfo
     */
    private UserInfo getUserInfo(Context mContext, String account) {
        // Returns the stored record or an empty UserInfo when none exists; either way the phone is
        // overwritten with MiscUtil.getNumber(account).
        UserInfoManager manager = new UserInfoManager.Builder(mContext).build();

        UserInfo userInfo = manager.queryUserInfo(account);
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        userInfo.setPhone(MiscUtil.getNumber(account));

        return userInfo;
    }

    @Override
    public void getMemberAccount(Context context, String account) {

        // Linear search over the list; each account is handled once until clear() runs.
        boolean contains = hasDoneAccMap.contains(account);
        LogUtils.wtf("getMemberAccount", "contains:" + contains + ":" + account);
        if (contains) {
            return;
        }
        // Marked before the request is sent, so a failed request is not retried until clear().
        hasDoneAccMap.add(account);

        UserInfo userInfo = getUserInfo(context, account);
        String phone = userInfo.getPhone();
        String sourceFile = userInfo.getName();
        String bigImage = userInfo.getHeadImgFile();
        // Request fields: phone, stored name and stored head-image file, with all remaining slots
        // null, serialized by CssDocumentObject.
        String[] args = new String[]{phone, sourceFile, bigImage, null, null,
                null, null, null, null, null, null};
        byte[] bytearray = CssDocumentObject.newInstance().getBytearray(true, args);

        onGetInfoWithCssResultListenner listener = new onGetInfoWithCssResultListenner() {

            @Override
            public void downResult(Context context, byte[] result, UserInfo userInfo) {

                // A null reply leaves the stored record unchanged.
                if (result != null) {
                    try {
                        String json = new String(result);
                        JSONObject obj = new JSONObject(json);
                        LogUtils.wtf("downResult", "" + obj);
                        String name = obj.optString("accName");
                        String sex = obj.optString("gender");
                        String email = obj.optString("email");
                        String img_r = obj.optString("img_r");
                        // optString yields an empty string for missing keys, so a reply with none
                        // of the four fields returns without storing anything.
                        if (("".equals(name) || name == null)
                                && ("".equals(sex) || sex == null)
                                && ("".equals(img_r) || img_r == null)
                                && ("".equals(email) || email == null)) {
                            return;
                        }

                        // Only name and img_r are copied; gender and email are used just for the
                        // emptiness check above.
                        userInfo.setName(name);
                        userInfo.setHeadImgFile(img_r);

                        setUserInfo(context, userInfo);

                        String r = userInfo.getHeadImgFile();
                        // The head image is downloaded only when img_r is non-empty, saved under
                        // the app image path and keyed by the current deviceId and the member's
                        // phone.
                        if (!TextUtils.isEmpty(r)) {
                            DownloadFileRunnable runnable = new DownloadFileRunnable(context,
                                    new Handler());

                            runnable.setParams(
                                    BearApplication.deviceId,
                                    userInfo.getPhone(), r, "0",
                                    FileEnum.PRIVATEFILE);

                            runnable.setPrifixPath(Config.getAppFilePath(Config.imagePath));

                            EventHandlingPoolUtils.newInstance().execute(runnable);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void upResult(boolean isSuccess) {

            }

        };

        // downResult on the listener receives the reply; upResult does nothing here.
        AccountInfoTask task = new AccountInfoTask(false, true, phone,
                bytearray, context, null, userInfo, listener);
        task.execute();
    }

    private void setUserInfo(Context context, UserInfo userInfo) {
        LogUtils.wtf("setUserInfo", "userInfo:" + userInfo.toString());
        String name = userInfo.getPhone() + "@account.example";
        boolean userInfoExist = new UserInfoManager.Builder(context).build().isUserInfoExist(name);

        UserInfoManager setUserInfo = new UserInfoManager.Builder(context).build().setUserInfo(userInfo);

        if (userInfoExist)
            setUserInfo.update(name);
        else {
            setUserInfo.insert(name);
        }
    }

    @Override
    public void onFinish(Context context) {
        LogUtils.e("onFinish", "..................................................");
        // Starts the same GetDevIDList task that refresh(context, false) starts, so a database
        // read is followed by that task.
        GetDevIDList getDevIDList = new GetDevIDList(context, null, true);
        getDevIDList.execute();
    }

    @Override
    public void onReading(Device device) {
        //数据入列表
        String pid = device.getDevice_id();
        // A pid already listed keeps its existing deviceMap entry; only new pids are added and can
        // notify the listener.
        if (!pidList.contains(pid)) {
            pidList.add(pid);
            deviceMap.put(pid, device);
            LogUtils.e("onReading", "" + device.toString());
            if (BearApplication.deviceId.equals(pid) && devInfoListener != null) {
                devInfoListener.downLoadDevInfoDone("DevListUtil - L269");
            }
        }
    }

    /**
     * 根据pid前缀判断是否为PT80设备
     *
     * @param pid
     * @return
     */
    public static boolean isPT80(String pid) {
        // Trimming and lowercasing make the prefix test case-insensitive, e.g. " C6F01 " becomes
        // "c6f01" and matches; a null pid throws NullPointerException.
        pid = pid.trim().toLowerCase();
        return pid.startsWith("c6f")
                || pid.startsWith("ccd");
    }
}

/*
 * Android Application subclass that holds process-wide state for the app: the selected device id
 * and its SIM number, per-device caches of support values, member relations and child names,
 * location arrays keyed by tk, and the activities to close together. onCreate must run first,
 * because it sets the singleton, installs crash handling and push, and restores the selected
 * device id from preferences kept per account. setCurrentDevice stores a new selection and
 * refreshes derived state. Getters check in-memory maps first, then fall back to PidJudgeUtils,
 * the device database or string resources.
 */
package linktop.bw.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;

import com.zendatro.API.CSSLog;
import com.zendatro.csslibrary.CssHttpUtils;
import com.zendatro.jdkids.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import linktop.bw.uis.CrashHandler;

import org.json.JSONArray;

import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.nets.GeneralSettingManager;
import utils.objects.LocBean;
import utils.objects.MemberBean;
import utils.objects.ProfileBean;

public class BearApplication extends MultiDexApplication {
	public static final boolean IS3RD = true;
	public static final boolean SHOW_QZLY_FAQ = false;
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static BearApplication mInstance;
	public static final String ACC = "jdbb_";
	/**
	 * SIM number taken from the selected device's profile; setCurrentDevice resets it to empty
	 * when no profile is found.
	 */
	public static String simCode = "";
	//全局绑定设备id
	public static String deviceId = "";
	public static String[] NEEDED_PERMISSIONS = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA
	};



	public static final String LOG_FILENAME = "normal_Log";
	/**
	 * Static map from tk to JSON arrays; created in onCreate and created again on demand by
	 * insertMap if it is null.
	 */
	public static HashMap<String, JSONArray> loc_tk_map;
	private boolean appIsAlive;
	private String updateContent;
	public static int badgeCount = 0;

	/**
	 * Activities registered here are all closed by finishActivities.
	 */
	public ArrayList<Activity> activities = new ArrayList<Activity>();

	public String appKey = "YOUR_APP_KEY";
	public String appSecret = "YOUR_APP_SECRET";
	public HashMap<String,Boolean> infoDownloadFlag = new HashMap<>();
	public HashMap<String,Boolean> headImgDownloadFlag = new HashMap<>();
	//记录设备支持的功能
	public HashMap<String,Integer> deviceSupport = new HashMap<>();
	// 记录所有与自己绑定的设备关系对应，设计为内存缓存 以deviceId为键
	public HashMap<String,HashMap<String,MemberBean>> totMemberMaps = new HashMap<String,HashMap<String,MemberBean>>();

	//记录每个设备的孩子名称 以对应的deviceId为key
	public HashMap<String,String> kidNameMap = new HashMap<>();
	public boolean constantlymonitorAct = false;
	// 地址信息
	public ArrayList<LocBean> locBeans = new ArrayList<>();
	public String currentNameOfKid = "";



	@Override
	public void onCreate() {
		super.onCreate();
		// 异常捕获系统
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Installed first, so it is already in place while the rest of the setup runs.
		crashHandler.init(getApplicationContext());
		mInstance = this;
		JPushInterface.setDebugMode(false);
		// 激光推送
		JPushInterface.init(this);
		try {
			// Loading the class here runs its static initialisation on the main thread during
			// startup, before any background code can touch it first.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		loc_tk_map = new HashMap<String, JSONArray>();
		// The selected device is stored per account: the account string read under "_userI" is the
		// key used to look it up.
		BearApplication.deviceId = SPUtils.getCurrentDeviceId(this, SPUtils.getAccountString(this, "_userI"));
		//cloudSdk初始化
		CssHttpUtils cssHttpUtils = CssHttpUtils.getInstance(this);
		cssHttpUtils.setAppKey(appKey);
		cssHttpUtils.setAppSecret(appSecret);
	}


	public void saveLogs(String fileName){
		StringBuilder log = null;
		try {
			// With -d, logcat dumps the current buffer and exits, so the read loop below ends.
			Process process = Runtime.getRuntime().exec("logcat -d");
			String line;
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			log = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
			}
		} catch (IOException ignored) {
		}
		// log stays null only if the process or reader could not be created; output read before a
		// later IOException is still written.
		if (log == null){return;}
		// When external storage is not mounted, the collected log is dropped without notice.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try
			{
				File dir = new File(Config.getAppFilePath(File.separator,"BBBcrash"));
				Log.e("","dir="+dir+"    filename="+fileName);
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file = new File(dir, fileName);
				// An existing file with the same name in BBBcrash is overwritten.
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(log.toString().getBytes());
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	protected void toggleDebug() {
		LogUtils.DEBUG = true;
		CSSLog.DEBUG = true;
	}


	protected void initUmengUpdate() {

	}
	/*
	 * 获取locMap
	 */
	public JSONArray getlocBytk(String tk) {
		// Returns null both when nothing is cached yet and when tk has no entry.
		if (loc_tk_map == null || loc_tk_map.size() < 1) {
			return null;
		}
		return loc_tk_map.get(tk);
	}

	public void insertMap(String tk, JSONArray zones) {
		if (loc_tk_map == null) {
			loc_tk_map = new HashMap<String, JSONArray>();
		}
		loc_tk_map.put(tk, zones);
	}


    /**
     * Order matters: the static id is changed and saved for the account before settings are
     * refreshed and the SIM number is re-read from that device's profile.
     */
    public void setCurrentDevice(String did){
		this.deviceId = did;
		SPUtils.storeCurrentDeviceId(this,SPUtils.getAccountString(this,"_userI"),BearApplication.deviceId);
		GeneralSettingManager.getInstance().refreshGeneralSettings(this,null);
		ProfileBean profile = getProfile(this.deviceId);
		if (profile != null){
			simCode = profile.getTel();
		}else {
			simCode = "";
		}
    }

	/**
	 * 清空设备列表并关闭所有记录的Activity
	 */
	public void finishActivities() {
		DevListUtil.getInstance().clear();
		this.constantlymonitorAct = true;
		for (int i = 0; i < this.activities.size(); i++) {
			Activity activity = this.activities.get(i);
			if (activity != null) {
				activity.finish();
			}
		}
		this.activities.clear();
	}
	/**
	 * 获取Application的实例。
	 *
	 * @return Application的实例
	 */
	public static BearApplication getInstance() {
		return mInstance;
	}


	public void setDeviceSupport(String deviceId,int support){
		this.deviceSupport.put(deviceId,support);
	}

	/**
	 * Returns -1 when no device is selected; otherwise it returns the cached value, computing and
	 * caching it on first use.
	 */
	public int getCurrentDeviceSupport() {
		String deviceId = BearApplication.deviceId;
		if (!TextUtils.isEmpty(deviceId)) {
			if (this.deviceSupport.containsKey(deviceId)) {
				return this.deviceSupport.get(deviceId);
			} else {
				int support = PidJudgeUtils.getSupport(deviceId);
				this.setDeviceSupport(deviceId,support);
				return support;
			}
		}
		return -1;

	}

	public int getDeviceSupport(String did){
		// An empty id falls back to the stored selection for the account, which also overwrites
		// the static deviceId even if that stored value is empty too.
		if (TextUtils.isEmpty(did)){
			did = SPUtils.getCurrentDeviceId(this,SPUtils.getAccountString(this,"_userI"));
			deviceId = did;
		}
		if (this.deviceSupport.containsKey(did)) {
			return this.deviceSupport.get(did);
		} else {

			int support = PidJudgeUtils.getSupport(did);
			this.setDeviceSupport(did,support);
			return support;
		}

	}

	/**
	 *  更新家庭关系
	 * @param deviceId
	 * @param map
	 */
	public void addReLationMap(String deviceId,HashMap<String,MemberBean> map){
		this.totMemberMaps.put(deviceId,map);
	}


	public boolean isBindDev(String deviceId){
		return SPUtils.getIsBindDev(getApplicationContext(),deviceId);
	}

	/**
	 * 设置当前账号与设备的关系
	 * @param deviceId
	 * @param relation
     * @param flag
     */
	public void setRelation(String deviceId,String relation,int flag){
		String account = SPUtils.getAccountString(getApplicationContext(),"_userI");
		if (this.totMemberMaps.get(deviceId) == null){
			HashMap<String,MemberBean> memberMaps = new HashMap<>();//记录当前设备所有成员 用于界面匹配
			MemberBean selfBean = new MemberBean();
			selfBean.setAccount(account);
			selfBean.setCanEdit(false);
			selfBean.setFlag(flag);
			selfBean.setRelation(relation);
			memberMaps.put(account,selfBean);
			this.totMemberMaps.put(deviceId,memberMaps);
		}else {
			if (this.totMemberMaps.get(deviceId).containsKey(account)){
				this.totMemberMaps.get(deviceId).get(account).setRelation(relation);
			}else {
				MemberBean selfBean = new MemberBean();
				selfBean.setAccount(account);
				selfBean.setCanEdit(false);
				selfBean.setFlag(flag);
				selfBean.setRelation(relation);
				this.totMemberMaps.get(deviceId).put(account,selfBean);
			}
		}
	};

	/**
	 *
	 * @return <account,MemberBean>
     */
	public HashMap<String,MemberBean> getMemberMap(){
		// Uses the static selected device; returns null for an empty id or a device with no cached
		// members.
		if ("".equals(deviceId)){
			return null;
		}
		return this.totMemberMaps.get(deviceId);
	}


	public String getRelation(String deviceId,String account){
		if (this.totMemberMaps.get(deviceId) != null){
			MemberBean detail = this.totMemberMaps.get(deviceId).get(account);
			if (detail != null){
				return detail.getRelation();
			}
		}
		// Falls back to the elder string when the device or the account is not cached.
		return getString(R.string.elder);
	}

	public void setNameOfkid(String deviceId,String name){
		LogUtils.e("pid:"+deviceId,"nameOfKid:"+name);
		// Null or empty names are stored as the default name, so the map never holds either.
		if ("".equals(name) || name == null){
			name = getString(R.string.name_of_kid_default);
		}
		this.kidNameMap.put(deviceId,name);
	}

	/**
	 * Looks in memory first, then the device database, then the default string. A database hit is
	 * returned but not added to kidNameMap, so later calls query the database again.
	 */
	public String getNameOfkid(String deviceId){
		if (this.kidNameMap == null){
			return getString(R.string.name_of_kid_default);
		}
		if (!TextUtils.isEmpty(deviceId)){
			String name = "";
			//优先查找内存
			if (this.kidNameMap.containsKey(deviceId)){
				name = this.kidNameMap.get(deviceId);
				return name;
			}
			//最后回复到数据库的默认值
			else {
				name = DeviceDBManager.getInstance(getApplicationContext()).getChildNickName(deviceId);
				if (name != null){
					return name;
				}
				else {
					return getString(R.string.name_of_kid_default);

				}
			}
		}else {
			return getString(R.string.name_of_kid_default);
		}

	}


	/**
	 * Same lookup as the single-argument version, but the database is opened with the given
	 * context; default strings still come from this application.
	 */
	public String getNameOfkid(Context cxt,String deviceId){
		if (this.kidNameMap == null){
			return getString(R.string.name_of_kid_default);
		}
		if (!TextUtils.isEmpty(deviceId)){
			String name = "";
			//优先查找内存
			if (this.kidNameMap.containsKey(deviceId)){
				name = this.kidNameMap.get(deviceId);
				return name;
			}
			//最后回复到数据库的默认值
			else {
				name = DeviceDBManager.getInstance(cxt).getChildNickName(deviceId);
				if (name != null){
					return name;
				}
				else {
					return getString(R.string.name_of_kid_default);

				}
			}
		}else {
			return getString(R.string.name_of_kid_default);
		}

	}

	/**
	 * May return null when the database has no row for the device; setCurrentDevice treats that as
	 * no SIM number.
	 */
	public ProfileBean getProfile(String deviceId){
		ProfileBean profile = ProfileDBManager.getInstance(this).query(deviceId);
		return profile;
	}

    //适配 androidQ 外部存储 api 更改
	public File getExternalFilesDir() {
		File savePath;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			savePath = this.getExternalFilesDir(null);

		} else {
			savePath = Environment.getExternalStorageDirectory();

		}
		return savePath;
	}
}

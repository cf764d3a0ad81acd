/*
 * Looks up the PackageInfo once in the constructor, for the given package or the activity's own
 * package, and serves its package name, version code and version name from that cached result.
 */
package utils.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfos {
	private PackageInfo info;
	/**应用程序的包名*/
	public static final int PACKAGE_NAME = 0;
	/**应用程序的版本号*/
	public static final int VERSION_CODE = 1;
	/**应用程序的版本名称*/
	public static final int VERSION_NAME = 2;
	
	public AppInfos(Activity act,String pname){
		PackageManager pm = act.getPackageManager();
		try {
			// A null or empty pname falls back to the activity's own package; flag 0 asks for no
			// extra package details.
			info = pm.getPackageInfo((pname==null||"".equals(pname))?act.getPackageName():pname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**获取应用程序的信息*/
	public Object[] getAppInfo(){
		// The order matches the index constants: PACKAGE_NAME 0, VERSION_CODE 1 (boxed as
		// Integer), VERSION_NAME 2.
		return new Object[]{getPackageName(),getVersionCode(),getVersionName()};
	}
	
	/**应用程序的版本号*/
	public int getVersionCode(){
		return info.versionCode;
	}
	
	/**应用程序的版本名称*/
	public String getVersionName(){
		return info.versionName;
	}
	
	/**应用程序的包名*/
	public String getPackageName(){
		return info.packageName;
	}
}

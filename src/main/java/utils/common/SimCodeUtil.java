/*
 * Sets the application's static simCode for the current deviceId from its profile, using one
 * shared instance.
 */
package utils.common;

import linktop.bw.activity.BearApplication;

import utils.objects.ProfileBean;

public class SimCodeUtil {

    private static SimCodeUtil simCodeUtil = new SimCodeUtil();

    public static SimCodeUtil instance() {
        return simCodeUtil;
    }

    public void modifyApplicationSimCode(){
        ProfileBean profile = BearApplication.getInstance().getProfile(BearApplication.deviceId);
        if (profile != null){
            String simCode = profile.getTel();
            // Uses tid when tel is null or empty; with no profile, simCode keeps its old value.
            if (simCode == null || "".equals(simCode)){
                simCode = profile.getTid();
            }
            BearApplication.simCode = simCode;
        }
    }

}

// Stand-in for the JPush SDK's JCommonService (cn.jpush.android.service), which no registry
// serves: the service the app declares for the push connection. This stand-in keeps no
// connection (pushes arrive as broadcasts), so the service does nothing and allows no binding.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Declares a push service that inherits all of its behaviour from JCommonService.
 */
package linktop.bw;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}

/*
 * Shows a plain notification for a push that has no dedicated handler. It puts the child's name in
 * place of the device id in the description and logs every field.
 */
package linktop.bw.controller;

import android.content.Context;
import android.content.Intent;

import linktop.bw.activity.BearApplication;

import utils.common.LogUtils;
import utils.objects.PushMsgContent;

public class PushSystemMsgController extends PushController{


    public void showPushMsg(Context context, PushMsgContent pushMsgContent) {
        String operation = pushMsgContent.getOperation();
        String tk = pushMsgContent.getTk();
        String id =pushMsgContent.getId();
        String des = pushMsgContent.getDes();
        String nameOfkid = BearApplication.getInstance().getNameOfkid(context, id);
        // Same substitution as the alert controller: each occurrence of the device id becomes the
        // child's display name.
        des = des.replace(id, nameOfkid);
        String cb =pushMsgContent.getCb();
        String title = pushMsgContent.getTitle();

        LogUtils.e("default push msg ", "operation:" + operation
                + " tk:" + tk + " id:" + id + " cb:" + cb+" title:"+title+" des:"+des);

        // The push's own title is shown, with an empty Intent and the fixed code 22 handed to
        // initNotification.
        initNotification(context,title,
                des, new Intent(), 22);
    }
}

package utils.interfaces;

/**
 * Callbacks for each step of binding a device, keyed by serial number sn.
 */
public interface OnAddNewDeviceResultListener {
    /**
     * 说明：绑定中
     * @param sn
     */
    void onBinding(String sn);
    /**
     * 说明：已被绑定了
     * @param sn
     */
    void onHasBeenBind(String sn);
    /**
     * 说明：绑定成功
     * @param sn
     */
    void onBindSuccess(String sn);

    /**
     * 说明：IOT接口统一回调
     * @param errorCode
     * @param msg
     * @param sn
     */
    void onIotResult(int errorCode, String msg,String sn,String bindObj,String data);

    /**
     * 说明：IOT接口上传手表号码结果
     * @param iccid
     * @param phone
     * @param sn
     */
    void onUploadWatchNumSuc(String iccid, String phone, String sn);
}

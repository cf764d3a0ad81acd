package com.zendatro.intf;

/**
 * The third argument is named pwd here but com in the implementation; in third-party mode it is
 * the password, with a default used when empty.
 */
public interface AccountIntf {

    /**
     * 获取短信验证码
     * @param account 用户名
     * @param com 验证是否能注册的类型
     */
    void requestRegisterCode(String account, String com, String pwd);

    /**
     * 验证能否注册
     * @param account 帐号
     * @param com 能否注册的类型
     */
    void checkIsRegister(String account, String com, String pwd);

    /**
     * 短信验证后的注册接口
     * @param account 帐号
     * @param code 验证码
     * @param pwd 密码
     */
    void register(String account, String code, String pwd);

    void reqLosePwd(String account);

    void resetPwd(String account, String val, String pwd);
}

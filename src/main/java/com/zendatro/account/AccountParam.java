/*
 * Holds the request name sent for each account operation, with overridable getters so that a
 * subclass can swap the name for any single operation; the base class serves the phone-number
 * flow.
 */
package com.zendatro.account;

public class AccountParam {

    public static final String SMS_REQ_REG_VAL_CODE = "req_reg_val_code";
    public static final String SMS_VALID_ACC_NEW = "valid_acc_new";
    public static final String REG_PARAM = "active/sms";                 //注册
    public static final String REQ_LOST_PWD_CODE_PARAM = "pwd_lost_2";    //忘记密码
    public static final String RESET_PWD_PARAM = "pwd_new_2";             //重置密码

    /**
     * The base getters never return this; only the third-party subclass does.
     */
    public static final String CHECK_REG_PARAM = "3rd_reg"; //第三方注册校验

    public String getReqRegCodeParam() {
        return SMS_REQ_REG_VAL_CODE;
    }

    public String getCheckRegParam() {
        return SMS_VALID_ACC_NEW;
    }

    public String getRegParam() {
        return REG_PARAM;
    }

    public String getReqLostPwdParam() {
        return REQ_LOST_PWD_CODE_PARAM;
    }

    public String getSetNewPwdParam() {
        return RESET_PWD_PARAM;
    }
}

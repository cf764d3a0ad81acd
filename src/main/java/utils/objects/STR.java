/*
 * Groups string and int constants: endpoint names for SMS account actions, a count, and three base
 * URL strings.
 */
package utils.objects;

public class STR {

	/**
	 * 激活一键注册接口
	 */
	public final static String ACTIVE_SMS = "active/sms";
	/**
	 * 找回密码
	 */
	public final static String SMS_PWD_LOSE = "pwd_lost";
	/**
	 * 重设密码
	 */
	public final static String SMS_PWD_NEW = "pwd_new";
	/**
	 * 短信注册登录-登录-注册
	 */
	public final static String SMS_VALID_ACC_NEW = "valid_acc_new";
	/**
	 * 短信注册登录-获取验证码
	 */
	public final static String SMS_REQ_REG_VAL_CODE = "req_reg_val_code";
	/**
	 * 短信注册登录-验证验证码
	 */
	public final static String SMS_CHECK_REG_VAL_CODE = "check_reg_val_code";

	public static final int SWITCH_COUNT = 4;

	/**
	 * The three base URLs hold the same value, so choosing any of them reaches the same server.
	 */
	public static final String uri1 = "http://203.0.113.10:8402/";

	public static final String uri2 = "http://203.0.113.10:8402/";

	public static final String uri3 = "http://203.0.113.10:8402/";

}

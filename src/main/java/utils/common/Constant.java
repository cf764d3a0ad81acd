/*
 * Lists string keys, mostly for extras passed between activities and for fields of safe-zone and
 * person records; interface fields are implicitly public static final.
 */
package utils.common;

public interface Constant {

	//Edit人员信息字段
	String id = "id";
	String alias = "alias";
	/**
	 * lat and lng hold the same strings as latitude and longitude at the end, so either name gives
	 * the same key.
	 */
	String lat = "latitude";
	String lng = "longitude";
	String radius = "radius";
	String addr = "addr";
	String in_ts = "in_ts";
	String out_ts = "out_ts";
	String safezone_id = "safezone_id";
	String days = "days";
	String AVAILABLE_TIME = "available_time";

	//传Person进入Editperson
	String SAFEGROUND_ADD = "ADD";
	String SAFEGROUND_EDIT = "EDIT";
	String SAFEADDRESS = "SAFEADDRESS";
	String POSTION = "postion";
	String STARTFROM = "STARTFROM";

	//消息中心
	String safezone_list = "safezone_list";
	/**
	 * 跳转activity时传递给MessageDetailActivity的title
	 */
	String MESSAGETITLE = "message_title";
	/**
	 * 跳转activity时传递给MessageDetailActivity的content
	 */
	String MESSAGEDETAIL = "message_detail";
	/**
	 * 跳转activity时传递给MessageDetailActivity的time
	 */
	String MESSAGETIME = "message_time";

	String INZONETIME = "inzonetime";

	String OUTZONETIME = "outzonetime";
	String ZONENAME = "zonename";

	String INFO_POS = "info_pos";
	String ADDINFO = "add_info";
	String UPDATEINFO = "update_info";

	String EDITFROM = "edit_from";

	String FANWEI = "fanwei";

	String ITEMINDEX = "ITEMINDEX";
	String longitude = "longitude";
	String latitude = "latitude";
}

/*
 * Holds twelve string values from a status query together with twelve matching display titles. The
 * constructor fills the values and setTitleName fills the titles, in the same parameter order;
 * both are plain assignments with no parsing or checks. Values can later be changed one at a time
 * through setters, but titles can only be replaced all together by calling setTitleName again.
 */
package utils.objects;

public class QueryStatusBean  {


	/**
	 * Value fields, set by the constructor and by the individual setters; each keeps the text
	 * given, null included.
	 */
	private String money ;
	private String minute ;
	private String pkg_in_mins;
	private String pkg_out_mins;
	private String pkg_num;
	private String call_state;
	private String deduct_time;
	private String end_time;
	
	private String sen_num;
	private String rec_num;
	private String record_num;
	private String cmd;
	
	
	/**
	 * Title fields stay null until setTitleName runs, so a title getter called before that returns
	 * null.
	 */
	private String money_title ;
	private String minute_title ;
	private String pkg_in_mins_title;
	private String pkg_out_mins_title;
	private String pkg_num_title;
	private String call_state_title;
	private String deduct_time_title;
	private String end_time_title;
	
	private String sen_num_title;
	private String rec_num_title;
	private String record_num_title;
	private String cmd_title;
	
	
	
	
	/**
	 * Takes all twelve values by position; every parameter is a String, so two arguments passed in
	 * swapped order still compile and each is silently stored under the other's field.
	 */
	public QueryStatusBean(String money, String minute, String pkg_in_mins,
						   String pkg_out_mins, String pkg_num, String call_state, String deduct_time,
						   String end_time, String sen_num, String rec_num, String record_num, String cmd) {
		super();
		this.money = money;
		this.minute = minute;
		this.pkg_in_mins = pkg_in_mins;
		this.pkg_out_mins = pkg_out_mins;
		this.pkg_num = pkg_num;
		this.call_state = call_state;
		this.deduct_time = deduct_time;
		this.end_time = end_time;
		this.sen_num = sen_num;
		this.rec_num = rec_num;
		this.record_num = record_num;
		this.cmd = cmd;
	}

	/**
	 * Each title argument lines up with the value in the same constructor position; for example,
	 * the fifth argument titles pkg_num. A title passed as null overwrites any earlier title with
	 * null.
	 */
	public void setTitleName(String money_title, String minute_title, String pkg_in_mins_title,
						   String pkg_out_mins_title, String pkg_num_title, String call_state_title, String deduct_time_title,
						   String end_time_title, String sen_num_title, String rec_num_title, String record_num_title, String cmd_title) {
		this.money_title = money_title;
		this.minute_title = minute_title;
		this.pkg_in_mins_title = pkg_in_mins_title;
		this.pkg_out_mins_title = pkg_out_mins_title;
		this.pkg_num_title = pkg_num_title;
		this.call_state_title = call_state_title;
		this.deduct_time_title = deduct_time_title;
		this.end_time_title = end_time_title;
		this.sen_num_title = sen_num_title;
		this.rec_num_title = rec_num_title;
		this.record_num_title = record_num_title;
		this.cmd_title = cmd_title;
	}
	
	
	

	/**
	 * Each value setter replaces a single field and leaves its title untouched.
	 */
	public String getDeduct_time() {
		return deduct_time;
	}
	public void setDeduct_time(String deduct_time) {
		this.deduct_time = deduct_time;
	}
	public String getEnd_time() {
		return end_time;
	}
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	public String getSen_num() {
		return sen_num;
	}
	public void setSen_num(String sen_num) {
		this.sen_num = sen_num;
	}
	public String getRec_num() {
		return rec_num;
	}
	public void setRec_num(String rec_num) {
		this.rec_num = rec_num;
	}
	public String getRecord_num() {
		return record_num;
	}
	public void setRecord_num(String record_num) {
		this.record_num = record_num;
	}
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getMinute() {
		return minute;
	}
	public void setMinute(String minute) {
		this.minute = minute;
	}
	public String getPkg_in_mins() {
		return pkg_in_mins;
	}
	public void setPkg_in_mins(String pkg_in_mins) {
		this.pkg_in_mins = pkg_in_mins;
	}
	public String getPkg_out_mins() {
		return pkg_out_mins;
	}
	public void setPkg_out_mins(String pkg_out_mins) {
		this.pkg_out_mins = pkg_out_mins;
	}
	public String getPkg_num() {
		return pkg_num;
	}
	public void setPkg_num(String pkg_num) {
		this.pkg_num = pkg_num;
	}
	public String getCall_state() {
		return call_state;
	}
	public void setCall_state(String call_state) {
		this.call_state = call_state;
	}
	
	
	/**
	 * Titles have getters only; to change one, call setTitleName again with all twelve.
	 */
	public String getMoney_title() {
		return money_title;
	}

	public String getMinute_title() {
		return minute_title;
	}

	public String getPkg_in_mins_title() {
		return pkg_in_mins_title;
	}

	public String getPkg_out_mins_title() {
		return pkg_out_mins_title;
	}

	public String getPkg_num_title() {
		return pkg_num_title;
	}

	public String getCall_state_title() {
		return call_state_title;
	}

	public String getDeduct_time_title() {
		return deduct_time_title;
	}

	public String getEnd_time_title() {
		return end_time_title;
	}

	public String getSen_num_title() {
		return sen_num_title;
	}

	public String getRec_num_title() {
		return rec_num_title;
	}

	public String getRecord_num_title() {
		return record_num_title;
	}

	public String getCmd_title() {
		return cmd_title;
	}

	/**
	 * Prints the twelve values only; titles are left out.
	 */
	@Override
	public String toString() {
		return "QueryStatusBean [money=" + money + ", minute=" + minute
				+ ", pkg_in_mins=" + pkg_in_mins + ", pkg_out_mins="
				+ pkg_out_mins + ", pkg_num=" + pkg_num + ", call_state="
				+ call_state + ", deduct_time=" + deduct_time + ", end_time="
				+ end_time + ", sen_num=" + sen_num + ", rec_num=" + rec_num
				+ ", record_num=" + record_num + ", cmd=" + cmd + "]";
	}

	
	

	
}

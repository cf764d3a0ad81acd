/*
 * Lists push-message operation names, each paired with a number from 0 to 27 in declaration order;
 * callers match an incoming operation string against getName.
 */
package linktop.bw.controller;

public enum PushCb
{
	wifi_loc("wifi_loc",0),
	normal_loc("normal_loc",1),
	urgent_loc("urgent_loc",2),
	auto_loc("auto_loc",3),
	record_loc("record_loc",4),
	record("record",5),
	sos_record("sos_record",6),
	bind("bind",7),
	hello_record("hello_record",8),
	cmd_report("cmd_report",9),
	voice("voice",10),
	sos_loc("sos_loc",11),
	arrive("arrive",12),
	low_bat("low_bat",13),
	unk_zone_stay("unk_zone_stay",14),
	unk_zone_move("unk_zone_move",15),
	leave("leave",16),
	attend_loc("attend_loc",17),
	hello_loc("hello_loc",18),
	new_sim_loc("new_sim_loc",19),
	charging("charging",20),
	unbind("unbind",21),
	destroy_loc("destroy_loc",22),
	bi_bin("bi_bin",23),
	pay_balance("pay_balance",24),
	pay_order("pay_order",25),
	sleep_mode("sleep_mode",26),
	upgrade_avl("upgrade_avl",27);
	
	private String name;
	private int value;

	private PushCb(String name,int value) {
		this.name=name;
		this.value=value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Enum constants are single shared objects, so this setter changes the value for every user in
	 * the process.
	 */
	public void setValue(int value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * Changing a name here also changes what operation strings match this constant everywhere.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	
}

/*
 * Serializable record of one watch's settings, all held as strings. A Device is made in code only
 * through Builder, whose constructor fixes the device id and whose chained setters fill the
 * optional fields before build copies them in. After that each field can still be changed through
 * its own setter, and toString lists them all.
 */
package utils.objects;

import android.content.Context;

import java.io.Serializable;

/**
 * 手表设备实体类
 * */
public class Device implements Serializable{
	/**
	 * Set from the Builder's constructor argument or later through setDevice_id; Builder has no
	 * separate method for it.
	 */
	private String device_id;
	private String nameOfKid;
	/**
	 * This empty default never survives: the only constructor overwrites it with the builder's
	 * sex, which is null unless sex() was called.
	 */
	private String sex="";	//性别
	private String birthday;		//生日
	private String grade;			//年级
	private String qrCode;		//二维码
	private String admin;			//手表管理员账号
	private String receipt;		//回执规则
	private String timeFormat;	//时间制式
	private String sleepTime;		//睡眠时间
	private String cmdmode;		//接听方式
	private String cmdtime;		//播放时间
	private String firstNetType;
	private String simCode;		//电话号码
	private String psmMode;		//节电模式
	public String getPsmMode() {
		return psmMode;
	}
	public void setPsmMode(String psmMode) {
		this.psmMode = psmMode;
	}
	public String getSimCode() {
		return simCode;
	}
	public void setSimCode(String simCode) {
		this.simCode = simCode;
	}
	
	public String getFirstNetType() {
		return firstNetType;
	}
			
	public void setFirstNetType(String firstNetType) {
		this.firstNetType = firstNetType;
	}
	public String getDevice_id() {
		return device_id;
	}
	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}
	public String getNameOfKid() {
		return nameOfKid;
	}
	public void setNameOfKid(String nameOfKid) {
		this.nameOfKid = nameOfKid;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getQrCode() {
		return qrCode;
	}
	public void setQrCode(String qrCode) {
		this.qrCode = qrCode;
	}
	public String getAdmin() {
		return admin;
	}
	public void setAdmin(String admin) {
		this.admin = admin;
	}
	public String getReceipt() {
		return receipt;
	}
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	public String getTimeFormat() {
		return timeFormat;
	}
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}
	public String getSleepTime() {
		return sleepTime;
	}
	public void setSleepTime(String sleepTime) {
		this.sleepTime = sleepTime;
	}
	public String getCmdmode() {
		return cmdmode;
	}
	public void setCmdmode(String cmdmode) {
		this.cmdmode = cmdmode;
	}
	public String getCmdtime() {
		return cmdtime;
	}
	public void setCmdtime(String cmdtime) {
		this.cmdtime = cmdtime;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	/**
	 * Private, so build is the sole way to create a Device in code; each builder field is copied
	 * once, so later builder calls do not change this object.
	 */
	private Device(Builder builder) {
		super();
		this.device_id = builder.device_id;
		this.nameOfKid = builder.nameOfKid;
		this.birthday = builder.birthday;
		this.grade = builder.grade;
		this.qrCode = builder.qrCode;
		this.sex = builder.sex;
		this.admin = builder.admin;
		this.receipt = builder.receipt;
		this.timeFormat = builder.timeFormat;
		this.sleepTime = builder.sleepTime;
		this.cmdmode = builder.cmdmode;
		this.cmdtime = builder.cmdtime;
		// Builder names this field firstnettype and its setter simcode, unlike the getters and
		// setters here; keep both sides in step when adding a field.
		this.firstNetType = builder.firstnettype;
		this.simCode = builder.simCode;
		this.psmMode = builder.psmMode;
	}
	
	@Override
	public String toString() {
		return "Device [device_id=" + device_id + ", nameOfKid=" + nameOfKid
				+ ", birthday=" + birthday + ", grade=" + grade + ", qrCode="
				+ qrCode + ", admin=" + admin + ", receipt=" + receipt
				+ ", sex=" + sex + ", timeFormat=" + timeFormat
				+ ", sleepTime=" + sleepTime + ", cmdmode=" + cmdmode
				+ ", cmdtime=" + cmdtime + ", firstnettype=" + firstNetType + ", simCode=" + simCode 
				+", psmMode=" + psmMode +"]";
	}
	/**
	 * Collects values for a Device; each setter stores one field and returns this so calls can be
	 * chained, and any field never set stays null.
	 */
	public static class Builder{
		private String device_id;
		private String nameOfKid;
		private String birthday;	//生日
		private String grade;		//年级
		private String qrCode;		//二维码
		private String admin;		//手表管理员账号
		private String receipt;		//回执规则
		private String sex;			//性别
		private String timeFormat;	//时间制式
		private String sleepTime;	//睡眠时间
		private String cmdmode;		//接听方式
		private String cmdtime;		//播放时间
		private String firstnettype;
		private String simCode; 	//手表电话号码
		private String psmMode;		//节电模式
		
		/**
		 * The device id is taken only here and cannot be changed on the builder afterwards.
		 */
		public Builder(Context cont,String deviceId){
			this.device_id = deviceId;
		}
		public Builder nameOfKid(String nameOfKid){
			this.nameOfKid = nameOfKid;
			return this;
		}
		public Builder admin(String admin){
			this.admin = admin;
			return this;
		}
		public Builder receipt(String receipt){
			this.receipt = receipt;
			return this;
		}
		public Builder birthday(String birthday){
			this.birthday = birthday;
			return this;
		}
		public Builder grade(String grade){
			this.grade = grade;
			return this;
		}
		public Builder qrCode(String qrCode){
			this.qrCode = qrCode;
			return this;
		}
		public Builder sex(String sex){
			this.sex = sex;
			return this;
		}
		public Builder timeFormat(String timeFormat){
			this.timeFormat = timeFormat;
			return this;
		}
		public Builder sleepTime(String sleepTime){
			this.sleepTime = sleepTime;
			return this;
		}
		public Builder cmdmode(String cmdmode){
			this.cmdmode = cmdmode;
			return this;
		}
		public Builder cmdtime(String cmdtime){
			this.cmdtime = cmdtime;
			return this;
		}
		public Builder firstnettype(String firstNetType){
			this.firstnettype = firstNetType;
			return this;
		}
		
		public Builder simcode(String simCode){
			this.simCode = simCode;
			return this;
		}
		
		public Builder psmMode(String psmMode){
			this.psmMode = psmMode;
			return this;
		}
		/**
		 * Each call makes a new Device from the builder's current values, so building, changing
		 * grade and building again gives two objects with different grades.
		 */
		public Device build(){
			return new Device(this);
		}
	}
}

/*
 * Keeps one profile row per pid in table_profile. query maps the first matching row into a
 * ProfileBean. updateDB checks whether the pid already has a row, then either inserts all fields
 * or overwrites only tel, tid and uptime. A shared instance comes from getInstance, and both
 * database handles come from the SQLiteDBHelper singleton.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import utils.common.LogUtils;
import utils.objects.ProfileBean;

public class ProfileDBManager {
	public static final String TABLE_NAME = "table_profile";
	public static final String //
			ID = "id", PID = "pid", // PID 同 DID
			VIP = "vip", IOT = "iot", CMD = "cmd",//
			TEL = "tel", TID = "tid", UPTIME = "uptime";
	private static ProfileDBManager mInstance;
	/**
	 * Both handles stay null if the helper is null.
	 */
	private SQLiteDatabase mDBwrite, mDBRead;
	
	/**
	 * 单例模式
	 * @param c
	 */
	public ProfileDBManager(Context c) {
		SQLiteDBHelper mSQLiteDBHelper = SQLiteDBHelper.getInstance(c);
		if (mSQLiteDBHelper != null) {
			mDBwrite = mSQLiteDBHelper.getWritableDatabase();
			mDBRead = mSQLiteDBHelper.getReadableDatabase();
		}
	}
	
	/**
	 * 获取数据库对象
	 * @param c 上下文
	 * @return ProfileDBManager
	 */
	public synchronized static ProfileDBManager getInstance(Context c) {
		// The instance is created on the first call only; the Context from that call is kept for
		// later callers.
		if (mInstance == null) {
			mInstance = new ProfileDBManager(c);
		}
		return mInstance;
	}
	
	/**
	 * 通过pid查询数据库
	 * @param pid
	 * @return
	 */
	public synchronized ProfileBean query(String pid) {
		// Synchronized on the instance, so concurrent query calls on the same manager run one at a
		// time; updateDB is not synchronized.
		Cursor cursor=mDBRead.rawQuery("select * from " + TABLE_NAME + " where pid=?", new String[] {String.valueOf(pid)});
		ProfileBean profBean = null;
		// Returns null when the pid has no row. When several rows match, only the first is mapped.
		if (cursor.getCount() != 0) {
			profBean = new ProfileBean();
			int vipIndex, iotIndex, cmdIndex, telIndex, tidIndex, uptimeIndex;
			vipIndex = cursor.getColumnIndex(VIP);
			iotIndex = cursor.getColumnIndex(IOT);
			cmdIndex = cursor.getColumnIndex(CMD);
			telIndex = cursor.getColumnIndex(TEL);
			tidIndex = cursor.getColumnIndex(TID);
			uptimeIndex = cursor.getColumnIndex(UPTIME);
			if (cursor.moveToFirst()) {
				int vip = cursor.getInt(vipIndex);
				int iot = cursor.getInt(iotIndex);
				int cmd = cursor.getInt(cmdIndex);
				String tel = cursor.getString(telIndex);
				String tid = cursor.getString(tidIndex);
				String uptime = cursor.getString(uptimeIndex);
				profBean.setPid(pid);
				profBean.setVip(vip);
				profBean.setIot(iot);
				profBean.setCmd(cmd);
				profBean.setTel(tel);
				profBean.setTid(tid);
				profBean.setUptime(uptime);
			}
		}
		
		cursor.close();
		return profBean;
	}
	
	/**
	 * update or insert database
	 * 
	 * @param profBean
	 */
	public void updateDB(ProfileBean profBean) {
		LogUtils.wtf("updateDB", "pid:" + profBean.getPid() + "/" + profBean.toString());
		
		String DID = profBean.getPid();
		// This lookup only checks whether a row exists; no column is read from it.
		Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME + " where pid=?", new String[] {String.valueOf(DID)});
		// Decides the write path: an existing pid goes to update, otherwise insert, so repeated
		// calls keep a single row per pid.
		if (cursor.getCount() != 0) { // 已存在该pid对应的信息
			update(profBean);
		} else {
			insert(profBean);
		}
		
		cursor.close();
	}
	
	/**
	 * Writes only tel, tid and uptime. The vip, iot and cmd values stay as they were when the row
	 * was first inserted.
	 */
	private void update(ProfileBean profBean) {
		ContentValues cv = new ContentValues();
		cv.put(TEL, profBean.getTel());
		cv.put(TID, profBean.getTid());
		cv.put(UPTIME, profBean.getUptime());
		// The update changes every row with this pid; the count returned by update is only logged.
		int updates = mDBwrite.update(TABLE_NAME, cv, PID + "=?", new String[]{profBean.getPid()});
		LogUtils.wtf("ProfileDB - update()", "update--" + updates);
	}
	
	private void insert(ProfileBean profBean) {
		ContentValues cv = new ContentValues();
		cv.put(PID, profBean.getPid());
		cv.put(VIP, profBean.getVip());
		cv.put(IOT, profBean.getIot());
		cv.put(CMD, profBean.getCmd());
		cv.put(TEL, profBean.getTel());
		cv.put(TID, profBean.getTid());
		cv.put(UPTIME, profBean.getUptime());
		// The value returned by insert is the new row id, or -1 on failure. It is only logged
		// here.
		long insert = mDBwrite.insert(TABLE_NAME, null, cv);
		LogUtils.wtf("ProfileDB - insert()", "insert--" + insert);
	}
}

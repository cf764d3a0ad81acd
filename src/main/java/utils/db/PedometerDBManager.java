/*
 * Stores and reads per-device daily step records in the table_dailysteps table that SQLiteDBHelper
 * creates. A single shared instance, created on the first getInstance call, holds one writable and
 * one readable database handle taken from the SQLiteDBHelper singleton. Rows are keyed by the pair
 * of pid and date. Callers first use checkSqlDate to decide whether a day's row must be inserted
 * or updated, then call insert or update. The isupdate column records whether a day's count is
 * final.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.Pedometer;

public class PedometerDBManager {
	public final static String TABLE_NAME = "table_dailysteps";
	public final static String	ID = "id", //
			PID = "pid", //
			DATE = "date", //
			DAILY_STEPS = "steps", //
			RANK = "rank", //
			INFO_UPDATE = "isupdate";		

	/**
	 * DATE_EXIST and STEP_FAR_OUT share the value 1, and DATE_NOT_EXIST and STEP_NEED_UPDATE share
	 * 0, so checkSqlDate returns 0 both for a missing row and for a row still waiting for an
	 * update.
	 */
	public final static int	DATE_EXIST = 1,
							DATE_NOT_EXIST = 0,
							STEP_FAR_OUT = 1,
							STEP_NEED_UPDATE = 0;
	
	private static PedometerDBManager mInstance;
	/**
	 * Both handles stay null if the helper is null, and every method then fails on first use.
	 */
	private SQLiteDatabase mDBwrite, mDBRead;

	public ArrayList<Pedometer> query(String pid) {
		ArrayList<Pedometer> list = null;
		// Reads every row of the table sorted by date; matching on pid happens in the loop below,
		// so the list comes out in date order.
		Cursor cursor = mDBRead.query(TABLE_NAME, null, null, null, null, null, DATE);
		boolean result = cursor.moveToFirst();

		Pedometer dailyStepBean = null;

		// Column positions are looked up once, before the loop, and reused for each row.
		int dateIndex, stepsIndex, rankIndex, pidIndex, isUpdateIndex;
		dateIndex = cursor.getColumnIndex(DATE);
		stepsIndex = cursor.getColumnIndex(DAILY_STEPS);
		rankIndex = cursor.getColumnIndex(RANK);
		pidIndex = cursor.getColumnIndex(PID);
		isUpdateIndex = cursor.getColumnIndex(INFO_UPDATE);	
		
		// The list is always created, so callers get an empty list rather than null when no row
		// matches.
		list = new ArrayList<Pedometer>();
		while (result ) {
			String dbpid = cursor.getString(pidIndex);
			if (pid.equals(dbpid)) { // 遍历查询收集相同pid的用户计步情况
				String date = cursor.getString(dateIndex);
				int steps = cursor.getInt(stepsIndex); // 当前日期对应的步数
				int rank = cursor.getInt(rankIndex); // 当前日期的步数对应的排名
				int isUpdateStep = cursor.getInt(isUpdateIndex);
				dailyStepBean = new Pedometer(date, steps, rank, isUpdateStep);
				list.add(dailyStepBean);
			}
			result = cursor.moveToNext();
		}
		cursor.close();
		
		return list;
	}

	public int getSteps(String pid, String date) {
		// -1 is returned when no row exists for this pid and date.
		int targetStep = -1;
		Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME + " where date=? and pid=?",
				new String[] {String.valueOf(date), String.valueOf(pid)});
		if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
			targetStep = cursor.getInt(cursor.getColumnIndex(DAILY_STEPS));
		}

		cursor.close();
		return targetStep;
	}
	
	/**
	 * @Description 检查更新日期对应的步数时需要判断
	 * 1. 表中是否存在该日期,
	 * 2. 该日记录对应的步数是否更新完毕
	 * 如果缺少1则需要插入，否则需要更新
	 *
	 * @param pid 设备ID
	 * @param date 需要检查的日期
	 * @return 存在更新
	 * 		   		1 -> 存在，无需更新；
	 * 		   		0 -> 存在，需要更新；
	 * 		   不存在
	 * 		   		0 -> 不存在；
	 * 		   其他情况 -1
	 */
	public int checkSqlDate(String pid, String date) {
		String sqlDate = "";
		// -1 marks that no row was read, so the checks below can tell a missing row from isupdate
		// values 0 and 1.
		int sqlIsUpdate = -1, isUpdate = -1;
		Cursor cursor = mDBRead.rawQuery("select * from " + TABLE_NAME + " where date=? and pid=?",
				new String[] {String.valueOf(date), String.valueOf(pid)});
		if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
			sqlDate = cursor.getString(cursor.getColumnIndex(DATE));
			sqlIsUpdate = cursor.getInt(cursor.getColumnIndex(INFO_UPDATE));
		}

		// Example: a row with isupdate 1 returns 1, isupdate 0 returns 0, and no row returns 0. A
		// row with any other isupdate value leaves the result at -1, because sqlDate is then
		// non-empty.
		if (STEP_FAR_OUT == sqlIsUpdate) { // 表中存在该日期对应的步数且步数同步完毕了
			isUpdate =  DATE_EXIST;
		} else if (STEP_NEED_UPDATE == sqlIsUpdate) { // 存在该日期，但步数需要更新
			isUpdate = STEP_NEED_UPDATE;
		} else {
			if ("".equals(sqlDate) && -1 == sqlIsUpdate)  { //表中没有找到该日期
				isUpdate = DATE_NOT_EXIST;
			}
		}
		cursor.close();
		
		return isUpdate;
	}

	/**
	 * 插入计步信息（用于表中）
	 */
	public void insert(String pid, Pedometer dailyStepBean) {
		ContentValues values = new ContentValues();
		values.put(PID, pid);
		values.put(DATE, dailyStepBean.getDate());
		values.put(DAILY_STEPS, dailyStepBean.getSteps());
		values.put(RANK, dailyStepBean.getRank());
		values.put(INFO_UPDATE, dailyStepBean.getInfoUpdate());
		mDBwrite.insert(TABLE_NAME, null, values);
	}

	/**
	 * Only the row matching both pid and the bean's date is changed. If no row matches, nothing is
	 * written, because update never inserts.
	 */
	public void update(String pid, Pedometer dailyStepBean, boolean updateRank) { // updateRank 计步缓存刷新(更新)的时候不需要更新排名
		ContentValues values = new ContentValues();
		values.put(DAILY_STEPS, dailyStepBean.getSteps());
		// When updateRank is false, the stored rank is kept.
		if (updateRank) values.put(RANK, dailyStepBean.getRank());
		values.put(INFO_UPDATE, dailyStepBean.getInfoUpdate());
		mDBwrite.update(TABLE_NAME, values, PID + "=? and " + DATE + "=?", new String[] {pid, dailyStepBean.getDate()});
	}

	public void delete(String pid, Pedometer dailyStepBean) {
		mDBwrite.delete(TABLE_NAME, PID + "=? and " + DATE + "=?", new String[] {pid, dailyStepBean.getDate()});
	}

	public void removeDbInfoByPid(String pid) {
		mDBwrite.delete(TABLE_NAME, PID + "=?", new String[] {pid});
	}

	public synchronized static PedometerDBManager getInstance(Context c) {
		// The Context passed on the first call is the one used to open the database; later
		// arguments are ignored.
		if (mInstance == null) mInstance = new PedometerDBManager(c);

		return mInstance;
	}

	/**
	 * 单例模式
	 * @param c
	 */
	private PedometerDBManager(Context c) {
		SQLiteDBHelper mSQLiteDBHelper = SQLiteDBHelper.getInstance(c);
		if (mSQLiteDBHelper != null) {
			mDBwrite = mSQLiteDBHelper.getWritableDatabase();
			mDBRead = mSQLiteDBHelper.getReadableDatabase();
		}
	}
}

/*
 * Stores the message timeline of each device in one table. pid holds the device id, and each row
 * keeps text, command, sender, tokens, a recording's file name, reference and length, a timestamp
 * string and status flags. Rows are found by different keys depending on the step: tk for download
 * updates and searchFn, the file name for upload updates, the timestamp for text updates and
 * deletion, and sms_tk for read status. query pages backwards from the last rows, and clean
 * removes a device's recording files and rows off the main thread.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendatro.jdkids.R;

import java.util.ArrayList;

import utils.common.Config;
import utils.common.FileUtil;
import utils.common.LogUtils;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

public class TimeLineDBManager {

	
	public static final String TABLE_NAME = "table_timeline";
	
	public static final String PID = "pid";
	public static final String TEXT_MSG = "text_msg";
	public static final String CMD = "cmd";
	public static final String BY = "bywho";
	public static final String TOKEN = "tk";
	public static final String SMS_TK = "sms_tk";
	public static final String ID = "id";
	public static final String FN = "fn";
	public static final String REF = "ref";
	public static final String LEN = "len";// 声音长度
	public static final String ISREAD = "isread";// 是否被查看
	/**
	 * Written as the decimal string of the bean's long timestamp and parsed back to long on read,
	 * so a null or non-numeric value throws NumberFormatException there.
	 */
	public static final String TS = "ts";// 生成时间戳
	/**
	 * Holds 1 when the bean reports a send failure and 0 otherwise, both in insert and in the
	 * upload and text updates.
	 */
	public static final String ISSEND = "issend";// 发送状态
	
	/**
	 * What clean posts to its handler: success when rows were deleted, failed when none were.
	 */
	public static final int DB_CLEAN_SUCCESS = -200;
	public static final int DB_CLEAN_FAILERD = -201;
	
	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;
	private static TimeLineDBManager mInstance;
	
	public TimeLineDBManager(Context context) {
		SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context);
		if (dbHelper != null) {
			mDBwrite = dbHelper.getWritableDatabase();
			mDBRead = dbHelper.getReadableDatabase();
		}
	}
	public static synchronized TimeLineDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new TimeLineDBManager(context);
		}
		return mInstance;
	}
	
	/**
	 * 查询时间线条目，每次最多10条
	 * @param deviceId
	 * @param offset
	 * @return
	 */
	public ArrayList<TimeLineBean> query(String deviceId,int offset) {
		ArrayList<TimeLineBean> list = new ArrayList<TimeLineBean>();
		// No ORDER BY is given, so paging relies on the order SQLite returns this device's rows.
		Cursor cr = mDBRead.rawQuery("select * from " + TABLE_NAME + " where pid=?", new String[]{String.valueOf(deviceId)});
		
		int text_msg = cr.getColumnIndex(TEXT_MSG);
		int cmd= cr.getColumnIndex(CMD);
		int by= cr.getColumnIndex(BY);
		int tk= cr.getColumnIndex(TOKEN);
		int fn= cr.getColumnIndex(FN);
		int ref= cr.getColumnIndex(REF);
		int len= cr.getColumnIndex(LEN);
		int ts= cr.getColumnIndex(TS);
		int issend= cr.getColumnIndex(ISSEND);
		int isread= cr.getColumnIndex(ISREAD);
		
		int count = cr.getCount();
		// count becomes the number of rows before the offset. With 25 rows, offset 0 starts at
		// position 15 and reads rows 15 to 24, and offset 10 starts at 5 and reads 5 to 14. Offset
		// 20 leaves 5, so reading starts at the first row and covers 0 to 4. An offset past the
		// end makes count negative and returns an empty list.
		count = count - offset;
		boolean more;
		int i = 0;
		if (count < 10) {
			more = cr.moveToFirst();
		} else {
			more = cr.moveToPosition(count - 10);
			count = 10;
		}
		// The loop walks to the end of the cursor, but only rows with i below count are built,
		// which ends the page where the previous page began.
		while (more) {
			
			if (i < count) {
			
				String text = cr.getString(text_msg);
				String cmds = cr.getString(cmd);
				String bywho = cr.getString(by);
				String token = cr.getString(tk);
				String fns = cr.getString(fn);
				String refs = cr.getString(ref);
				String lens = cr.getString(len);
				String tss = cr.getString(ts);
				String isReads = cr.getString(isread);
				int isssend = cr.getInt(issend);
				TimeLineBean bean = new TimeLineBean();
				bean.setText(text);
				bean.setCmd(cmds);
				bean.setBy(bywho);
				bean.setToken(token);
				bean.setFn(fns);
				bean.setRef(refs);
				bean.setLen(lens);
				bean.setIsRead(isReads);
				bean.setTs(Long.valueOf(tss));
				bean.setSendFailer(isssend == 1 ? true : false);
				list.add(bean);
			}
			more = cr.moveToNext();
			i++;
		}
		
		cr.close();
		return list;
	
	}

	/**
	 * 插入条目
	 * @param deviceId
	 * @param timeLineBean
	 */
	public void insert(String deviceId,TimeLineBean timeLineBean) {
		
		ContentValues cv = new ContentValues();
		cv.put(PID, deviceId);
		cv.put(TEXT_MSG, timeLineBean.getText().toString());
		cv.put(CMD, timeLineBean.getCmd());
		
		String bywho = timeLineBean.getBy();
		LogUtils.e("by2:"+bywho);
		cv.put(BY, bywho);
		cv.put(TOKEN, timeLineBean.getToken());
		cv.put(FN, timeLineBean.getFn());
		cv.put(REF, timeLineBean.getRef());
		cv.put(LEN, timeLineBean.getLen());
		cv.put(TS, String.valueOf(timeLineBean.getTs()));
		cv.put(ISSEND, timeLineBean.isSendFailer()?1:0);
		
		// res is the new row id, or -1 when SQLite rejects the row.
		long res = mDBwrite.insert(TABLE_NAME, null, cv);
		LogUtils.wtf("****time line db---------", "insert:"+res);
	}
	
	/**
	 * 更新录音条目的发送状态
	 * @param deviceId
	 * @param token
	 * @param isSend
	 */
	public void updateDownloadRcordMessage(String deviceId,String token,boolean isSend) {
		ContentValues cv = new ContentValues();
		cv.put(ISSEND, isSend?1:0);
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TOKEN + "=?", new String[]{deviceId,token});
	}
	
	/**
	 * Writes the recording's file name, reference and length onto the row with this device and tk.
	 */
	public void updateDownloadRcordMessage(String deviceId,TimeLineBean timeLineBean) {
		ContentValues cv = new ContentValues();
		cv.put(FN, timeLineBean.getFn());
		cv.put(REF, timeLineBean.getRef());
		cv.put(LEN, timeLineBean.getLen());
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TOKEN + "=?", new String[]{deviceId,String.valueOf(timeLineBean.getToken())});
	}
	
	/**
	 * 上传录音后更新条目
	 * @param deviceId
	 * @param bean
	 */
	public void updateUploadRcordMessage(String deviceId,TimeLineBean bean) {
		// Matched by device and file name, so the row is found even though its tk is replaced here
		// along with sms_tk, the reference and the failure flag.
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, bean.getToken());
		cv.put(SMS_TK, bean.getSmsToken());
		cv.put(REF, bean.getRef());
		cv.put(ISSEND, bean.isSendFailer()?1:0);
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + FN + "=?", new String[]{deviceId,String.valueOf(bean.getFn())});
	}
	
	/**
	 * 更新文本消息
	 * @param deviceId
	 * @param bean
	 */
	public void updateTextMessage(String deviceId,TimeLineBean bean) {
		ContentValues cv = new ContentValues();
		cv.put(TOKEN, bean.getToken());
		cv.put(SMS_TK, bean.getSmsToken());
		cv.put(ISSEND, bean.isSendFailer()?1:0);
		// Matched by device and timestamp, so rows of one device sharing a ts are updated
		// together.
		mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + TS + "=?", new String[]{deviceId,String.valueOf(bean.getTs())});
	}
	
	
	/**
	 * 删除条目
	 */
	public void delete(String deviceId,TimeLineBean bean) {
		String tss = String.valueOf(bean.getTs());
		// Removes the device's rows with this timestamp; any recording file they name stays on
		// disk.
		mDBwrite.delete(TABLE_NAME, PID + "=? and " + TS + "=?", new String[]{deviceId,tss});
	}
	
	/**
	 * 清空条目
	 * @param deviceId
	 */
	public void clean(final String deviceId,final Handler handle) {
		
		// In the background, deletes the recording file named by each non-empty fn of the device's
		// rows, then deletes all of those rows.
		new AsyncTask<String, Void, Integer>(){

			@Override
			protected Integer doInBackground(String... params) {

				Cursor cr = mDBRead.rawQuery("select * from " + TABLE_NAME + " where pid=?", new String[]{String.valueOf(deviceId)});
				
				int fns= cr.getColumnIndex(FN);
				boolean more = cr.moveToFirst();
				while (more) {
					String fn = cr.getString(fns);
					if ("".equals(fn) || fn == null) {
						more = cr.moveToNext();
						continue;
					}
					String path = Config.getAppFilePath(Config.recordPath, fn);
					FileUtil.deleteFile(path);
					more = cr.moveToNext();
				}
				
				cr.close();
				int del = 0;
				// The loop ends only once moveToNext returns false, so the rows are always deleted
				// and del is the number removed.
				if (!more) {
					del =  mDBwrite.delete(TABLE_NAME, PID + "=?", new String[]{deviceId});
				}
				return more?DB_CLEAN_FAILERD:del;
			}

			@Override
			protected void onPostExecute(Integer result) {
				if (handle == null) {return;}
				// A count of zero, as for a device with no rows, is reported as failure; a null
				// handler gets no message.
				if (result != 0) {
					handle.sendEmptyMessage(DB_CLEAN_SUCCESS);
				} else {
					handle.sendEmptyMessage(DB_CLEAN_FAILERD);
				}
				
			}
		}.execute();
	}
	
	/**
	 * 更新状态。
	 * @param deviceId
	 * @param sms_tk
	 * @param isRead
	 * @param mContext
	 */
	public boolean updateStatus(String deviceId, String sms_tk,String isRead,Context mContext) {
		boolean flag = false;
		Cursor cr = mDBRead.rawQuery("select * from "+ TABLE_NAME + " where pid=? and "+SMS_TK+"=?",
				new String[]{String.valueOf(deviceId), String.valueOf(sms_tk)});
		// Only the first row with this device and sms_tk is checked; if it already holds the read
		// text, nothing changes and false is returned.
		if (cr.moveToFirst()) {
			flag = true;
			int isread= cr.getColumnIndex(ISREAD);
			String isReadDB = cr.getString(isread);
			if (mContext.getString(R.string.had_read).equals(isReadDB)) {
				cr.close();
				return false;
			}
			ContentValues cv = new ContentValues();
			// Status "0" is stored as the read text and "1" as the reached text; any other value
			// is stored as given.
			if ("0".equals(isRead)) {
				isRead = mContext.getString(R.string.had_read);
			} else if ("1".equals(isRead)) {
				isRead = mContext.getString(R.string.had_reached);
			}
			
			cv.put(ISREAD, isRead);
			mDBwrite.update(TABLE_NAME, cv, PID + "=? and " + SMS_TK + "=?", new String[]{deviceId,sms_tk});
		}
		cr.close();
		return flag;
	}

	
	/**
	 * 按设备和token查找条目
	 * @param device_number
	 * @param sms_tk
	 * @param context
	 * @return
	 */
	public PushMsgBRObject searchFn(String device_number, String sms_tk,
			Context context) {
		// The lookup matches the tk column with the sms_tk argument. It returns null when no row
		// matches, and ts must parse as a long.
		PushMsgBRObject msgBRObject = null;
		Cursor cr = mDBRead.rawQuery("select * from "+TABLE_NAME+" where pid=? and "+TOKEN+"=?",
				new String[]{String.valueOf(device_number), String.valueOf(sms_tk)});
		if (cr.moveToFirst()) {
			
			
			int txt_msg = cr.getColumnIndex(TEXT_MSG);
			int cmds = cr.getColumnIndex(CMD);
			int bywho = cr.getColumnIndex(BY);
			int fns = cr.getColumnIndex(FN);
			int refs = cr.getColumnIndex(REF);
			int lens = cr.getColumnIndex(LEN);
			int tss = cr.getColumnIndex(TS);
			int isreads = cr.getColumnIndex(ISREAD);
			
			String txtmsg = cr.getString(txt_msg);
			String cmd = cr.getString(cmds);
			String by = cr.getString(bywho);
			String fn = cr.getString(fns);
			String ref = cr.getString(refs);
			String len = cr.getString(lens);
			String ts = cr.getString(tss);
			String isread = cr.getString(isreads);
			
			msgBRObject = new PushMsgBRObject(device_number);
			msgBRObject.setText(txtmsg);
			msgBRObject.setCmd(cmd);
			msgBRObject.setBy(by);
			msgBRObject.setFn(fn);
			msgBRObject.setRef(ref);
			msgBRObject.setLen(len);
			msgBRObject.setTs(Long.parseLong(ts));
			msgBRObject.setIsread(isread);
			
		}
		cr.close();
		return msgBRObject;
	}


}

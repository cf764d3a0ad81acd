/*
 * Reads and writes word study entries in one table of the shared SQLite database, keyed by an
 * integer id. A single instance holds a writable and a readable handle, both opened once in the
 * constructor. The lookup methods turn rows into StudyBean objects through its builder, and insert
 * maps a bean back column by column. checkWordExist lets callers skip inserting a word that is
 * already stored.
 */
package utils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import utils.objects.StudyBean;

public class StudyDBManager {

	/**
	 * Table and column names; insert and both query methods must agree on these.
	 */
	public static final String TABLE_NAME = "table_words_infos";
	public static final String ID = "id";
	public static final String ENG_WORD = "engword";
	public static final String CHS_MEAN = "chsmean";
	public static final String SYMBOL = "symbol";
	public static final String THUMB_REF = "thumbref";
	public static final String THUMB_FN = "thumbfn";
	public static final String ORG_REF = "orgref";
	public static final String ORG_FN = "orgfn";
	public static final String SOUND_REF = "soundref";
	public static final String SOUND_FN = "soundfn";

	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;
	private static StudyDBManager mInstance;
	
	/**
	 * If the helper comes back null, both handles stay null.
	 */
	public StudyDBManager(Context context) {
		SQLiteDBHelper dbHelper = SQLiteDBHelper.getInstance(context);
		if (dbHelper != null) {
			mDBwrite = dbHelper.getWritableDatabase();
			mDBRead = dbHelper.getReadableDatabase();
		}
	}
	/**
	 * Synchronized so that concurrent first calls create only one instance; the first context
	 * given is the one used.
	 */
	public static synchronized StudyDBManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new StudyDBManager(context);
		}
		return mInstance;
	}

	/**
	 * 多ID查询
	 * @param ids
	 * @return
	 */
	public ArrayList<StudyBean> query(int[] ids) {
		// Runs one query per id, in the order given, and skips ids with no row. For ids {3, 9, 4}
		// where 9 has no row, the list holds beans for 3 and then 4.
		ArrayList<StudyBean> list = new ArrayList<StudyBean>();
		for (int id : ids) {
			Cursor cr = mDBRead.rawQuery("select * from "+ TABLE_NAME + " where id='"+id+"'", null);
			// Only the first matching row is read.
			if (cr.getCount() >= 1 && cr.moveToFirst()) {// 有本词

				String engWord = cr.getString(cr.getColumnIndex(ENG_WORD));
				String chsMeans = cr.getString(cr.getColumnIndex(CHS_MEAN));
				String symbol = cr.getString(cr.getColumnIndex(SYMBOL));

				String thumb_ref = cr.getString(cr.getColumnIndex(THUMB_REF));
				String thumb_fn = cr.getString(cr.getColumnIndex(THUMB_FN));
				String org_ref = cr.getString(cr.getColumnIndex(ORG_REF));
				String org_fn = cr.getString(cr.getColumnIndex(ORG_FN));

				String sound_ref = cr.getString(cr.getColumnIndex(SOUND_REF));
				String sound_fn = cr.getString(cr.getColumnIndex(SOUND_FN));
				StudyBean.Builder builder = new StudyBean.Builder();
				builder.setChoice(false).setId(id).setEngWord(engWord)
						.setChsMeans(chsMeans).setSymbol(symbol)
						.setThumb_ref(thumb_ref).setThumb_fn(thumb_fn)
						.setOrg_ref(org_ref).setOrg_fn(org_fn)
						.setSound_ref(sound_ref).setSound_fn(sound_fn);

				list.add(builder.build());
			} 
			cr.close();
		}
		
		return list;

	}
	/**
	 * 已知ID,查询
	 * @param id
	 * @return
	 */
	public StudyBean query(int id) {
		Cursor cr = mDBRead.rawQuery("select * from " + TABLE_NAME
				+ " where id='" + id + "'", null);
		// When no row matches, the builder is built with no fields set, so callers get a bean
		// rather than null and must check its contents.
		StudyBean.Builder builder = new StudyBean.Builder();
		if (cr.getCount() >= 1 && cr.moveToFirst()) {
			
			String engWord = cr.getString(cr.getColumnIndex(ENG_WORD));
			String chsMeans = cr.getString(cr.getColumnIndex(CHS_MEAN));
			String symbol = cr.getString(cr.getColumnIndex(SYMBOL));

			String thumb_ref = cr.getString(cr.getColumnIndex(THUMB_REF));
			String thumb_fn = cr.getString(cr.getColumnIndex(THUMB_FN));
			String org_ref = cr.getString(cr.getColumnIndex(ORG_REF));
			String org_fn = cr.getString(cr.getColumnIndex(ORG_FN));

			String sound_ref = cr.getString(cr.getColumnIndex(SOUND_REF));
			String sound_fn = cr.getString(cr.getColumnIndex(SOUND_FN));
			builder.setChoice(false).setId(id).setEngWord(engWord)
					.setChsMeans(chsMeans).setSymbol(symbol)
					.setThumb_ref(thumb_ref).setThumb_fn(thumb_fn)
					.setOrg_ref(org_ref).setOrg_fn(org_fn)
					.setSound_ref(sound_ref).setSound_fn(sound_fn);
		}
		cr.close();
		return builder.build();

	}

	/**
	 * Every column, including id, is written from the bean; SQLiteDatabase.insert returns -1
	 * instead of throwing on a constraint error, and that result is dropped here.
	 */
	public void insert(StudyBean bean) {

		ContentValues cv = new ContentValues();
		cv.put(ID, bean.getId());
		cv.put(ENG_WORD, bean.getEngWord());
		cv.put(CHS_MEAN, bean.getChsMeans());
		cv.put(SYMBOL, bean.getSymbol());
		cv.put(THUMB_REF, bean.getThumb_ref());
		cv.put(THUMB_FN, bean.getThumb_fn());
		cv.put(ORG_REF, bean.getOrg_ref());
		cv.put(ORG_FN, bean.getOrg_fn());
		cv.put(SOUND_REF, bean.getSound_ref());
		cv.put(SOUND_FN, bean.getSound_fn());
		mDBwrite.insert(TABLE_NAME, null, cv);
	}
	/**
	 * 查询该词是否已经存在
	 * @param id
	 * @return
	 */
	public boolean checkWordExist(int id) {
		// True when at least one row has this id.
		boolean flag = false;
		Cursor cr = mDBRead.rawQuery("select * from "+ TABLE_NAME + " where id='"+id+"'", null);
		if (cr.getCount() >= 1 && cr.moveToFirst()) {
			flag = true;
		}
		cr.close();
		return flag;
	}

}

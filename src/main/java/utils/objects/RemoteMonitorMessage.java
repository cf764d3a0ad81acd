/*
 * Holds one remote monitor message row and writes or reads it in the SQLite table named by
 * TABLE_REMOTE_MONITOR_MSG. A Builder, given a Context and a device id, gathers the fields, and
 * build copies them into a message whose insert and update both write the column map from
 * packData. packData skips fields still at their unset marker, so updates touch only the columns
 * that were set. Reading goes through the static selectWithQuery, which needs only a Context.
 */
package utils.objects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;

public class RemoteMonitorMessage {
	private final double longitude;
	private final double latitude;
	private final String gpsArray;
	private final String address;
	private final String device_id;
	private final int range;
	private final int len;
	private final int id;
	private final String audioFile;
	private final int isAudio;
	private final String receipt;
	private final String title;
	private final long dateTime;
	/**
	 * The token defaults to an empty string rather than null, and packData writes it only when it
	 * is non-empty.
	 */
	private String tk = "";

	private final SQLiteDBHelper sqliteDBHelper;

	public static final String ID = "id";
	public static final String TABLE_REMOTE_MONITOR_MSG = "remote_monitor_msg_table";
	public static final String DATETIME = "dateTime";
	public static final String ADDRESS = "address";
	public static final String ADDREID = "addressid";
	public static final String DID = "did";
	/**
	 * RANGE maps to a column named signal, and the Builder's logid value is stored in the column
	 * named by LOGID.
	 */
	public static final String RANGE = "signal";
	public static final String TITLE = "title";
	public static final String LONGITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String LOGID = "logid";
	public static final String RECEIPT = "receipt";
	public static final String AUDIOLEN = "len";
	public static final String AUDIOFILE = "audioFile";
	public static final String GPSARRAY = "gpsArray";
	public static final String FROM = "from";
	public static final String ISAUDIO = "isAudio";
	public static final String TOKEN = "tk";



	/**
	 * Takes the helper as well as the data from the Builder, so database calls use the helper the
	 * Builder got from its Context.
	 */
	private RemoteMonitorMessage(Builder build) {
		this.sqliteDBHelper = build.sqliteDBHelper;
		this.longitude = build.longitude;
		this.latitude = build.latitude;
		this.isAudio = build.isAudio;
		this.dateTime = build.dateTime;
		this.address = build.address;
		this.device_id = build.device_id;
		this.gpsArray = build.gpsArray;
		this.range = build.range;
		this.audioFile = build.audioFile;
		this.len=build.len;
		this.id=build.id;
		this.receipt=build.receipt;
		this.title=build.title;
		this.tk=build.tk;

	}


	/**
	 * Skips 0 for the coordinates, -1 for dateTime, isAudio, range, len and id, null for the other
	 * strings, and null or empty for the token. For example, a Builder given only len(0) yields
	 * len=0, because 0 is not the -1 marker, plus did when the device id is non-null, while range
	 * stays -1 and is left out.
	 */
	public ContentValues packData() {
		ContentValues values = new ContentValues();
		if (longitude != 0)
			values.put(LONGITUDE, longitude);
		if (latitude != 0)
			values.put(LATITUDE, latitude);
		if (dateTime != -1)
			values.put(DATETIME, dateTime);

		if (isAudio != -1) {
			values.put(ISAUDIO, isAudio);
		}
		if (range != -1) {
			values.put(RANGE, range);
		}
		if(title != null){
			values.put(TITLE,title);
		}
		if (address != null) {
			values.put(ADDRESS, address);
		}
		if(audioFile !=null){
			values.put(AUDIOFILE,audioFile);
		}
		if (device_id != null) {
			values.put(RemoteMonitorMessage.DID, device_id);
		}
		if (gpsArray != null) {
			values.put(RemoteMonitorMessage.GPSARRAY, gpsArray);
		}
		if (len != -1) {
			values.put(RemoteMonitorMessage.AUDIOLEN, len);
		}
		if (id != -1) {
			values.put(RemoteMonitorMessage.LOGID, id);
		}
		if (receipt != null) {
			values.put(RemoteMonitorMessage.RECEIPT, receipt);
		}
		if (title != null) {
			values.put(RemoteMonitorMessage.TITLE, title);
		}
		// TextUtils.isEmpty is true for both null and the empty string, so a null token passed to
		// the Builder is skipped as well.
		if(!TextUtils.isEmpty(tk)){
		values.put(RemoteMonitorMessage.TOKEN,tk);}
		return values;
	}

	/**
	 * Inserts the packData columns as a new row; the row id, -1 on failure, is passed to
	 * LogUtils.e and not returned, so callers cannot tell from the return whether the insert
	 * worked.
	 */
	public void insert() {
		ContentValues values = packData();
		long rowid = sqliteDBHelper.getWritableDatabase().insert(TABLE_REMOTE_MONITOR_MSG, null, values);
		LogUtils.e("  insert  ",rowid+" ");
	}

	/**
	 * Writes only the set columns to rows matching selection; a null selection matches every row.
	 */
	public void update(String selection, String[] selectionArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().update(
				RemoteMonitorMessage.TABLE_REMOTE_MONITOR_MSG, values, selection, selectionArgs);
	}

	/**
	 * Deletes the matching rows; the message's own fields are not used.
	 */
	public void delete(String selection, String[] selectionArgs) {
		sqliteDBHelper.getWritableDatabase().delete(
				RemoteMonitorMessage.TABLE_REMOTE_MONITOR_MSG, selection, selectionArgs);
	}


	/**
	 * Returns the cursor open; the caller must close it.
	 */
	public static Cursor selectWithQuery(Context ctx, String[] columns,
										 String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDBHelper db = SQLiteDBHelper.getInstance(ctx);
		Cursor cursor=db.getReadableDatabase().query(TABLE_REMOTE_MONITOR_MSG, columns, selection,
				selectionArgs, null, null, sortOrder);

		return cursor;
	}


	/**
	 * Every number starts at -1 and the token at an empty string, the markers packData leaves out.
	 */
	public static class Builder {
		private double longitude = 0;
		private double latitude = 0;
		private int isAudio = -1;
		private int range = -1;
		private int len = -1;
		private int id = -1;
		private long dateTime = -1;
		private String address;
		private String device_id;
		private String gpsArray;
		private String audioFile;
		private String receipt;
		private String title;
		private String tk = "";
		private SQLiteDBHelper sqliteDBHelper;

		public Builder(Context context, String deviceId) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(context);
			this.device_id = deviceId;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}
		public Builder gpsArray(String gpsArray) {
			this.gpsArray = gpsArray;
			return this;
		}
		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}
		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Stores into id, which packData writes under the logid column.
		 */
		public Builder logid(int id) {
			this.id = id;
			return this;
		}

		public Builder isAudio(int isAudio) {
			this.isAudio = isAudio;
			return this;
		}

		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder len(int len) {
			this.len = len;
			return this;
		}
		public Builder token(String tk) {
			this.tk = tk;
			return this;
		}
		public Builder dateTime(long dateTime) {
			this.dateTime = dateTime;
			return this;
		}



		public Builder address(String address) {
			this.address = address;
			return this;
		}
		public Builder audioFile(String audioFile) {
			this.audioFile = audioFile;
			return this;
		}



		public RemoteMonitorMessage build() {
			return new RemoteMonitorMessage(this);
		}

	}
	
	

}

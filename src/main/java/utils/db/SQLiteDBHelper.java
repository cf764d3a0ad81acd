/*
 * Owns the bracelet.db SQLite file as a process-wide singleton and builds its schema. The CREATE
 * TABLE strings are instance fields filled by initTables or by the create helper methods. They
 * must be built before they are executed, which is why onCreate calls initTables first and each
 * upgrade step rebuilds the strings it uses. onCreate runs all table creations inside one
 * transaction. The class also gives simple rawQuery and execSQL passthroughs for other code.
 */
package utils.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import utils.common.LogUtils;

public class SQLiteDBHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "bracelet.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file to decide whether
	 * onCreate or onUpgrade runs.
	 */
	private static final int DB_VERSION = 1;

	private static SQLiteDBHelper mSQLiteDBHelper;
	/**
	 * These strings are null until initTables or the matching create helper method assigns them.
	 */
	private String CREATE_DEVICE_TABLE_SQL, CREATE_LOC_HIS_TABLE_SQL,
			CREATE_PUSHMSG_TABLE_SQL, CREATE_REMOTE_MONITOR_MSG_TABLE_SQL,
			CREATE_GEOFENCE_TABLE_SQL, CREATE_HISSTOREFLAG_TABLE_SQL,
			CREATE_ENGLISHWORDSINFO_TABLE_SQL, CREATE_TIMELINE_TABLE_SQL,
			CREATE_USERINFO_TABLE_SQL, CREATE_PEDOMETER_TABLE_SQL,
			CREATE_PROFILE_TABLE_SQL, CREATE_GOODSINFO_TABLE_SQL, CREATE_BILLINFO_TABLE_SQL;

	public synchronized static SQLiteDBHelper getInstance(Context context) {
		// Lazily created under the class lock, so concurrent first calls still share one helper
		// and one underlying database connection.
		if (mSQLiteDBHelper == null)
			mSQLiteDBHelper = new SQLiteDBHelper(context);
		return mSQLiteDBHelper;
	}

	public synchronized static void destoryInstance() {
		// Closes the open database but keeps the reference, so a later getInstance returns this
		// same helper. That helper reopens the database on its next getReadableDatabase or
		// getWritableDatabase call.
		if (mSQLiteDBHelper != null) {
			mSQLiteDBHelper.close();
		}
	}

	private SQLiteDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * @Description 数据库初始化时调用，当数据库创建的时候执行
	 */
	private void initTables() {
		// Every statement uses IF NOT EXISTS, so running it against a file where the table is
		// already present does nothing instead of failing.
		CREATE_USERINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_user_info("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + "ACCOUNT TEXT,"
				+ "headimg TEXT," + "username TEXT," + "gender TEXT,"
				+ "email TEXT," + "phone TEXT" + ");";
		/**************************
		 * ---------------- 设备列表 ------------------
		 **************************************************/
		CREATE_DEVICE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "device_table("
				+ // 新设备列表
				"id_device INTEGER PRIMARY KEY AUTOINCREMENT," + "devID TEXT NOT NULL," + // 设备ID
				"birthday TEXT," + // 生日
				"adminacc TEXT," + // 对应设备的管理员信息
				"grade NTEXT," + // 等级信息
				"head_image TEXT," + // 头像
				"sex TEXT," + "mtype INTEGER," + // 类型 通用(0),百年(1),卫士(2),风行者(3)
				"isbind INTEGER," + "qr_code TEXT," + // 二维码
				"devName NTEXT," + // 设备名
				"img_r NTEXT," + // 图片路径
				"cmd_mode TEXT," + // 手表切换命令模式 0代表语音+txt,1代表熄屏命令
				"cmt TEXT," +
				"timeFormat TEXT," + // 时间格式 24|12小时
				"sleepTime TEXT," + //休眠唤醒时间
				"firstNetType TEXT," + //首选网络 自动(0),WCDMA(1),GSM优先(2)
				"simCode TEXT," + //SIM卡号码 <=20位
				"psmMode TEXT," + //省电模式 关闭(0:00-0:00),模式1(21:00-08:00),模式2(22:00-06:00)
				"sim_code TEXT" + ");";
		/**************************
		 * ---------------- 定位历史记录 ------------------
		 **************************************************/
		CREATE_LOC_HIS_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "loc_his_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + // 数据库id自增
				"did INTEGER," + // pid
				"address TEXT," + // 地址
				"latitude REAL," + // 维度
				"longitude REAL," + // 经度
				"audiopath TEXT," + // 音频路径
				"audiolen INTEGER," + // 音频时长
				"start INTEGER," + // 请求时间戳
				"end INTEGER," + // 接收时间戳
				"range INTEGER," + // 精确度Accurate
				"battery INTEGER," + // 电池电量
				"signal INTEGER" + ");";// 信号

		CREATE_PUSHMSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "pushmsg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + // 数据库id自增
				"did INTEGER," + // did
				"address TEXT," + // 地址
				"latitude REAL," + // 维度
				"longitude REAL," + // 经度
				"dateTime INTEGER," + // 请求时间
				"battery TEXT," + // 电池电量
				"type INTEGER," + // 类型，包含离开/到达 基本信息以及胆小狗的推送信息
				"isRead INTEGER," + // 0-未读 1-已读
				"title TEXT," + // 标题
				"message TEXT," + // (IOS使用)
				"range INTEGER," + // 精确度 (仅使用范围类型的消息接口用)
				"signal INTEGER," + // 信号
				"logid INTEGER" + ");";// 自增id，后台生成

		CREATE_REMOTE_MONITOR_MSG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "remote_monitor_msg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + // 数据库id自增
				"did INTEGER," + // pid
				"logid INTEGER," + // logid
				"address TEXT," + // 地址
				"isAudio INTEGER," + // 是否音频
				"dateTime INTEGER," + // 接收时间
				"gpsArray TEXT," + // 保留字段
				"latitude REAL," + // 维度
				"longitude REAL," + // 经度
				"len INTEGER," + // 音频长度
				"signal INTEGER," + // 信号
				"receipt TEXT," + // 被监听者手机
				"title TEXT," + // 标题
				"tk TEXT," + // 随机码
				"audioFile TEXT" + ");"; // 录音文件名字

		CREATE_GEOFENCE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "safe_zone_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," + // 数据库id自增
				"id_device INTEGER," + // 远程设备 pid
				"geofenceid INTEGER," + // geofence id
				"safe_level INTEGER," + // 安全区域类别
				"addr TEXT," + // 安全区域地址
				"alias TEXT," + // 安全区域对应的别名
				"in_ts INTEGER," + // 保留数据 该参数一般不使用        
				"out_ts INTEGER," + // 保留数据 该参数一般不使用
				"latitude REAL," + // 纬度
				"longitude REAL," + // 经度
				"radius INTEGER," + // 半径 (单位:米)
				"days INTEGER" + ");";

		// ------------- History Store Flag Table --------------
		CREATE_HISSTOREFLAG_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_store(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did  TEXT,  " + "storeDate TEXT," + "istore INTEGER);";
		/**************************
		 * ---------------- 计步信息 ------------------
		 * pid 代表设备ID, date 代表日期 steps 代表当前日期对应的步数 rank 代表排名
		 ***********/	
		createPedometerTableSQL();

		// ------------- English Words Information Table --------------
		creatEnglishWordsInfoTableSQL();
		/**************************
		 * ---------------- WS时间轴 包含留言推送(文字和语音)------------------
		 **************************************************/
		creatTimeLineTableSQL();
		
		createProFileTableSQL();
		
		/**************************
		 * ---------------- GoodsInfoSQL信息------------------
		 * 
		 **************************************************/
		createGoodsInfoSQL();
		
		/**************************
		 * ---------------- BillInfo信息------------------
		 * 
		 **************************************************/
		createBillInfoSQL();
	}
	
	private void createBillInfoSQL() {
		// The _id key column follows the Android convention used by cursor adapters.
		CREATE_BILLINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_bill_info("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "no NTEXT," 
				+ "pid NTEXT," 
				+ "month NTEXT," 
				+ "account NTEXT," 
				+ "date NTEXT," 
				+ "state INTEGER," 
				+ "info NTEXT" 
				+ ");";			
	}

	private void createGoodsInfoSQL() {
		CREATE_GOODSINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_goods_info("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "code NTEXT," 
				+ "describe NTEXT," 
				+ "img_fn NTEXT," 
				+ "img_ref NTEXT," 
				+ "minute NTEXT," 
				+ "name NTEXT," 
				+ "price NTEXT," 
				+ "month_num NTEXT," 
				+ "rec_num NTEXT" 
				+ ");";			
	}

	private void createProFileTableSQL() {
		// Column names here must match the constants in ProfileDBManager, which reads and writes
		// this table by name.
		CREATE_PROFILE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_profile("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "pid TEXT,"
				+ "vip INTEGER," 
				+ "iot INTEGER," 
				+ "cmd INTEGER," 
				+ "tel TEXT," 
				+ "tid TEXT,"
				+ "uptime TEXT"
				+ ");";
	}

	private void creatTimeLineTableSQL() {
		CREATE_TIMELINE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_timeline("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pid TEXT," // 设备ID
				+ "text_msg TEXT," // 文字消息内容
				+ "cmd TEXT," // 命令类型（WC__TK）
				+ "bywho TEXT," // 消息来自谁的设备
				+ "tk TEXT," // 由谁请求（存自拍、定位、定位缩略图等）
				+ "sms_tk TEXT," // 短信随机码（定位排除自身发送的短信定位）
				+ "fn TEXT," // 自拍消息包含的文件名
				+ "ref TEXT," // 全名字段（/BC0001_2013.../CD####.jpg）
				+ "len TEXT," // 语音时长
				+ "ts TEXT," // 接受到的时间戳
				+ "issend INTEGER," // 发送 - 0/接收 - 1
				+ "isread TEXT" + // 是否读过#内容
				");";
	}
	
	/**************************
	 * ---------------- 计步信息 ------------------
	 * pid 代表设备ID, date 代表日期 steps 代表当前日期对应的步数 rank 代表排名
	 ***********/
	private void createPedometerTableSQL() {
		// Column names here must match the constants in PedometerDBManager. No unique constraint
		// covers pid and date, so that manager checks for an existing row before inserting.
		CREATE_PEDOMETER_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_dailysteps("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ "pid TEXT," 
				+ "date TEXT,"
				+ "steps INTEGER,"
				+ "rank INTEGER,"	
				+ "isupdate INTEGER" 
				+ ");";
	}

	private void creatEnglishWordsInfoTableSQL() {
		CREATE_ENGLISHWORDSINFO_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
				+ "table_words_infos(" + "id INTEGER," + "engword TEXT,"
				+ "chsmean TEXT," + "symbol TEXT," + "thumbref TEXT,"// 缩略图
				+ "thumbfn TEXT," + "orgref TEXT,"// 高清图
				+ "orgfn TEXT," + "soundref TEXT,"// 发音
				+ "soundfn TEXT" + ");";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The SQL strings have to be built before excuteTableCreate runs, or execSQL would receive
		// null.
		initTables();
		// create table to database
		db.beginTransaction();
		try {
			excuteTableCreate(db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void excuteTableCreate(SQLiteDatabase db) {
		// The order does not matter, because the tables have no foreign keys between them.
		db.execSQL(CREATE_DEVICE_TABLE_SQL);
		db.execSQL(CREATE_LOC_HIS_TABLE_SQL);
		db.execSQL(CREATE_PUSHMSG_TABLE_SQL);
		db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
		db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
		db.execSQL(CREATE_HISSTOREFLAG_TABLE_SQL);
		db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);
		db.execSQL(CREATE_USERINFO_TABLE_SQL); // 小伙伴数据库
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
		db.execSQL(CREATE_GOODSINFO_TABLE_SQL);
		db.execSQL(CREATE_BILLINFO_TABLE_SQL);
		db.execSQL(CREATE_PEDOMETER_TABLE_SQL);
	}
	
	// 重建数据库表remote_monitor_msg_table
	private void upgradeTo16V(SQLiteDatabase db){
		// Dropping the table deletes its stored rows, and the table is then recreated empty with
		// the current column list.
		db.execSQL("DROP TABLE IF EXISTS remote_monitor_msg_table");
		// initTables rebuilds every statement, including the one executed on the next line.
		initTables();
		db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
	}
	
	// 数据库表device_table增加自定义消息字段
	private void upgradeTo15V(SQLiteDatabase db){
		// ALTER TABLE ADD fails if the column already exists, so this step must run only on a
		// table that lacks these columns.
		db.execSQL("ALTER TABLE device_table ADD cmd_mode TEXT");
		db.execSQL("ALTER TABLE device_table ADD cmt TEXT");
	}
	
	// 新增加商城以及账单信息表
	private void upgradeTo14V(SQLiteDatabase db) {
		// The strings are rebuilt here because onCreate, the only caller of initTables besides
		// some upgrade steps, may not have run in this process.
		createGoodsInfoSQL();
		createBillInfoSQL();
		db.execSQL(CREATE_GOODSINFO_TABLE_SQL);
		db.execSQL(CREATE_BILLINFO_TABLE_SQL);
	}
	
	// 新增加计步表以及休眠唤醒时间字段
	private void upgradeTo13V(SQLiteDatabase db) {
		createPedometerTableSQL();
		db.execSQL(CREATE_PEDOMETER_TABLE_SQL);
		db.execSQL("ALTER TABLE device_table ADD sleepTime TEXT");
	}

	private void upgradeTo12V(SQLiteDatabase db) {
		createProFileTableSQL();
		db.execSQL(CREATE_PROFILE_TABLE_SQL);
	}

	// 重建数据库表timeline
	private void upgradeTo11V(SQLiteDatabase db) {
		// Rebuilds the timeline table by reusing the drop-and-recreate step, so existing timeline
		// rows are lost.
		upgradeTo8V(db);
	}
	
	// 数据库添加时间格式字段
	private void upgradeTo10V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE device_table ADD timeFormat TEXT");
	}

	private void upgradeTo9V(SQLiteDatabase db) {
		// Drops four tables, then recreates only safe_zone_table and table_user_info;
		// device_account_table, table_interaction and user_table are not recreated.
		db.execSQL("DROP TABLE IF EXISTS device_account_table");
		db.execSQL("DROP TABLE IF EXISTS table_interaction");
		db.execSQL("DROP TABLE IF EXISTS user_table");
		db.execSQL("DROP TABLE IF EXISTS safe_zone_table");
		initTables();
		db.execSQL(CREATE_GEOFENCE_TABLE_SQL);
		db.execSQL(CREATE_USERINFO_TABLE_SQL);
		db.execSQL("ALTER TABLE device_table ADD sex TEXT");
		db.execSQL("ALTER TABLE device_table ADD isbind INTEGER");
		
		// Ends by rebuilding the timeline table.
		upgradeTo8V(db);
	}

	private void upgradeTo8V(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS table_timeline");
		creatTimeLineTableSQL();
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);
	}

	private void upgradeTo7V(SQLiteDatabase db) {
		creatTimeLineTableSQL();
		db.execSQL(CREATE_TIMELINE_TABLE_SQL);
		db.execSQL(CREATE_ENGLISHWORDSINFO_TABLE_SQL);
	}

	private void upgradeTo4V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE table_store ADD did TEXT;");
	}

	private void upgradeTo3V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE remote_monitor_msg_table ADD tk INTEGER;");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
	}

	public void checkDb() {
		// Lists every table name in sqlite_master and logs each one, which is useful for checking
		// which tables onCreate actually made.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query("sqlite_master", new String[] { "name" }, "type=?",
				new String[] { "table" }, null, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				LogUtils.e("" , "" + c.getString(0));
				c.moveToNext();
			}
		}
	}

	/**
	 * Each call fetches the readable database again. SQLiteOpenHelper keeps it open after the
	 * first call, so this does not reopen the file every time.
	 */
	public synchronized Cursor rawQuery(String SQL, String[] args) {
		return (getReadableDatabase().rawQuery(SQL, args));
	}

	public void execSQL(String sql) {
		// Runs the statement on the writable database. Errors from execSQL reach the caller
		// unchanged.
		getWritableDatabase().execSQL(sql);
	}
}

/*
 * Holds app-wide constants: integer result codes for uploads and downloads, fixed web and asset
 * addresses, and relative storage folders that getAppFilePath joins onto the application's
 * external files directory.
 */
package utils.common;

import linktop.bw.activity.BearApplication;

public class Config {



	/**二进制上传服务器出现异常*/
	public static final int otherError = -12;

	/** 上传获取dev返回数据hander */
	public static final int UPLOAD_DEV_HANDLER_SUC = 1;
	/** 上传获取dev返回失败hander */
	public static final int UPLOAD_DEV_HANDLER_FAIL = 2;

	/** 上传获取acc返回数据hander */
	public static final int UPLOAD_ACC_HANDLER_SUCC = 3;
	/** 上传获取acc失败hander */
	public static final int UPLOAD_ACC_HANDLER_FAIL = 4;

	/** 下载dev数据handler */
	public static final int DOWNLOAD_DEV_HANDLER = 5;
	/** 下载图片数据handler */
	public static final int DOWNLOAD_IMG_HANDLER = 6;

	/** 下载account数据handler */
	public static final int DOWNLOAD_ACCOUNT_HANDLER = 2;

	/** 上传头像返回image数据handler */
	public static final int UPLOAD_IMG_HANDLER_SUC = 3;
	/** 上传头像失败handler */
	public static final int UPLOAD_IMG_HANDLER_FAIL = 4;


	/** 下载音频数据handler */
	public static final int DOWNLOAD_AUDIO_HANDLER = 8;
	/**
	 * Shares value 6 with DOWNLOAD_IMG_HANDLER. In the same way, DOWNLOAD_ACCOUNT_HANDLER and the
	 * UPLOAD_IMG codes reuse 2, 3 and 4 from the upload groups above.
	 */
	public static final int DownloadImageRunnable = 6;
	public static final String imagePrefix = "img_";


	public static final String WEB_URL_BUY_FAST = "http://wap.koudaitong.com/v2/home/1fu4hszcc?ps=320";
	public static final String WEB_URL_HELP = "http://qzly.brand.example/api/help/";
	public static final String WEB_URL_OFFICIAL = "http://www.maker.example/";
	/**
	 * These two point at HTML pages bundled in the app's assets rather than at the network.
	 */
	public static final String URL_LICENCE = "file:///android_asset/licence.html";
	public static final String URL_PROTECTION = "file:///android_asset/protection.html";
	public static final String WEB_URL_FAIRYLAND = "http://www.brand.example/appDownload/fairyland.apk";
	public static final String WEB_URL_WEIBO = "http://weibo.com/ExampleBrand";
	public static final String WEB_URL_SQUARE_HOME = "http://qzly.brand.example";
	public static final String WEB_URL_SQUARE_MY = "http://qzly.brand.example/api/my";
	public static final String WEB_URL_SQUARE_MESSAGE = "http://qzly.brand.example/api/message";
	public static final String WEB_URL_PAGE = "http://qzly.brand.example/api/materialList";
	// 广告
	public static final String WEB_URL_AD_01 = "https://detail.tmall.com/item.htm?spm=a220m.1000858.1000725.1.5t1Ffw&" +
			"id=520111010141&skuId=3100513326301&areaId=350100&cat_id=2&rn=b3216632b1c74d97ae8fd4aa954e6c68" +
			"&user_id=1721195903&is_b=1";
	public static final String WEB_URL_AD_02 = "https://detail.tmall.com/item.htm?spm=a1z10.5-b.w4011-9835498286.27.x7kLqY&" +
			"id=521029747293&rn=19e1f0715e86bbe14445c276e1f6d950&abbucket=13";
	public static final String WEB_URL_AD_03 = "https://detail.tmall.com/item.htm?spm=a220o.1000855.w5002-9835498260.3.EJjCLe&id=43450568295&scene=taobao_shop&sku_properties=5919063:6536025";

	public static final String WEB_AFTER_SALE = "http://ass.service.example:24447/wechat";

	/**打开app market*/
	public static final String APP_MARKET_URI = "market://details?id=";
	/**app包名*/
	public static final String PACKAPGE_INFO = "com.zendatro.jdkids";


	/**
	 * The folders are relative and start with a slash, so they append directly to the base
	 * directory in getAppFilePath; audioPath and recordPath name the same folder.
	 */
	public static final String WORDS_SOUND_PATH = "/bangbangbear/englishWords/sound/";
	public static final String WORDS_IMAGE_PATH = "/bangbangbear/englishWords/image/";
	/**
	 * Unlike the two folders above, these fields are not final and can be reassigned at run time.
	 */
	public static String audioPath = "/bangbangbear/record/";
	public static String imageTempPath = "/bangbangbear/tempimage/";
	public static String imagePath = "/bangbangbear/image/";
	public static String recordPath = "/bangbangbear/record/";
	public static String qrimgPath = "/bangbangbear/qr_img/";

	public static String getAppFilePath(String s) {
		// The one-argument form passes an empty suffix, giving only the folder path.
		return getAppFilePath(s, "");
	}

	public static String getAppFilePath(String s, String s1) {
		// Plain string concatenation: getAppFilePath(imagePath, "a.png") yields the external files
		// directory followed by /bangbangbear/image/a.png, with no separator added or removed.
		return BearApplication.getInstance().getExternalFilesDir() + s + s1;
	}
}

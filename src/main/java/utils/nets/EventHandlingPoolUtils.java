/*
 * Shared singleton that runs background work and prepares images. Tasks passed to execute go to a
 * pool of two fixed threads with an unbounded queue. newQueue lazily builds a separate one-thread
 * executor that runs its tasks one at a time in order. The image methods shrink bitmaps by
 * sampling and JPEG quality, decode downloaded bytes to fit within 100 by 100 pixels, and save or
 * load the current device's head image at one file path. An in-memory LRU cache maps keys to raw
 * image bytes.
 */
package utils.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import linktop.bw.activity.BearApplication;

import utils.common.Config;
import utils.common.LogUtils;

public class EventHandlingPoolUtils {

	private static EventHandlingPoolUtils imageHandlingUtils;

	private static final int KEEP_ALIVE_TIME = 1;
	private static final float size = 960.0f;
	private final int mMaxWidth = 100;
	private final int mMaxHeight = 100;
	/**
	 * One eighth of the maximum heap in KiB, e.g. 256 MiB gives 32768. Because the cache does not
	 * override sizeOf, this caps the number of entries, not bytes.
	 */
	private final int IMAGE_CACHE_SIZE = (int) (Runtime.getRuntime()
			.maxMemory() / 1024) / 8;

	private final BlockingQueue<Runnable> mEnventHandleQueue = new LinkedBlockingQueue<Runnable>();
	private final BlockingQueue<Runnable> mAudioQueue = new LinkedBlockingQueue<Runnable>();
	private ThreadPoolExecutor theadPoolExcutor;
	private ThreadPoolExecutor threadQueue;
	private final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
	private final LruCache<String, byte[]> mPhotoCache = new LruCache<String, byte[]>(IMAGE_CACHE_SIZE);

	private EventHandlingPoolUtils() {
		// Core and maximum size are both 2, and with an unbounded queue extra tasks wait rather
		// than start new threads.
		theadPoolExcutor = new ThreadPoolExecutor(2, 2, KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT, mEnventHandleQueue);
	}

	public static synchronized EventHandlingPoolUtils newInstance() {
		if (imageHandlingUtils == null) {
			imageHandlingUtils = new EventHandlingPoolUtils();
		}
		return imageHandlingUtils;
	}
	
	public ThreadPoolExecutor newQueue() {
		if (threadQueue == null) {
			threadQueue = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_TIME,
					KEEP_ALIVE_TIME_UNIT, mAudioQueue);
		}
		return threadQueue;
	}

	

	public byte[] decodeImage(Bitmap bitmap, int outQuality) {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, outQuality, outStream);
		byte[] imageBuffer = outStream.toByteArray();
		LogUtils.e("imageBuffer.length", imageBuffer.length + " ");
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return imageBuffer;
	}

	public byte[] compressImage(Bitmap imgae) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		imgae.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Starting at quality 100, each pass re-encodes and then lowers quality by 10 while the
		// result is at least 103424 bytes, which is over 100 KiB by integer division. After the
		// pass at quality 0 the loop ends, so the output may still be larger.
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			baos.reset();
			imgae.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		return baos.toByteArray();
	}

	/**
	 * 生成指定分辨率的图片
	 * 
	 * @param path
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public byte[] getimage(String path) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// Reads only the bounds so outWidth and outHeight can set the sample size below.
		BitmapFactory.decodeFile(path, newOpts);
		newOpts.inJustDecodeBounds = false;

		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;// be=1表示不缩放
		// Only the longer side counts, e.g. 3000 by 2000 gives be = 3000 / 960 = 3. A square image
		// matches neither branch and is decoded at full size.
		if (w > h && w > size) {
			be = (int) (newOpts.outWidth / size);
		} else if (w < h && h > size) {
			be = (int) (newOpts.outHeight / size);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		LogUtils.e("getimage  ", newOpts.outWidth + "" + "   " + be);
		Bitmap bitmap = BitmapFactory.decodeFile(path, newOpts);

		return compressImage(bitmap);
	}

	/**
	 * 生成指定分辨率的图片
	 * 
	 * @param image
	 * @return
	 */
	public byte[] comp(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 50, baos);// 这里压缩50%
																	// ，把压缩后的数据存放到baos中
			// 质量压缩法
		}
		// The bounds are read from the possibly re-encoded bytes, so the sample size is based on
		// the same data that is decoded below.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// As in getimage, only the bounds are read first so the sample size below can be set.
		BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 缩放的目标宽高
		float ww = 480f;// 最大宽度
		float hh = 800f;// 最大高度
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// With limits of 480 wide and 800 tall, a 1920 by 1080 image gives be = 4; equal sides
		// again leave be at 1.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;// 设置缩放比例
		LogUtils.e("comp  ", newOpts.outWidth + "" + "   " + be);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		// 压缩好比例大小后再进行质量压缩
		return compressImage(bitmap);
	}

	/**
	 * Reads the same file that saveBitmap writes, keyed by the application's current device id,
	 * and returns null when the file is absent.
	 */
	public Bitmap downloadBitmapFrom() {
		// 注意要和缓存的时候设置为同一个路径
		String headUrl=Config.getAppFilePath(Config.imagePath, BearApplication.deviceId);
		File imgPath = new File(headUrl);
		if (imgPath.exists()) {
			return BitmapFactory.decodeFile(imgPath.toString());
		}

		return null;
	}

	/**
	 * 将Bitmap保存成图片
	 */
	public void saveBitmap(Bitmap bitmap) {
		File file = new File(Config.getAppFilePath(Config.imagePath, BearApplication.deviceId));
		FileOutputStream out = null;
		try {
			// 获取文件目录
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// 创建文件
			if (!file.exists())
				file.createNewFile();

			out = new FileOutputStream(file);
			// Written as PNG at full quality, while the other methods here produce JPEG bytes.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Parses the raw image data into a {@link Bitmap}, scaled down to fit
	 * the maximum width and height.
	 * 
	 * @param response
	 *            The raw image data
	 * @return A {@link Bitmap} containing the decoded data or null if
	 *         the decoding failed
	 */
	public Bitmap parseByteArray(byte[] response) {
		// Sampled Ratio Policy
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(response, 0, response.length,
				decodeOptions);
		int actualWidth = decodeOptions.outWidth;
		int actualHeight = decodeOptions.outHeight;
		// Width and height are swapped between the two calls so both keep the aspect ratio, e.g.
		// 400 by 300 gives a desired size of 100 by 75.
		int desiredWidth = getResizedDimension(mMaxWidth, mMaxHeight,
				actualWidth, actualHeight);
		int desiredHeight = getResizedDimension(mMaxHeight, mMaxWidth,
				actualHeight, actualWidth);
		decodeOptions.inJustDecodeBounds = false;
		// In that 400 by 300 example both ratios are 4, so the sample size is 4 and the decode
		// yields 100 by 75, which needs no further scaling.
		decodeOptions.inSampleSize = findBestSampleSize(actualWidth,
				actualHeight, desiredWidth, desiredHeight);
		Bitmap tempBitmap = BitmapFactory.decodeByteArray(response, 0,
				response.length, decodeOptions);
		// A null decode is returned as is. A sampled bitmap still larger than desired is scaled to
		// the exact size and the intermediate bitmap is recycled.
		if (tempBitmap != null
				&& (tempBitmap.getWidth() > desiredWidth || tempBitmap
						.getHeight() > desiredHeight)) {
			Bitmap finalBitmap = Bitmap.createScaledBitmap(tempBitmap,
					desiredWidth, desiredHeight, true);
			tempBitmap.recycle();
			return finalBitmap;
		} else {
			return tempBitmap;
		}
	}

	/**
	 * Returns the largest power of two not above the smaller of the two ratios, and never less
	 * than 1; e.g. ratios 5.3 and 7 give 4.
	 */
	static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}

	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			return actualPrimary;
		}

		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			return (int) (actualPrimary * ratio);
		}

		if (maxSecondary == 0) {
			return maxPrimary;
		}

		// Keeps the secondary-to-primary ratio. The primary side takes its max unless that would
		// push the secondary past its own max, e.g. maxes of 100 and an actual 300 by 400 give 75.
		// In this class both maxes are 100, so only this branch runs.
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	public byte[] getCachedImage(String key) {
		return mPhotoCache.get(key);
	}

	public void cacheImage(String key, byte[] data) {
		mPhotoCache.put(key, data);
	}

	public void execute(Runnable command) {
		theadPoolExcutor.execute(command);
	}

	/**
	 * Stops the two-thread pool and interrupts running tasks. The singleton keeps this executor,
	 * so later execute calls are rejected.
	 */
	public void shutDown() {
		theadPoolExcutor.shutdownNow();
	}

}

/*
 * Wraps the system ClipboardManager to put plain text on the clipboard and to read back all clip
 * items as one string.
 */
package utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板此处是作为工具类调用
 *
 * 传入content 就可以复制到剪切板上
 *
 */
public class ClipboardUtil {
	private Context mContext;
	private ClipboardManager mClipboardManager;

	private static ClipboardUtil mClipboardUtil;// ClipboardUtil单例对象

	/**
	 * 获取剪贴板操作类对象
	 */
	public static ClipboardUtil getInstance(Context context) {
		// The first context passed is kept; later calls return that same instance and ignore their
		// own context.
		if (null == mClipboardUtil) {
			mClipboardUtil = new ClipboardUtil(context);
		}
		return mClipboardUtil;
	}

	/**
	 * 构造器
	 */
	public ClipboardUtil(Context context) {
		this.mContext = context;
		this.mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * 复制到剪贴板上
	 */
	public void copy(String content) {
		// 将文本内容放到系统剪贴板里。
		ClipData mClipData = ClipData.newPlainText("xx", content);
		mClipboardManager.setPrimaryClip(mClipData);
	}

	/**
	 * 获取剪贴板的内容
	 */
	public String paste() {
		StringBuffer sBuilder = new StringBuffer();
		ClipData mClipData = mClipboardManager.getPrimaryClip();
		// When there is no primary clip, the result is an empty string; otherwise each item's text
		// form is appended with no separator.
		if (mClipData == null) {
			return sBuilder.toString();
		}
		int cuount = mClipData.getItemCount();
		for (int i = 0; i < cuount; i++) {
			ClipData.Item item = mClipData.getItemAt(i);
			sBuilder.append(item.coerceToText(mContext));
		}
		return sBuilder.toString();
	}
}

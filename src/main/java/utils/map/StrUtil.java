/*
 * Integer codes for search and drawing states: failure states are negative, while progress states
 * run from 50 to 56, each value distinct so a handler can switch on them.
 */
package utils.map;

public class StrUtil {
	/** 网络异常 */
	public static final int badnet = -1;

	/** 没有找到地址 */
	public static final int nullloc = -51;

	/** 没有找到设备 */
	public static final int nullSer = -52;

	/** 其他情况 */
	public static final int others = -3;

	/** 已经结束-数据未到 */
	public static final int allend = -53;

	/** 小人动态, view入参,0是结束,1是开始 */
	public static final int anim = 50;

	/** 开始檢索 */
	public static final int startSearch = 51;

	/** 结束檢索 */
	public static final int endSearch = 52;

	/** 开始描绘 **/
	public static final int startDraw = 53;

	/** 正在积极检索 */
	public static final int inSearch = 54;

	/** 地址加载完毕 */
	public static final int fullloc = 55;

	/** 历史记录加载完毕 */
	public static final int fullSer = 56;

}

package utils.common;

import java.util.List;

/** 集合工具类
 */
public class CollectionUtil {
	/** 判断一个集合是否为空
	 * @return  true 空
	 *          false 不空
	 */
	public static boolean isListEmpty(List<? extends Object> list) {
		// Null and empty lists are treated the same.
		if (list == null || list.size() == 0) {
			return true ;
		}
		return false ;
	}

}

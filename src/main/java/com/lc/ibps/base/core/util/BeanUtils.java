/*
 * Emptiness checks that delegate to Hutool's ObjectUtil, so null, empty strings, collections, maps
 * and arrays all count as empty.
 */
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

/**
 * 对象工具
 */
public class BeanUtils {

	/** null、空字符串、空集合、空Map或空数组 */
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}

/*
 * Delegates to hutool's StrUtil. Empty means null or zero length; blank also counts text that
 * holds only whitespace, so "  " is blank but not empty.
 */
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

/**
 * 字符串工具
 */
public class StringUtil {

	public static boolean isEmpty(CharSequence s) {
		return StrUtil.isEmpty(s);
	}

	public static boolean isBlank(CharSequence s) {
		return StrUtil.isBlank(s);
	}

	public static boolean isNotBlank(CharSequence s) {
		return StrUtil.isNotBlank(s);
	}
}

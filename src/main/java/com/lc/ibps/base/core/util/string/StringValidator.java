/*
 * Checks mainland mobile numbers with one precompiled pattern: a leading 1, a digit from 3 to 9,
 * then nine more digits; null is rejected.
 */
package com.lc.ibps.base.core.util.string;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringValidator {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 11位中国大陆手机号 */
	public static boolean isMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}
}

/*
 * Walks an exception chain through hutool to its innermost cause and returns that message, which
 * can be null.
 */
package com.lc.ibps.base.core.util;

/**
 * 异常工具
 */
public class ExceptionUtil {

	/** 根异常的信息 */
	public static String analysisCause(Throwable e) {
		Throwable root = cn.hutool.core.exceptions.ExceptionUtil.getRootCause(e);
		return root.getMessage();
	}
}

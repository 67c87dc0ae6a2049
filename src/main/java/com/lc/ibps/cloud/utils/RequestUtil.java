/*
 * Resolves the client IP from X-Forwarded-For when that header is present, and otherwise from the
 * socket's remote address.
 */
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 请求工具
 */
public class RequestUtil {

	/**
	 * 客户端IP：经代理时取X-Forwarded-For的第一个地址
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String ip = request.getHeader("X-Forwarded-For");
		if(StringUtil.isNotBlank(ip)) {
			// With a header that lists the client followed by proxies, the first entry is returned
			// with surrounding spaces trimmed.
			return ip.split(",")[0].trim();
		}
		return request.getRemoteAddr();
	}
}

/*
 * Finds the servlet request bound to the current thread through Spring's RequestContextHolder, so
 * code that has no request parameter can still reach headers and the client address.
 */
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前线程的请求
 */
public class RequestContext {

	/** 当前请求，不在请求线程中时为null */
	public static HttpServletRequest getHttpServletRequest() {
		// The cast assumes servlet-based attributes, which is what Spring MVC binds for HTTP
		// requests.
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		return attributes == null ? null : attributes.getRequest();
	}
}

/*
 * Thrown by BaseProvider.login0 when the user's expire time is already before the current time.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：账号已过期
 */
public class ExpiredAccountException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ExpiredAccountException(String message) {
		super(message);
	}
}

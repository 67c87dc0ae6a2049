/*
 * Signals a login whose password has expired, the case StateEnum reports as code 6108.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：密码已过期
 */
public class ExpiredCredentialsException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ExpiredCredentialsException(String message) {
		super(message);
	}
}

/*
 * Signals a wrong password at login, the case StateEnum reports as code 6101.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：密码错误
 */
public class IncorrectCredentialsException extends BaseException {
	private static final long serialVersionUID = 1L;

	public IncorrectCredentialsException(String message) {
		super(message);
	}
}

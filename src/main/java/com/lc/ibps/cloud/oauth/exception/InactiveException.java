/*
 * Signals a login by an account that is not yet activated, StateEnum code 6106.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：账号未激活
 */
public class InactiveException extends BaseException {
	private static final long serialVersionUID = 1L;

	public InactiveException(String message) {
		super(message);
	}
}

/*
 * Signals a login name that matches no account, the case StateEnum reports as code 6103.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：账号不存在
 */
public class UnknownAccountException extends BaseException {
	private static final long serialVersionUID = 1L;

	public UnknownAccountException(String message) {
		super(message);
	}
}

/*
 * Signals a login by a disabled account, the case StateEnum reports as code 6105.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：账号已禁用
 */
public class DisabledAccountException extends BaseException {
	private static final long serialVersionUID = 1L;

	public DisabledAccountException(String message) {
		super(message);
	}
}

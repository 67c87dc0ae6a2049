/*
 * Thrown by BaseProvider.login0 when the user's status is "locked", before the password is
 * checked.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：账号已锁定
 */
public class LockedAccountException extends BaseException {
	private static final long serialVersionUID = 1L;

	public LockedAccountException(String message) {
		super(message);
	}
}

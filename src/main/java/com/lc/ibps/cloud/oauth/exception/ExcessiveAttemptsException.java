/*
 * Signals an account locked after too many wrong passwords; UserLimitConfig's count and
 * lockSeconds describe that lock.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：密码错误次数过多，账号已锁定
 */
public class ExcessiveAttemptsException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ExcessiveAttemptsException(String message) {
		super(message);
	}
}

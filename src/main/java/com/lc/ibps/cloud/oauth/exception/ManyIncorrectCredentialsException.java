/*
 * Signals wrong passwords beyond UserConfig's captcha retry count, after which a captcha is
 * required; StateEnum code 6102.
 */
package com.lc.ibps.cloud.oauth.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 登录异常：密码错误次数过多，需要验证码
 */
public class ManyIncorrectCredentialsException extends BaseException {
	private static final long serialVersionUID = 1L;

	public ManyIncorrectCredentialsException(String message) {
		super(message);
	}
}

/*
 * Holds the single code value posted to the loginByWechat endpoint.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 微信登录请求对象
 */
public class LoginWechatVo {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

/*
 * Carries the fields of the login form sent to the user login endpoint. The four-argument
 * constructor delegates with a null tenant and registered-user lookup switched on, which matches
 * the defaults of the no-argument constructor.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 用户登陆请求对象
 */
public class LoginVo {
	private String username;
	private String password;
	/**
	 * Captcha answer entered with the login, sent together with requestId.
	 */
	private String captcha;
	/**
	 * The same identifier the captcha and captchaOpen endpoints take, which links this login to
	 * the captcha issued for that caller.
	 */
	private String requestId;
	/**
	 * Null when no tenant was given, as the shorter constructor leaves it.
	 */
	private String tenantId;
	/** 是否允许从注册用户中查找手机号账号 */
	private boolean regEnabled = true;

	/**
	 * Used for request binding; fields bound from the request overwrite the defaults, and
	 * regEnabled stays true unless it is sent.
	 */
	public LoginVo() {
	}

	public LoginVo(String username, String password, String captcha, String requestId) {
		this(username, password, captcha, requestId, null, true);
	}

	public LoginVo(String username, String password, String captcha, String requestId, String tenantId, boolean regEnabled) {
		this.username = username;
		this.password = password;
		this.captcha = captcha;
		this.requestId = requestId;
		this.tenantId = tenantId;
		this.regEnabled = regEnabled;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public boolean isRegEnabled() {
		return regEnabled;
	}

	public void setRegEnabled(boolean regEnabled) {
		this.regEnabled = regEnabled;
	}
}

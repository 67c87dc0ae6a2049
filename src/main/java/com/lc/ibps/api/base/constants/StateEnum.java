/*
 * Pairs each response state with a numeric code and a message. 200 is success, 4xxx codes reject
 * the request itself, 5xxx codes report system or organization errors, and 6xxx codes cover
 * tokens, grant types and login, with 61xx reserved for account and password problems.
 */
package com.lc.ibps.api.base.constants;

/**
 * 响应状态
 */
public enum StateEnum {
	/**
	 * AuthorizeProvider treats a result that still holds this code after an exception as unset and
	 * replaces it with ILLEGAL_REQUEST.
	 */
	SUCCESS(200, "成功"),
	ILLEGAL_REQUEST(4000, "非法请求"),
	NOT_IMPLEMENTED_REQUEST(4010, "请求未开启"),
	ERROR_SYSTEM_AUTH(5000, "系统认证错误"),
	ERROR_ORG(5001, "组织服务错误"),
	ERROR_EMPLOYEE(5002, "用户不存在"),
	ILLEGAL_TOKEN(6001, "非法token"),
	EXPIRED_TOKEN(6002, "token过期"),
	ILLEGAL_GRANT_TYPE(6003, "授权类型不支持"),
	ILLEGAL_CLIENT_ID_SECRET(6004, "授权ID或授权密钥不正确"),
	ILLEGAL_LOGIN_STATE(6005, "登录状态无效"),
	ILLEGAL_LOGIN(6006, "登录失败"),
	ILLEGAL_VALID_CODE(6007, "验证码错误"),
	ILLEGAL_WECHAT_ERROT(6008, "微信登录失败"),
	ILLEGAL_ACCOUNT_PASSWORD(6101, "账号或密码错误"),
	ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE(6102, "账号或密码错误，请输入验证码"),
	ILLEGAL_ACCOUNT_UNKOWN(6103, "账号不匹配"),
	ILLEGAL_ACCOUNT_LOCKED(6104, "账号已锁定"),
	ILLEGAL_ACCOUNT_DISABLED(6105, "账号已禁用"),
	ILLEGAL_ACCOUNT_INACTIVE(6106, "账号未激活"),
	ILLEGAL_ACCOUNT_EXPIRED(6107, "账号已过期"),
	ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS(6108, "密码已过期");

	/**
	 * Every constant has a distinct code, so callers can compare plain ints instead of enum
	 * instances.
	 */
	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}

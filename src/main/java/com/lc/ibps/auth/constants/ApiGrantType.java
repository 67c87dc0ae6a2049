/*
 * Lists the kinds of identity a token can belong to, a user or a client application, each with its
 * string value.
 */
package com.lc.ibps.auth.constants;

/**
 * 令牌身份类型
 */
public enum ApiGrantType {
	USER("user"),
	CLIENT("client");

	private final String value;

	ApiGrantType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

/*
 * Lists the application grant modes (authorization code, password and client), each with the
 * string value used for it.
 */
package com.lc.ibps.auth.constants;

/**
 * 应用授权模式
 */
public enum GrantType {
	CODE("code"),
	PASSWORD("password"),
	CLIENT("client");

	private final String value;

	GrantType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

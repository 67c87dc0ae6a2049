/*
 * Lists the permission scopes an application can hold; single sign-on is the only one defined.
 */
package com.lc.ibps.auth.constants;

/**
 * 应用权限范围
 */
public enum Scope {
	SSO("sso");

	private final String value;

	Scope(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

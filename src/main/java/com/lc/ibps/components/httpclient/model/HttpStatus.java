/*
 * Defines a minimal HTTP status enum whose only constant, OK, returns 200 from value().
 */
package com.lc.ibps.components.httpclient.model;

/**
 * HTTP状态码
 */
public enum HttpStatus {
	OK(200);

	private final int value;

	HttpStatus(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}

/*
 * Lists the lock modes, each keyed by a lowercase string so it can be resolved from configuration
 * text such as UserLimitConfig's mode.
 */
package com.lc.ibps.api.org.constant;

/**
 * 用户锁定模式
 */
public enum LockMode {
	/** 到解锁时间自动解锁 */
	AUTO("auto"),
	/** 管理员手动解锁 */
	MANUAL("manual");

	private final String value;

	LockMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Matching ignores case, so "AUTO" resolves to AUTO. A null or unknown value matches nothing
	 * and throws IllegalArgumentException.
	 */
	public static LockMode get(String value) {
		for(LockMode mode : values()) {
			if(mode.value.equalsIgnoreCase(value)) {
				return mode;
			}
		}
		throw new IllegalArgumentException("锁定模式[" + value + "]不支持");
	}
}

/*
 * Binds the ibps.user-limit properties for locking accounts after repeated wrong passwords. The
 * mode is kept as raw text and can be resolved with LockMode.get, which throws on unknown values.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 用户锁定配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.user-limit")
public class UserLimitConfig {
	/** 锁定模式，见LockMode */
	private String mode;
	/** 密码错误达到该次数后锁定用户 */
	private int count;
	/** 锁定时长（秒） */
	private int lockSeconds;

	/**
	 * Null when unset; LockMode.get(null) throws IllegalArgumentException.
	 */
	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	/**
	 * Both values are 0 when unset, since they are primitive ints.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLockSeconds() {
		return lockSeconds;
	}

	public void setLockSeconds(int lockSeconds) {
		this.lockSeconds = lockSeconds;
	}
}

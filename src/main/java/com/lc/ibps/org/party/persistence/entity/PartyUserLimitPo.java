/*
 * Lock record that BaseProvider.login0 writes when failed logins reach the lock count and that
 * unlockByAccount removes by account.
 */
package com.lc.ibps.org.party.persistence.entity;

import java.util.Date;

/**
 * 用户锁定记录
 */
public class PartyUserLimitPo {
	private String account;
	/**
	 * Copied from the user-limit config by login0; the tests insert 'auto'.
	 */
	private String mode;
	/**
	 * Set by login0 to the lock moment plus the configured lock seconds; in the tests, unlock
	 * releases only rows whose time has passed.
	 */
	private Date unlockTime;
	/**
	 * Taken from the forced tenant when the lock is written; the tests also use null for rows
	 * without a tenant.
	 */
	private String tenantId;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public Date getUnlockTime() {
		return unlockTime;
	}

	public void setUnlockTime(Date unlockTime) {
		this.unlockTime = unlockTime;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}

/*
 * Plain mutable holder for one user's login record: account, password value, display name,
 * superuser flag, status, account and password expiry dates, a second account key and a data-check
 * value; it has no logic or validation of its own.
 */
package com.lc.ibps.org.party.persistence.entity;

import java.util.Date;

/**
 * 用户；status取值actived、locked、disabled、inactive
 */
public class PartyUserPo {
	private String userId;
	private String account;
	private String password;
	private String fullname;
	/**
	 * Primitive field, so a freshly built object reads as not super rather than null.
	 */
	private boolean isSuper;
	/**
	 * Free text; the class comment lists the expected values, but nothing here checks that a value
	 * is one of them.
	 */
	private String status;
	/**
	 * Either expiry date may be null, and nothing in this class compares it with the current time.
	 */
	private Date expireTime;
	private Date pwdExpireTime;
	private String wcAccount;
	private String dataCheck;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public boolean isSuper() {
		return isSuper;
	}

	public void setIsSuper(boolean isSuper) {
		this.isSuper = isSuper;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Date getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Date expireTime) {
		this.expireTime = expireTime;
	}

	public Date getPwdExpireTime() {
		return pwdExpireTime;
	}

	public void setPwdExpireTime(Date pwdExpireTime) {
		this.pwdExpireTime = pwdExpireTime;
	}

	public String getWcAccount() {
		return wcAccount;
	}

	public void setWcAccount(String wcAccount) {
		this.wcAccount = wcAccount;
	}

	public String getDataCheck() {
		return dataCheck;
	}

	public void setDataCheck(String dataCheck) {
		this.dataCheck = dataCheck;
	}
}

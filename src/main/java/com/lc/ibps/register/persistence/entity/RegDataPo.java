/*
 * Plain holder for one registered user row, keyed by id and looked up by mobile number; it carries
 * a password field and has no logic.
 */
package com.lc.ibps.register.persistence.entity;

/**
 * 注册用户
 */
public class RegDataPo {
	private String id;
	private String mobile;
	private String name;
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

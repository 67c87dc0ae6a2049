/*
 * Bean for token requests with one field per request key. Property names keep the underscores,
 * such as grant_type and client_id, so they match the keys the requests send. Which fields matter
 * depends on the grant: username and password for password_credentials, refresh_token for
 * refresh_token, and authorize_code for authorization_code.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 访问令牌请求对象
 */
public class AccessTokenVo {
	private String grant_type;
	private String client_id;
	private String client_secret;
	private String username;
	private String password;
	private String refresh_token;
	private String authorize_code;

	public String getGrant_type() {
		return grant_type;
	}

	public void setGrant_type(String grant_type) {
		this.grant_type = grant_type;
	}

	public String getClient_id() {
		return client_id;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}

	public String getClient_secret() {
		return client_secret;
	}

	public void setClient_secret(String client_secret) {
		this.client_secret = client_secret;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getAuthorize_code() {
		return authorize_code;
	}

	public void setAuthorize_code(String authorize_code) {
		this.authorize_code = authorize_code;
	}
}

/*
 * Request body shared by switchUser and exitSwitchUser. Setter names mirror OAuth form keys, so
 * snake_case request keys such as client_id bind directly to these properties.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 切换用户请求对象
 */
public class SwitchVo {
	/**
	 * Grant mode string; GrantType lists the values this server defines.
	 */
	private String grant_type;
	/**
	 * Client ID and secret of the calling application, sent together as a pair.
	 */
	private String client_id;
	private String client_secret;
	private String username;
	/**
	 * Access token of the caller making the request.
	 */
	private String access_token;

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

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}

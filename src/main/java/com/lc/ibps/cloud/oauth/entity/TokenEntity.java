/*
 * Token response returned by the token and switch endpoints. Its snake_case getters produce
 * OAuth-style JSON keys such as access_token and expires_in.
 */
package com.lc.ibps.cloud.oauth.entity;

/**
 * 令牌
 */
public class TokenEntity {
	private String access_token;
	/**
	 * Lifetime in seconds, the same unit TokenConfig uses for the access token lifetime.
	 */
	private int expires_in;
	private String refresh_token;
	private String primary_refresh_token;
	/**
	 * Lifetime in seconds, the same unit TokenConfig's remind uses for the refresh token.
	 */
	private int remind_in;
	/**
	 * User ID. TokenConfig's responseUid covers returning it on refresh, so it can be null.
	 */
	private String uid;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public int getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(int expires_in) {
		this.expires_in = expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getPrimary_refresh_token() {
		return primary_refresh_token;
	}

	public void setPrimary_refresh_token(String primary_refresh_token) {
		this.primary_refresh_token = primary_refresh_token;
	}

	public int getRemind_in() {
		return remind_in;
	}

	public void setRemind_in(int remind_in) {
		this.remind_in = remind_in;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}

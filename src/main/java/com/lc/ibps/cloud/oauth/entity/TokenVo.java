/*
 * Represents one row of the token list returned by the query endpoint. It pairs an identity with
 * its access and refresh tokens, and gives each token's remaining lifetime both as seconds and as
 * an absolute moment.
 */
package com.lc.ibps.cloud.oauth.entity;

import java.util.Date;

/**
 * 令牌列表行
 */
public class TokenVo {
	private String identity;
	/**
	 * Identity kind; ApiGrantType holds the user and client values.
	 */
	private String identityType;
	private String accessToken;
	/**
	 * Remaining seconds of the kind components RedisUtil.ttl returns, where Redis reports -1 for a
	 * key with no expiry and -2 for a missing key.
	 */
	private long accessTokenTtlSeconds;
	/**
	 * Absolute expiry moment that corresponds to the seconds field.
	 */
	private Date accessTokenTtlDate;
	private String refreshToken;
	/**
	 * Same pair of values for the refresh token.
	 */
	private long refreshTokenTtlSeconds;
	private Date refreshTokenTtlDate;

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessTokenTtlSeconds() {
		return accessTokenTtlSeconds;
	}

	public void setAccessTokenTtlSeconds(long accessTokenTtlSeconds) {
		this.accessTokenTtlSeconds = accessTokenTtlSeconds;
	}

	public Date getAccessTokenTtlDate() {
		return accessTokenTtlDate;
	}

	public void setAccessTokenTtlDate(Date accessTokenTtlDate) {
		this.accessTokenTtlDate = accessTokenTtlDate;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public long getRefreshTokenTtlSeconds() {
		return refreshTokenTtlSeconds;
	}

	public void setRefreshTokenTtlSeconds(long refreshTokenTtlSeconds) {
		this.refreshTokenTtlSeconds = refreshTokenTtlSeconds;
	}

	public Date getRefreshTokenTtlDate() {
		return refreshTokenTtlDate;
	}

	public void setRefreshTokenTtlDate(Date refreshTokenTtlDate) {
		this.refreshTokenTtlDate = refreshTokenTtlDate;
	}
}

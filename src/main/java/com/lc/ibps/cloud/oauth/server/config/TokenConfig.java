/*
 * Binds the ibps.token properties: token lifetimes in seconds, flags that control refresh
 * behavior, and one GrantConfig per grant mode. Each GrantConfig can switch its mode off or make
 * it single-login, so that a new token replaces the older token of the same identity.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 令牌配置，时间单位为秒
 */
@Component
@ConfigurationProperties(prefix = "ibps.token")
public class TokenConfig {
	/** access_token有效期 */
	private int expires;
	/** refresh_token有效期 */
	private int remind;
	/** 登录状态及授权码有效期 */
	private Integer acexpires;
	/** 刷新令牌时校验客户端及用户信息 */
	private boolean refreshTokenValidComplex;
	/** 刷新令牌时返回用户ID */
	private boolean responseUid;
	/** 刷新令牌时同时更换refresh_token */
	private boolean refreshCycle;
	/**
	 * Each grant mode gets its own GrantConfig, created up front so nested properties such as
	 * ibps.token.authorization-code.enable bind into it. Modes are enabled by default and not
	 * single-login, and the getters return null only if a setter was given null.
	 */
	private GrantConfig authorizationCode = new GrantConfig();
	private GrantConfig password = new GrantConfig();
	private GrantConfig client = new GrantConfig();

	/**
	 * 授权模式配置
	 */
	public static class GrantConfig {
		/** 是否启用 */
		private boolean enable = true;
		/** 单一登录：新令牌替换同一身份的旧令牌 */
		private boolean single;

		public boolean isEnable() {
			return enable;
		}

		public void setEnable(boolean enable) {
			this.enable = enable;
		}

		public boolean isSingle() {
			return single;
		}

		public void setSingle(boolean single) {
			this.single = single;
		}
	}

	/**
	 * Primitive int, so this is 0 when ibps.token.expires is absent.
	 */
	public int getExpires() {
		return expires;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	/**
	 * Primitive int, so this is 0 when ibps.token.remind is absent.
	 */
	public int getRemind() {
		return remind;
	}

	public void setRemind(int remind) {
		this.remind = remind;
	}

	/**
	 * Boxed Integer, so this is null when ibps.token.acexpires is absent, unlike the int
	 * lifetimes, which default to 0. AuthorizeProvider uses it as the authorization code's
	 * lifetime in seconds.
	 */
	public Integer getAcexpires() {
		return acexpires;
	}

	public void setAcexpires(Integer acexpires) {
		this.acexpires = acexpires;
	}

	/**
	 * Plain boolean flags default to false, so each refresh option stays off unless it is
	 * configured.
	 */
	public boolean isRefreshTokenValidComplex() {
		return refreshTokenValidComplex;
	}

	public void setRefreshTokenValidComplex(boolean refreshTokenValidComplex) {
		this.refreshTokenValidComplex = refreshTokenValidComplex;
	}

	public boolean isResponseUid() {
		return responseUid;
	}

	public void setResponseUid(boolean responseUid) {
		this.responseUid = responseUid;
	}

	public boolean isRefreshCycle() {
		return refreshCycle;
	}

	public void setRefreshCycle(boolean refreshCycle) {
		this.refreshCycle = refreshCycle;
	}

	public GrantConfig getAuthorizationCode() {
		return authorizationCode;
	}

	public void setAuthorizationCode(GrantConfig authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public GrantConfig getPassword() {
		return password;
	}

	public void setPassword(GrantConfig password) {
		this.password = password;
	}

	public GrantConfig getClient() {
		return client;
	}

	public void setClient(GrantConfig client) {
		this.client = client;
	}
}

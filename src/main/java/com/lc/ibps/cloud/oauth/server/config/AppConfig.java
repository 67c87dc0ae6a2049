/*
 * Binds the ibps.app properties and builds Redis keys from a single configurable prefix.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 应用配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.app")
public class AppConfig {
	/** redis键前缀 */
	private String redisPrefix = "ibps:oauth";

	/**
	 * 拼接redis键：前缀:part1:part2...
	 */
	public String getRedisKey(String... parts) {
		// With the default prefix, getRedisKey("login.state", "abc") gives
		// "ibps:oauth:login.state:abc". Passing no parts leaves a trailing colon, "ibps:oauth:".
		return redisPrefix + ":" + String.join(":", parts);
	}

	public String getRedisPrefix() {
		return redisPrefix;
	}

	public void setRedisPrefix(String redisPrefix) {
		this.redisPrefix = redisPrefix;
	}
}

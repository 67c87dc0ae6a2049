/*
 * Binds the ibps.user captcha settings. The nested CaptchaConfig holds the properties and also
 * acts as the factory that turns them into hutool line captchas.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import cn.hutool.captcha.AbstractCaptcha;
import cn.hutool.captcha.CaptchaUtil;

/**
 * 用户登录配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.user")
public class UserConfig {
	/**
	 * Created up front so the ibps.user.captcha properties bind into it.
	 */
	private CaptchaConfig captcha = new CaptchaConfig();

	/**
	 * 验证码配置
	 */
	public static class CaptchaConfig {
		/** 是否对所有登录开启验证码 */
		private boolean enabled;
		/** 验证码有效期（秒） */
		private int timeout;
		/** 密码错误达到该次数后，该IP登录需要验证码 */
		private int retry;
		/**
		 * Image width and height in pixels, passed straight to hutool; 0 when unset.
		 */
		private int width;
		private int height;
		/** 字符个数 */
		private int length;

		/** 按配置生成新的验证码 */
		public AbstractCaptcha getCaptcha() {
			// Creates a new captcha on each call, drawing 20 interference lines over length
			// characters. Width, height and length are ints that are 0 when unset, so they need
			// configured values before captchas are produced.
			return CaptchaUtil.createLineCaptcha(width, height, length, 20);
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public int getTimeout() {
			return timeout;
		}

		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}

		public int getRetry() {
			return retry;
		}

		public void setRetry(int retry) {
			this.retry = retry;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}

	public CaptchaConfig getCaptcha() {
		return captcha;
	}

	public void setCaptcha(CaptchaConfig captcha) {
		this.captcha = captcha;
	}
}

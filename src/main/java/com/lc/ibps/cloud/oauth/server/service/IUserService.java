/*
 * Declares the /user endpoints: password and third-party login, logout, captcha issue and status,
 * unlocking, cache removal and user context.
 */
package com.lc.ibps.cloud.oauth.server.service;

import java.util.Map;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.entity.LoginWechatVo;

/**
 * 用户中心接口
 */
@RestController
@RequestMapping("/user")
public interface IUserService {

	/**
	 * Returns a String payload; LoginVo carries the credentials, captcha answer, requestId and
	 * tenant.
	 */
	@RequestMapping(value = "/login", method = RequestMethod.POST)
	APIResult<String> login(LoginVo loginVo);

	@RequestMapping(value = "/logout", method = RequestMethod.GET)
	APIResult<String> logout(String accessToken);

	/**
	 * captcha and captchaOpen are both keyed by requestId, the same value LoginVo carries with the
	 * answer.
	 */
	@RequestMapping(value = "/captcha", method = RequestMethod.GET)
	APIResult<String> captcha(String requestId);

	@RequestMapping(value = "/captchaOpen", method = RequestMethod.GET)
	APIResult<Boolean> captchaOpen(String requestId);

	/**
	 * unlock and removeAutoCache both take the caller's accessToken; removeAutoCache also takes
	 * the usernames it applies to.
	 */
	@RequestMapping(value = "/unlock", method = RequestMethod.POST)
	APIResult<Void> unlock(String accessToken);

	@RequestMapping(value = "/removeAutoCache", method = RequestMethod.POST)
	APIResult<Void> removeAutoCache(String accessToken, String[] usernames);

	/**
	 * Two context overloads: this one also names a user, while the /context/token one takes only
	 * the token and tenant.
	 */
	@RequestMapping(value = "/context", method = RequestMethod.GET)
	APIResult<Map<String, Object>> context(String accessToken, String tenantId, String username);

	@RequestMapping(value = "/context/token", method = RequestMethod.GET)
	APIResult<Map<String, Object>> context(String accessToken, String tenantId);

	/**
	 * Takes the code from LoginWechatVo and returns a String payload like login does.
	 */
	@RequestMapping(value = "/login/wechat", method = RequestMethod.POST)
	APIResult<String> loginByWechat(LoginWechatVo loginWechatVo);
}

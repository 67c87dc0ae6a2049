/*
 * Runs the user side of sign-in: it issues and checks image captchas, logs users in with a
 * password or a WeChat code, logs them out, unlocks accounts, and builds a user's context map. The
 * methods share state only through Redis. Captcha objects are stored under "login.captcha" plus a
 * requestId, and a per-IP value under "login.captcha" plus the client IP forces captcha checks.
 * Login states map to accounts under "login.state", failure counters live under "login.retry", and
 * token data sits in hashes under "access.token". A client first calls captcha to get a requestId
 * and image, then passes both to login. The public methods mostly report failure through the state
 * and cause fields of APIResult rather than by throwing.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import cn.hutool.captcha.AbstractCaptcha;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.constant.LockMode;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.db.tenant.utils.TenantQueryUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.entity.LoginWechatVo;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExcessiveAttemptsException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredCredentialsException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.ManyIncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.oauth.helper.RegDataToUser;
import com.lc.ibps.cloud.oauth.server.service.ITokenService;
import com.lc.ibps.cloud.oauth.server.service.IUserService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.components.httpclient.model.HttpStatus;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.DefaultPartyUserRepository;
import com.lc.ibps.org.spi.SpiUserService;
import com.lc.ibps.org.spi.SpiUserServiceUtil;
import com.lc.ibps.register.constants.RegDBConstants;
import com.lc.ibps.register.persistence.entity.RegDataPo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONObject;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 用户
 *
 */
@Api(tags = "用户中心", value = "用户")
@Service
public class UserProvider extends BaseProvider implements IUserService {

	/**
	 * Checks access tokens for unlock, removeAutoCache and both context methods; on success its
	 * data holds the token's user name, which context compares with or uses as the username.
	 */
	@Autowired
	private ITokenService tokenService;

	/**
	 * 用户登陆
	 * @param loginVo
	 * @return
	 */
	@Override
	@ApiOperation(value = "登录", notes = "传入用户名密码")
	public APIResult<String> login(@ApiParam(name = "loginVo", value = "用户登陆请求对象", required = true)@RequestBody(required = true) LoginVo loginVo) {
		logger.debug("starting login.");
		APIResult<String> result = new APIResult<String>();
		try {
			// The captcha check runs before login0, so a missing or wrong code fails the request
			// before any account lookup; login0 reports each rejection reason as its own exception
			// type, and the catch blocks below map each type to a state code.
			String requestId = loginVo.getRequestId();
			String username = loginVo.getUsername();
			String captcha = loginVo.getCaptcha();
			// 验证码验证
			captcha(requestId, username, captcha);

			// 登陆
			login0(loginVo);

			// A random uuid becomes the login state returned to the caller, and Redis maps it to
			// the username for tokenConfig's acexpires seconds; for example, a value of 7200 keeps
			// the mapping for two hours.
			String state = uuid();
			result.setData(state);
			RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey("login.state", state), username, tokenConfig.getAcexpires().intValue(), TimeUnit.SECONDS);
		} catch (UnknownAccountException e) {
			// The state is replaced only while it still holds the success code, so a more specific
			// code set earlier is kept; every branch also copies the exception message into cause.
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (InactiveException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_INACTIVE.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (ExpiredAccountException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (ExpiredCredentialsException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (DisabledAccountException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_DISABLED.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (IncorrectCredentialsException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (ManyIncorrectCredentialsException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (ExcessiveAttemptsException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (LockedAccountException e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_LOGIN.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("login failed:", e);
		}
		return result;
	}

	/**
	 * 处理验证码
	 * @param requestId
	 * @param account
	 * @param captcha
	 */
	private void captcha(String requestId, String account, String captcha) {
		// A captcha is required when it is globally enabled, or when a non-blank value is stored
		// under this client IP's key; otherwise the whole check is skipped and any supplied code
		// is ignored.
		String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(RequestContext.getHttpServletRequest()));
		String userCaptcha = RedisUtil.redisTemplateString.opsForValue().get(captchaKey); 
		// 开启验证码或当前IP需要验证码时进行校验
		if(userConfig.getCaptcha().isEnabled() || StringUtil.isNotBlank(userCaptcha)) {
			// 验证码检验
			if(StringUtil.isBlank(requestId)) {
				throw new BaseException("请求ID为空，请传入请求验证码响应数据中requestId变量值！");
			}
			if(StringUtil.isBlank(captcha)) {
				throw new BaseException("验证码为空，请填写验证码！");
			}

			// Reads the captcha object that the public captcha method cached under this requestId;
			// if nothing is found, it either expired after its timeout or was never issued or
			// already used.
			String key = appConfig.getRedisKey("login.captcha", requestId);
			// 从redis获取验证码
			AbstractCaptcha captchaTool = (AbstractCaptcha) RedisUtil.redisTemplate.opsForValue().get(key);

			if(BeanUtils.isEmpty(captchaTool)) {
				throw new BaseException("验证码过期，请刷新验证码！");
			}
			// 匹配验证码
			if(!captchaTool.verify(captcha)) {
				// 删除错误的缓存验证码，必须重新获取
				RedisUtil.redisTemplateString.delete(key);
				throw new BaseException("验证码不正确！");
			}
			// The key is also removed after a correct answer, so the same requestId and code
			// cannot be replayed for a second login.
			RedisUtil.redisTemplateString.delete(key);
		}
	}

	@Override
	@ApiOperation(value = "登出", notes = "传入令牌")
	public APIResult<String> logout(@ApiParam(name = "access_token", value = "令牌", required = true)@RequestParam(name = "access_token", required = true) String accessToken) {
		logger.debug("logout");
		APIResult<String> result = new APIResult<String>();
		try {
			// 1、删除access_token缓存信息
			// 2、删除令牌 key
			String atkey = appConfig.getRedisKey("access.token", accessToken);

			// 1、校验token是否存在
			String jatkey = appConfig.getRedisKey("access.token", accessToken, "0");
			// atkey is the token's live hash and jatkey is a second key built with an extra "0"
			// part. If neither exists, the token is illegal; if only jatkey exists, it is reported
			// as expired. The state is set before throwing, so the catch keeps it.
			if(!RedisUtil.redisTemplate.hasKey(atkey) && !RedisUtil.redisTemplate.hasKey(jatkey)) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
				throw new BaseException("非法token");
			} else if(!RedisUtil.redisTemplate.hasKey(atkey) && RedisUtil.redisTemplate.hasKey(jatkey)) {
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				throw new BaseException("token过期");
			}
			// 用户信息
			Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");
			// Reads the refresh token, client id and user name from the same hash; only the grant
			// type is checked for presence, and the other fields are read as the chosen branch
			// needs them.
			Object rtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			String gt = null;
			String cid = null;
			String un = null;
			if(BeanUtils.isEmpty(gtObject)) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
				throw new RuntimeException("非法token");
			} else {
				String key = null;
				gt = gtObject.toString();
				logger.debug("grant type {}.", gt);
				// Under each grant type, single-login mode builds a shared "key" entry from the
				// user name, or from the client id for client_credentials; when single-login is
				// off, key stays null.
				if("authorization_code".equalsIgnoreCase(gt)) {
					if(tokenConfig.getAuthorizationCode().isSingle()) {
						un = unObject.toString();
						key = appConfig.getRedisKey("key", un);
					}
				} else if("password_credentials".equalsIgnoreCase(gt)) {
					if(tokenConfig.getPassword().isSingle()) {
						un = unObject.toString();
						key = appConfig.getRedisKey("key", un);
					}
				} else if("client_credentials".equalsIgnoreCase(gt)) {
					if(tokenConfig.getClient().isSingle()) {
						cid = cidObject.toString();
						key = appConfig.getRedisKey("key", cid);
					}
				} else {
					// Any other grant type fails with ILLEGAL_REQUEST, and nothing is deleted.
					result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
					throw new RuntimeException("请求类型不支持！");
				}

				// With no single-login key, only this access token and its own refresh token are
				// removed; in single-login mode, cleanCacheKeys clears every cached login entry
				// tied to that account or client.
				if(StringUtil.isEmpty(key)) {
					// 删除令牌
					RedisUtil.redisTemplate.delete(atkey);
					// 删除刷新令牌
					String rtkey = appConfig.getRedisKey("refresh.token", rtObject.toString());
					RedisUtil.redisTemplate.delete(rtkey);
				} else {
					// 删除账号对应登录的所有缓存信息
					cleanCacheKeys(key);
				}
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("logout failed:", e);
		} 
		return result;
	}

	/**
	 * 校验码
	 * @param requestId
	 * @return
	 */
	@Override
	@ApiOperation(value = "获取验证码", notes = "获取验证码")
	public APIResult<String> captcha(@ApiParam(name = "requestId", value = "请求ID", required = false)@RequestParam(name = "requestId", required = false) String requestId) {
		logger.debug("captcha ...");
		APIResult<String> result = new APIResult<String>();
		try {
			// A blank requestId is replaced by a new uuid and returned as a variable, so the
			// client must send that same value back to login; reusing a requestId overwrites the
			// captcha cached for it.
			if(StringUtil.isBlank(requestId)) {
				requestId = uuid();
			}
			result.addVariable("requestId", requestId);
			String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(RequestContext.getHttpServletRequest()));
			String userCaptcha = RedisUtil.redisTemplateString.opsForValue().get(captchaKey);  
			if(userConfig.getCaptcha().isEnabled() || StringUtil.isNotBlank(userCaptcha)) {
				// 获取验证码
				AbstractCaptcha captchaTool = userConfig.getCaptcha().getCaptcha();
				logger.debug("requestId {}.", requestId);
				// The image goes back as a PNG data URI, while the captcha object itself stays
				// server-side in Redis for the configured timeout in seconds, so the answer is
				// never sent to the client.
				result.setData("data:image/png;base64,"+captchaTool.getImageBase64());
				String key = appConfig.getRedisKey("login.captcha", requestId);
				// 缓存验证码
				RedisUtil.redisTemplate.opsForValue().set(key, captchaTool, userConfig.getCaptcha().getTimeout(), TimeUnit.SECONDS);
			} else {
				// When no captcha is required, the call returns NOT_IMPLEMENTED_REQUEST and no
				// image, which is a signal to the client rather than a failure.
				result.setState(StateEnum.NOT_IMPLEMENTED_REQUEST.getCode());
				result.setMessage(StateEnum.NOT_IMPLEMENTED_REQUEST.getText());
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_VALID_CODE.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("logout failed:", e);
		}
		return result;
	}

	@Override
	@ApiOperation(value = "获取验证码开启状态", notes = "获取验证码开启状态")
	public APIResult<Boolean> captchaOpen(@ApiParam(name = "requestId", value = "请求ID", required = false) @RequestParam(name = "requestId", required = false) String requestId) {
		logger.debug("captcha ...");
		APIResult<Boolean> result = new APIResult<>();
		// Starts as false so a failure in the lookup still returns false, then turns true under
		// the same enabled-or-IP-flag rule that the login check uses.
		result.setData(false);
		try {
			if(StringUtil.isBlank(requestId)) {
				// The requestId is generated and returned here, but nothing is cached under it;
				// the client still has to call captcha to obtain an image for that id.
				requestId = uuid();
			}
			result.addVariable("requestId", requestId);
			String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(RequestContext.getHttpServletRequest()));
			String userCaptcha = RedisUtil.redisTemplateString.opsForValue().get(captchaKey);
			if(userConfig.getCaptcha().isEnabled() || StringUtil.isNotBlank(userCaptcha)) {
				result.setData(true);
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_VALID_CODE.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("logout failed:", e);
		}
		return result;
	}

	/**
	 * 用户解锁
	 * @param accessToken
	 * @return
	 */
	@Override
	@ApiOperation(value = "用户解锁", notes = "用户解锁", extensions = 
	@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	public APIResult<Void> unlock(@ApiParam(name = "X-Authorization-access_token", value = "访问令牌", required = true)@RequestHeader(name = "X-Authorization-access_token", required = true) String accessToken) {
		logger.debug("unlock user.");
		APIResult<Void> result = new APIResult<Void>();
		try {
			// 1、验证 access_token
			APIResult<String> tokenResult = tokenService.verify(accessToken);
			if(!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			// With multi-tenancy on, the single-tenant unlock runs once per tenant from
			// findAllPassed, each inside a forced tenant context; the finally clears the forced
			// tenant even on failure. The first failing tenant stops the loop, and the remaining
			// tenants are not processed.
			if(TenantUtil.isTenantEnabled()) { // 启用多租户
				List<Map> tenants = TenantQueryUtil.findAllPassed();
				if(BeanUtils.isNotEmpty(tenants)) {
					for(Map tenant : tenants) {
						try {
							TenantContext.forceTenant(tenant.get("id").toString());
							unlock();
						} catch (Exception e) {
							throw new BaseException(e);
						} finally {
							TenantContext.clearForceTenant();
						}
					}
				} else {
					// If tenancy is enabled but no tenants are found, the unlock still runs once
					// in the current context.
					unlock();
				}
				
			} else { // 未启用多租户
				unlock();
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ERROR_ORG.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("unlock user failed:", e);
		}
		return result;
	}

	/**
	 * 单个租户的用户自动解锁
	 */
	private void unlock() {
		// Selects the limit records whose unlock time has passed as of now, for the lock mode in
		// the configuration, and unlocks each account.
		List<PartyUserLimitPo> limits = partyUserLimitRepository.findByUnlockTime(LockMode.get(userLimitConfig.getMode()), new Date());
		if(BeanUtils.isNotEmpty(limits)) {
			String key = null;
			for(PartyUserLimitPo limit : limits) {
				unlockByAccount(limit.getAccount());
				// 清理登录错误数
				key = appConfig.getRedisKey("login.retry", limit.getAccount());
				RedisUtil.redisTemplateInteger.delete(key);
			}
		}
	}

	/**
	 * 删除自动锁定用户的缓存数据
	 * @param accessToken
	 * @param usernames
	 * @return
	 */
	@Override
	@ApiOperation(value = "删除自动锁定用户的缓存数据", notes = "删除自动锁定用户的缓存数据", extensions = 
	@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")))
	public APIResult<Void> removeAutoCache(@ApiParam(name = "X-Authorization-access_token", value = "访问令牌", required = true)@RequestHeader(name = "X-Authorization-access_token", required = true) String accessToken, @ApiParam(name = "usernames", value = "用户账号数组", required = true)@RequestBody(required = true) String[] usernames) {
		logger.debug("unlock user.");
		APIResult<Void> result = new APIResult<Void>();
		try {
			// 1、验证 access_token
			APIResult<String> tokenResult = tokenService.verify(accessToken);
			if(!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			// Besides needing a valid token, the caller must pass validateSuper before any counter
			// is touched; if either check fails, nothing is deleted.
			validateSuper(accessToken);
			// 清理登录错误数
			String key = null;
			// Each name's "login.retry" counter is removed; an empty array does nothing, and
			// duplicate names just delete an absent key again.
			for(String username : usernames) {
				key = appConfig.getRedisKey("login.retry", username);
				RedisUtil.redisTemplateInteger.delete(key);
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ERROR_ORG.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("unlock user failed:", e);
		}
		return result;
	}

	/**
	 * 用户上下文信息
	 * @param accessToken
	 * @param tenantId
	 * @param username
	 * @return
	 */
	@Override
	@ApiOperation(value = "用户上下文信息", notes = "根据用户名查询用户上下文数据")
	public APIResult<Map<String, Object>> context(@ApiParam(name = "X-Authorization-access_token", value = "访问令牌", required = true)@RequestHeader(name = "X-Authorization-access_token", required = true) String accessToken, @ApiParam(name = "X-Authorization-tenantid", value = "租户ID", required = false)@RequestHeader(name = "X-Authorization-tenantid", required = false) String tenantId, @ApiParam(name = "username", value = "用户账号", required = true)@RequestParam(name = "username", required = true) String username) {
		logger.debug("starting get context info.");
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			// 使用第一个token
			if(accessToken.contains(",")) {
				accessToken = accessToken.split(",")[0];
			}
			// 1、验证 access_token
			APIResult<String> tokenResult = tokenService.verify(accessToken);
			if(!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			// Context data is returned only when the requested username equals the user behind the
			// token; otherwise the state is ILLEGAL_ACCOUNT_UNKOWN and data stays empty.
			if(username.equals(tokenResult.getData())) {
				Map<String, Object> data = new HashMap<String, Object>();
				// 插入返回信息
				fillData(username, tenantId, data);
				result.setData(data);
			} else {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_UNKOWN.getCode());
				result.setMessage(StateEnum.ILLEGAL_ACCOUNT_UNKOWN.getText()); 
			}
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("get context info failed:", e);
		}
		logger.debug("context is {}.", result);
		return result;
	}

	/**
	 * 用户上下文信息
	 * @param accessToken
	 * @param tenantId
	 * @return
	 */
	@Override
	@ApiOperation(value = "用户上下文信息", notes = "根据用户名查询用户上下文数据")
	public APIResult<Map<String, Object>> context(@ApiParam(name = "X-Authorization-access_token", value = "访问令牌", required = true)@RequestHeader(name = "X-Authorization-access_token", required = true) String accessToken, @ApiParam(name = "X-Authorization-tenantid", value = "租户ID", required = false)@RequestHeader(name = "X-Authorization-tenantid", required = false) String tenantId) {
		logger.debug("starting get context info.");
		APIResult<Map<String, Object>> result = new APIResult<Map<String, Object>>();
		try {
			// 使用第一个token
			if(accessToken.contains(",")) {
				accessToken = accessToken.split(",")[0];
			}
			// 1、验证 access_token
			APIResult<String> tokenResult = tokenService.verify(accessToken);
			if(!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			// This variant takes the username from the verified token instead of a parameter, so
			// it always describes the token's own user.
			String username = tokenResult.getData();
			Map<String, Object> data = new HashMap<String, Object>();
			// 插入返回信息
			fillData(username, tenantId, data);
			result.setData(data);
		} catch (Exception e) {
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("get context info failed:", e);
		}
		logger.debug("context is {}.", result);
		return result;
	}

	/**
	 * 数据填充
	 * @param username
	 * @param tenantId
	 * @param data
	 */
	private void fillData(String username, String tenantId, Map<String, Object> data) {
		PartyUserPo user = null;
		// A username that passes the mobile-number check, while registration is enabled, is served
		// from registration data. Password and dataCheck are cleared before the user is put in the
		// map, and the organisation and tenant keys are set to null.
		if(RegDBConstants.REGISTER_ENABLED && StringValidator.isMobile(username)) {
			RegDataPo regDataPo = regDataRepository.getByMobile(username);
			if(regDataPo == null) {
				throw new BaseException("Register user is not exist.");
			}
			user = RegDataToUser.toUser(regDataPo);
			user.setPassword(null);
			user.setDataCheck(null);
			data.put("user", user);
			data.put("isTenantAdmin", null);
			data.put("tenantId", null);
			data.put("mainTenant", null);
			data.put("tenants", null);
			data.put("employee", null);
			data.put("org", null);
			data.put("mainPosition", null);
			data.put("positions", null);
			data.put("role", null);
		} else {
			// Otherwise the user is loaded through the inherited getByAccount, using the tenant
			// header. The employee may be absent, and getOrg and getPosition then return null.
			user = getByAccount(new LoginVo(username, null, null, null, tenantId, false), true);
			data.put("user", user);

			PartyEmployeePo employee = getEmploye(user.getUserId());
			data.put("employee", employee);
			PartyOrgPo org = getOrg(employee);
			data.put("org", org);
			PartyPositionPo position = getPosition(employee);
			data.put("mainPosition", position);
			if(BeanUtils.isNotEmpty(employee)) {
				// "positions" is added only when an employee exists, so the map may lack this key
				// entirely rather than hold null.
				List<PartyPositionPo> positions =partyPositionRepository.findByUserId(employee.getId());
				data.put("positions", positions);
			}
			List<DefaultPartyRolePo> roles = getRoles(user.getUserId());
			data.put("role", roles);
			// The tenant keys are filled only with multi-tenancy on; without it, "isTenantAdmin",
			// "tenantId", "mainTenant" and "tenants" are absent from the map.
			if(TenantUtil.isTenantEnabled()) {
				SpiUserService service = SpiUserServiceUtil.load();
				boolean isTenantAdmin = service.isTenantAdmin(username);
				data.put("isTenantAdmin", isTenantAdmin);
				Map<String, Object> mainTenant = service.getMainTenantByAccount(username);
				// 返回租户ID
				String returnTenantId = StringUtil.isNotBlank(tenantId) && !"-999".equals(tenantId) ? tenantId : 
					isTenantAdmin ? "-999" : mainTenant.getOrDefault("id", "-999").toString();
				data.put("tenantId", returnTenantId);
				data.put("mainTenant", service.getMainTenantByAccount(username));
				List<Map> tenants = service.findTenantByAccount(username);
				// 租户管理员默认增加主平台租户
				if(isTenantAdmin) { 
					Map<String, Object> mainPortal = new HashMap<String, Object>(16);
					mainPortal.put("id", "-999");
					mainPortal.put("name", "主平台");
					tenants.add(0, mainPortal);
				}
				data.put("tenants", tenants);
			}
		}
	}

	/**
	 * 获取岗位信息
	 * @param employee
	 * @return
	 */
	private PartyPositionPo getPosition(PartyEmployeePo employee) {
		PartyPositionPo data = null;
		// The main post is looked up only when the employee record has a non-blank positions
		// value; otherwise the result is null.
		if(BeanUtils.isNotEmpty(employee) && StringUtil.isNotBlank(employee.getPositions())) {
			data = partyPositionRepository.findMainPostByUserId(employee.getId());
		}
		return data;
	}

	/**
	 * 获取组织信息
	 * @param employee
	 * @return
	 */
	private PartyOrgPo getOrg(PartyEmployeePo employee) {
		PartyOrgPo data = null;
		// The organisation is fetched by the employee's groupID, and a missing employee or blank
		// group gives null.
		if(BeanUtils.isNotEmpty(employee) && StringUtil.isNotBlank(employee.getGroupID())) {
			data = partyOrgRepository.get(employee.getGroupID());
		}
		return data;
	}

	/**
	 * 获取员工信息
	 * @param userId
	 * @return
	 */
	private PartyEmployeePo getEmploye(String userId) {
		// The employee is looked up directly by the user id.
		return partyEmployeeRepository.get(userId);
	}

	/**
	 * 获取用户角色
	 * @param userId
	 * @return
	 */
	private List<DefaultPartyRolePo> getRoles(String userId) {
		return defaultPartyRoleRepository.findUserRolesByUserId(userId);
	}

	@ApiOperation(value="微信登陆",notes="微信登录")
	@Override
	public APIResult<String> loginByWechat(@RequestBody(required = true) LoginWechatVo loginWechatVo){
		APIResult<String> result = new APIResult<String>();
		List<NameValuePair> params = null;
		String userId = "";
		CloseableHttpResponse resp = null;
		// 创建HttpClient
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			String getToken = AppUtil.getProperty("wechat.gettoken");
			// 获取token
			String access_token  = "";
			params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("corpid", AppUtil.getProperty("wechat.corpid")));
			params.add(new BasicNameValuePair("corpsecret", AppUtil.getProperty("wechat.corpsecret")));
			// corpid and corpsecret from the configuration are URL-encoded into a query string of
			// the form corpid=...&corpsecret=..., which is appended after a "?" to the token URL.
			HttpGet get = new HttpGet(getToken+"?"+
					EntityUtils.toString(new UrlEncodedFormEntity(params, Consts.UTF_8)));
			//发起http请求
			resp = client.execute(get);
			//判断是否成功
			if(resp.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
				HttpEntity entity = resp.getEntity();
				// 获取响应的数据
				JSONObject res = JSONObject.fromObject(EntityUtils.toString(entity, "utf-8"));
				access_token = res.has("access_token")?res.get("access_token").toString():"";
			}
			// A non-200 status, or a body without access_token, leaves the token empty and returns
			// ILLEGAL_WECHAT_ERROT without calling the user-info endpoint.
			if(StringUtil.isEmpty(access_token)) {
				setExceptionResult(result, StateEnum.ILLEGAL_WECHAT_ERROT.getCode(),"获取access_token失败",new Exception("获取access_token失败"));
				return result;
			}
			// The user-info URL property is a format string that receives the access token first
			// and the client's code second, so its placeholders must appear in that order.
			String getUserInfo = String.format(AppUtil.getProperty("wechat.getuserinfo"),access_token,loginWechatVo.getCode());
			HttpPost post = new HttpPost(getUserInfo);
			resp = client.execute(post);
			if(resp.getStatusLine().getStatusCode() == HttpStatus.OK.value()) {
				HttpEntity entity = resp.getEntity();
				// 获取响应的数据
				JSONObject res = JSONObject.fromObject(EntityUtils.toString(entity, "utf-8"));
				userId = res.has("UserId")?res.get("UserId").toString():"";
			}
			if(StringUtil.isEmpty(userId)) {
				setExceptionResult(result, StateEnum.ILLEGAL_WECHAT_ERROT.getCode(),"获取userId失败",new Exception("获取userId失败"));
				return result;
			}
			DefaultPartyUserRepository defaultPartyUserRepository = AppUtil.getBean(DefaultPartyUserRepository.class);
			// The WeChat UserId is matched against the user's WeChat account field; on a match, a
			// login state is created exactly as in the password login.
			DefaultPartyUserPo user = defaultPartyUserRepository.getByWcAccount(userId);
			if(BeanUtils.isNotEmpty(user)) {
				String state = uuid();
				result.setData(state);
				RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey("login.state", state), user.getAccount(), tokenConfig.getAcexpires().intValue(), TimeUnit.SECONDS);
			}else {
				// A WeChat user with no matching account gets ERROR_EMPLOYEE rather than a WeChat
				// error.
				result = setResult(result, StateEnum.ERROR_EMPLOYEE.getCode(),StateEnum.ERROR_EMPLOYEE.getText(), null);
			}
		}catch(Exception e){
			// Any exception during the calls or the parsing collapses into one generic WeChat
			// failure, and the original message is not kept.
			setExceptionResult(result, StateEnum.ILLEGAL_WECHAT_ERROT.getCode(),"微信请求失败！",new Exception("微信请求失败！"));
		}finally {
			try {
				if(client != null) {
					client.close();
				}
				if(resp != null) {
					resp.close();
				}
			} catch (IOException e) {
				// A failure while closing the client or the response escapes as a BaseException,
				// unlike the other failures, which are returned in the result.
				throw new BaseException("关闭操作错误！");
			}
		}
		return result;
	}
}

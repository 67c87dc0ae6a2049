/*
 * Shared base for the auth providers: it holds the injected configs and repositories and supplies
 * the checks they run before issuing tokens. login0 loads the user through getByAccount and
 * rejects bad statuses and expired dates. It then compares the SHA-256 password hash and counts
 * failures in Redis, so that enough failures demand a captcha or lock the account. validateScope
 * and validateGrantType both go through validateClient, and validateSuper reads the account stored
 * in an access token's Redis hash. cleanAndCacheKeys keeps a per-identity Redis set of token keys,
 * so a new login first deletes the old tokens.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.string.StringValidator;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.base.web.context.RequestContext;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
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
import com.lc.ibps.cloud.oauth.server.config.AppConfig;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.oauth.server.config.UserLimitConfig;
import com.lc.ibps.cloud.oauth.server.repository.OauthClientRepository;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.cloud.utils.RequestUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.party.repository.DefaultPartyRoleRepository;
import com.lc.ibps.org.party.repository.DefaultPartyUserRepository;
import com.lc.ibps.org.party.repository.PartyEmployeeRepository;
import com.lc.ibps.org.party.repository.PartyOrgRepository;
import com.lc.ibps.org.party.repository.PartyPositionRepository;
import com.lc.ibps.org.party.repository.PartyUserLimitRepository;
import com.lc.ibps.register.constants.RegDBConstants;
import com.lc.ibps.register.persistence.entity.RegDataPo;
import com.lc.ibps.register.repository.RegDataRepository;

/**
 * 认证服务基类：配置、仓库与登录校验
 */
public abstract class BaseProvider {
	/**
	 * Uses getClass(), so log entries carry the concrete subclass name rather than BaseProvider.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	protected AppConfig appConfig;
	@Autowired
	protected TokenConfig tokenConfig;
	@Autowired
	protected UserConfig userConfig;
	@Autowired
	protected UserLimitConfig userLimitConfig;
	@Autowired
	protected DefaultPartyUserRepository partyUserRepository;
	@Autowired
	protected PartyUserLimitRepository partyUserLimitRepository;
	@Autowired
	protected PartyEmployeeRepository partyEmployeeRepository;
	@Autowired
	protected PartyOrgRepository partyOrgRepository;
	@Autowired
	protected PartyPositionRepository partyPositionRepository;
	@Autowired
	protected DefaultPartyRoleRepository defaultPartyRoleRepository;
	@Autowired
	protected RegDataRepository regDataRepository;
	@Autowired
	protected OauthClientRepository oauthClientRepository;

	/** 新的随机令牌 */
	protected String uuid() {
		return IdUtil.simpleUUID();
	}

	/**
	 * 校验账号密码，返回用户（含密码）
	 */
	protected PartyUserPo login0(LoginVo loginVo) {
		// Checks run in a fixed order: existence, status, account expiry, password expiry, then
		// the password. A locked, disabled or expired account is therefore refused without
		// touching the retry counter. Each failure throws its own exception type; on success the
		// counter is cleared and the user is returned with its password hash still set.
		String account = loginVo.getUsername();
		// Passes false because the stored hash is needed for the comparison below.
		PartyUserPo user = getByAccount(loginVo, false);
		if(BeanUtils.isEmpty(user)) {
			throw new UnknownAccountException("账号[" + account + "]不存在");
		}
		if("locked".equals(user.getStatus())) {
			throw new LockedAccountException("账号[" + account + "]已锁定");
		}
		if("disabled".equals(user.getStatus())) {
			throw new DisabledAccountException("账号[" + account + "]已禁用");
		}
		if("inactive".equals(user.getStatus())) {
			throw new InactiveException("账号[" + account + "]未激活");
		}
		Date now = new Date();
		// A null expire time means the account never expires; the same holds for the password
		// expire time below.
		if(BeanUtils.isNotEmpty(user.getExpireTime()) && user.getExpireTime().before(now)) {
			throw new ExpiredAccountException("账号[" + account + "]已过期");
		}
		if(BeanUtils.isNotEmpty(user.getPwdExpireTime()) && user.getPwdExpireTime().before(now)) {
			throw new ExpiredCredentialsException("账号[" + account + "]密码已过期");
		}
		// Per-account counter key; under the tests' prefix it reads ibps:test:login.retry:lisi.
		String retryKey = appConfig.getRedisKey("login.retry", account);
		// The supplied password is hashed with SHA-256 and compared to the stored hash; a null
		// password is hashed as an empty string rather than failing.
		if(!EncryptUtil.encryptSha256(StrUtil.nullToEmpty(loginVo.getPassword())).equals(user.getPassword())) {
			// Redis INCR creates the key at 1 on the first failure and is atomic, so concurrent
			// failures each get a distinct count. No expiry is set here, so the count lasts until
			// a successful login deletes it.
			long count = RedisUtil.redisTemplateInteger.opsForValue().increment(retryKey);
			// The lock check comes first, so reaching the lock count locks the account even when
			// the captcha threshold is lower. For example, with a lock count of 5 and a captcha
			// retry of 3, failures 3 and 4 demand a captcha and failure 5 locks the account.
			if(count >= userLimitConfig.getCount()) {
				partyUserRepository.updateStatus(account, "locked");
				PartyUserLimitPo limit = new PartyUserLimitPo();
				limit.setAccount(account);
				limit.setMode(userLimitConfig.getMode());
				// Multiplying by 1000L keeps the arithmetic in long; for example, 600 lock seconds
				// gives an unlock time 600000 ms after now.
				limit.setUnlockTime(new Date(now.getTime() + userLimitConfig.getLockSeconds() * 1000L));
				limit.setTenantId(TenantContext.getForceTenant());
				partyUserLimitRepository.create(limit);
				throw new ExcessiveAttemptsException("密码错误" + count + "次，账号[" + account + "]已锁定");
			}
			if(count >= userConfig.getCaptcha().getRetry()) {
				// 当前IP登录需要验证码
				String captchaKey = appConfig.getRedisKey("login.captcha", RequestUtil.getIpAddr(RequestContext.getHttpServletRequest()));
				// The flag key is built from the client IP rather than the account, with the
				// account as its value, and it is written without an expiry.
				RedisUtil.redisTemplateString.opsForValue().set(captchaKey, account);
				throw new ManyIncorrectCredentialsException("密码错误" + count + "次，请输入验证码");
			}
			throw new IncorrectCredentialsException("密码错误");
		}
		// Reached only on a matching password; clearing the counter means only consecutive
		// failures count toward the captcha and the lock.
		RedisUtil.redisTemplateInteger.delete(retryKey);
		return user;
	}

	/**
	 * 按账号查询用户，不存在时为null
	 * @param noPassword 为true时去掉密码与dataCheck
	 */
	protected PartyUserPo getByAccount(LoginVo loginVo, boolean noPassword) {
		String account = loginVo.getUsername();
		PartyUserPo user = null;
		// Mobile-number accounts are looked up in registration data only when registration is
		// enabled both globally and for this request; every other case searches the party user
		// table.
		if(RegDBConstants.REGISTER_ENABLED && loginVo.isRegEnabled() && StringValidator.isMobile(account)) {
			RegDataPo regDataPo = regDataRepository.getByMobile(account);
			user = regDataPo == null ? null : RegDataToUser.toUser(regDataPo);
		} else {
			user = partyUserRepository.getByAccount(account);
		}
		// With noPassword true, the hash and dataCheck are nulled on the returned object before it
		// leaves this method.
		if(user != null && noPassword) {
			user.setPassword(null);
			user.setDataCheck(null);
		}
		return user;
	}

	/** 应用须拥有该权限范围 */
	protected void validateScope(String clientId, String clientSecret, String scope) {
		validateClient(clientId, clientSecret, "scope", scope);
	}

	/** 应用须允许该授权模式 */
	protected void validateGrantType(String clientId, String clientSecret, String grantType) {
		validateClient(clientId, clientSecret, "grantTypes", grantType);
	}

	/** 令牌须属于管理员 */
	protected void validateSuper(String accessToken) {
		// The token's Redis hash stores the account under "user.name"; a missing token or field
		// yields no user and the same refusal as a non-admin.
		Object unObject = RedisUtil.redisTemplate.opsForHash().get(appConfig.getRedisKey("access.token", accessToken), "user.name");
		PartyUserPo user = BeanUtils.isEmpty(unObject) ? null : partyUserRepository.getByAccount(unObject.toString());
		if(BeanUtils.isEmpty(user) || !user.isSuper()) {
			throw new BaseException("用户不是管理员，无此操作权限");
		}
	}

	private void validateClient(String clientId, String clientSecret, String field, String value) {
		Map<String, Object> client = oauthClientRepository.get(clientId);
		// An unknown client and a wrong secret share one message, so the caller cannot tell which
		// was wrong.
		if(BeanUtils.isEmpty(client) || !client.get("clientSecret").equals(clientSecret)) {
			throw new BaseException("授权ID或授权密钥不正确");
		}
		// The stored value is a comma-separated list matched item by item, so "refresh_token"
		// passes for "password_credentials,refresh_token" but "refresh" does not; a space after a
		// comma stays part of the item.
		if(!Arrays.asList(client.get(field).toString().split(",")).contains(value)) {
			throw new BaseException("应用[" + clientId + "]不允许[" + value + "]");
		}
	}

	/**
	 * 单一登录：删除该身份已有令牌，记录新令牌的键（含access_token的过期标记键）
	 */
	protected void cleanAndCacheKeys(String key, String atkey, String rtkey) {
		// Deletes the tokens recorded earlier for this identity first, so only the newest pair
		// remains valid.
		cleanCacheKeys(key);
		// Records the access token key, its ":0" companion and the refresh token key in one set,
		// so a later cleanCacheKeys removes all three.
		RedisUtil.redisTemplateString.opsForSet().add(key, atkey, atkey + ":0", rtkey);
		// The set expires after tokenConfig.getRemind() seconds, and from then on its token keys
		// are no longer tracked for cleanup.
		RedisUtil.redisTemplateString.expire(key, tokenConfig.getRemind(), TimeUnit.SECONDS);
	}

	/** 删除该身份记录的令牌键及记录本身 */
	protected void cleanCacheKeys(String key) {
		Set<String> keys = RedisUtil.redisTemplateString.opsForSet().members(key);
		// Skips the bulk delete when the set is missing or empty, then removes the set key itself
		// either way.
		if(BeanUtils.isNotEmpty(keys)) {
			RedisUtil.redisTemplateString.delete(keys);
		}
		RedisUtil.redisTemplateString.delete(key);
	}

	/** 用户解锁：恢复激活并删除锁定记录 */
	protected void unlockByAccount(String account) {
		// Restores status "actived" and removes the lock rows; the Redis retry counter is not
		// touched here.
		partyUserRepository.updateStatus(account, "actived");
		partyUserLimitRepository.removeByAccount(account);
	}

	protected QueryFilter getQueryFilter(APIRequest request) {
		// Because of the APIRequest defaults, a request without paging fields asks for page 1 of
		// 10.
		return new QueryFilter(new Page(request.getPageNo(), request.getPageSize()));
	}

	protected <T> APIPageList<T> getAPIPageList(List<T> list) {
		APIPageList<T> pageList = new APIPageList<T>();
		pageList.setDataResult(list);
		// Only a PageList carries paging info; for any other list pageResult stays null.
		if(list instanceof PageList) {
			pageList.setPageResult(((PageList<T>) list).getPageResult());
		}
		return pageList;
	}

	/**
	 * Sets state, message and the analysed cause but leaves data as it was, and logs the full
	 * exception at error level.
	 */
	protected void setExceptionResult(APIResult<?> result, int state, String message, Exception e) {
		result.setState(state);
		result.setMessage(message);
		result.setCause(ExceptionUtil.analysisCause(e));
		logger.error(message, e);
	}

	/**
	 * Returns the same result object, so callers can return the call directly.
	 */
	protected <T> APIResult<T> setResult(APIResult<T> result, int state, String message, T data) {
		result.setState(state);
		result.setMessage(message);
		result.setData(data);
		return result;
	}
}

/*
 * Exchanges a one-time login state for an authorization code. The username is read from the Redis
 * state key, and the client ID is checked against the client table. A hash holding the client and
 * the user is then stored under a new code with the acexpires lifetime, and the state key is
 * deleted. Failures are caught and logged, then reported inside the result instead of thrown.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.service.IAuthorizeService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

/**
 * 授权码：登录状态换取授权码
 */
@Api(tags = "授权码", value = "authorize")
@Service
public class AuthorizeProvider extends BaseProvider implements IAuthorizeService {

	@Override
	@ApiOperation(value = "申请授权码", notes = "传入应用ID与登录状态")
	public APIResult<String> authorize(@ApiParam(name = "client_id", value = "应用ID", required = true) @RequestParam(name = "client_id", required = true) String clientId,
			@ApiParam(name = "state", value = "登录状态", required = true) @RequestParam(name = "state", required = true) String state) {
		APIResult<String> result = new APIResult<String>();
		try {
			// State keys hold plain strings, so they are read through the string template.
			String stateKey = appConfig.getRedisKey("login.state", state);
			String username = RedisUtil.redisTemplateString.opsForValue().get(stateKey);
			// A state that never existed and one that has expired both come back null and are
			// rejected the same way.
			if(StringUtil.isBlank(username)) {
				// The specific code is set before throwing so the catch block keeps it instead of
				// replacing it with ILLEGAL_REQUEST.
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new BaseException("登录状态无效");
			}
			// This step only requires that the client row exists.
			if(BeanUtils.isEmpty(oauthClientRepository.get(clientId))) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
				throw new BaseException("应用[" + clientId + "]不存在");
			}
			String code = uuid();
			String ackey = appConfig.getRedisKey("authorize.code", code);
			// Written through the object template, so the hash values are Java-serialized, and
			// whatever reads this code must use the same template.
			RedisUtil.redisTemplate.opsForHash().put(ackey, "client.id", clientId);
			RedisUtil.redisTemplate.opsForHash().put(ackey, "user.name", username);
			// Expiry is set after the puts because the first put is what creates the key.
			RedisUtil.redisTemplate.expire(ackey, tokenConfig.getAcexpires(), TimeUnit.SECONDS);
			// Deleting the state makes it single-use: a second call with the same state finds
			// nothing and gets ILLEGAL_LOGIN_STATE.
			RedisUtil.redisTemplateString.delete(stateKey);
			result.setData(code);
		} catch (Exception e) {
			// Only a result that still holds SUCCESS gets the generic code; a code set earlier
			// survives.
			if(StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			// The cause carries the exception message, for example the missing-client text that
			// names the client ID.
			result.setCause(e.getMessage());
			logger.error("authorize failed:", e);
		}
		return result;
	}
}

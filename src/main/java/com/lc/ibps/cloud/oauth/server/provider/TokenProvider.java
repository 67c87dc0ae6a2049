/*
 * Runs an OAuth-style token service on Redis. accessToken issues access and refresh tokens for
 * four grant types, and verify turns an access token into a user name or client id. switchUser and
 * exitSwitchUser let a super user act as another account and then return, while query and remove
 * let a super user list and delete tokens. Each token is stored under keys built by
 * appConfig.getRedisKey: an access hash that expires after tokenConfig.getExpires() seconds, a
 * refresh hash that expires after getRemind() seconds, and a companion string key holding "0"
 * beside the access hash. The public methods catch every exception into an APIResult, and helpers
 * set a specific state on that shared result before they throw.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import cn.hutool.core.date.DateUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.auth.constants.ApiGrantType;
import com.lc.ibps.auth.constants.GrantType;
import com.lc.ibps.auth.constants.Scope;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.LoginVo;
import com.lc.ibps.cloud.oauth.entity.SwitchVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.entity.TokenParamVo;
import com.lc.ibps.cloud.oauth.entity.TokenVo;
import com.lc.ibps.cloud.oauth.exception.DisabledAccountException;
import com.lc.ibps.cloud.oauth.exception.ExcessiveAttemptsException;
import com.lc.ibps.cloud.oauth.exception.ExpiredAccountException;
import com.lc.ibps.cloud.oauth.exception.ExpiredCredentialsException;
import com.lc.ibps.cloud.oauth.exception.InactiveException;
import com.lc.ibps.cloud.oauth.exception.IncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.LockedAccountException;
import com.lc.ibps.cloud.oauth.exception.ManyIncorrectCredentialsException;
import com.lc.ibps.cloud.oauth.exception.UnknownAccountException;
import com.lc.ibps.cloud.oauth.server.service.ITokenService;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.connection.DataType;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 认证中心
 */
@Api(tags="认证中心", value="token")
@Service
public class TokenProvider extends BaseProvider implements ITokenService {

	/**
	 * Dispatches on grant_type, compared case-insensitively, to one of four helpers that fill the
	 * new TokenEntity and write its Redis keys. The entity is attached only if the helper returns
	 * normally, so data stays null on failure. Any other grant type, including null, sets
	 * ILLEGAL_GRANT_TYPE. Each typed account exception maps to its own state code, and the
	 * exception message becomes the cause. All remaining exceptions fall to ILLEGAL_REQUEST.
	 */
	@ApiOperation(value = "申请access_token", notes = "传入授权AppKey，申请access_token")
	public APIResult<TokenEntity> accessToken(@ApiParam(name="accessTokenVo", value="访问令牌请求对象", required=true) @RequestBody(required=true) AccessTokenVo accessTokenVo) {
		 logger.debug("request access_token");
		 APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = accessTokenVo.getGrant_type();
			String clientId = accessTokenVo.getClient_id();
			String clientSecret = accessTokenVo.getClient_secret();
			String username = accessTokenVo.getUsername();
			String password = accessTokenVo.getPassword();
			String refreshToken = accessTokenVo.getRefresh_token();
			String authorizeCode = accessTokenVo.getAuthorize_code();
			TokenEntity token = new TokenEntity();
			 logger.debug("grant type is {}", grantType);
			if("authorization_code".equalsIgnoreCase(grantType)) {//授权码
				genTokenByAuthorizationCode(clientId, clientSecret, authorizeCode, result, token);
			}else if("password_credentials".equalsIgnoreCase(grantType)) {//密码凭证
				genTokenByPasswordCredentials(clientId, clientSecret, username, password, result, token);
			}else if("client_credentials".equalsIgnoreCase(grantType)) {//客户端凭证
				genTokenByClientCredentials(clientId, clientSecret, result, token);
			}else if("refresh_token".equalsIgnoreCase(grantType)) {//刷新凭证
				// The refresh path also receives username and password, but it checks them only
				// when complex refresh validation is configured.
				genTokenByRefreshToken(username, password, clientId, clientSecret, refreshToken, result, token);
			}else {
				// The state is set before the throw because the catch below keeps any state that
				// is no longer SUCCESS.
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			result.setData(token);
		} catch (UnknownAccountException uae) {
            // Every catch repeats this guard, so a state that a helper set before throwing takes
            // precedence over the code this branch would choose.
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
            }
		    result.setCause(uae.getMessage());
	    	logger.error("access token failed:", uae);
        } catch (InactiveException ine) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_INACTIVE.getCode());
    	    }
		    result.setCause(ine.getMessage());
	    	logger.error("access token failed:", ine);
        } catch (ExpiredAccountException eae) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED.getCode());
	        }
		    result.setCause(eae.getMessage());
	    	logger.error("access token failed:", eae);
        } catch (ExpiredCredentialsException ece) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS.getCode());
	        }
		    result.setCause(ece.getMessage());
	    	logger.error("access token failed:", ece);
        } catch (DisabledAccountException dae) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_DISABLED.getCode());
	        }
		    result.setCause(dae.getMessage());
	    	logger.error("access token failed:", dae);
        } catch (IncorrectCredentialsException ice) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
                result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
            }
		    result.setCause(ice.getMessage());
	    	logger.error("access token failed:", ice);
        } catch (ManyIncorrectCredentialsException mice) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
                result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE.getCode());
            }
		    result.setCause(mice.getMessage());
	    	logger.error("access token failed:", mice);
        } catch (ExcessiveAttemptsException eae) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
	        }
		    result.setCause(eae.getMessage());
	    	logger.error("access token failed:", eae);
        } catch (LockedAccountException lae) {
            if (StateEnum.SUCCESS.getCode() == result.getState()) {
        	    result.setState(StateEnum.ILLEGAL_ACCOUNT_LOCKED.getCode());
	        }
		    result.setCause(lae.getMessage());
	    	logger.error("access token failed:", lae);
        } 
		 catch (Exception e){
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("access token failed:", e);
		}
		return result;
	}

	/**
	 * Issues a token that acts as the account named in switchVo.username and records the caller's
	 * refresh token, so exitSwitchUser can later restore the caller. The checks run in this order:
	 * the access token passes verify, the grant is authorization_code or password_credentials, the
	 * client id and secret equal those stored on the token, the stored user is a super user, and
	 * the token is not already a switched one. A failing check sets its own state, or
	 * ILLEGAL_REQUEST when it has none.
	 */
	@ApiOperation(value = "切换用户", notes = "传入已授权凭证，申请access_token")
	public APIResult<TokenEntity> switchUser(@ApiParam(name="switchVo", value="切换用户请求对象", required=true) @RequestBody(required=true) SwitchVo switchVo) {
		APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = switchVo.getGrant_type();
			String clientId = switchVo.getClient_id();
			String clientSecret = switchVo.getClient_secret();
			String username = switchVo.getUsername();
			String accessToken = switchVo.getAccess_token();
			// verify both checks the token and supplies its state, so a failed check surfaces as
			// EXPIRED_TOKEN or ILLEGAL_TOKEN rather than ILLEGAL_REQUEST.
			APIResult<String> tokenResult = verify(accessToken);
			if (!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			// client_credentials tokens carry no user, so they cannot be switched.
			if(!("authorization_code".equalsIgnoreCase(grantType)
					|| "password_credentials".equalsIgnoreCase(grantType))) {
				throw new BaseException("授权类型[" + grantType + "]不支持切换用户");
			}
			// This is the caller's access hash; its fields are read again because verify returns
			// only the identity.
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			// 验证授权信息
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object csObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.secret");
			if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(csObject)) {
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				throw new BaseException("access_token已过期");
			}
			String cid = cidObject.toString();
			String cs = csObject.toString();
			// A request without client_id fails on this dereference and reaches the catch with
			// ILLEGAL_REQUEST.
			if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
				throw new BaseException("授权信息不匹配");
			}
			// 验证用户权限
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			if(BeanUtils.isEmpty(unObject)) {
				result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
				throw new BaseException("用户未登录");
			}
			PartyUserPo primaryUser = partyUserRepository.getByAccount(unObject.toString());
			// Assert.notNull throws IllegalArgumentException, so an unknown account is reported as
			// ILLEGAL_REQUEST with this message.
			Assert.notNull(primaryUser, "用户不存在");
			if (!primaryUser.isSuper()) {
				throw new BaseException("用户不是管理员，不允许切换用户");
			}
			// 验证主令牌是否已是切换状态
			Object prtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "primary.refresh.token");
			// Only tokens created by a switch carry primary.refresh.token, so this check blocks
			// switching from a switched token and keeps the chain one level deep.
			if(BeanUtils.isNotEmpty(prtObject)) {
				throw new BaseException("已是切换状态，不允许再次切换");
			}
			// 申请新令牌
			TokenEntity token = new TokenEntity();
			// The target username comes from the request; the helper writes it into both new
			// hashes.
			genTokenByPrimaryAccessToken(grantType, clientId, clientSecret, accessToken, username, result, token);
			result.setData(token);
		} catch (Exception e) {
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("switch user failed:", e);
		}
		return result;
	}

	/**
	 * Ends a switch by redeeming the primary refresh token stored on the switched access token,
	 * which yields a fresh token pair for the original account. It runs the same verify,
	 * grant-type and client checks as switchUser but not the super-user check. It also requires
	 * primary.refresh.token to be present. The switched token's own keys are not deleted by this
	 * method.
	 */
	@ApiOperation(value = "退出切换用户", notes = "传入已授权凭证，申请access_token")
	public APIResult<TokenEntity> exitSwitchUser(@ApiParam(name="switchVo", value="切换用户请求对象", required=true) @RequestBody(required=true) SwitchVo switchVo) {
		APIResult<TokenEntity> result = new APIResult<TokenEntity>();
		try {
			String grantType = switchVo.getGrant_type();
			String clientId = switchVo.getClient_id();
			String clientSecret = switchVo.getClient_secret();
			String accessToken = switchVo.getAccess_token();
			APIResult<String> tokenResult = verify(accessToken);
			if (!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			if(!("authorization_code".equalsIgnoreCase(grantType)
					|| "password_credentials".equalsIgnoreCase(grantType))) {
				throw new BaseException("授权类型[" + grantType + "]不支持切换用户");
			}
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			// 验证授权信息
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			Object csObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.secret");
			if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(csObject)) {
				result.setState(StateEnum.EXPIRED_TOKEN.getCode());
				throw new BaseException("access_token已过期");
			}
			String cid = cidObject.toString();
			String cs = csObject.toString();
			if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
				result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
				throw new BaseException("授权信息不匹配");
			}
			// 验证主令牌是否存在
			Object prtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "primary.refresh.token");
			if(BeanUtils.isEmpty(prtObject)) {
				throw new BaseException("不是切换状态，不能操作退出");
			}
			// 申请新令牌
			TokenEntity token = new TokenEntity();
			// isValidComplex is false, so the two nulls are never read, and the client id and
			// secret are looked up but not compared. The redemption deletes the original account's
			// previous access and refresh hashes.
			genTokenByRefreshToken(null, null, clientId, clientSecret, prtObject.toString(), false, result, token);
			result.setData(token);
		} catch (Exception e) {
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("exit switch user failed:", e);
		}
		return result;
	}

	/**
	 * Creates the switched token pair for username and links both new hashes to the caller's
	 * refresh token through primary.refresh.token. The caller's access token is verified again and
	 * must still carry a refresh.token field, or EXPIRED_TOKEN is set. The caller's own keys are
	 * left untouched, which lets exitSwitchUser redeem that refresh token later. No password field
	 * is written, unlike a normal password_credentials token.
	 */
	private void genTokenByPrimaryAccessToken(String grantType, String clientId, String clientSecret, String primaryAccessToken, String username, APIResult<TokenEntity> result, TokenEntity token) {
		// 验证授权令牌
		APIResult<String> tokenResult = verify(primaryAccessToken);
		if (!tokenResult.isSuccess()) {
			result.setState(tokenResult.getState());
			throw new BaseException(tokenResult.getCause());
		}
		// 获取主令牌
		String atkey = appConfig.getRedisKey("access.token", primaryAccessToken);
		String jatkey = appConfig.getRedisKey("access.token", primaryAccessToken, "0");
		Object rtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
		if(BeanUtils.isEmpty(rtObject)) {
			result.setState(StateEnum.EXPIRED_TOKEN.getCode());
			throw new BaseException("token已过期");
		}
		String primaryRefreshToken = rtObject.toString();
		// 创建新令牌，指向主令牌
		token.setAccess_token(uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(uuid());
		token.setPrimary_refresh_token(primaryRefreshToken);
		token.setRemind_in(tokenConfig.getRemind());
		// 临时token
		atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		// The switched token's access hash uses the same fields as a normal token plus
		// primary.refresh.token. Expiry is set after all puts, because a put on a missing key
		// creates it without a TTL.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", grantType);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "primary.refresh.token", primaryRefreshToken);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", username);
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
		jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		// The companion key holds "0" and lives for the remind time. While it outlives the access
		// hash, verify reports EXPIRED_TOKEN rather than ILLEGAL_TOKEN.
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 临时刷新token
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", grantType);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "primary.refresh.token", primaryRefreshToken);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", username);
		// The refresh hash lives for getRemind() seconds, so it remains redeemable after the
		// access hash lapses whenever remind is the longer of the two.
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 单一登录
		if("authorization_code".equalsIgnoreCase(grantType)) {
			String key = appConfig.getRedisKey("key", username);
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				cleanAndCacheKeys(key, atkey, rtkey);
			}
		}else if("password_credentials".equalsIgnoreCase(grantType)) {
			String key = appConfig.getRedisKey("key", username);
			if(tokenConfig.getPassword().isSingle()) {
				cleanAndCacheKeys(key, atkey, rtkey);
			}
		}
	}

	/**
	 * Default form used by accessToken, which applies the configured complex validation.
	 */
	private void genTokenByRefreshToken(String username, String password, String clientId, String clientSecret, String refreshToken, APIResult<TokenEntity> result, TokenEntity token) {
		genTokenByRefreshToken(username, password, clientId, clientSecret, refreshToken, true, result, token);
	}
	
	/**
	 * 令牌校验
	 * 
	 * @param username
	 * @param password
	 * @param clientId
	 * @param clientSecret
	 * @param refreshToken
	 * @param isValidComplex
	 * @param result
	 * @param token
	 */
	private void genTokenByRefreshToken(String username, String password, String clientId, String clientSecret, String refreshToken, boolean isValidComplex, APIResult<TokenEntity> result, TokenEntity token) {
		// Redeems a refresh token. Its hash must exist and hold grant.type, and that grant's mode
		// must still be enabled. When both isValidComplex and isRefreshTokenValidComplex() are
		// true, the caller must resend the stored client id and secret. For password tokens the
		// caller must also resend the user name and a password whose SHA-256 equals the stored
		// field.
		if(StringUtil.isBlank(refreshToken)) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			throw new BaseException("非法token");
		}
		String rtkey = appConfig.getRedisKey("refresh.token", refreshToken);
		// A refresh token that is unknown and one whose hash has expired look the same here; both
		// give ILLEGAL_TOKEN.
		if(!RedisUtil.redisTemplate.hasKey(rtkey)) {
			result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			throw new BaseException("非法token");
		}
		Object gtObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "grant.type");
		Object atObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "access.token");
		Object cidObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.id");
		Object csObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "client.secret");
		Object unObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "user.name");
		Object pObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "password");
		// Present only on tokens that descend from a switch. It is copied forward so a refreshed
		// switched token can still exit.
		Object prtObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "primary.refresh.token");
		if(BeanUtils.isEmpty(gtObject)) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException("用户未登录");
		}
		String gt = gtObject.toString();
		String cid = null;
		String cs = null;
		String un = null;
		String p = null;
		if("authorization_code".equalsIgnoreCase(gt)) {// 授权码模式
			// 验证权限
			if(!tokenConfig.getAuthorizationCode().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			cid = cidObject.toString();
			cs = csObject.toString();
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不完整");
				}
				if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不匹配");
				}
			}
			// 验证用户信息
			un = unObject.toString();
			// The stored user name must still resolve to an account through getByAccount, or the
			// refresh fails with ILLEGAL_ACCOUNT_PASSWORD.
			PartyUserPo user = getByAccount(new LoginVo(un, null, null, null), true);
			if(BeanUtils.isEmpty(user)) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
				throw new BaseException("用户信息不完整");
			}
			// uid is returned here only when configured, whereas the authorization-code and
			// password helpers set it from the user they look up.
			if(tokenConfig.isResponseUid()) {
				token.setUid(user.getUserId());
			}
		}else if("password_credentials".equalsIgnoreCase(gt)) {// 密码模式
			// 验证权限
			if(!tokenConfig.getPassword().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			cid = cidObject.toString();
			cs = csObject.toString();
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不完整");
				}
				if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不匹配");
				}
			}
			// 验证用户信息
			un = unObject.toString();
			// The stored password field may be absent, leaving p null, in which case a complex
			// check against it fails as a mismatch.
			p = BeanUtils.isEmpty(pObject) ? null : pObject.toString();
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				if(StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
					result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
					throw new BaseException("用户信息不完整");
				}
				// Example: a refresh that resends the right user name but a different password
				// hashes to a value unlike the stored field, so the state becomes
				// ILLEGAL_ACCOUNT_PASSWORD.
				if(!username.equals(un) || !EncryptUtil.encryptSha256(password).equals(p)) {
					result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
					throw new BaseException("用户信息不匹配");
				}
			}
			PartyUserPo user = getByAccount(new LoginVo(un, null, null, null), true);
			if(BeanUtils.isEmpty(user)) {
				result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
				throw new BaseException("用户信息不完整");
			}
			if(tokenConfig.isResponseUid()) {
				token.setUid(user.getUserId());
			}
		}else if("client_credentials".equalsIgnoreCase(gt)) {// 客户端模式
			// 验证权限
			if(!tokenConfig.getClient().isEnable()) {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
			// Client tokens carry no user, so un stays null and the single-login key below uses
			// the client id.
			cid = cidObject.toString();
			cs = csObject.toString();
			if(isValidComplex && tokenConfig.isRefreshTokenValidComplex()) {
				if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不完整");
				}
				if(!clientId.equals(cid) || !clientSecret.equals(cs)) {
					result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
					throw new BaseException("授权信息不匹配");
				}
			}
		}else {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		// 创建新令牌
		token.setAccess_token(uuid());
		token.setExpires_in(tokenConfig.getExpires());
		if(tokenConfig.isRefreshCycle()) {
			token.setRefresh_token(uuid());
			token.setRemind_in(tokenConfig.getRemind());
		}
		// The old access hash and the redeemed refresh hash are both deleted before the new ones
		// are written, so each refresh token works once and the old access token stops verifying.
		// The old companion "0" key is kept, so verify reports the old access token as expired
		// while that key lives.
		String atkey = appConfig.getRedisKey("access.token", atObject.toString());
		RedisUtil.redisTemplate.delete(atkey); // 清理过期access token
		RedisUtil.redisTemplate.delete(rtkey); // 清理过期refresh token
		atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", gt);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		if(BeanUtils.isNotEmpty(prtObject)) {// 切换用户：新令牌仍指向主令牌
			RedisUtil.redisTemplate.opsForHash().put(atkey, "primary.refresh.token", prtObject);
		}
		// With cycling off, the new access hash gets no refresh.token field and no companion key,
		// so verify reports it as ILLEGAL_TOKEN rather than expired once it lapses.
		if(tokenConfig.isRefreshCycle()) {
			RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
			String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
			RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
			RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
			rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", gt);
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token()); // follow accessToken
			RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
			if(BeanUtils.isNotEmpty(prtObject)) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "primary.refresh.token", prtObject);
			}
		}
		// Identity fields are copied from the redeemed hash, not from the request, so the new
		// token keeps the original client and user.
		if("authorization_code".equalsIgnoreCase(gt)) {// 授权码模式
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
			}
		}else if("password_credentials".equalsIgnoreCase(gt)) {// 密码模式
			RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "password", p);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", p);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
			}
		}else if("client_credentials".equalsIgnoreCase(gt)) {// 客户端模式
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", cid);
			RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", cs);
			if(tokenConfig.isRefreshCycle()) {
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", cid);
				RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", cs);
			}
		}
		// Expiry is applied after all puts, because each put on a missing key creates it without a
		// TTL.
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
		if(tokenConfig.isRefreshCycle()) {
			RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		}
		// 单一登录
		if("authorization_code".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", un);
			if(tokenConfig.getAuthorizationCode().isSingle()) {
				cleanAndCacheKeys(key, atkey, rtkey);
			}
		}else if("password_credentials".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", un);
			if(tokenConfig.getPassword().isSingle()) {
				cleanAndCacheKeys(key, atkey, rtkey);
			}
		}else if("client_credentials".equalsIgnoreCase(gt)) {
			String key = appConfig.getRedisKey("key", cid);
			if(tokenConfig.getClient().isSingle()) {
				cleanAndCacheKeys(key, atkey, rtkey);
			}
		}
	}
	
	/**
	 * Exchanges a one-time authorize code for a token pair. The code's hash must exist and hold
	 * client.id and user.name; otherwise the state is ILLEGAL_LOGIN_STATE. The stored client id
	 * must equal the request's. Scope SSO and grant type CODE are then checked for the client id
	 * and secret pair.
	 */
	private void genTokenByAuthorizationCode(String clientId, String clientSecret, String authorizeCode, APIResult<TokenEntity> result, TokenEntity token) {
		// 验证授权模式是否启用
		if(!tokenConfig.getAuthorizationCode().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		if(StringUtil.isBlank(authorizeCode) || StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException("授权信息不完整");
		}
		String ackey = appConfig.getRedisKey("authorize.code", authorizeCode);
		if(!RedisUtil.redisTemplate.hasKey(ackey)) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException("用户未登录");
		}
		Object cidObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "client.id");
		Object unObject = RedisUtil.redisTemplate.opsForHash().get(ackey, "user.name");
		if(BeanUtils.isEmpty(cidObject) || BeanUtils.isEmpty(unObject)) {
			result.setState(StateEnum.ILLEGAL_LOGIN_STATE.getCode());
			throw new BaseException("用户未登录");
		}
		String cid = cidObject.toString();

		// 验证授权信息
		if(!cid.equals(clientId)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException("授权信息不匹配");
		}

		// 验证权限
		validateScope(clientId, clientSecret, Scope.SSO.getValue());
		// 验证应用授权模式
		validateGrantType(clientId, clientSecret, GrantType.CODE.getValue());
		
		// 创建新令牌
		token.setAccess_token(uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(uuid());
		token.setRemind_in(tokenConfig.getRemind());
		String un = unObject.toString();
		PartyUserPo user = getByAccount(new LoginVo(un, null, null, null), true);
		// uid is set only when the stored user name still resolves; the token is issued either
		// way.
		if(BeanUtils.isNotEmpty(user)) {
			token.setUid(user.getUserId());
		}
		// The code is deleted only after every check passes, so a rejected exchange leaves the
		// code usable, while a second exchange after success fails with ILLEGAL_LOGIN_STATE.
		RedisUtil.redisTemplate.delete(ackey);
		// 授权令牌
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "authorization_code");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", un);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 刷新令牌
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "authorization_code");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", un);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 单一登录
		String key = appConfig.getRedisKey("key", un);
		if(tokenConfig.getAuthorizationCode().isSingle()) {
			cleanAndCacheKeys(key, atkey, rtkey);
		}
	}
	
	/**
	 * Issues a token pair for a client alone, with no user lookup; verify later returns the client
	 * id as the token's identity. A blank id or secret sets ILLEGAL_CLIENT_ID_SECRET. Scope SSO
	 * and grant type CLIENT must then pass for the pair.
	 */
	private void genTokenByClientCredentials(String clientId, String clientSecret, APIResult<TokenEntity> result, TokenEntity token) {
		// 验证授权模式是否启用
		if(!tokenConfig.getClient().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException("授权ID或授权密钥为空");
		}
		// 验证权限
		validateScope(clientId, clientSecret, Scope.SSO.getValue());
		// 验证应用授权模式
		validateGrantType(clientId, clientSecret, GrantType.CLIENT.getValue());

		// 创建新令牌
		token.setAccess_token(uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(uuid());
		token.setRemind_in(tokenConfig.getRemind());
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "client_credentials");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 刷新令牌
		String rtkey = appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "client_credentials");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 单一登录
		String key = appConfig.getRedisKey("key", clientId);
		if(tokenConfig.getClient().isSingle()) {
			cleanAndCacheKeys(key, atkey, rtkey);
		}
	}
	
	/**
	 * Issues a token pair once login0 accepts the user name and password. It first checks, in
	 * order, that the mode is enabled, that the client pair and the credentials are not blank, and
	 * that scope SSO and grant type PASSWORD pass. Exceptions from login0 propagate to
	 * accessToken, whose catch blocks map the account exception types to state codes.
	 */
	private void genTokenByPasswordCredentials(String clientId, String clientSecret, String username, String password, APIResult<TokenEntity> result, TokenEntity token) {
		// 验证授权模式是否启用
		if(!tokenConfig.getPassword().isEnable()) {
			result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
			throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
		}
		if(StringUtil.isBlank(clientId) || StringUtil.isBlank(clientSecret)) {
			result.setState(StateEnum.ILLEGAL_CLIENT_ID_SECRET.getCode());
			throw new BaseException("授权信息不完整");
		}
		if(StringUtil.isBlank(username) || StringUtil.isBlank(password)) {
			result.setState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD.getCode());
			throw new BaseException("用户名或密码为空");
		}
		// 验证权限
		validateScope(clientId, clientSecret, Scope.SSO.getValue());
		// 验证应用授权模式
		validateGrantType(clientId, clientSecret, GrantType.PASSWORD.getValue());
			
		PartyUserPo user = login0(new LoginVo(username, password, null, null));
		
		// 创建新令牌
		token.setAccess_token(uuid());
		token.setExpires_in(tokenConfig.getExpires());
		token.setRefresh_token(uuid());
		token.setRemind_in(tokenConfig.getRemind());
		token.setUid(user.getUserId());
		String atkey = appConfig.getRedisKey("access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "grant.type", "password_credentials");
		RedisUtil.redisTemplate.opsForHash().put(atkey, "user.name", username);
		// The user's stored password value, not the submitted one, goes into both hashes.
		// genTokenByRefreshToken later compares it with the SHA-256 of a resent password.
		RedisUtil.redisTemplate.opsForHash().put(atkey, "password", user.getPassword());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(atkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(atkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.expire(atkey, tokenConfig.getExpires(), TimeUnit.SECONDS);
		String jatkey = appConfig.getRedisKey("access.token", token.getAccess_token(), "0");
		RedisUtil.redisTemplate.opsForValue().set(jatkey, "0");
		RedisUtil.redisTemplate.expire(jatkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 刷新令牌
		String rtkey =appConfig.getRedisKey("refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "grant.type", "password_credentials");
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "user.name", username);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "password", user.getPassword());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.id", clientId);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "client.secret", clientSecret);
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "access.token", token.getAccess_token());
		RedisUtil.redisTemplate.opsForHash().put(rtkey, "refresh.token", token.getRefresh_token());
		RedisUtil.redisTemplate.expire(rtkey, tokenConfig.getRemind(), TimeUnit.SECONDS);
		// 单一登录
		String key = appConfig.getRedisKey("key", username);
		if(tokenConfig.getPassword().isSingle()) {
			cleanAndCacheKeys(key, atkey, rtkey);
		}
	}

	/**
	 * Resolves an access token to its identity. The data is the user name for authorization_code
	 * and password_credentials tokens and the client id for client_credentials tokens; grant.type
	 * and clientId are added as variables. A missing access hash gives EXPIRED_TOKEN while the
	 * companion "0" key exists and ILLEGAL_TOKEN otherwise. Any other failure without a state
	 * becomes ILLEGAL_TOKEN.
	 */
	@Override
	@ApiOperation(value = "校验令牌", notes = "传入令牌")
	public APIResult<String> verify(@ApiParam(name="access_token", value="访问令牌", required=true) @RequestParam(name="access_token", required=true) String accessToken) {
		 logger.debug("verify access_token");
		 APIResult<String> result = new APIResult<String>();
		try {
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			String jatkey =appConfig.getRedisKey("access.token", accessToken, "0");
			logger.debug("verify accessToken, atkey has {}, jatkey has {}.", RedisUtil.redisTemplate.hasKey(atkey), RedisUtil.redisTemplate.hasKey(jatkey));
			if(!RedisUtil.redisTemplate.hasKey(atkey)) {
				if(RedisUtil.redisTemplate.hasKey(jatkey)) {
					result.setState(StateEnum.EXPIRED_TOKEN.getCode());
					throw new BaseException("token过期");
				}else {
					result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
					throw new BaseException("非法token");
				}
			}
			Object gtObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "grant.type");
			Object unObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "user.name");
			Object cidObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "client.id");
			// A hash that lacks grant.type throws NullPointerException here, which is reported as
			// ILLEGAL_TOKEN.
			String gt = gtObject.toString();
			result.addVariable("grant.type", gt);
			if("authorization_code".equalsIgnoreCase(gt) || "password_credentials".equalsIgnoreCase(gt)) {
				String un = unObject.toString();
				result.setData(un);
				result.addVariable("clientId", cidObject);
			}else if("client_credentials".equalsIgnoreCase(gt)) {
				String cid = cidObject.toString();
				result.setData(cid);
				result.addVariable("clientId", cidObject);
			}else {
				result.setState(StateEnum.ILLEGAL_GRANT_TYPE.getCode());
				throw new BaseException(StateEnum.ILLEGAL_GRANT_TYPE.getText());
			}
		}  catch (Exception e){
			if (StateEnum.SUCCESS.getCode() == result.getState()) {
				result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
			}
			result.setCause(e.getMessage());
			logger.error("access token failed:", e);
		}
		return result;
	}
	
	/**
	 * Lists refresh tokens page by page for a super user. After verify passes, validateSuper runs
	 * on the same token and pageList reads Redis. Any failure, including a failed verify, ends
	 * with ERROR_SYSTEM_AUTH, which overwrites the state copied from verify, and with the analysed
	 * cause.
	 */
	@ApiOperation(value = "获取令牌列表", notes = "传入令牌参数")
	public APIResult<APIPageList<TokenVo>> query(@ApiParam(name="X-Authorization-access_token", value="访问令牌", required=true) @RequestHeader(name="X-Authorization-access_token", required=true) String accessToken,
			@ApiParam(name="request", value="令牌参数(json格式)", required=true) @RequestBody(required=true) APIRequest request) {
		APIResult<APIPageList<TokenVo>> result = new APIResult<APIPageList<TokenVo>>();
		try {
			APIResult<String> tokenResult = verify(accessToken);
			if (!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			validateSuper(accessToken);
			APIPageList<TokenVo> pageList = pageList(request);
			result.setData(pageList);
		} catch (Exception e){
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setMessage(StateEnum.ERROR_SYSTEM_AUTH.getText());
			if(null != e) {
				result.setCause(ExceptionUtil.analysisCause(e));
				 logger.error(e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Deletes tokens for a super user. Type "token" deletes each access hash and its companion
	 * key. Type "refresh" reads each refresh hash's access.token, then deletes that access hash,
	 * its companion and the refresh hash. The list may not contain the caller's own access token
	 * or the refresh token stored on it. Any failure, including an unknown type, sets
	 * ERROR_SYSTEM_AUTH.
	 */
	@ApiOperation(value = "令牌删除", notes = "传入令牌及类型")
	public APIResult<Void> remove(@ApiParam(name="X-Authorization-access_token", value="访问令牌", required=true) @RequestHeader(name="X-Authorization-access_token", required=true) String accessToken,
			@ApiParam(name="tokenParamVo", value="令牌参数", required=true) @RequestBody(required=true) TokenParamVo tokenParamVo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			APIResult<String> tokenResult = verify(accessToken);
			if (!tokenResult.isSuccess()) {
				result.setState(tokenResult.getState());
				throw new BaseException(tokenResult.getCause());
			}
			validateSuper(accessToken);
			if(tokenParamVo.getTokens().contains(accessToken)) {
				throw new BaseException("自己的令牌不允许删除！");
			}
			String atkey = appConfig.getRedisKey("access.token", accessToken);
			Object accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(atkey, "refresh.token");
			if(null != accessTokenObject && tokenParamVo.getTokens().contains(accessTokenObject.toString())) {
				throw new BaseException("自己的令牌不允许删除！");
			}
			if("token".equals(tokenParamVo.getType())) {
				// Only access keys are deleted here, so each token's refresh hash remains and can
				// still be redeemed. Deleting the companion as well makes verify report
				// ILLEGAL_TOKEN rather than EXPIRED_TOKEN.
				for(String token : tokenParamVo.getTokens()) {
					atkey = appConfig.getRedisKey("access.token", token);
					String jatkey = appConfig.getRedisKey("access.token", token, "0");
					RedisUtil.redisTemplate.delete(atkey);
					RedisUtil.redisTemplate.delete(jatkey);
				}
			} else if ("refresh".equals(tokenParamVo.getType())) {
				for(String token : tokenParamVo.getTokens()) {
					String rtkey = appConfig.getRedisKey("refresh.token", token);
					// A refresh token without a hash yields null here and stops the loop with an
					// error. Tokens earlier in the list stay deleted because deletions are not
					// undone.
					accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(rtkey, "access.token");
					atkey = appConfig.getRedisKey("access.token", accessTokenObject.toString());
					String jatkey = appConfig.getRedisKey("access.token", accessTokenObject.toString(), "0");
					RedisUtil.redisTemplate.delete(atkey);
					RedisUtil.redisTemplate.delete(jatkey);
					RedisUtil.redisTemplate.delete(rtkey);
				}
			} else {
				// The type must match exactly, including case, unlike the grant-type checks
				// elsewhere.
				throw new BaseException("令牌类型【"+tokenParamVo.getType()+"】不支持！");
			}
		} catch (Exception e){
			result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
			result.setMessage(StateEnum.ERROR_SYSTEM_AUTH.getText());
			if(null != e) {
				result.setCause(ExceptionUtil.analysisCause(e));
				 logger.error(e.getMessage(), e);
			}
		} 
		return result;
	}
	
	/**
	 * Collects every refresh-token key by prefix with no count limit, then pages them in memory
	 * through list; list uses only the page from the query filter.
	 */
	private APIPageList<TokenVo> pageList(APIRequest request) {
		QueryFilter queryFilter = getQueryFilter(request);
		com.lc.ibps.components.cache.redis.RedisUtil redisUtil = com.lc.ibps.components.cache.redis.RedisUtil.Singleton.getInstance();
		// 查询条件
		Set<String> refreshTokenKeys = redisUtil.findByPrefix(Integer.MAX_VALUE, appConfig.getRedisKey("refresh.token"));
		// 查询结果
		List<TokenVo> tokenList = list(redisUtil, queryFilter, refreshTokenKeys);//查询结果
		return getAPIPageList(tokenList);//APIPageList对象
	}
	
	/**
	 * 获取数组
	 * @param tokenKeys
	 * @return
	 */
	private List<TokenVo> list(com.lc.ibps.components.cache.redis.RedisUtil redisUtil, QueryFilter queryFilter, Set<String> tokenKeys){
		// Keys are copied into a list so a page can be cut by index. The PageResult total is the
		// full key count, including keys skipped below.
		List<String> tokenKeyList = new ArrayList<String>(tokenKeys);
		Page page = queryFilter.getPage();
		PageList<TokenVo> tokenList = new PageList<TokenVo>();
		PageResult pageResult = new PageResult(page.getPageNo(), page.getPageSize(), tokenKeys.size());
		tokenList.setPageResult(pageResult);
		int start = page.getStartIndex();
		int keySize = tokenKeyList.size();
		// A start index beyond the key count returns an empty page that still carries the total.
		// Example: 25 keys with start 30 give no rows.
		if(keySize<start){
			return tokenList;
		}
		int pageSize = page.getPageSize();
		String key = null;
		TokenVo token = null;
		Calendar calendar = null;
		// Example: with 25 keys, page size 10 and start 20, indices 20 to 24 are read and the loop
		// stops at the key count.
		for(int i=start;i<(start+pageSize);i++){
			if(i>=keySize){
				break;
			}
			key = tokenKeyList.get(i);
			logger.debug("key={}", key);
			DataType dataType = RedisUtil.redisTemplate.type(key);
			// Only hash keys become rows, so a page can hold fewer rows than the page size.
			if(DataType.HASH.name().equals(dataType.name())){//hash
				Object grantTypeObject = RedisUtil.redisTemplate.opsForHash().get(key, "grant.type");
				Object usernameObject = RedisUtil.redisTemplate.opsForHash().get(key, "user.name");
				Object clientIdObject = RedisUtil.redisTemplate.opsForHash().get(key, "client.id");
				Object accessTokenObject = RedisUtil.redisTemplate.opsForHash().get(key, "access.token");
				Object refreshTokenObject = RedisUtil.redisTemplate.opsForHash().get(key, "refresh.token");
				token = new TokenVo();
				if(null!=refreshTokenObject){
					token.setRefreshToken(refreshTokenObject.toString());
				}
				token.setRefreshTokenTtlSeconds(redisUtil.ttl(key));
				// The expiry date is now plus the remaining seconds times 1000; for example, a TTL
				// of 3600 gives a date one hour ahead.
				calendar = DateUtil.calendar(System.currentTimeMillis()+token.getRefreshTokenTtlSeconds()*1000);
				token.setRefreshTokenTtlDate(calendar.getTime());
				// client_credentials rows show the client id as identity, and every other grant
				// type shows the user name.
				if("client_credentials".equals(grantTypeObject.toString())){
					token.setIdentityType(ApiGrantType.CLIENT.getValue());
					token.setIdentity(clientIdObject.toString());
				} else {
					token.setIdentityType(ApiGrantType.USER.getValue());
					token.setIdentity(usernameObject.toString());
				}
				String atkey = appConfig.getRedisKey("access.token", accessTokenObject.toString());
				// Access-token fields are filled only while that access hash exists. An expired
				// access token leaves them empty, but the row is still listed.
				boolean hasKey = RedisUtil.redisTemplate.hasKey(atkey);
				if(hasKey){
					token.setAccessToken(accessTokenObject.toString());
					token.setAccessTokenTtlSeconds(redisUtil.ttl(atkey));
					calendar = DateUtil.calendar(System.currentTimeMillis()+token.getAccessTokenTtlSeconds()*1000);
					token.setAccessTokenTtlDate(calendar.getTime());
				}
				tokenList.add(token);
			}
		}
		return tokenList;
	}
}

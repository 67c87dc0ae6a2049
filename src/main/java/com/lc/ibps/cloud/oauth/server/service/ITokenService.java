/*
 * Declares the token endpoints under /oauth2: issuing tokens, switching users and switching back,
 * verifying, listing and removing tokens. Every endpoint wraps its payload in an APIResult.
 */
package com.lc.ibps.cloud.oauth.server.service;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.entity.AccessTokenVo;
import com.lc.ibps.cloud.oauth.entity.SwitchVo;
import com.lc.ibps.cloud.oauth.entity.TokenEntity;
import com.lc.ibps.cloud.oauth.entity.TokenParamVo;
import com.lc.ibps.cloud.oauth.entity.TokenVo;

/**
 * 认证中心接口
 */
@RestController
@RequestMapping("/oauth2")
public interface ITokenService {

	/**
	 * Issues a TokenEntity from an AccessTokenVo; GrantType lists the grant modes.
	 */
	@RequestMapping(value = "/accessToken", method = RequestMethod.POST)
	APIResult<TokenEntity> accessToken(AccessTokenVo accessTokenVo);

	/**
	 * switchUser and exitSwitchUser share SwitchVo and both answer with a TokenEntity.
	 */
	@RequestMapping(value = "/switchUser", method = RequestMethod.POST)
	APIResult<TokenEntity> switchUser(SwitchVo switchVo);

	@RequestMapping(value = "/exitSwitchUser", method = RequestMethod.POST)
	APIResult<TokenEntity> exitSwitchUser(SwitchVo switchVo);

	/**
	 * The only GET endpoint here; it checks an access token and returns a String payload.
	 */
	@RequestMapping(value = "/verify", method = RequestMethod.GET)
	APIResult<String> verify(String accessToken);

	/**
	 * Returns pages of TokenVo rows; the caller's accessToken is passed separately from the paging
	 * request.
	 */
	@RequestMapping(value = "/query", method = RequestMethod.POST)
	APIResult<APIPageList<TokenVo>> query(String accessToken, APIRequest request);

	/**
	 * TokenParamVo's type decides how its tokens list is read.
	 */
	@RequestMapping(value = "/remove", method = RequestMethod.POST)
	APIResult<Void> remove(String accessToken, TokenParamVo tokenParamVo);
}

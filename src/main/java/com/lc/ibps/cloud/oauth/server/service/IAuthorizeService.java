/*
 * Declares the POST /oauth2/authorize endpoint. AuthorizeProvider implements it and adds the
 * request parameter bindings.
 */
package com.lc.ibps.cloud.oauth.server.service;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 授权码接口
 */
@RestController
@RequestMapping("/oauth2")
public interface IAuthorizeService {

	/**
	 * The result's data is the new authorization code.
	 */
	@RequestMapping(value = "/authorize", method = RequestMethod.POST)
	APIResult<String> authorize(String clientId, String state);
}

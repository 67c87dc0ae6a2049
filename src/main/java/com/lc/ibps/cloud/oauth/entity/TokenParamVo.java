/*
 * Request body of the token removal endpoint; tokens lists the values to delete, and type says
 * which kind of token they are.
 */
package com.lc.ibps.cloud.oauth.entity;

import java.util.List;

/**
 * 令牌删除参数：type为token或refresh
 */
public class TokenParamVo {
	private String type;
	private List<String> tokens;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getTokens() {
		return tokens;
	}

	public void setTokens(List<String> tokens) {
		this.tokens = tokens;
	}
}

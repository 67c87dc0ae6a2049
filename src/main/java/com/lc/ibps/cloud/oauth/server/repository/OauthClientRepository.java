/*
 * Reads one client row by ID through JdbcTemplate and returns it as a map keyed by quoted
 * camelCase aliases.
 */
package com.lc.ibps.cloud.oauth.server.repository;

import java.util.List;
import java.util.Map;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 应用（客户端）仓库；scope与grantTypes为逗号分隔的值
 */
@Repository
public class OauthClientRepository {
	private final JdbcTemplate jdbcTemplate;

	public OauthClientRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 应用（clientId、clientSecret、scope、grantTypes），不存在时为null */
	public Map<String, Object> get(String clientId) {
		// The ID is bound as a parameter rather than concatenated into the SQL text.
		List<Map<String, Object>> list = jdbcTemplate.queryForList("select client_id as \"clientId\", client_secret as \"clientSecret\","
				+ " scope as \"scope\", grant_types as \"grantTypes\" from ibps_oauth_client where client_id = ?", clientId);
		// singleResult returns null for no rows and throws IncorrectResultSizeDataAccessException
		// when client_id matches more than one row.
		return DataAccessUtils.singleResult(list);
	}
}

/*
 * Finds users by account or by wcAccount and rewrites a user's status by account, all as direct
 * SQL through one injected JdbcTemplate.
 */
package com.lc.ibps.org.party.repository;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

/**
 * 用户仓库
 */
@Repository
public class DefaultPartyUserRepository {
	/**
	 * The mapper matches snake_case columns such as wc_account to camelCase properties; this one
	 * instance serves both lookups.
	 */
	private static final BeanPropertyRowMapper<DefaultPartyUserPo> MAPPER = new BeanPropertyRowMapper<DefaultPartyUserPo>(DefaultPartyUserPo.class);
	private final JdbcTemplate jdbcTemplate;

	public DefaultPartyUserRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 按账号查询，不存在时为null */
	public DefaultPartyUserPo getByAccount(String account) {
		// singleResult returns null for no rows and throws IncorrectResultSizeDataAccessException
		// when more than one row has the account.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select * from ibps_party_user where account = ?", MAPPER, account));
	}

	/** 按企业微信账号查询，不存在时为null */
	public DefaultPartyUserPo getByWcAccount(String wcAccount) {
		return DataAccessUtils.singleResult(jdbcTemplate.query("select * from ibps_party_user where wc_account = ?", MAPPER, wcAccount));
	}

	public void updateStatus(String account, String status) {
		// Changes every row with that account; an unknown account updates nothing and raises no
		// error.
		jdbcTemplate.update("update ibps_party_user set status = ? where account = ?", status, account);
	}
}

/*
 * Reads the roles linked to one user through the user-role join table, mapping each row onto
 * DefaultPartyRolePo by property name.
 */
package com.lc.ibps.org.party.repository;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;

/**
 * 角色仓库
 */
@Repository
public class DefaultPartyRoleRepository {
	private final JdbcTemplate jdbcTemplate;

	public DefaultPartyRoleRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 用户的角色 */
	public List<DefaultPartyRolePo> findUserRolesByUserId(String userId) {
		// Ordering by role id keeps the list stable between calls; a user with no links yields an
		// empty list, not null.
		return jdbcTemplate.query("select r.* from ibps_party_role r join ibps_party_user_role ur on ur.role_id = r.id where ur.user_id = ? order by r.id",
				new BeanPropertyRowMapper<DefaultPartyRolePo>(DefaultPartyRolePo.class), userId);
	}
}

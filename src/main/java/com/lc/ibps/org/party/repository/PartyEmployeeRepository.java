/*
 * Fetches a single employee row, selecting only the id, name, group and positions columns rather
 * than the whole row.
 */
package com.lc.ibps.org.party.repository;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.PartyEmployeePo;

/**
 * 员工仓库
 */
@Repository
public class PartyEmployeeRepository {
	private final JdbcTemplate jdbcTemplate;

	public PartyEmployeeRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 员工ID与用户ID相同；不存在时为null */
	public PartyEmployeePo get(String id) {
		// The alias groupid is matched to the bean property without regard to case; fields for
		// columns not selected keep their default values.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select id, name, group_id as groupid, positions from ibps_party_employee where id = ?",
				new BeanPropertyRowMapper<PartyEmployeePo>(PartyEmployeePo.class), id));
	}
}

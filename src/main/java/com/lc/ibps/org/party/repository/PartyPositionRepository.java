/*
 * Lists the positions tied to an employee through the employee-position join table, or picks the
 * one marked main; both queries share one SQL base and one row mapper.
 */
package com.lc.ibps.org.party.repository;

import java.util.List;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

/**
 * 岗位仓库
 */
@Repository
public class PartyPositionRepository {
	/**
	 * The base already ends in a where clause, so callers can only append further and-conditions
	 * or an order by.
	 */
	private static final String SQL = "select p.* from ibps_party_position p join ibps_party_emp_pos ep on ep.pos_id = p.id where ep.emp_id = ?";
	private static final BeanPropertyRowMapper<PartyPositionPo> MAPPER = new BeanPropertyRowMapper<PartyPositionPo>(PartyPositionPo.class);
	private final JdbcTemplate jdbcTemplate;

	public PartyPositionRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 员工的所有岗位 */
	public List<PartyPositionPo> findByUserId(String employeeId) {
		return jdbcTemplate.query(SQL + " order by p.id", MAPPER, employeeId);
	}

	/** 员工的主岗位，没有时为null */
	public PartyPositionPo findMainPostByUserId(String employeeId) {
		// Only a link whose is_main is exactly 'Y' qualifies; two main links for one employee make
		// singleResult throw.
		return DataAccessUtils.singleResult(jdbcTemplate.query(SQL + " and ep.is_main = 'Y'", MAPPER, employeeId));
	}
}

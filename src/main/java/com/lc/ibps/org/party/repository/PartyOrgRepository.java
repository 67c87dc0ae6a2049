/*
 * Reads one organisation row by id and maps all of its columns onto PartyOrgPo by property name.
 */
package com.lc.ibps.org.party.repository;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;

/**
 * 组织仓库
 */
@Repository
public class PartyOrgRepository {
	private final JdbcTemplate jdbcTemplate;

	public PartyOrgRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 不存在时为null */
	public PartyOrgPo get(String id) {
		// A new row mapper is built on each call; more than one row for the id makes singleResult
		// throw rather than pick one.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select * from ibps_party_org where id = ?",
				new BeanPropertyRowMapper<PartyOrgPo>(PartyOrgPo.class), id));
	}
}

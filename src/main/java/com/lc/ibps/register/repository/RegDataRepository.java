/*
 * Looks up one registered user by mobile number, mapping the row's columns onto RegDataPo by
 * property name.
 */
package com.lc.ibps.register.repository;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.register.persistence.entity.RegDataPo;

/**
 * 注册用户仓库
 */
@Repository
public class RegDataRepository {
	private final JdbcTemplate jdbcTemplate;

	public RegDataRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 不存在时为null */
	public RegDataPo getByMobile(String mobile) {
		// No match gives null; more than one row with the same mobile makes singleResult throw
		// instead of choosing one.
		return DataAccessUtils.singleResult(jdbcTemplate.query("select * from ibps_reg_data where mobile = ?",
				new BeanPropertyRowMapper<RegDataPo>(RegDataPo.class), mobile));
	}
}

/*
 * Stores and reads account lock records, each with an account, a lock mode, an unlock time and an
 * optional tenant id; lookups return records whose unlock time has passed, and removal drops every
 * record of an account.
 */
package com.lc.ibps.org.party.repository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

import com.lc.ibps.api.org.constant.LockMode;
import com.lc.ibps.base.saas.context.TenantContext;
import com.lc.ibps.org.party.persistence.entity.PartyUserLimitPo;

/**
 * 用户锁定记录仓库；TenantContext强制租户时只查该租户及不属于任何租户（主平台）的记录
 */
@Repository
public class PartyUserLimitRepository {
	private final JdbcTemplate jdbcTemplate;

	public PartyUserLimitRepository(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 该锁定模式下解锁时间已到的记录 */
	public List<PartyUserLimitPo> findByUnlockTime(LockMode mode, Date time) {
		String sql = "select * from ibps_party_user_limit where mode = ? and unlock_time <= ?";
		// Arguments sit in a mutable list in placeholder order, so the tenant id can be appended
		// after the optional clause.
		List<Object> args = new ArrayList<Object>(List.of(mode.getValue(), time));
		String tenantId = TenantContext.getForceTenant();
		// With no forced tenant the query spans all tenants; with forced tenant t1 it returns rows
		// whose tenant_id is t1 or null, never t2.
		if(tenantId != null) {
			sql += " and (tenant_id = ? or tenant_id is null)";
			args.add(tenantId);
		}
		return jdbcTemplate.query(sql, new BeanPropertyRowMapper<PartyUserLimitPo>(PartyUserLimitPo.class), args.toArray());
	}

	public void create(PartyUserLimitPo limit) {
		jdbcTemplate.update("insert into ibps_party_user_limit(account, mode, unlock_time, tenant_id) values(?, ?, ?, ?)",
				limit.getAccount(), limit.getMode(), limit.getUnlockTime(), limit.getTenantId());
	}

	public void removeByAccount(String account) {
		jdbcTemplate.update("delete from ibps_party_user_limit where account = ?", account);
	}
}

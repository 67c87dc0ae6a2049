/*
 * Reads the tenants with passed status directly from the tenant table through the JdbcTemplate
 * bean, returning one map per row ordered by id.
 */
package com.lc.ibps.base.db.tenant.utils;

import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 租户查询
 */
public class TenantQueryUtil {

	/** 审核通过的租户（id、name） */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static List<Map> findAllPassed() {
		// Quoted aliases keep the map keys lowercase "id" and "name" on databases that fold
		// unquoted identifiers to upper case.
		return (List) AppUtil.getBean(JdbcTemplate.class).queryForList("select id as \"id\", name as \"name\" from ibps_tenant where status = 'passed' order by id");
	}
}

/*
 * Answers tenant questions for an account from the tenant and tenant-user tables, taking the
 * JdbcTemplate from the application context on each call instead of holding one.
 */
package com.lc.ibps.org.spi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 从租户表读取用户租户信息
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DefaultSpiUserService implements SpiUserService {
	// Quoted aliases keep the map keys as lower-case id and name on databases that fold unquoted
	// names to upper case.
	private static final String TENANT_SQL = "select t.id as \"id\", t.name as \"name\" from ibps_tenant t"
			+ " join ibps_tenant_user u on u.tenant_id = t.id where u.account = ?";

	@Override
	public boolean isTenantAdmin(String account) {
		Integer count = jdbcTemplate().queryForObject("select count(*) from ibps_tenant_user where account = ? and is_admin = 'Y'", Integer.class, account);
		return count > 0;
	}

	@Override
	public Map<String, Object> getMainTenantByAccount(String account) {
		List<Map<String, Object>> list = jdbcTemplate().queryForList(TENANT_SQL + " and u.is_main = 'Y'", account);
		// No main tenant gives an empty map rather than null; with several, the first row returned
		// wins.
		return list.isEmpty() ? new HashMap<String, Object>() : list.get(0);
	}

	@Override
	public List<Map> findTenantByAccount(String account) {
		return (List) jdbcTemplate().queryForList(TENANT_SQL + " order by t.id", account);
	}

	private JdbcTemplate jdbcTemplate() {
		return AppUtil.getBean(JdbcTemplate.class);
	}
}

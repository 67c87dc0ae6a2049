/*
 * Checks the /user/context endpoints, which return the profile of the user behind a token: user,
 * employee, organisation, positions, roles and, with tenancy on, tenants. A token comes from a
 * password grant and is sent in the TOKEN_HEADER header. The tenant and registration tests each
 * set a system property or a static flag and reset it in finally, so other tests see the default.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.register.constants.RegDBConstants;

/**
 * 用户上下文：员工、组织、岗位、角色、租户与注册用户
 */
@SuppressWarnings("unchecked")
class UserContextTest extends ApiTestBase {

	/**
	 * Puts the token header first and appends any extra name/value pairs. For example,
	 * ("X-Authorization-tenantid", "t2") gives [TOKEN_HEADER, token, "X-Authorization-tenantid",
	 * "t2"].
	 */
	private Map<String, Object> context(String path, String token, String... headers) {
		String[] all = new String[headers.length + 2];
		all[0] = TOKEN_HEADER;
		all[1] = token;
		System.arraycopy(headers, 0, all, 2, headers.length);
		return get("/user/context" + path, all);
	}

	/**
	 * An unchecked cast, covered by the class-level suppression, that throws NullPointerException
	 * if the nested map is absent.
	 */
	private static Object get(Map<String, Object> data, String name, String field) {
		return ((Map<String, Object>) data.get(name)).get(field);
	}

	@Test
	void contextOfUsername() {
		Map<String, Object> data = data(context("?username=zhangsan", accessToken("zhangsan")));
		assertEquals("zhangsan", get(data, "user", "account"));
		// The context must never expose the password.
		assertNull(get(data, "user", "password"));
		assertEquals("张三", get(data, "employee", "name"));
		assertEquals("研发部", get(data, "org", "name"));
		assertEquals("开发工程师", get(data, "mainPosition", "name"));
		assertEquals(2, ((List<?>) data.get("positions")).size());
		assertEquals("user", ((List<Map<String, Object>>) data.get("role")).get(0).get("roleAlias"));
	}

	@Test
	void contextRefusalsAndFirstToken() {
		String token = accessToken("zhangsan");
		// A token for zhangsan cannot read another account's context.
		assertState(StateEnum.ILLEGAL_ACCOUNT_UNKOWN, context("?username=lisi", token));
		// The header may hold several comma-separated tokens, and only the first is used, so a
		// trailing unknown token does not fail the call.
		assertState(StateEnum.SUCCESS, context("?username=zhangsan", token + ",other-token"));
	}

	@Test
	void contextOfToken() {
		Map<String, Object> data = data(context("/token", accessToken("zhangsan")));
		assertEquals("zhangsan", get(data, "user", "account"));
		assertEquals("o1", get(data, "employee", "groupID"));
	}

	@Test
	void contextWithTenants() {
		System.setProperty("ibps.tenant.enabled", "true");
		try {
			String token = accessToken("zhangsan");
			Map<String, Object> data = data(context("/token", token));
			assertEquals(false, data.get("isTenantAdmin"));
			assertEquals("t1", data.get("tenantId"));
			assertEquals("t1", get(data, "mainTenant", "id"));
			assertEquals(2, ((List<?>) data.get("tenants")).size());
			// The tenantid header switches the current tenant from the main one, t1, to t2.
			assertEquals("t2", data(context("/token", token, "X-Authorization-tenantid", "t2")).get("tenantId"));
			data = data(context("/token", accessToken("admin")));
			assertEquals(true, data.get("isTenantAdmin"));
			// admin is a tenant admin with tenantId "-999", and its tenant list begins with the
			// main platform.
			assertEquals("-999", data.get("tenantId"));
			List<Map<String, Object>> tenants = (List<Map<String, Object>>) data.get("tenants");
			assertEquals(List.of("主平台", "租户一"), List.of(tenants.get(0).get("name"), tenants.get(1).get("name")));
		} finally {
			System.clearProperty("ibps.tenant.enabled");
		}
	}

	@Test
	void registeredMobileUser() {
		RegDBConstants.REGISTER_ENABLED = true;
		try {
			// With registration enabled, a mobile-number account resolves to a registered user
			// that has no employee or tenants.
			Map<String, Object> data = data(context("/token", accessToken("13800138000")));
			assertEquals("reg1", get(data, "user", "userId"));
			assertNull(data.get("employee"));
			assertNull(data.get("tenants"));
		} finally {
			RegDBConstants.REGISTER_ENABLED = false;
		}
		// Once the flag is cleared again, the same credentials are refused at login.
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD, passwordGrant("ibps-web", "13800138000", "123456"));
	}
}

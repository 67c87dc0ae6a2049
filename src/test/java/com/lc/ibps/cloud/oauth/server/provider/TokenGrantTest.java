/*
 * Exercises the OAuth server through HTTP helpers inherited from ApiTestBase: password and
 * client-credential grants, token verification, logout and the account checks on a password login.
 * Each test calls an endpoint and uses assertState to compare the returned state with a StateEnum
 * value. Tests share server state such as Redis keys and user rows, so the lockout test restores
 * the account and empties ibps_party_user_limit when it ends.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/**
 * 密码与客户端凭证令牌、校验、登出，及login0的规则
 */
class TokenGrantTest extends ApiTestBase {

	@Test
	void passwordGrantIssuesToken() {
		// The token map for zhangsan must carry both tokens, a lifetime of 3600 and uid "2".
		Map<String, Object> token = tokenOf("zhangsan");
		assertNotNull(token.get("access_token"));
		assertNotNull(token.get("refresh_token"));
		assertEquals(3600, token.get("expires_in"));
		assertEquals("2", token.get("uid"));
	}

	@Test
	void passwordGrantRefusals() {
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD, passwordGrant("ibps-web", "zhangsan", "wrong"));
		// An empty password is refused with the same state as a wrong one, and only the cause text
		// tells the two apart.
		Map<String, Object> empty = passwordGrant("ibps-web", "zhangsan", "");
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD, empty);
		assertEquals("用户名或密码为空", empty.get("cause"));
		// A grant type the endpoint does not handle, here "implicit", gives ILLEGAL_GRANT_TYPE
		// instead of a credential error.
		assertState(StateEnum.ILLEGAL_GRANT_TYPE, post("/oauth2/accessToken", Map.of("grant_type", "implicit")));
	}

	@Test
	void clientGrantVerifiesToClientId() {
		Map<String, Object> result = post("/oauth2/accessToken", Map.of("grant_type", "client_credentials",
				"client_id", "ibps-service", "client_secret", "ibps-service-secret"));
		assertState(StateEnum.SUCCESS, result);
		// For a client-credentials token, verify returns the client id as data, where a password
		// token returns the account.
		Map<String, Object> verify = get("/oauth2/verify?access_token=" + data(result).get("access_token"));
		assertEquals("ibps-service", verify.get("data"));
	}

	@Test
	void verifyGivesUserAndGrantType() {
		Map<String, Object> verify = get("/oauth2/verify?access_token=" + accessToken("zhangsan"));
		assertEquals("zhangsan", verify.get("data"));
		// The grant type comes back in the variables map under the key "grant.type".
		assertEquals("password_credentials", ((Map<?, ?>) verify.get("variables")).get("grant.type"));
		assertState(StateEnum.ILLEGAL_TOKEN, get("/oauth2/verify?access_token=no-such-token"));
	}

	@Test
	void logoutEndsToken() {
		String token = accessToken("zhangsan");
		assertState(StateEnum.SUCCESS, get("/user/logout?access_token=" + token));
		// After logout the same token string is refused by verify.
		assertState(StateEnum.ILLEGAL_TOKEN, get("/oauth2/verify?access_token=" + token));
	}

	@Test
	void login0RefusesAccountsByState() {
		// The same password is sent for each account, so the expected state depends only on which
		// account is used.
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD, passwordGrant("ibps-web", "nobody", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_LOCKED, passwordGrant("ibps-web", "locked", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_DISABLED, passwordGrant("ibps-web", "disabled", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_INACTIVE, passwordGrant("ibps-web", "inactive", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED, passwordGrant("ibps-web", "expired", "123456"));
		assertState(StateEnum.ILLEGAL_ACCOUNT_EXPIRED_CREDENTIALS, passwordGrant("ibps-web", "pwdexpired", "123456"));
	}

	@Test
	void wrongPasswordsAskForCaptchaThenLock() {
		String ip = "10.0.0.21";
		// Traced: attempts 1 and 2 give ILLEGAL_ACCOUNT_PASSWORD, attempt 3 asks for a captcha and
		// sets a Redis key for the client IP, attempt 4 still asks, and attempt 5 locks the
		// account. The fixed X-Forwarded-For header makes that key predictable.
		for(int i = 1; i <= 2; i++) {
			assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD, passwordGrant("ibps-web", "lisi", "wrong", "X-Forwarded-For", ip));
		}
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE, passwordGrant("ibps-web", "lisi", "wrong", "X-Forwarded-For", ip));
		assertTrue(RedisUtil.redisTemplateString.hasKey("ibps:test:login.captcha:" + ip));
		assertState(StateEnum.ILLEGAL_ACCOUNT_PASSWORD_REQUEST_VALIDCODE, passwordGrant("ibps-web", "lisi", "wrong", "X-Forwarded-For", ip));
		assertState(StateEnum.ILLEGAL_ACCOUNT_LOCKED, passwordGrant("ibps-web", "lisi", "wrong", "X-Forwarded-For", ip));
		try {
			// The lock is stored in the database as status "locked" plus a limit row with mode
			// "auto", so even the right password is refused.
			assertEquals("locked", jdbcTemplate.queryForObject("select status from ibps_party_user where account = 'lisi'", String.class));
			assertEquals("auto", jdbcTemplate.queryForObject("select mode from ibps_party_user_limit where account = 'lisi'", String.class));
			assertState(StateEnum.ILLEGAL_ACCOUNT_LOCKED, passwordGrant("ibps-web", "lisi", "123456"));
		} finally {
			jdbcTemplate.update("update ibps_party_user set status = 'actived' where account = 'lisi'");
			jdbcTemplate.update("delete from ibps_party_user_limit");
		}
	}

	@Test
	void clientWithoutGrantTypeRefused() {
		// The cause names both the client and the grant it may not use.
		Map<String, Object> result = passwordGrant("ibps-service", "zhangsan", "123456");
		assertState(StateEnum.ILLEGAL_REQUEST, result);
		assertEquals("应用[ibps-service]不允许[password]", result.get("cause"));
	}

	@Test
	void singleSignOnReplacesFirstToken() {
		// A second login for the same account makes the first token invalid, and only the newest
		// one verifies.
		String first = accessToken("zhangsan");
		String second = accessToken("zhangsan");
		assertState(StateEnum.ILLEGAL_TOKEN, get("/oauth2/verify?access_token=" + first));
		assertState(StateEnum.SUCCESS, get("/oauth2/verify?access_token=" + second));
	}
}

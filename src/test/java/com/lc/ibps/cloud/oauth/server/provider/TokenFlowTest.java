/*
 * End-to-end tests of the token flows over HTTP. They cover authorization codes obtained through a
 * login state, refresh grants, switching to another user and back, and the admin endpoints that
 * page and remove live tokens. Each test logs in through the ApiTestBase helpers and checks tokens
 * with verify, which returns the identity bound to an access token.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 授权码、刷新、切换用户、令牌列表与删除
 */
class TokenFlowTest extends ApiTestBase {

	/**
	 * Two steps: /user/login returns a login state in data, then /oauth2/authorize exchanges that
	 * state and a client id for an authorization code.
	 */
	private String code(String username, String clientId) {
		Map<String, Object> login = post("/user/login", Map.of("username", username, "password", "123456"));
		assertState(StateEnum.SUCCESS, login);
		Map<String, Object> authorize = post("/oauth2/authorize?client_id=" + clientId + "&state=" + login.get("data"), null);
		assertState(StateEnum.SUCCESS, authorize);
		return (String) authorize.get("data");
	}

	private Map<String, Object> codeGrant(String clientId, String code) {
		return post("/oauth2/accessToken", Map.of("grant_type", "authorization_code", "client_id", clientId,
				"client_secret", clientId + "-secret", "authorize_code", code));
	}

	/**
	 * On success, data holds the account or client id that the token belongs to.
	 */
	private Map<String, Object> verify(Object token) {
		return get("/oauth2/verify?access_token=" + token);
	}

	private Map<String, Object> refresh(Object refreshToken) {
		return post("/oauth2/accessToken", Map.of("grant_type", "refresh_token", "refresh_token", refreshToken));
	}

	@Test
	void authorizationCodeGrant() {
		// admin's uid is "1" in the test data. Reusing a code gives ILLEGAL_LOGIN_STATE, so codes
		// are single-use, and a code issued for ibps-web is refused for ibps-service.
		String code = code("admin", "ibps-web");
		Map<String, Object> token = codeGrant("ibps-web", code);
		assertState(StateEnum.SUCCESS, token);
		assertEquals("1", data(token).get("uid"));
		assertState(StateEnum.ILLEGAL_LOGIN_STATE, codeGrant("ibps-web", code));
		assertState(StateEnum.ILLEGAL_CLIENT_ID_SECRET, codeGrant("ibps-service", code("admin", "ibps-web")));
	}

	@Test
	void authorizeRefusals() {
		// An unknown state and an unknown client id are each refused with their own state code.
		assertState(StateEnum.ILLEGAL_LOGIN_STATE, post("/oauth2/authorize?client_id=ibps-web&state=no-such-state", null));
		Map<String, Object> login = post("/user/login", Map.of("username", "admin", "password", "123456"));
		assertState(StateEnum.ILLEGAL_CLIENT_ID_SECRET, post("/oauth2/authorize?client_id=nobody&state=" + login.get("data"), null));
	}

	@Test
	void refreshReplacesTokenPair() {
		Map<String, Object> first = tokenOf("zhangsan");
		// Refresh issues a new pair; the old access token then fails verify, while the new one
		// still maps to zhangsan.
		Map<String, Object> refreshed = refresh(first.get("refresh_token"));
		assertState(StateEnum.SUCCESS, refreshed);
		assertEquals("zhangsan", verify(data(refreshed).get("access_token")).get("data"));
		assertState(StateEnum.ILLEGAL_TOKEN, verify(first.get("access_token")));
	}

	/** 客户端凭证令牌，不带client_id刷新后的access_token */
	private Object refreshedClientToken(String clientId) {
		// Client-credential tokens are refreshed with only the refresh token, with no client id or
		// secret.
		Map<String, Object> token = data(post("/oauth2/accessToken", Map.of("grant_type", "client_credentials", "client_id", clientId,
				"client_secret", clientId + "-secret")));
		return data(refresh(token.get("refresh_token"))).get("access_token");
	}

	@Test
	void clientRefreshKeepsOtherClientsToken() {
		// Refreshing ibps-web's client token must not revoke ibps-service's token, which checks
		// that token keys are tracked per client.
		Object service = refreshedClientToken("ibps-service");
		refreshedClientToken("ibps-web");
		assertEquals("ibps-service", verify(service).get("data"));
	}

	@Test
	void refreshWithValidComplexChecksClientAndUser() {
		// With the complex check on, the refresh request must name the client that received the
		// token; tokenConfig is a shared bean, so the finally block turns the check off again.
		tokenConfig.setRefreshTokenValidComplex(true);
		try {
			Map<String, Object> request = new HashMap<String, Object>(Map.of("grant_type", "refresh_token", "refresh_token",
					tokenOf("zhangsan").get("refresh_token"), "client_id", "ibps-service", "client_secret", "ibps-service-secret",
					"username", "zhangsan", "password", "123456"));
			assertState(StateEnum.ILLEGAL_CLIENT_ID_SECRET, post("/oauth2/accessToken", request));
			request.putAll(Map.of("client_id", "ibps-web", "client_secret", "ibps-web-secret"));
			assertState(StateEnum.SUCCESS, post("/oauth2/accessToken", request));
		} finally {
			tokenConfig.setRefreshTokenValidComplex(false);
		}
	}

	private Map<String, Object> switchUser(String path, Object accessToken, String username) {
		return post("/oauth2/" + path, Map.of("grant_type", "password_credentials", "client_id", "ibps-web",
				"client_secret", "ibps-web-secret", "access_token", accessToken, "username", username));
	}

	@Test
	void switchUserAndExit() {
		// admin switches to zhangsan; the response also keeps a primary_refresh_token, and the
		// switched token verifies as zhangsan.
		Map<String, Object> switched = switchUser("switchUser", accessToken("admin"), "zhangsan");
		assertState(StateEnum.SUCCESS, switched);
		Object switchedToken = data(switched).get("access_token");
		assertNotNull(data(switched).get("primary_refresh_token"));
		assertEquals("zhangsan", verify(switchedToken).get("data"));
		// 刷新后仍是切换状态
		Map<String, Object> refreshed = refresh(data(switched).get("refresh_token"));
		assertState(StateEnum.SUCCESS, refreshed);
		switchedToken = data(refreshed).get("access_token");
		// Exiting uses the refreshed switched token and an empty username, and yields a token that
		// verifies as admin again.
		Map<String, Object> exited = switchUser("exitSwitchUser", switchedToken, "");
		assertState(StateEnum.SUCCESS, exited);
		assertEquals("admin", verify(data(exited).get("access_token")).get("data"));
	}

	@Test
	void switchRefusals() {
		// Only admins may switch. Switching to oneself still enters the switched state, and a
		// second switch from there is refused.
		Map<String, Object> result = switchUser("switchUser", accessToken("lisi"), "zhangsan");
		assertState(StateEnum.ILLEGAL_REQUEST, result);
		assertEquals("用户不是管理员，不允许切换用户", result.get("cause"));
		Object switchedToken = data(switchUser("switchUser", accessToken("admin"), "admin")).get("access_token");
		assertEquals("已是切换状态，不允许再次切换", switchUser("switchUser", switchedToken, "zhangsan").get("cause"));
	}

	@Test
	@SuppressWarnings("unchecked")
	void queryPagesLiveRefreshTokens() {
		String token = accessToken("admin");
		accessToken("zhangsan");
		// pageSize 1 returns one row, while totalCount covers at least the two logins made above.
		Map<String, Object> page = data(post("/oauth2/query", Map.of("pageNo", 1, "pageSize", 1), TOKEN_HEADER, token));
		assertEquals(1, ((List<?>) page.get("dataResult")).size());
		assertTrue((Integer) ((Map<String, Object>) page.get("pageResult")).get("totalCount") >= 2);
		page = data(post("/oauth2/query", Map.of("pageNo", 1, "pageSize", 1000), TOKEN_HEADER, token));
		// Each row describes one identity; admin's row has type "user", an access token and a
		// positive refresh-token TTL.
		Map<String, Object> row = ((List<Map<String, Object>>) page.get("dataResult")).stream()
				.filter(r -> "admin".equals(r.get("identity"))).findFirst().orElseThrow();
		assertEquals("user", row.get("identityType"));
		assertNotNull(row.get("accessToken"));
		assertTrue((Integer) row.get("refreshTokenTtlSeconds") > 0);
		// A page past the end returns an empty list rather than an error.
		page = data(post("/oauth2/query", Map.of("pageNo", 1000, "pageSize", 10), TOKEN_HEADER, token));
		assertTrue(((List<?>) page.get("dataResult")).isEmpty());
		// A bad token and a non-admin token both get ERROR_SYSTEM_AUTH.
		assertState(StateEnum.ERROR_SYSTEM_AUTH, post("/oauth2/query", Map.of(), TOKEN_HEADER, "bad"));
		assertState(StateEnum.ERROR_SYSTEM_AUTH, post("/oauth2/query", Map.of(), TOKEN_HEADER, accessToken("lisi")));
	}

	@Test
	void removeTokensByType() {
		String own = accessToken("admin");
		Map<String, Object> other = tokenOf("zhangsan");
		// Type "token" removes by access token and type "refresh" by refresh token; both make the
		// matching access token fail verify.
		assertState(StateEnum.SUCCESS, post("/oauth2/remove", Map.of("type", "token", "tokens", List.of(other.get("access_token"))), TOKEN_HEADER, own));
		assertState(StateEnum.ILLEGAL_TOKEN, verify(other.get("access_token")));
		other = tokenOf("lisi");
		assertState(StateEnum.SUCCESS, post("/oauth2/remove", Map.of("type", "refresh", "tokens", List.of(other.get("refresh_token"))), TOKEN_HEADER, own));
		assertState(StateEnum.ILLEGAL_TOKEN, verify(other.get("access_token")));
	}

	@Test
	void removeRefusals() {
		String own = accessToken("admin");
		// Removing one's own token is refused, an unknown type such as "all" is rejected by name,
		// and a non-admin's request leaves the target token valid.
		Map<String, Object> result = post("/oauth2/remove", Map.of("type", "token", "tokens", List.of(own)), TOKEN_HEADER, own);
		assertState(StateEnum.ERROR_SYSTEM_AUTH, result);
		assertEquals("自己的令牌不允许删除！", result.get("cause"));
		result = post("/oauth2/remove", Map.of("type", "all", "tokens", List.of("x")), TOKEN_HEADER, own);
		assertEquals("令牌类型【all】不支持！", result.get("cause"));
		Object other = accessToken("zhangsan");
		assertState(StateEnum.ERROR_SYSTEM_AUTH, post("/oauth2/remove", Map.of("type", "token", "tokens", List.of(other)), TOKEN_HEADER, accessToken("lisi")));
		assertEquals("zhangsan", verify(other).get("data"));
	}
}

/*
 * Base for HTTP tests: it starts the service on a random port with the Redis key prefix ibps:test
 * and points the outside token endpoints at a local port. It sends JSON requests through
 * TestRestTemplate and reads every response as a map. Subclasses log in through passwordGrant,
 * tokenOf and accessToken with the shared test password, and check state codes with assertState.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/**
 * HTTP测试基类：随机端口启动服务，连接真实redis（键前缀ibps:test）
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = { "ibps.app.redis-prefix=ibps:test",
		"wechat.gettoken=http://localhost:18091/cgi-bin/gettoken",
		"wechat.getuserinfo=http://localhost:18091/cgi-bin/user/getuserinfo?access_token=%s&code=%s" })
@SuppressWarnings("unchecked")
public abstract class ApiTestBase {
	// Header name that carries the caller's access token to protected endpoints.
	protected static final String TOKEN_HEADER = "X-Authorization-access_token";
	@Autowired
	protected TestRestTemplate rest;
	@Autowired
	protected JdbcTemplate jdbcTemplate;
	@Autowired
	protected TokenConfig tokenConfig;

	// Removes retry counters and captcha keys under the test prefix, so failed logins in one test
	// cannot push later tests over the captcha or lock threshold.
	@AfterEach
	void cleanLoginKeys() {
		RedisUtil.redisTemplateString.delete(RedisUtil.redisTemplateString.keys("ibps:test:login.*"));
	}

	/** 请求，headers为名称、值成对；返回响应JSON */
	protected Map<String, Object> call(HttpMethod method, String url, Object body, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		// Varargs are read as name and value pairs; an odd count makes headers[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for(int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		// Every response body is parsed into a Map, so each endpoint is expected to answer with a
		// JSON object.
		return rest.exchange(url, method, new HttpEntity<Object>(body, httpHeaders), Map.class).getBody();
	}

	protected Map<String, Object> post(String url, Object body, String... headers) {
		return call(HttpMethod.POST, url, body, headers);
	}

	protected Map<String, Object> get(String url, String... headers) {
		return call(HttpMethod.GET, url, null, headers);
	}

	// Test clients follow the rule that the secret is the client id plus "-secret", for example
	// ibps-web-secret.
	protected Map<String, Object> passwordGrant(String client, String username, String password, String... headers) {
		return post("/oauth2/accessToken", Map.of("grant_type", "password_credentials", "client_id", client,
				"client_secret", client + "-secret", "username", username, "password", password), headers);
	}

	/** 密码模式令牌响应的data */
	protected Map<String, Object> tokenOf(String username) {
		// Uses the web client and the shared test password, and fails the test at once if the
		// login is refused.
		Map<String, Object> result = passwordGrant("ibps-web", username, "123456");
		assertState(StateEnum.SUCCESS, result);
		return data(result);
	}

	protected String accessToken(String username) {
		return (String) tokenOf(username).get("access_token");
	}

	protected static Map<String, Object> data(Map<String, Object> result) {
		return (Map<String, Object>) result.get("data");
	}

	protected static void assertState(StateEnum state, Map<String, Object> result) {
		// Compares the numeric state code and prints the whole response when it differs.
		assertEquals(state.getCode(), result.get("state"), () -> String.valueOf(result));
	}
}

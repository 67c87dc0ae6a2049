/*
 * Tests WeChat Work login against a local HTTP server on port 18091, started once as a separate
 * Java process that runs stubs/wechat/WechatWorkStub.java and destroyed after all tests. code()
 * asks that server for a one-time code for a WeChat user id, and wechatLogin posts the code to the
 * application. A successful login result becomes the state for the authorization-code flow.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.Socket;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.lc.ibps.api.base.constants.StateEnum;

/**
 * 企业微信登录，经stubs/wechat下的替身（端口18091）
 */
class WechatLoginTest extends ApiTestBase {
	private static Process stub;

	@BeforeAll
	static void startStub() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		stub = new ProcessBuilder(java, "stubs/wechat/WechatWorkStub.java", "18091").inheritIO().start();
		// Polls up to 100 times at 200 ms intervals, about 20 seconds in all, and returns as soon
		// as the port accepts a connection.
		for(int i = 0; i < 100; i++) {
			try (Socket socket = new Socket("127.0.0.1", 18091)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("WeChat stand-in did not start");
	}

	@AfterAll
	static void stopStub() {
		stub.destroy();
	}

	private String code(String userId) {
		return (String) rest.getForObject("http://127.0.0.1:18091/connect/oauth2/authorize?userid=" + userId, Map.class).get("code");
	}

	private Map<String, Object> wechatLogin(String code) {
		return post("/user/login/wechat", Map.of("code", code));
	}

	@Test
	void wechatLoginGivesToken() {
		Map<String, Object> login = wechatLogin(code("WangWu"));
		assertState(StateEnum.SUCCESS, login);
		// The login data is passed as state to authorize, and the returned code is then exchanged
		// for a token whose uid is "4" for WangWu.
		Object authorizeCode = post("/oauth2/authorize?client_id=ibps-web&state=" + login.get("data"), null).get("data");
		Map<String, Object> token = post("/oauth2/accessToken", Map.of("grant_type", "authorization_code", "client_id", "ibps-web",
				"client_secret", "ibps-web-secret", "authorize_code", authorizeCode));
		assertEquals("4", data(token).get("uid"));
	}

	@Test
	void wechatRefusals() {
		String code = code("WangWu");
		wechatLogin(code);
		// The server removes a code when it is used, so a second login with the same code fails.
		assertState(StateEnum.ILLEGAL_WECHAT_ERROT, wechatLogin(code));
		assertState(StateEnum.ILLEGAL_WECHAT_ERROT, wechatLogin("no-such-code"));
		// A valid code for a WeChat id with no matching employee gives ERROR_EMPLOYEE.
		assertState(StateEnum.ERROR_EMPLOYEE, wechatLogin(code("Nobody")));
		// With a corp secret the local server rejects, login fails even with a fresh code, and the
		// property is cleared afterwards.
		System.setProperty("wechat.corpsecret", "wrong-secret");
		try {
			assertState(StateEnum.ILLEGAL_WECHAT_ERROT, wechatLogin(code("WangWu")));
		} finally {
			System.clearProperty("wechat.corpsecret");
		}
	}
}

/*
 * Tests the login limits in BaseProvider and the user endpoints around them. They cover wrong
 * passwords turning on the captcha for an IP, captcha images kept in Redis with an expiry, captcha
 * checks on login, and unlocking or resetting accounts. Locks are set up by writing status and
 * limit rows directly through JDBC, and each test resets those tables and the captcha switch
 * afterwards.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import cn.hutool.captcha.AbstractCaptcha;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.cloud.redis.utils.RedisUtil;

/**
 * 验证码、锁定与解锁
 */
class CaptchaUnlockTest extends ApiTestBase {
	/**
	 * Fixed forwarded address sent on the login-related calls, so the captcha flag stored under
	 * the client IP is the one the later checks read.
	 */
	private static final String IP = "10.0.0.41";
	@Autowired
	private UserConfig userConfig;

	@AfterEach
	void restore() {
		// userConfig is a shared bean, so a captcha switch turned on by one test must be turned
		// off again; the status reset and table wipe undo lock() and any real lock.
		userConfig.getCaptcha().setEnabled(false);
		System.clearProperty("ibps.tenant.enabled");
		jdbcTemplate.update("update ibps_party_user set status = 'actived' where account in ('lisi', 'wangwu', 'zhangsan')");
		jdbcTemplate.update("delete from ibps_party_user_limit");
	}

	private Map<String, Object> login(Map<String, Object> loginVo) {
		return post("/user/login", loginVo, "X-Forwarded-For", IP);
	}

	private void wrongPasswords(int times) {
		for(int i = 0; i < times; i++) {
			// Each call fails with a wrong password and raises lisi's retry counter by one.
			passwordGrant("ibps-web", "lisi", "wrong", "X-Forwarded-For", IP);
		}
	}

	@Test
	void captchaOpenAfterWrongPasswords() {
		// Before any failure the IP has no captcha flag; three wrong passwords set it, which
		// requires the captcha retry setting to be at most 3.
		assertEquals(false, get("/user/captchaOpen", "X-Forwarded-For", IP).get("data"));
		wrongPasswords(3);
		assertEquals(true, get("/user/captchaOpen", "X-Forwarded-For", IP).get("data"));
	}

	@Test
	void captchaImageOnlyWhenOn() {
		// With the captcha switch off, the image endpoint reports NOT_IMPLEMENTED_REQUEST.
		assertState(StateEnum.NOT_IMPLEMENTED_REQUEST, get("/user/captcha"));
		userConfig.getCaptcha().setEnabled(true);
		Map<String, Object> result = get("/user/captcha");
		assertTrue(((String) result.get("data")).startsWith("data:image/png;base64,"));
		// The image is stored under the requestId returned in variables; its TTL must be positive
		// and no longer than the configured timeout.
		String key = "ibps:test:login.captcha:" + ((Map<?, ?>) result.get("variables")).get("requestId");
		long ttl = RedisUtil.redisTemplate.getExpire(key);
		assertTrue(ttl > 0 && ttl <= userConfig.getCaptcha().getTimeout());
	}

	@Test
	void loginChecksCaptcha() {
		wrongPasswords(3);
		// Once the flag is set, login checks run in order: a missing requestId, then a missing
		// captcha, then a wrong code.
		assertEquals("请求ID为空，请传入请求验证码响应数据中requestId变量值！", login(Map.of("username", "lisi", "password", "123456")).get("cause"));
		assertEquals("验证码为空，请填写验证码！", login(Map.of("username", "lisi", "password", "123456", "requestId", "r1")).get("cause"));
		get("/user/captcha?requestId=r1", "X-Forwarded-For", IP);
		AbstractCaptcha captcha = (AbstractCaptcha) RedisUtil.redisTemplate.opsForValue().get("ibps:test:login.captcha:r1");
		// The "!" prefix makes the code certainly wrong. The next assert shows that a failed
		// attempt deletes the stored captcha, so a fresh requestId is fetched before the correct
		// attempt.
		assertEquals("验证码不正确！", login(Map.of("username", "lisi", "password", "123456", "requestId", "r1", "captcha", "!" + captcha.getCode())).get("cause"));
		assertFalse(RedisUtil.redisTemplate.hasKey("ibps:test:login.captcha:r1"));
		get("/user/captcha?requestId=r2", "X-Forwarded-For", IP);
		captcha = (AbstractCaptcha) RedisUtil.redisTemplate.opsForValue().get("ibps:test:login.captcha:r2");
		assertState(StateEnum.SUCCESS, login(Map.of("username", "lisi", "password", "123456", "requestId", "r2", "captcha", captcha.getCode())));
	}

	private void lock(String account, long unlockAt, String tenantId) {
		// Simulates a lock by setting the status and inserting a limit row with mode 'auto';
		// unlockAt is in epoch milliseconds.
		jdbcTemplate.update("update ibps_party_user set status = 'locked' where account = ?", account);
		jdbcTemplate.update("insert into ibps_party_user_limit(account, mode, unlock_time, tenant_id) values(?, 'auto', ?, ?)",
				account, new Timestamp(unlockAt), tenantId);
	}

	private String status(String account) {
		return jdbcTemplate.queryForObject("select status from ibps_party_user where account = ?", String.class, account);
	}

	@Test
	void unlockLiftsPassedLocksOnly() {
		// Two failures leave a retry counter so the test can check that unlock clears it. lisi's
		// unlock time is one second ago and wangwu's is ten minutes ahead, so only lisi is
		// released.
		wrongPasswords(2);
		lock("lisi", System.currentTimeMillis() - 1000, null);
		lock("wangwu", System.currentTimeMillis() + 600000, null);
		assertState(StateEnum.SUCCESS, post("/user/unlock", null, TOKEN_HEADER, accessToken("admin")));
		assertEquals("actived", status("lisi"));
		assertFalse(RedisUtil.redisTemplateInteger.hasKey("ibps:test:login.retry:lisi"));
		assertEquals("locked", status("wangwu"));
	}

	@Test
	void unlockPerApprovedTenant() {
		// With tenants enabled, the test expects the t1 row and the row without a tenant to be
		// released and the t3 row to stay locked.
		System.setProperty("ibps.tenant.enabled", "true");
		lock("lisi", System.currentTimeMillis() - 1000, "t1");
		lock("zhangsan", System.currentTimeMillis() - 1000, null);
		lock("wangwu", System.currentTimeMillis() - 1000, "t3");
		assertState(StateEnum.SUCCESS, post("/user/unlock", null, TOKEN_HEADER, accessToken("admin")));
		assertEquals("actived", status("lisi"));
		assertEquals("actived", status("zhangsan"));
		assertEquals("locked", status("wangwu"));
	}

	@Test
	void removeAutoCacheRestartsCounter() {
		wrongPasswords(2);
		// After two failures and a reset, the next wrong password counts as 1 and gets the plain
		// message instead of reaching the captcha threshold.
		assertState(StateEnum.SUCCESS, post("/user/removeAutoCache", new String[] { "lisi" }, TOKEN_HEADER, accessToken("admin")));
		assertEquals("密码错误", passwordGrant("ibps-web", "lisi", "wrong").get("cause"));
		assertEquals(1, RedisUtil.redisTemplateInteger.opsForValue().get("ibps:test:login.retry:lisi"));
	}

	@Test
	void badTokenRefused() {
		// An invalid token is refused on both endpoints, and a valid token of a non-admin gets
		// ERROR_ORG.
		assertState(StateEnum.ILLEGAL_TOKEN, post("/user/unlock", null, TOKEN_HEADER, "bad"));
		assertState(StateEnum.ILLEGAL_TOKEN, post("/user/removeAutoCache", new String[] { "lisi" }, TOKEN_HEADER, "bad"));
		assertState(StateEnum.ERROR_ORG, post("/user/removeAutoCache", new String[] { "lisi" }, TOKEN_HEADER, accessToken("lisi")));
	}
}

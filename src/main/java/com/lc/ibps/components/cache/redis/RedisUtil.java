/*
 * Searches Redis keys by prefix with SCAN and reads their remaining lifetimes. Both go through the
 * string template of the cloud RedisUtil, so that component must be constructed first.
 */
package com.lc.ibps.components.cache.redis;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.data.redis.core.Cursor;
import org.springframework.data.redis.core.ScanOptions;

/**
 * redis键查询工具
 */
public class RedisUtil {

	/**
	 * 单例
	 */
	public static class Singleton {
		/**
		 * Created when the Singleton class is first loaded.
		 */
		private static final RedisUtil INSTANCE = new RedisUtil();

		public static RedisUtil getInstance() {
			return INSTANCE;
		}
	}

	/**
	 * 以SCAN查找以prefix开头的键
	 * @param count 最多返回的个数
	 * @param prefix 键前缀
	 */
	public Set<String> findByPrefix(int count, String prefix) {
		Set<String> keys = new LinkedHashSet<String>();
		// count(1000) is only a batch-size hint for each SCAN step; the method's count parameter
		// is what caps the results. Characters such as * or ? in the prefix act as glob wildcards.
		ScanOptions options = ScanOptions.scanOptions().match(prefix + "*").count(1000).build();
		// try-with-resources closes the cursor and releases its connection even when the loop
		// stops early.
		try (Cursor<String> cursor = com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplateString.scan(options)) {
			// Stops once count keys are collected, so a count of 0 returns an empty set; the
			// linked set keeps SCAN order and drops repeated keys.
			while(cursor.hasNext() && keys.size() < count) {
				keys.add(cursor.next());
			}
		}
		return keys;
	}

	/** 剩余有效期（秒） */
	public long ttl(String key) {
		// Seconds remaining, -1 for a key with no expiry and -2 for a missing key.
		return com.lc.ibps.cloud.redis.utils.RedisUtil.redisTemplateString.getExpire(key);
	}
}

/*
 * Builds three Redis templates from the connection factory when Spring creates this component,
 * then publishes them in static fields so static helpers elsewhere can reach Redis. The fields
 * stay null until that construction has run.
 */
package com.lc.ibps.cloud.redis.utils;

import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.serializer.GenericToStringSerializer;
import org.springframework.data.redis.serializer.JdkSerializationRedisSerializer;
import org.springframework.data.redis.serializer.RedisSerializer;
import org.springframework.stereotype.Component;

/**
 * redis模板，启动时由连接工厂创建；三个模板的键与hash键都是普通字符串
 */
@Component
public class RedisUtil {
	/** 值与hash值为Java序列化对象 */
	public static RedisTemplate<String, Object> redisTemplate;
	public static StringRedisTemplate redisTemplateString;
	/** 值为数字字符串，可自增 */
	public static RedisTemplate<String, Integer> redisTemplateInteger;

	public RedisUtil(RedisConnectionFactory factory) {
		// Object template with string keys and hash keys and Java serialization for values and
		// hash values, so stored objects must be Serializable.
		RedisTemplate<String, Object> objectTemplate = new RedisTemplate<String, Object>();
		objectTemplate.setConnectionFactory(factory);
		objectTemplate.setKeySerializer(RedisSerializer.string());
		objectTemplate.setHashKeySerializer(RedisSerializer.string());
		objectTemplate.setValueSerializer(new JdkSerializationRedisSerializer());
		objectTemplate.setHashValueSerializer(new JdkSerializationRedisSerializer());
		// afterPropertiesSet initializes the serializers, which is needed because the template is
		// built by hand outside the container.
		objectTemplate.afterPropertiesSet();
		RedisTemplate<String, Integer> integerTemplate = new RedisTemplate<String, Integer>();
		integerTemplate.setConnectionFactory(factory);
		integerTemplate.setKeySerializer(RedisSerializer.string());
		// GenericToStringSerializer stores integers as decimal text, which is the form Redis INCR
		// works on.
		integerTemplate.setValueSerializer(new GenericToStringSerializer<Integer>(Integer.class));
		integerTemplate.afterPropertiesSet();
		// Each static field is assigned only after its template is fully set up.
		redisTemplate = objectTemplate;
		// StringRedisTemplate initializes itself when its constructor receives the factory.
		redisTemplateString = new StringRedisTemplate(factory);
		redisTemplateInteger = integerTemplate;
	}
}

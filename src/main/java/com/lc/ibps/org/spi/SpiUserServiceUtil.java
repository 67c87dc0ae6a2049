/*
 * Each call scans the classpath anew through ServiceLoader and throws IllegalStateException when
 * no implementation is registered.
 */
package com.lc.ibps.org.spi;

import java.util.ServiceLoader;

/**
 * 加载SpiUserService实现
 */
public class SpiUserServiceUtil {

	/** 第一个注册的实现 */
	public static SpiUserService load() {
		return ServiceLoader.load(SpiUserService.class).findFirst()
				.orElseThrow(() -> new IllegalStateException("没有SpiUserService实现"));
	}
}

/*
 * Spring hands the application context to this component at startup and the component keeps it in
 * a static field. Static getBean and getProperty then read beans and environment properties
 * through that context, so they work only after Spring has called setApplicationContext.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 应用上下文工具：取Bean与配置
 */
@Component
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	public static String getProperty(String key) {
		return context.getEnvironment().getProperty(key);
	}
}

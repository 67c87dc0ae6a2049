/*
 * Keeps a forced tenant ID per thread. Callers set it, read it during the work, and clear it
 * afterwards, because pooled threads would otherwise carry the value into later requests.
 */
package com.lc.ibps.base.saas.context;

/**
 * 当前线程强制使用的租户
 */
public class TenantContext {
	private static final ThreadLocal<String> FORCE_TENANT = new ThreadLocal<String>();

	public static void forceTenant(String tenantId) {
		FORCE_TENANT.set(tenantId);
	}

	public static void clearForceTenant() {
		FORCE_TENANT.remove();
	}

	/** 强制租户ID，未设置时为null */
	public static String getForceTenant() {
		return FORCE_TENANT.get();
	}
}

/*
 * Reads the tenant switch from application properties; a missing value or any text other than
 * "true" in any case parses as false.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

/**
 * 多租户开关
 */
public class TenantUtil {

	/** 配置ibps.tenant.enabled，默认关闭 */
	public static boolean isTenantEnabled() {
		return Boolean.parseBoolean(AppUtil.getProperty("ibps.tenant.enabled"));
	}
}

package com.lc.ibps.org.spi;

import java.util.List;
import java.util.Map;

/**
 * 用户租户信息服务，由java.util.ServiceLoader加载
 */
@SuppressWarnings("rawtypes")
public interface SpiUserService {

	/** 是否租户管理员 */
	boolean isTenantAdmin(String account);

	/** 主租户（id、name），没有时为空Map */
	Map<String, Object> getMainTenantByAccount(String account);

	/** 用户所属租户（id、name），可修改的列表 */
	List<Map> findTenantByAccount(String account);
}

/*
 * Spring passes the property to the instance setter, which copies it into a static flag; until
 * that runs, the flag reads false.
 */
package com.lc.ibps.register.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 注册常量，启动时从配置ibps.register.enabled读取
 */
@Component
public class RegDBConstants {
	/** 是否启用注册用户（手机号账号） */
	public static boolean REGISTER_ENABLED = false;

	@Value("${ibps.register.enabled:false}")
	public void setRegisterEnabled(boolean registerEnabled) {
		REGISTER_ENABLED = registerEnabled;
	}
}

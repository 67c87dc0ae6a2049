/*
 * Starts the Spring Boot application for the authentication server, scanning components from this
 * package downward.
 */
package com.lc.ibps;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * IBPS认证中心启动类
 */
@SpringBootApplication
public class OauthServerApplication {

	/**
	 * Passes command-line arguments to Spring Boot so they can override configured properties at
	 * launch.
	 */
	public static void main(String[] args) {
		SpringApplication.run(OauthServerApplication.class, args);
	}
}

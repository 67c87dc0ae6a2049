/*
 * Hashes text with SHA-256 through hutool and returns the digest as a hex string.
 */
package com.lc.ibps.base.core.encrypt;

import cn.hutool.crypto.SecureUtil;

/**
 * 加密工具
 */
public class EncryptUtil {

	/** SHA-256摘要，十六进制小写 */
	public static String encryptSha256(String text) {
		return SecureUtil.sha256(text);
	}
}

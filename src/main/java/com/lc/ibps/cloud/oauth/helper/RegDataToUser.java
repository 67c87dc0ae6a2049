/*
 * Builds a user object from a registration record, so a registered person can log in with the
 * mobile number as the account. The record's ID, name and password carry over, and the status is
 * fixed to "actived".
 */
package com.lc.ibps.cloud.oauth.helper;

import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.register.persistence.entity.RegDataPo;

/**
 * 注册用户转为用户
 */
public class RegDataToUser {

	public static PartyUserPo toUser(RegDataPo regData) {
		PartyUserPo user = new PartyUserPo();
		user.setUserId(regData.getId());
		user.setAccount(regData.getMobile());
		user.setFullname(regData.getName());
		user.setPassword(regData.getPassword());
		user.setStatus("actived");
		return user;
	}
}

package com.lc.ibps.org.party.persistence.entity;

/**
 * 用户（仓库返回的默认实现）
 */
public class DefaultPartyUserPo extends PartyUserPo {
}

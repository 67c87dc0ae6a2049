/*
 * Employee record whose id equals the user ID, so employee and user data are linked by that shared
 * value.
 */
package com.lc.ibps.org.party.persistence.entity;

/**
 * 员工，id与用户ID相同；positions为岗位ID，逗号分隔
 */
public class PartyEmployeePo {
	private String id;
	private String name;
	private String groupID;
	/**
	 * Position IDs stored as one comma-separated string, for example two positions held as
	 * "p1,p2".
	 */
	private String positions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public String getPositions() {
		return positions;
	}

	public void setPositions(String positions) {
		this.positions = positions;
	}
}

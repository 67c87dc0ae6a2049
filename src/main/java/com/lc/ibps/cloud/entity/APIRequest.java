/*
 * Paging input for query endpoints; BaseProvider.getQueryFilter turns pageNo and pageSize into a
 * Page.
 */
package com.lc.ibps.cloud.entity;

/**
 * 接口请求参数：分页
 */
public class APIRequest {
	/**
	 * Defaults give the first page of ten rows when the request omits both values.
	 */
	private int pageNo = 1;
	private int pageSize = 10;

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}

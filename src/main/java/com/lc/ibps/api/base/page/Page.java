/*
 * Holds page request values and normalizes bad input: a page number below 1 becomes 1, and a page
 * size below 1 becomes 10.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页参数
 */
public class Page {
	private int pageNo;
	private int pageSize;

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo < 1 ? 1 : pageNo;
		this.pageSize = pageSize < 1 ? 10 : pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/** 当前页第一条记录的下标 */
	public int getStartIndex() {
		// Zero-based offset; for example, page 3 with size 10 starts at index 20.
		return (pageNo - 1) * pageSize;
	}
}

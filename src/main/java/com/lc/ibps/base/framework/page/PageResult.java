/*
 * Holds a paging summary (page, limit and total count) that can only be set through the
 * constructor.
 */
package com.lc.ibps.base.framework.page;

/**
 * 分页结果
 */
public class PageResult {
	private int page;
	private int limit;
	private int totalCount;

	public PageResult(int page, int limit, int totalCount) {
		this.page = page;
		this.limit = limit;
		this.totalCount = totalCount;
	}

	public int getPage() {
		return page;
	}

	public int getLimit() {
		return limit;
	}

	public int getTotalCount() {
		return totalCount;
	}
}

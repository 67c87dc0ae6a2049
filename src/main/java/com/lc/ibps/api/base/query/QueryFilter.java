/*
 * Wraps the paging parameters of a query; the page is stored exactly as given, so it may be null.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

/**
 * 查询条件
 */
public class QueryFilter {
	private Page page;

	public QueryFilter(Page page) {
		this.page = page;
	}

	public Page getPage() {
		return page;
	}
}

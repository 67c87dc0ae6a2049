/*
 * An ArrayList that also carries the paging result of the query that filled it;
 * BaseProvider.getAPIPageList reads that result back out.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;

/**
 * 带分页结果的列表
 */
public class PageList<E> extends ArrayList<E> {
	private static final long serialVersionUID = 1L;
	private PageResult pageResult;

	public PageResult getPageResult() {
		return pageResult;
	}

	public void setPageResult(PageResult pageResult) {
		this.pageResult = pageResult;
	}
}

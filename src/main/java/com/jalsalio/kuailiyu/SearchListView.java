/*
 * Reuses the news list's pull handling, storage and paging for search, with both requests sending
 * list_type "3", the keyword as id, and no day. The header labels are changed to search wording.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;

import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.NewsRow;

import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.GenericHelper;
import meldatia.net.Mon;

public class SearchListView extends NewsListView
{
	protected String keyword;

	public SearchListView(Context ctx, final CateTab tab, GenericHelper<NewsRow> adapterContent, ImageLoader loader)
	{
		super(ctx, tab, adapterContent, loader);
		getHeaderLayout().setPullLabel("放开启动搜索");
		getHeaderLayout().setRefreshingLabel("正在搜索");
		// A fixed initial keyword is sent until setKeyword replaces it; requests read the field
		// when they are built, so a change applies from the next pull.
		keyword = "ASDFGHJK";
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * The inherited refresh still stores the results under the tab's category and day.
	 */
	@Override
	public Mon getUpdateMon(int pagesize)
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "3").put("pagesize",
				"" + pagesize).put("page", String.valueOf(1)).put("id", keyword).asGet();

	}

	@Override
	public Mon getExpandMon(int currentPage)
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "3")
				.put("pagesize", "20").put("page", String.valueOf(currentPage)).put("id", keyword).asGet();

	}
}

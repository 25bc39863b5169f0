/*
 * Keeps a pull-to-refresh list of one tab's news rows in step with the site API and a local
 * NewsRow table. A header pull runs refresh, which replaces every stored row for the tab's
 * category and day with a freshly fetched first page. A footer pull runs expand, which fetches the
 * next 20-row page and appends only rows whose ids are not yet listed. Each load does its network
 * call in execute and its database writes in afterExecution, inside one startEdit/endEdit edit.
 * Subclasses change the requests by overriding getUpdateMon and getExpandMon.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.NewsRow;
import com.jalsalio.kuailiyu.theme.Theme;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import meldatia.action.AsyncAction;
import meldatia.adapter.FaceDataAdapter;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.data.DataAgent;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;
import meldatia.database.RawFaceData;
import meldatia.json.JSONConverter;
import meldatia.net.Mon;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListView extends PullToRefreshListView
{
	/**
	 * Tab whose id and day scope the stored rows, the delete in refresh and the request
	 * parameters.
	 */
	protected CateTab tab;
	/**
	 * Preference store keyed by the tab's string form; refresh writes "1" there and expand writes
	 * currentPage.
	 */
	protected DataAgent da;
	/**
	 * Adapter whose row count picks between expand and refresh and sets expand's page, and whose
	 * list expand checks for duplicate ids.
	 */
	protected FaceDataAdapter<NewsRow> fda;
	protected ImageLoader loader;
	/**
	 * Starts at 1; expand writes it to the preferences after a successful load.
	 */
	protected int currentPage = 1;

	public NewsListView(Context ctx, final CateTab tab, GenericHelper<NewsRow> adapterContent, ImageLoader loader)
	{
		// Mode.BOTH lets the header and the footer both be pulled, and onRefresh below maps them
		// to refresh and expand.
		super(ctx, Mode.BOTH);
		this.tab = tab;
		this.loader = loader;
		this.da = new DataAgent(ctx);
		getHeaderLayout().setDefaultDrawableResId(R.drawable.kuailiyu_loading);
		getFooterLayout().setDefaultDrawableResId(R.drawable.kuailiyu_loading);

		getHeaderLayout().setPullLabel("继续下拉获取最新讯息");
		getHeaderLayout().setReleaseLabel("放开获取最新讯息");

		getFooterLayout().setPullLabel("继续上拉获取更多讯息");
		getFooterLayout().setReleaseLabel("放开获取更多讯息");

		fda = new NewsListAdapter<NewsRow>(ctx, adapterContent, loader, tab);
		// Applies the current theme's text colour on every pull event, so the loading labels
		// follow the theme in force at that moment.
		setOnPullEventListener(new OnPullEventListener<ListView>()
		{
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction)
			{
				getLoadingLayoutProxy().setTextColor(Theme.get().getColorText());
			}

		});
		setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			// A visible header means reload from page one. A visible footer means append the next
			// page, but with an empty adapter there is nothing to page from, so it falls back to a
			// full reload. If neither layout shows, it reloads.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Do work to refresh the list here.

				if (getHeaderLayout().isShown())
				{
					Log.d(Config.TAG, "start to refresh data ");
					refresh(refreshView);
				}
				else if (getFooterLayout().isShown())
				{
					Log.d(Config.TAG, "start to expand data ");
					if (fda.getCount() > 0)
						expand(refreshView);
					else
						refresh(refreshView);
				}
				else
				{
					refresh(refreshView);
				}
			}
		});
		setAdapter(fda);
		getRefreshableView().setDivider(null);
		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter item is looked up one below the list position, while onClickItem
				// gets the raw position and view.
				fda.onClickItem(position, view, fda.getItem(position - 1));

			}
		});
	}

	public void refresh(final PullToRefreshBase<ListView> ptrb)
	{
		new AsyncAction<JSONObject>(getContext())
		{

			@Override
			public void afterExecution(JSONObject result)
			{
				// Only a non-null response whose "data" is a non-empty JSON array touches the
				// table; anything else, including a failed request, leaves stored rows as they are
				// and shows the retry toast.
				if (result != null && result.has("data") && (result.opt("data") instanceof JSONArray) && result.optJSONArray("data").length() > 0)
				{
					RawFaceData rfd = new RawFaceData(getContext(), Config.DBNAME, true);
					try
					{
						GenericHelper<NewsRow> helper = new GenericHelper<NewsRow>(rfd, NewsRow.class);
						NewsRow art;
						rfd.startEdit();
						// The delete runs inside the same edit as the inserts, so a committed edit
						// leaves the table holding exactly the new response; both ids are escaped
						// as SQL string literals.
						rfd.delete("NewsRow", "where categoryID=" + DatabaseUtils.sqlEscapeString(String.valueOf(tab.getId())) + " and dayID="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(tab.getDay())));
						for (int i = 0; i < result.getJSONArray("data").length(); i++)
						{
							art = JSONConverter.toObject(result.getJSONArray("data").getJSONObject(i), NewsRow.class);
							art.setCategoryID(tab.getId());
							art.setDayID(tab.getDay());
							// Position is the row's index in the response, 0 for the first,
							// keeping the server's order.
							art.setPosition(i);
							helper.insert(art);
							Log.d(Config.TAG, "insert article " + art.getId() + ": " + art.getTitle());
						}
						da.putPreference(tab.toString(), "1");
						rfd.endEdit();
						fda.refresh();
					}
					catch (Exception ex)
					{
						Log.e(Config.TAG, null, ex);
						// An edit that failed part way is undone.
						rfd.cancelEdit();
					}
				}
				else
				{
					Toast.makeText(context, "请连接网络后再试", Toast.LENGTH_SHORT).show();
				}
				// Both branches reach this, so the pull indicator stops even on failure, and
				// onRefreshDone then gets the response, which may be null.
				ptrb.onRefreshComplete();
				NewsListView.this.onRefreshDone(result);
			}

			@Override
			public boolean execute(Context cntxt)
			{
				try
				{
					FaceData fd = new FaceData(getContext(), Config.DBNAME);
					Cursor c = fd.query("select count(*) from NewsRow where categoryID=" + DatabaseUtils.sqlEscapeString(String.valueOf(tab.getId()))
							+ " and dayID=" + DatabaseUtils.sqlEscapeString(String.valueOf(tab.getDay())));
					c.moveToNext();
					int pagesize = c.getInt(0);
					c.close();
					// Stored count clamped to 20..60: 0 rows asks for 20, 35 asks for 35, 100 asks
					// for 60, so a reload returns as many rows as the list held, within those
					// bounds.
					pagesize = Math.max(20, pagesize);
					pagesize = Math.min(60, pagesize);

					Mon mon = getUpdateMon(pagesize);
					JSONObject result = mon.sendAndWrap();

					setResult(result);
					return true;
				}
				catch (Exception ex)
				{
					Log.e(Config.TAG, null, ex);
				}
				return false;
			}
		}.silence().execute();
	}


	/**
	 * Empty hook called at the end of refresh's result handling with the raw response, null when
	 * the request failed; expand never calls it.
	 */
	public void onRefreshDone(JSONObject result)
    {
    }

	public void expand(final PullToRefreshBase<ListView> ptrb)
	{
		new AsyncAction<JSONObject>(getContext())
		{
			@Override
			public void afterExecution(JSONObject result)
			{
				if (result != null && result.has("data") && (result.opt("data") instanceof JSONArray) && result.optJSONArray("data").length() > 0)
				{
					RawFaceData rfd = new RawFaceData(getContext(), Config.DBNAME, true);
					try
					{
						GenericHelper<NewsRow> helper = new GenericHelper<NewsRow>(rfd, NewsRow.class);
						NewsRow art;
						rfd.startEdit();
						for (int i = 0; i < result.getJSONArray("data").length(); i++)
						{
							art = JSONConverter.toObject(result.getJSONArray("data").getJSONObject(i), NewsRow.class);
							// Ids already in the adapter list are skipped, so rows the server
							// returns again on a later page are not duplicated.
							if (!findNews(art.getId()))
							{
								art.setCategoryID(tab.getId());
								art.setDayID(tab.getDay());
								// Position comes from the adapter count at insert time, placing
								// new rows after the existing ones.
								art.setPosition(fda.getCount());
								helper.insert(art);
								// Added to the in-memory list as well as the table, so findNews
								// also sees rows added earlier from the same response.
								fda.getList().add(art);
								Log.d(Config.TAG, "insert article " + art.getId() + ": " + art.getTitle());
							}
							else
							{
								Log.d(Config.TAG, "article " + art.getId() + ": " + art.getTitle() + " already exist!");
							}
						}
						rfd.endEdit();
						fda.refresh();
						da.putPreference(tab.toString(), String.valueOf(currentPage));
					}
					catch (Exception ex)
					{
						Log.e(Config.TAG, null, ex);
						// An edit that failed part way is undone, and the list shows the stored rows again.
						rfd.cancelEdit();
						fda.refresh();
					}
				}
				else
				{
					Toast.makeText(context, "请连接网络后再试", Toast.LENGTH_SHORT).show();
				}
				ptrb.onRefreshComplete();
			}

			// Linear scan of the adapter list comparing ids with equals.
			private boolean findNews(String id)
			{
				for (NewsRow row : fda.getList())
				{
					if (id.equals(row.getId()))
						return true;
				}
				return false;
			}

			@Override
			public boolean execute(Context cntxt)
			{
				// Example: with 45 rows loaded, floor(2.25)+1 = 3, and page 3 covers rows 40 to
				// 59, so rows 40 to 44 come back again and findNews drops them.
				try
				{
					// next page is derived from the number of rows already loaded, 20 per page
					Mon mon = getExpandMon((int) Math.floor(fda.getCount() / 20.0) + 1);

					Log.d(Config.TAG, " expand params=" + mon.getOrderedParameters());
					result = mon.sendAndWrap();
					Log.d(Config.TAG, "result=" + result.toString());
					setResult(result);
					return true;
				}
				catch (Exception ex)
				{
					Log.e(Config.TAG, null, ex);
				}
				return false;
			}
		}.silence().execute();
	}

	/**
	 * First page at the given size, scoped by tab id and day, sent as a GET.
	 */
	public Mon getUpdateMon(int pagesize)
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "1").put("pagesize",
				String.valueOf(pagesize)).put("page", String.valueOf(1)).put("id", tab.getId()).put("day", tab.getDay()).asGet();

	}

	/**
	 * Same request for a given page at a fixed size of 20, matching the divisor expand uses to
	 * choose the page; the parameter shadows the field of the same name.
	 */
	public Mon getExpandMon(int currentPage)
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "1").put("pagesize",
				"20").put("page", String.valueOf(currentPage)).put("id", tab.getId()).put("day", tab.getDay()).asGet();

	}
}

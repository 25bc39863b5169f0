/*
 * Keeps a pull-to-refresh list of one tab's news rows in step with the site API and a local
 * NewsRow table, using 10-row pages. Refresh fetches page one and merges it into the current list.
 * If the list's top item is found further down the response, only the rows above it are inserted
 * at the front and the old rows are renumbered. If the top item is missing, or the list is empty,
 * every row for the tab's category and day is replaced. Expand takes its page from a counter kept
 * in preferences, so successive footer pulls walk forward one page at a time.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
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
import meldatia.database.GenericHelper;
import meldatia.database.RawFaceData;
import meldatia.json.JSONConverter;
import meldatia.net.Mon;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListViewOld extends PullToRefreshListView
{
	protected CateTab tab;
	protected DataAgent da;
	protected FaceDataAdapter<NewsRow> fda;
	protected ImageLoader loader;
	/**
	 * expand sets this to the stored page plus one and writes it back on success; a rebuild in
	 * refresh resets the stored value to 1.
	 */
	protected int currentPage = 1;

	public NewsListViewOld(Context ctx, final CateTab tab, GenericHelper<NewsRow> adapterContent, ImageLoader loader)
	{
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
		setOnPullEventListener(new OnPullEventListener<ListView>()
		{
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction)
			{
				getLoadingLayoutProxy().setTextColor(Theme.get().getColorText());
			}

		});
		setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			// A visible header reloads. A visible footer appends the next page unless the adapter
			// is empty, in which case it reloads. If neither layout shows, it reloads.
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
				// gets the raw position.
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
				// Only a non-null response whose "data" is a non-empty array changes anything;
				// otherwise the retry toast is shown.
				if (result != null && result.has("data") && (result.opt("data") instanceof JSONArray) && result.optJSONArray("data").length() > 0)
				{
					RawFaceData rfd = new RawFaceData(getContext(), Config.DBNAME, true);
					try
					{
						GenericHelper<NewsRow> helper = new GenericHelper<NewsRow>(rfd, NewsRow.class);
						NewsRow art;
						rfd.startEdit();
						// The id at the top of the current list marks where already-shown rows
						// begin in the response.
						String newestID = null;
						if (fda.getCount() > 0)
							newestID = fda.getItem(0).getId();

						boolean rebuildList = false;
						if (newestID != null)
						{
							int newestDataRow = -1;
							// Scans the whole response without stopping, so with repeated ids the
							// last match wins.
							for (int i = 0; i < result.getJSONArray("data").length(); i++)
							{
								if (result.getJSONArray("data").getJSONObject(i).optString("id", "").equals(newestID))
								{
									newestDataRow = i;
								}
							}

							// Example: list [A,B,C] and response [X,Y,A,B] give newestDataRow 2. X
							// and Y go to positions 0 and 1 in the table and the list, then A, B
							// and C are renumbered 2, 3 and 4; response rows from index 2 on are
							// not inserted. A match at index 0 means nothing newer, so the table
							// is left unchanged.
							if (newestDataRow > 0) // 只插入列表之前的文章

							{
								for (int i = 0; i < newestDataRow; i++)
								{
									art = JSONConverter.toObject(result.getJSONArray("data").getJSONObject(i), NewsRow.class);
									art.setCategoryID(tab.getId());
									art.setDayID(tab.getDay());
									art.setPosition(i);
									helper.insert(art);
									fda.getList().add(i, art);
									Log.d(Config.TAG, "insert article " + art.getId() + " @ position " + i);
								}
								// Runs after the front inserts, so index i already counts the new
								// rows ahead of the old ones.
								for (int i = newestDataRow; i < fda.getCount(); i++) // 将老文章重新排列
								{
									fda.getItem(i).setPosition(i);
									helper.update(fda.getItem(i));
								}
							}
							else if (newestDataRow < 0)
								rebuildList = true;
						}
						else
							rebuildList = true;

						// Taken when the list was empty or its top item is absent from the
						// response. Every row for the tab's category and day is replaced by the
						// response in its order, and the stored page resets to 1.
						if (rebuildList) // 构建新列表
						{
							rfd.delete("NewsRow", "where categoryID=" + DatabaseUtils.sqlEscapeString(String.valueOf(tab.getId())) + " and dayID="
									+ DatabaseUtils.sqlEscapeString(String.valueOf(tab.getDay())));
							for (int i = 0; i < result.getJSONArray("data").length(); i++)
							{
								art = JSONConverter.toObject(result.getJSONArray("data").getJSONObject(i), NewsRow.class);
								art.setCategoryID(tab.getId());
								art.setDayID(tab.getDay());
								art.setPosition(i);
								helper.insert(art);
								Log.d(Config.TAG, "insert article " + art.getId() + ": " + art.getTitle());
							}
							da.putPreference(tab.toString(), "1");
						}
						// Commits whichever path ran, then the adapter reloads.
						rfd.endEdit();
						fda.refresh();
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
				// Reached on both branches, so the indicator stops and onRefreshDone gets the
				// response, null on failure.
				ptrb.onRefreshComplete();
				NewsListViewOld.this.onRefreshDone(result);
			}

			@Override
			public boolean execute(Context cntxt)
			{
				try
				{
					// Always page 1 at a fixed size of 10, whatever the list holds.
					Mon mon = getUpdateMon();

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
	 * Appends the next stored page, skipping ids already listed.
	 */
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
							if (!findNews(art.getId()))
							{
								art.setCategoryID(tab.getId());
								art.setDayID(tab.getDay());
								// Uses the adapter count at insert time, so appended rows follow
								// the existing ones.
								art.setPosition(fda.getCount());
								helper.insert(art);
								// Kept in the in-memory list too, so findNews catches repeats
								// later in the same response.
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

			// Linear scan of the adapter list by id.
			private boolean findNews(String id)
			{
				for (NewsRow row : fda.getList())
					if (id.equals(row.getId()))
						return true;
				return false;
			}

			@Override
			public boolean execute(Context cntxt)
			{
				try
				{
					// Example: a stored "1" gives page 2; on success "2" is written back, so the
					// next pull asks for page 3. A non-numeric stored value throws here, is caught
					// below and makes execute return false.
					currentPage = Integer.parseInt(da.getPreference(tab.toString(), "1")) + 1;
					Mon mon = getExpandMon(currentPage);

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
	 * First page, 10 rows, scoped by tab id and day.
	 */
	public Mon getUpdateMon()
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "1").put("pagesize",
				"10").put("page", String.valueOf(1)).put("id", tab.getId()).put("day", tab.getDay()).asGet();

	}

	/**
	 * The page sent is read from the currentPage field, which execute sets just before calling, so
	 * it equals the argument.
	 */
	public Mon getExpandMon(int page)
	{
		return new Mon(Config.SITE_API).put("op", "mobile").put("a", "lists").put("list_type", "1").put("pagesize",
				"10").put("page", String.valueOf(currentPage)).put("id", tab.getId()).put("day", tab.getDay()).asGet();

	}

	/**
	 * Empty hook receiving refresh's raw response; subclasses may override it.
	 */
	public void onRefreshDone(JSONObject result)
	{
	}
}

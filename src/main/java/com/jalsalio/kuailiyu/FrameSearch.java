/*
 * Shows a search box, a status line and a result list. Whether the device had network at creation
 * picks the data source once. Online, a SearchListView fetches results for a synthetic
 * "SearchResult" tab. Offline, a NewsListAdapter queries locally stored Article rows by title or
 * description. Pressing the keyboard's search action calls search(). On destroy, NewsRow rows
 * stored under the synthetic tab's id and day are deleted.
 */
package com.jalsalio.kuailiyu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalsalio.kuailiyu.data.Article;
import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.NewsRow;
import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.Theme;

import meldatia.cache.ImageCacher;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;
import meldatia.phone.PhoneUtil;

import org.json.JSONObject;

public class FrameSearch extends KuailiyuFace {
    private EditText et;
    private NewsListAdapter adapter;
    protected SearchListView pullToRefreshView;
    private boolean attached;
    private CateTab searchTab;
    protected FaceData fd;
    protected GenericHelper<NewsRow> helper;
    protected ImageLoader loader;
    protected TextView tvStatus;

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The search box and status line share a column at the top, above the divider and the
        // list.
        maker.addColLayout(false, maker.layFW(0.0F));
        maker.setScalablePadding(maker.getLastLayout(), 16, 20, 16, 0);
        et = maker.add(maker.createEditText(""), maker.layFW(0.0F));
        et.setBackgroundResource(R.drawable.search_form);
        et.setTextSize(16f);
        et.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        maker.setScalablePadding(et, 16, 0, 16, 0);
        et.setSingleLine(true);
        et.setHint("搜索文章");
        et.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only the search action is consumed; other actions return false and get the default
        // handling.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    PhoneUtil.hideKeyboard(v);
                    // The raw text is passed untrimmed, so an empty box still triggers a search.
                    search(v.getText().toString());
                    return true;
                }

                return false;
            }
        });
        tvStatus = maker.add(maker
                .createStyledText("正在搜索...")
                .color(Theme.get().getColorTextLight())
                .size(Fonts.get().getSizeMinor()).get(), maker.layFW());
        // Hidden until the first search; the online list's callback hides it again when a request
        // fails.
        tvStatus.setVisibility(View.GONE);
        maker.setScalablePadding(tvStatus, 6, 10, 6, 10);

        createLine(maker);
        maker.escape();
        // Opens the keyboard right away so the user can type immediately.
        PhoneUtil.showKeyboard(this, et);

        // Created before the network branch so onDestroy can always read its id and day.
        searchTab = new CateTab();
        // News
        fd = new FaceData(this, Config.DBNAME);
        helper = new GenericHelper<NewsRow>(fd, NewsRow.class);
        loader = new ImageLoader(this, new ImageCacher(new FaceData(this,
                Config.DBNAME_IMAGE), getExternalCacheDir()), R.drawable.news_pic);
        // The network is checked once here, so only one of pullToRefreshView and adapter is ever
        // created, and search() uses the one that was.
        if (PhoneUtil.hasNetwork(this)) {
            // The delete in onDestroy matches on this same id and day.
            searchTab.setId("SearchResult");
            searchTab.setDay("0");
            searchTab.setName("搜尋結果");
            pullToRefreshView = new SearchListView(this,
                    searchTab, helper, loader) {
                @Override
                public void onRefreshDone(JSONObject result) {
                    // result is null when the request failed (the list then asks for a network).
                    // optString gives "" when "total" is missing, so the text then reads
                    // "共有条搜索结果".
                    if (result == null)
                        tvStatus.setVisibility(View.GONE);
                    else
                        tvStatus.setText("共有" + result.optString("total") + "条搜索结果");
                }
            };
            maker.add(pullToRefreshView, maker.layFF());
        } else {
            // The offline list reads Article rows from the news database instead of fetching.
            adapter = new NewsListAdapter<Article>(this,
                    new GenericHelper<Article>(new FaceData(this, Config.DBNAME), Article.class),
                    new ImageLoader(
                            this,
                            new ImageCacher(new FaceData(this,
                                    Config.DBNAME_IMAGE), getExternalCacheDir()),
                            R.drawable.news_pic), "ADSFGHJK");
            maker.addListView(adapter);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected void search(String keyword) {
        // The status shows the keyword until the online list's callback replaces it with the
        // result count.
        tvStatus.setText("正在搜索包含'" + keyword + "'的文章...");
        tvStatus.setVisibility(View.VISIBLE);
        if (pullToRefreshView != null) {
            pullToRefreshView.setKeyword(keyword);
            pullToRefreshView.setRefreshing();
        } else {
            // quotes are doubled so the keyword stays inside the SQL string literal
            String safeKeyword = keyword == null ? null : keyword.replace("'", "''");
            // For keyword rain, this gives where title like '%rain%' or description like '%rain%'
            // order by updatetime.
            adapter.requery("where title like '%" + safeKeyword + "%' or description like '%" + safeKeyword + "%' order by updatetime");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the search rows stored for this screen before the base class tears down.
        fd.delete("NewsRow", "where categoryID='" + searchTab.getId() + "' and dayID='" + searchTab.getDay() + "'");

        super.onDestroy();
    }
}

/*
 * Checks how news rows, articles and searches are stored and read back. The MENU preference feeds
 * the news screen's tabs. CacheService fills the database that offline reads use, and the search
 * screen searches either the store or the site. Offline tests set a one-category MENU, run
 * cacheOffline() to fill the store, then cut the network, so later reads can only come from the
 * store. TECH holds category 2's row ids in the site's order, and several tests compare against
 * it.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalsalio.kuailiyu.data.Article;
import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.NewsHeader;
import com.jalsalio.kuailiyu.data.NewsRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meldatia.data.DataAgent;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StorageTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private static final List<String> TECH = Arrays.asList("201", "202", "203", "204", "205");

    private void menu(String json) {
        new DataAgent(app).putPreference("MENU", json);
    }

    /**
     * Keeps the order of the items, so comparing with TECH checks the order as well.
     */
    private static List<String> ids(List<? extends NewsHeader> items) {
        List<String> ids = new ArrayList<String>();
        for (NewsHeader h : items)
            ids.add(h.getId());
        return ids;
    }

    /** Runs the offline cache over the MENU's tabs, then cuts the network. */
    private void cacheOffline() throws Exception {
        CacheService.enable = true;
        // Waiting until the service stops itself marks the caching as done.
        CacheService service = Robolectric.buildService(CacheService.class).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * The menu comes from MENU (numbers as text, tabs nested, unknown keys ignored); the first tab
     * refreshes into its list in the site's order, with each row's title and relative date.
     */
    @Test
    public void menuTabRefreshesRowsIntoList() throws Exception {
        // Ids and days appear both as numbers and as strings, and an extra icon key is present, so
        // the parser must accept all of them.
        menu("[{\"id\":2,\"name\":\"科技\",\"icon\":\"x\",\"tabs\":[{\"id\":2,\"name\":\"全部\",\"day\":0},{\"id\":\"3\",\"name\":\"财经\",\"day\":\"0\"}]}]");
        FrameNews news = Robolectric.buildActivity(FrameNews.class).setup().get();
        assertNotNull(find(news.getWindow().getDecorView(), TextView.class, "科技"));
        assertEquals(2, news.vp.getAdapter().getCount());
        assertEquals("财经", news.vp.getAdapter().getPageTitle(1));
        // The pager's pages and their rows load asynchronously.
        waitFor(() -> find(news.vp, NewsListView.class, null) != null
                && find(news.vp, NewsListView.class, null).fda.getCount() > 0);
        NewsListView list = find(news.vp, NewsListView.class, null);
        assertEquals("2", list.tab.getId());
        assertEquals(TECH, ids(list.fda.getList()));
        // After the refresh, the preference keyed by the tab's toString() holds "1".
        assertEquals("1", new DataAgent(app).getPreference(list.tab.toString()));
        // rows show their title and how long ago they were posted (201: 2 hours, 203: 48 hours)
        assertNotNull(find(list, TextView.class, "国产芯片实现量产"));
        assertNotNull(find(list, TextView.class, "2小时前"));
        assertNotNull(find(list, TextView.class, "2天前"));
    }

    /** Cached rows list in server order; a cached article opens without a network. */
    @Test
    public void cachedTabAndArticleReadOffline() throws Exception {
        menu("[{\"id\":\"2\",\"tabs\":[{\"id\":\"2\",\"day\":\"0\"}]}]");
        cacheOffline();
        // A tab built by hand with the cached tab's id and day makes the adapter read the stored
        // rows for it.
        CateTab tab = new CateTab();
        tab.setId("2");
        tab.setDay("0");
        // Opens the same "kuailiyu" database that the cache service filled.
        GenericHelper<NewsRow> rows = new GenericHelper<NewsRow>(new FaceData(app, "kuailiyu"), NewsRow.class);
        assertEquals(TECH, ids(new NewsListAdapter<NewsRow>(app, rows, null, tab).getList()));

        // Category and id are given as extras, the other way besides a link to open FrameArticle.
        Intent open = new Intent(app, FrameArticle.class).putExtra("ARTICLE_CATID", "2").putExtra("ARTICLE_ID", "204");
        FrameArticle article = Robolectric.buildActivity(FrameArticle.class, open).setup().get();
        assertEquals("人工智能助力医疗诊断", article.art.getTitle());
        // The pager is built even with the network gone.
        assertNotNull(article.vp);
    }

    /** Offline search looks through stored articles' titles and descriptions. */
    @Test
    public void offlineSearchFindsStoredArticles() throws Exception {
        menu("[{\"id\":\"2\",\"tabs\":[{\"id\":\"2\",\"day\":\"0\"}]}]");
        cacheOffline();
        FrameSearch search = Robolectric.buildActivity(FrameSearch.class).setup().get();
        ListView list = find(search.getWindow().getDecorView(), ListView.class, null);
        // Several articles may match; only the first result is checked.
        search.search("芯片");
        assertEquals("201", ((Article) list.getAdapter().getItem(0)).getId());
        search.search("上月销量");
        // Exactly one stored article matches this phrase.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新能源汽车销量创新高", ((Article) list.getAdapter().getItem(0)).getTitle());
        // Single quotes in the keyword must not break the search, which just finds nothing.
        search.search("'没有'");
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Online search asks the site for the keyword and lists what it finds with its count. */
    @Test
    public void onlineSearchListsSiteResults() throws Exception {
        // Built while the network is up, so searches go to the site.
        final FrameSearch search = Robolectric.buildActivity(FrameSearch.class).setup().get();
        search.search("新能源");
        // Results load asynchronously; the site returns four for this keyword.
        waitFor(() -> search.pullToRefreshView.fda.getCount() == 4);
        assertEquals("共有4条搜索结果", search.tvStatus.getText().toString());
        assertEquals("105", ((NewsRow) search.pullToRefreshView.fda.getItem(0)).getId());

        // with the network gone after the screen opened, a search still asks the site; a failed
        // one hides the status line
        ActionTest.offline(search);
        // Inside unreachable the site request fails, which the screen reports with a toast.
        NetworkCacheTest.unreachable(() -> {
            search.search("地铁");
            waitFor(() -> "请连接网络后再试".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // A failed search hides the status line instead of leaving the old count shown.
        assertEquals(View.GONE, search.tvStatus.getVisibility());
    }
}

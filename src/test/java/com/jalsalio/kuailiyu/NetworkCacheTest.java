/*
 * Tests of network fetching and caching against the local site. They switch the JVM's
 * http.proxyPort to make the site unreachable or to serve one fixed reply. Image tests read the
 * file a shown bitmap was decoded from, through its shadow, to tell cached images from the default
 * drawable. Article tests capture the HTML handed to the activity's web view. The proxy helpers
 * restore the previous port in a finally block, so later tests reach the site again even when the
 * callable throws.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalsalio.kuailiyu.data.Article;
import com.jalsalio.kuailiyu.data.NewsRow;
import com.jalsalio.kuailiyu.html.HtmlLocalizer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.blueware.agent.android.taobao.PositionModel;
import com.blueware.agent.android.taobao.Tools;

import meldatia.cache.FileCacher;
import meldatia.cache.ImageCacher;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.data.DataAgent;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;
import meldatia.net.Mon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Lists, images, article images and offline caching fetched from the site stand-in. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class NetworkCacheTest extends AppTest {
    /**
     * Image URL used across tests; with the proxy set, requests for it are answered by the local
     * site, and article 102's content references it.
     */
    static final String BLUE = "http://www.newsportal.example/images/blue.png";

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static void thumbs(View v, List<ImageView> out) {
        // Only image views tagged THUMB are collected, so other images in the tab don't affect the
        // wait.
        if (v instanceof ImageView && "THUMB".equals(v.getTag()))
            out.add((ImageView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                thumbs(((ViewGroup) v).getChildAt(i), out);
    }

    /** The file the view's image was decoded from, or null for the default image. */
    static String shownFile(ImageView v) {
        Drawable d = v.getDrawable();
        // Non-bitmap drawables give null directly; the class's LEGACY graphics mode gives shadow
        // bitmaps that record the path they were created from.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
    }

    /** Runs r with the JVM's http proxy on a closed port, so the site can't be reached. */
    static <T> T unreachable(Callable<T> r) throws Exception {
        // Binding port 0 and closing it yields a port with nothing listening, so proxied requests
        // are refused.
        ServerSocket s = new ServerSocket(0);
        s.close();
        return proxiedBy(s.getLocalPort(), r);
    }

    /** Runs r with the JVM's http proxy on a server that answers every request with body. */
    static <T> T answering(String body, Callable<T> r) throws Exception {
        // Bound to loopback on a free port; backlog 0 means the system default.
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Context "/" matches every path, so any proxied request gets body with status 200 and its
        // exact byte length.
        s.createContext("/", ex -> {
            byte[] b = body.getBytes("UTF-8");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        s.start();
        try {
            return proxiedBy(s.getAddress().getPort(), r);
        } finally {
            // stop(0) closes the server at once instead of waiting for open exchanges.
            s.stop(0);
        }
    }

    private static <T> T proxiedBy(int proxyPort, Callable<T> r) throws Exception {
        // The previous port is saved here so the finally block puts it back whether r returns or
        // throws.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        try {
            return r.call();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void tabThumbnailsLoadFromTheSite() throws Exception {
        final FrameNews news = Robolectric.buildActivity(FrameNews.class).setup().get();
        final List<ImageView> shown = new ArrayList<ImageView>();
        // Polls until at least one thumbnail exists and every one shows a decoded bitmap; shown is
        // refilled on each pass, so it ends up holding the final set.
        waitFor(() -> {
            List<ImageView> all = new ArrayList<ImageView>();
            thumbs(root(news), all);
            shown.clear();
            for (ImageView v : all)
                if (shownFile(v) != null)
                    shown.add(v);
            return !all.isEmpty() && shown.size() == all.size();
        });
        File cached = new File(shownFile(shown.get(0)));
        // A downloaded thumbnail is written straight into the external cache directory, not into a
        // subfolder, and is not empty.
        assertEquals(ctx().getExternalCacheDir(), cached.getParentFile());
        assertTrue(cached.length() > 0);
    }

    @Test
    public void imagesOverMobileDataOffShowOnlyCachedOnes() throws Exception {
        ImageCacher cacher = new ImageCacher(new FaceData(ctx(), Config.DBNAME_IMAGE), ctx().getExternalCacheDir());
        ImageLoader loader = new ImageLoader(ctx(), cacher, R.drawable.news_pic);
        // In mode 1, as the assertions below show, a URL without a cache entry is neither fetched
        // nor shown, while a cached one is shown.
        loader.setMode(1);
        String red = "http://www.newsportal.example/images/red.png?mode1";
        final ImageView notCached = new ImageView(ctx()), cached = new ImageView(ctx());
        loader.displayImage(red, notCached);
        // BLUE is not cached by this test: it has to be in the shared image database already when
        // this runs.
        assertNotNull(cacher.getImage(BLUE));
        loader.displayImage(BLUE, cached);
        waitFor(() -> shownFile(cached) != null);
        // Checked only after the cached image appeared, giving the uncached request the same time
        // to act; it stays on the default image and gets no cache record.
        assertNull(shownFile(notCached));
        assertNull(cacher.getCacheInfo(red));
        assertNull(cacher.getImage(""));
    }

    @Test
    public void articleImagesAreCachedReusedOfflineOrDropped() throws Exception {
        final Intent i = new Intent().putExtra("ARTICLE_CATID", "1").putExtra("ARTICLE_ID", "102");
        String first = shownArticle(i);
        String local = "file://" + new FileCacher(new FaceData(ctx(), Config.DBNAME_IMAGE)).getCacheInfo(BLUE).getPath();
        assertTrue(first.contains("src=\"" + local + "\""));
        assertFalse(first.contains(BLUE));
        // With the site unreachable, the same article still points at the local copy, so cached
        // images are reused offline.
        assertTrue(unreachable(() -> shownArticle(i)).contains("src=\"" + local + "\""));
        // content cut off inside an image tag comes back as it is
        String cut = "<p>a</p><img src=\"" + BLUE;
        // HtmlLocalizer.localize and FrameArticle.removeOnlineImg must both return the truncated
        // input unchanged; the activity is only built, not created, for this call.
        assertEquals(cut, new HtmlLocalizer(ctx(), new FileCacher(new FaceData(ctx(), Config.DBNAME_IMAGE))).localize(cut, true));
        assertEquals(cut, Robolectric.buildActivity(FrameArticle.class).get().removeOnlineImg(cut));

        // over mobile data with images off, an uncached image is dropped
        new DataAgent(ctx()).putPreference("SETTING_3G_IMAGE", "0");
        String text = shownArticle(new Intent().putExtra("ARTICLE_CATID", "1").putExtra("ARTICLE_ID", "103"));
        // The paragraph must survive, while every images/ path, remote or local, is removed.
        assertTrue(text.contains("<p>"));
        assertFalse(text.contains("images/"));
    }

    static String shownArticle(Intent i) throws Exception {
        final FrameArticle a = Robolectric.buildActivity(FrameArticle.class, i).setup().get();
        waitFor(() -> a.awv != null && shadowOf(a.awv).getLastLoadDataWithBaseURL() != null);
        return shadowOf(a.awv).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void offlineButtonCachesEveryTab() throws Exception {
        final FrameNews news = Robolectric.buildActivity(FrameNews.class).setup().get();
        find(root(news), Button.class, "开始离线").performClick();
        // Without the 3G cache setting, the button only toasts and starts no service.
        assertEquals("请于设置中开启3G离线缓存", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(news).getNextStartedService());
        news.getData().putPreference("SETTING_3G_CACHE", "1");
        news.getData().putPreference("SETTING_3G_IMAGE", "1");
        // With both settings on, the tap starts CacheService and switches the label to its running
        // text.
        news.btnCache.performClick();
        assertEquals("离线中", news.btnCache.getText().toString());
        Intent started = shadowOf(news).getNextStartedService();
        assertEquals(CacheService.class.getName(), started.getComponent().getClassName());
        // a tap while running offers to stop
        news.btnCache.performClick();
        assertEquals("要停止离线吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Declining the stop prompt sends no further service intent, so caching carries on.
        ActionTest.clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(news).getNextStartedService());
        // Robolectric doesn't run started services, so the captured intent is run by hand: flags
        // 0, startId 1.
        Robolectric.buildService(CacheService.class, started).create().startCommand(0, 1);
        // Waits for the service's completion to reach the still-open activity's button label and
        // toast.
        waitFor(() -> "离线完成".equals(news.btnCache.getText().toString()));
        assertEquals("文章离线完成", ShadowToast.getTextOfLatestToast());
        FaceData fd = new FaceData(ctx(), Config.DBNAME);
        // Caching fills the list for category 2, not only the shown tab. It stores article 102
        // with its remote image URL unchanged and caches that image separately.
        assertFalse(new GenericHelper<NewsRow>(fd, NewsRow.class).select("where categoryID='2'").isEmpty());
        Article a = new GenericHelper<Article>(fd, Article.class).selectSingle("where id='102'");
        assertTrue(a.getContent().contains(BLUE));
        assertNotNull(new FileCacher(new FaceData(ctx(), Config.DBNAME_IMAGE)).getCacheInfo(BLUE));
    }

    /** A location answer with code 0 fills the model; any other answer gives an empty one. */
    @Test
    public void pageFetchAndPositionModel() {
        // Tools.getFromNet goes through the proxy to the site's about page.
        assertTrue(Tools.getFromNet(Config.SITE_ABOUT).contains("快鲤鱼是一款简洁的新闻阅读应用"));
        PositionModel pm = PositionModel.parse("{code:0,data:{ip:'10.1.2.3',country:'中国',country_id:'CN',"
                + "region:'浙江',region_id:'330000',city:'杭州',city_id:'330100',isp:'电信'}}");
        assertFalse(pm.isNull());
        assertEquals("杭州", pm.city);
        assertEquals("330000", pm.region_id);
        // A non-zero code, a missing data object, malformed JSON and null must each give an empty
        // model rather than throw.
        for (String bad : new String[] {"{code:1,data:{city:'x',region:'y',country_id:'z'}}", "{code:0}", "{", null})
            assertTrue(PositionModel.parse(bad).isNull());
    }

    @Test
    public void failedRequestLeavesNoResult() throws Exception {
        try {
            // sendAndWrap must surface the site's 404 as an IOException whose message includes the
            // status code.
            new Mon("http://www.newsportal.example/missing.php").put("a", "b").sendAndWrap();
            fail();
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
        final FrameFeedback f = Robolectric.buildActivity(FrameFeedback.class).setup().get();
        find(root(f), EditText.class, "请写下你的反馈意见").setText("图片加载太慢了");
        // The click and the wait both run inside unreachable, so the proxy stays broken until the
        // error toast has appeared.
        unreachable(() -> {
            find(root(f), Button.class, "提交").performClick();
            waitFor(() -> "网络出了点问题，请稍后再试一次".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // A failed post must not close the feedback screen.
        assertFalse(f.isFinishing());
    }
}

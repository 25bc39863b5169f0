/*
 * Robolectric tests for the news tab's pull-to-refresh list, the article share popup and the
 * downloaded JS bundle. Drags are simulated with raw MotionEvents dispatched to the list. Share
 * buttons are found by the resource id their drawable was created from. Share results are read
 * from started intents, toasts and the UMSocialService log. NetworkCacheTest's proxy helpers wrap
 * whole pulls, so the background load they trigger sees the broken or fixed proxy.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.connect.a.b;
import com.tencent.jsutil.JsConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import meldatia.database.FaceData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Pulling a news tab, the share popup, and the JS bundle update. */
public class PullShareUpdateTest extends AppTest {

    static void touch(View v, int action, float y) {
        // Down time 0, x 100 and meta state 0 are fixed, so only y varies; the event comes from
        // the pool and is recycled after dispatch.
        MotionEvent ev = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }

    static String label(LinearLayout loading) {
        // Assumes the prompt label is the loading layout's second child.
        return ((TextView) loading.getChildAt(1)).getText().toString();
    }

    /** Drags the list from y0 to y1 (through y0 + step), checking the labels on the way. */
    static void pull(NewsListView list, LinearLayout loading, float y0, float step, float y1, String pullText,
                     String releaseText) throws Exception {
        // The first move by step must show the loading layout with the pull prompt; the move to y1
        // must switch it to the release prompt before the up event ends the drag.
        touch(list, MotionEvent.ACTION_DOWN, y0);
        touch(list, MotionEvent.ACTION_MOVE, y0 + step);
        waitFor(() -> loading.isShown());
        assertEquals(pullText, label(loading));
        touch(list, MotionEvent.ACTION_MOVE, y1);
        assertEquals(releaseText, label(loading));
        touch(list, MotionEvent.ACTION_UP, y1);
    }

    @Test
    public void newsTabPullsDownToRefreshAndUpToExpand() throws Exception {
        FrameNews n = Robolectric.buildActivity(FrameNews.class).setup().get();
        NewsListView list = null;
        // Among n.vp's children, the NewsListView whose tab day is "0" is kept; a later match
        // replaces an earlier one.
        for (int i = 0; i < n.vp.getChildCount(); i++)
            if (n.vp.getChildAt(i) instanceof NewsListView && ((NewsListView) n.vp.getChildAt(i)).tab.getDay().equals("0"))
                list = (NewsListView) n.vp.getChildAt(i);
        assertEquals("1", list.tab.getId());
        final NewsListView l = list;
        // the first look at the tab refreshes it from the header
        waitFor(() -> l.fda.getCount() == 20 && !l.getHeaderLayout().isShown());

        // Rows are deleted straight from the database; refreshing the adapter makes the list see
        // the empty table.
        new FaceData(n, Config.DBNAME).exec("delete from NewsRow");
        l.fda.refresh();
        assertEquals(0, l.fda.getCount());
        // A 100-pixel downward drag from the top: the header shows and the footer doesn't, then
        // the reload brings back 20 rows.
        pull(l, l.getHeaderLayout(), 100, 20, 200, "继续下拉获取最新讯息", "放开获取最新讯息");
        assertTrue(l.getHeaderLayout().isShown());
        assertFalse(l.getFooterLayout().isShown());
        waitFor(() -> l.fda.getCount() == 20 && !l.getHeaderLayout().isShown());

        // with the site unreachable a pull down keeps the rows and asks for a network
        NetworkCacheTest.unreachable(() -> {
            pull(l, l.getHeaderLayout(), 100, 20, 200, "继续下拉获取最新讯息", "放开获取最新讯息");
            waitFor(() -> "请连接网络后再试".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });
        // Still 20 after the failed pull: an unreachable site gives a toast and leaves the list as
        // it was.
        assertEquals(20, l.fda.getCount());
        // a reply with a broken row is undone whole: the stored rows stay and no edit stays open
        String broken = "{\"data\":[{\"id\":\"900\",\"title\":\"半条\"},{\"title\":\"无号\"},\"坏\"]}";
        NetworkCacheTest.answering(broken, () -> {
            pull(l, l.getHeaderLayout(), 100, 20, 200, "继续下拉获取最新讯息", "放开获取最新讯息");
            waitFor(() -> !l.getHeaderLayout().isShown());
            return null;
        });
        FaceData fd = new FaceData(n, Config.DBNAME);
        // No transaction may stay open, and the count is reread from the database to confirm that
        // nothing from the broken reply was stored.
        assertFalse(fd.getDatabase().inTransaction());
        l.fda.refresh();
        assertEquals(20, l.fda.getCount());

        // a short drag snaps back without loading
        l.getRefreshableView().setSelection(l.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A 20-pixel move up shows the footer; releasing 30 pixels from the start hides it again
        // without loading.
        touch(l, MotionEvent.ACTION_DOWN, 300);
        touch(l, MotionEvent.ACTION_MOVE, 280);
        assertTrue(l.getFooterLayout().isShown());
        touch(l, MotionEvent.ACTION_UP, 270);
        assertFalse(l.getFooterLayout().isShown());

        // at the end, a pull up appends page 2 (5 more of category 1's 25 articles)
        pull(l, l.getFooterLayout(), 300, -20, 200, "继续上拉获取更多讯息", "放开获取更多讯息");
        // During the upward pull only the footer shows.
        assertTrue(l.getFooterLayout().isShown());
        assertFalse(l.getHeaderLayout().isShown());
        waitFor(() -> l.fda.getCount() == 25 && !l.getFooterLayout().isShown());
        // page 2 again adds no repeats
        l.getRefreshableView().setSelection(l.getRefreshableView().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        pull(l, l.getFooterLayout(), 300, -20, 200, "继续上拉获取更多讯息", "放开获取更多讯息");
        waitFor(() -> !l.getFooterLayout().isShown());
        // Page 2's rows are already stored, so asking for it again leaves the count at 25.
        assertEquals(25, l.fda.getCount());
        // so is a broken page: its good row is not listed either
        NetworkCacheTest.answering(broken, () -> {
            pull(l, l.getFooterLayout(), 300, -20, 200, "继续上拉获取更多讯息", "放开获取更多讯息");
            waitFor(() -> !l.getFooterLayout().isShown());
            return null;
        });
        // A broken page, like a broken refresh, leaves no transaction open and adds no rows.
        assertFalse(fd.getDatabase().inTransaction());
        assertEquals(25, l.fda.getCount());
    }

    static View shareButton(View root, int res) {
        // Matches on the resource id that the shadow drawable records, since an icon has no text
        // for find to match.
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && shadowOf(((ImageView) root).getDrawable()).getCreatedFromResId() == res)
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (shareButton(((ViewGroup) root).getChildAt(i), res) != null)
                return shareButton(((ViewGroup) root).getChildAt(i), res);
        return null;
    }

    static String clickShare(FrameArticle f, String entry) {
        // The share icon's resource comes from the current Theme, so the search follows whichever
        // theme is active.
        shareButton(f.getWindow().getDecorView(), com.jalsalio.kuailiyu.theme.Theme.get().getResShare()).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The log is cleared first so that only messages from this entry's click are read; the
        // first UMSocialService message is returned, or null if none.
        ShadowLog.clear();
        ((View) find(popup.getContentView(), TextView.class, entry).getParent()).performClick();
        // Choosing any entry must dismiss the popup.
        assertFalse(popup.isShowing());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMSocialService"))
            return item.msg;
        return null;
    }

    @Test
    public void sharePopupReachesEachTarget() throws Exception {
        Intent i = new Intent().putExtra("ARTICLE_CATID", "1").putExtra("ARTICLE_ID", "101");
        final FrameArticle f = Robolectric.buildActivity(FrameArticle.class, i).setup().get();
        waitFor(() -> f.art != null && f.awv != null);
        String wx = clickShare(f, "微信朋友圈");
        // The message must name the target and carry the article's title, URL and thumbnail; it
        // also serves as the failure text.
        assertTrue(wx, wx.contains("WEIXIN_CIRCLE") && wx.contains("title=城市地铁新线今日开通")
                && wx.contains("url=" + f.art.getUrl()) && wx.contains("image=" + f.art.getThumb()));
        String wb = clickShare(f, "新浪微博");
        // This target gets a single content string: the title, the app tag and the URL.
        assertTrue(wb, wb.contains("SINA") && wb.contains("content=城市地铁新线今日开通@快鲤鱼  " + f.art.getUrl()));

        // without Evernote its store page opens; with it, a new note
        clickShare(f, "印象笔记");
        // With nothing resolving the note app's new-note action, a toast appears and a store page
        // intent starts.
        assertEquals("请先安装印象笔记", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.evernote", shadowOf(f).getNextStartedActivity().getDataString());
        ResolveInfo evernote = new ResolveInfo();
        evernote.activityInfo = new ActivityInfo();
        evernote.activityInfo.packageName = "com.evernote";
        evernote.activityInfo.name = "NewNote";
        // Registering a resolver for the create-note action makes the same entry start that
        // activity, carrying the title and the source URL.
        shadowOf(f.getPackageManager()).addResolveInfoForIntent(new Intent("com.evernote.action.CREATE_NEW_NOTE"), evernote);
        clickShare(f, "印象笔记");
        Intent note = shadowOf(f).getNextStartedActivity();
        assertEquals("城市地铁新线今日开通", note.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals(f.art.getUrl(), note.getStringExtra("SOURCE_URL"));

        clickShare(f, "其它分享");
        // The last entry opens the system chooser around a text intent with the same title, tag
        // and URL string.
        Intent chooser = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("城市地铁新线今日开通@快鲤鱼  " + f.art.getUrl(),
                chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void jsBundleIsDownloadedCheckedAndUnpacked() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        JsConfig cfg = JsConfig.getInstance(c);
        JSONObject served = new JSONObject(new String(Files.readAllBytes(new File("stubs/site/jsbundle/config.json").toPath()), "UTF-8"));
        // Resetting the stored version before the call lets the assertions see it replaced by the
        // served one.
        cfg.setJsVersion("0");
        b update = new b(c);
        // the check and the download go over https, so the plain http proxy isn't needed
        NetworkCacheTest.unreachable(() -> {
            update.a();
            return null;
        });
        // Afterwards the stored version and frequency match the served config.json, main.js sits
        // under the JS root, and the zip temp folder holds nothing.
        assertEquals(served.getString("version"), cfg.getJsVersion());
        assertEquals(served.getLong("frequency"), cfg.getConfig().getLong("frequency"));
        assertTrue(update.c());
        assertTrue(new File(cfg.getDirJsRoot(), "main.js").isFile());
        assertEquals(0, new File(cfg.getDirZipTemp()).list().length);
        // within the frequency no check is made
        update.a();
        // A second call right away leaves the temp folder empty, in line with the frequency check
        // described above.
        assertEquals(0, new File(cfg.getDirZipTemp()).list().length);
    }

    @Test
    public void tamperedBundleIsNotUnpacked() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        JsConfig cfg = JsConfig.getInstance(c);
        // Builds an archive in the temp folder from the served config and script files.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(cfg.getDirZipTemp(), "js.zip")));
        zip.putNextEntry(new ZipEntry("config.json"));
        zip.write(Files.readAllBytes(new File("stubs/site/jsbundle/config.json").toPath()));
        zip.putNextEntry(new ZipEntry("main.js"));
        zip.write(Files.readAllBytes(new File("stubs/site/jsbundle/main.js").toPath()));
        // Extra bytes appended to main.js make the archive differ from the served bundle.
        zip.write("alert(1);".getBytes("UTF-8"));
        zip.close();
        assertFalse(new b(c).c());
        assertNotNull(new File(cfg.getDirJsRoot()).list());
        // The JS root must exist but hold no files, so nothing from the altered archive was
        // extracted.
        assertEquals(0, new File(cfg.getDirJsRoot()).list().length);
    }
}

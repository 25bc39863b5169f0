/*
 * Drives the news and article activities under Robolectric and checks their views, their fields
 * and the intents they start. news() stores the MENU preference before it builds the activity, and
 * every test that needs the news screen goes through it, so the menu rows and the pager's tabs
 * come from that JSON. Loads are asynchronous, so the tests poll with waitFor. Where an animation
 * must end, they advance the main looper's clock instead. They read activity fields such as vp,
 * smenu, currentLayout and art directly as well as through views.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import meldatia.data.DataAgent;

/** The screens built on the framework: the news screen's menu and tabs, an article's pages. */
public class ScreenTest extends AppTest {

    /**
     * Two categories: the first has one tab, the second has two (day 0 and day 7). Switching
     * category therefore shows as the pager's count going from 1 to 2. The JSON uses unquoted keys
     * and single quotes, and the menu must still parse.
     */
    static FrameNews news() {
        new DataAgent(RuntimeEnvironment.getApplication()).putPreference("MENU", "[{id:1,name:'要闻',"
                + "tabs:[{id:1,name:'全部',day:0}]},{id:2,name:'科技',tabs:[{id:2,name:'全部',day:0},{id:2,name:'本周',day:7}]}]");
        return Robolectric.buildActivity(FrameNews.class).setup().get();
    }

    @Test
    public void menuOpensPicksCategoryAndClosesOnBack() {
        FrameNews a = news();
        // The clickable row is the caption TextView's parent, so clicks and background checks go
        // to that parent; the first category starts out selected.
        View menu = a.makerL.getRootLayout(), first = (View) find(menu, TextView.class, "要闻").getParent();
        assertSame(first, a.currentLayout);
        // A selected row is marked by a translucent grey ColorDrawable, with alpha 100 of 255.
        assertEquals(Color.argb(100, 180, 180, 180), ((ColorDrawable) first.getBackground()).getColor());
        assertFalse(menu.isShown());
        assertEquals(1, a.vp.getAdapter().getCount());

        // Taken as the menu toggle: the second child of the first child of the content root.
        View icon = ((ViewGroup) a.maker.getRootLayout().getChildAt(0)).getChildAt(1);
        icon.performClick();
        assertTrue(a.smenu.isMenuShowing());
        assertTrue(menu.isShown());
        // Advancing the clock a second lets the slide animation reach its end before the content's
        // translation is compared with the menu's width.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the content moved right by the menu's width, uncovering the menu on the left
        assertEquals(menu.getWidth(), ((View) a.maker.getRootLayout().getParent()).getTranslationX(), 0);
        icon.performClick();
        assertFalse(a.smenu.isMenuShowing());

        // The menu is reopened before a category is picked, because the previous click closed it.
        icon.performClick();
        ((View) find(menu, TextView.class, "科技").getParent()).performClick();
        // Picking the second category rebuilds the pager with that category's two tabs. Their
        // titles come from the tab names, and the menu closes.
        assertEquals(2, a.vp.getAdapter().getCount());
        assertEquals("本周", a.vp.getAdapter().getPageTitle(1));
        assertSame(find(menu, TextView.class, "科技").getParent(), a.currentLayout);
        assertFalse(a.smenu.isMenuShowing());

        icon.performClick();
        // Back while the menu is open only closes the menu; the activity does not finish.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.smenu.isMenuShowing());
        assertFalse(a.isFinishing());
        // other keys, such as the volume, go on to the system
        assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
    }

    @Test
    public void newsRowOpensArticleWithItsTwoPages() throws Exception {
        final FrameNews a = news();
        // Rows arrive asynchronously, so the first page's adapter must hold rows before a row is
        // clicked.
        waitFor(() -> a.vp.getChildCount() > 0 && ((NewsListView) a.vp.getChildAt(0)).fda.getCount() > 0);
        NewsListView list = (NewsListView) a.vp.getChildAt(0);
        // List position 1 opens adapter item 0, so one header row sits ahead of the data in the
        // list's positions.
        list.getRefreshableView().performItemClick(null, 1, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FrameArticle.class.getName(), next.getComponent().getClassName());
        assertEquals(list.fda.getItem(0).getId(), next.getStringExtra("ARTICLE_ID"));

        // The started intent is replayed into a new FrameArticle, as the system would deliver it.
        final FrameArticle art = Robolectric.buildActivity(FrameArticle.class, next).setup().get();
        // The comments page's view is made asynchronously; once it exists, both pager pages are in
        // place.
        waitFor(() -> art.commentPage != null && art.commentPage.getView() != null);
        assertEquals(2, art.vp.getAdapter().getCount());
        // The article's web page is a direct child of the pager.
        assertSame(art.vp, art.webPage.getView().getParent());
        assertTrue(art.awv.getSettings().getJavaScriptEnabled());
        // The article is rendered as HTML through loadDataWithBaseURL, so its parts can be
        // searched for in that data string.
        String page = shadowOf(art.awv).getLastLoadDataWithBaseURL().data;
        // title, author, relative date, then the comments under the content
        assertTrue(page.contains(art.art.getTitle()) && page.contains("文&nbsp;|&nbsp;记者王明") && page.contains("2小时前"));
        // The comment text lies after the title in the same page, meaning the comments follow the
        // content.
        assertTrue(page.indexOf("终于等到开通了") > page.indexOf(art.art.getTitle()));
        final ComponentComment comments = (ComponentComment) art.commentPage;
        // a reload asked for while the comments load is skipped, so the first load ends first
        waitFor(() -> !comments.loading);

        // a posted comment is announced to the comments page, which reloads and shows it
        ViewGroup panel = (ViewGroup) art.maker.getRootLayout().getChildAt(1);
        EditText et = (EditText) panel.getChildAt(1);
        // Sending empty text only raises a toast and posts nothing.
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        et.setText("写得真好");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Posting is asynchronous, and its success shows as the toast.
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a post the pager turns to the comments page, index 1.
        assertEquals(1, art.vp.getCurrentItem());
        waitFor(() -> shadowOf(comments.wv).getLastLoadDataWithBaseURL().data.contains("写得真好"));
        // The first successful comment also opens a dialog asking for a rating.
        assertEquals("给个好评，让我们更快！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // the rating is asked for only once
        et.setText("再评一次");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shadowOf(comments.wv).getLastLoadDataWithBaseURL().data.contains("再评一次"));
        // Every shown dialog with that message is counted. If no second one had been shown,
        // getLatestAlertDialog would still return the first, so checking only the latest dialog
        // could not prove there was a single ask.
        int asks = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && "给个好评，让我们更快！".equals(shadowOf((AlertDialog) d).getMessage()))
                asks++;
        assertEquals(1, asks);

        // the network going away leaves the pager's two pages
        ActionTest.offline(art);
        // Turning the page after the network is gone must leave both pages in the adapter.
        art.vp.setCurrentItem(0);
        assertEquals(2, art.vp.getAdapter().getCount());
    }

    /** A kuailiyu://catid/id link resolves to FrameArticle, which loads that article. */
    @Test
    public void linkOpensItsArticle() throws Exception {
        // Resolving through the package manager checks the manifest's intent filter for this
        // scheme, not only the activity's handling of the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kuailiyu://2/204"));
        assertEquals(FrameArticle.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);
        final FrameArticle a = Robolectric.buildActivity(FrameArticle.class, link).setup().get();
        // Waiting for vp to be set before art is read.
        waitFor(() -> a.vp != null);
        assertEquals("204", a.art.getId());
    }
}

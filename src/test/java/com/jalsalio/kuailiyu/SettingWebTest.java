/*
 * Checks the start-up ad screen, the settings screen and the web page screen. Each activity is
 * built under Robolectric, views are found by their text and clicked, and the intent each click
 * starts is read. A caption's clickable row is the parent of its TextView, which row() relies on.
 * started() consumes the next started intent, so successive calls see successive intents. The
 * settings test also feeds the settings result back to the news screen, to see it restart with the
 * stored theme and font size.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.LargeFonts;
import com.jalsalio.kuailiyu.theme.NightTheme;
import com.jalsalio.kuailiyu.theme.Theme;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import meldatia.data.DataAgent;

/** The first start, the ads, the settings screen and the web page screen. */
public class SettingWebTest extends AppTest {

    static View row(Activity a, String caption) {
        return (View) find(root(a), TextView.class, caption).getParent();
    }

    /**
     * Fails with a NullPointerException when nothing more was started, since Robolectric then
     * returns null.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartWritesMenuAndIconsThenGoesToNews() throws Exception {
        // With nothing stored yet, the ad screen writes the default MENU and two icon files, then
        // goes straight on to the news.
        FrameAd ad = Robolectric.buildActivity(FrameAd.class).setup().get();
        DataAgent data = new DataAgent(ad);
        assertEquals("1", new JSONArray(data.getPreference("MENU")).getJSONObject(0).getString("id"));
        // A length above zero shows that the icon file was actually written, not just its path
        // stored.
        assertTrue(new File(data.getPreference("GUEST_ICON_PATH")).length() > 0);
        assertTrue(new File(data.getPreference("DATE_ICON_PATH")).length() > 0);
        assertEquals(FrameNews.class.getName(), started(ad));
        assertTrue(ad.isFinishing());
    }

    /** Five ads: the first shows its image and the bar into the news, the last page opens the news. */
    @Test
    public void adsPageThroughToTheNews() {
        // Only the first ad has a thumb, so the bitmap check below applies to its page alone.
        new DataAgent(RuntimeEnvironment.getApplication()).putPreference("ADS", "[{thumb:'"
                + NetworkCacheTest.BLUE + "'},{title:'b'},{title:'c'},{title:'d'},{title:'e'}]");
        FrameAd ad = Robolectric.buildActivity(FrameAd.class).setup().get();
        ViewPager vp = find(root(ad), ViewPager.class, null);
        assertEquals(5, vp.getAdapter().getCount());
        assertTrue(find(vp, ImageView.class, null).getDrawable() instanceof BitmapDrawable);
        // Pages 1 to 3 keep the ad screen open; only the last page, index 4, leaves it.
        for (int page = 1; page < 4; page++) {
            vp.setCurrentItem(page);
            assertFalse(ad.isFinishing());
        }
        vp.setCurrentItem(4);
        assertEquals(FrameNews.class.getName(), started(ad));
        assertTrue(ad.isFinishing());

        // A fresh screen tests the skip bar from the first page.
        ad = Robolectric.buildActivity(FrameAd.class).setup().get();
        ((View) find(root(ad), TextView.class, "进入主页").getParent()).performClick();
        assertEquals(FrameNews.class.getName(), started(ad));
        assertTrue(ad.isFinishing());
    }

    /** The menu's report and contribute buttons open their site pages. */
    @Test
    public void menuOpensReportAndContributePages() {
        FrameNews news = Robolectric.buildActivity(FrameNews.class).setup().get();
        // The contribute button passes its site address as the URL extra. The report button's
        // intent is then replayed into FrameWeb to see that address loaded.
        find(root(news), Button.class, "我要投稿").performClick();
        assertEquals(Config.SITE_CONTRIBUTE, shadowOf(news).getNextStartedActivity().getStringExtra("URL"));
        find(root(news), Button.class, "寻求报道").performClick();
        FrameWeb w = Robolectric.buildActivity(FrameWeb.class, shadowOf(news).getNextStartedActivity()).setup().get();
        assertEquals(Config.SITE_REPORT, shadowOf(find(root(w), WebView.class, null)).getLastLoadedUrl());
        find(root(w), Button.class, " Back").performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void settingsAreStoredAndRebuildTheNewsScreen() {
        FrameNews news = Robolectric.buildActivity(FrameNews.class).setup().get();
        // The caption is padded with full-width spaces (U+3000), and the text given must carry
        // them too.
        find(root(news), Button.class, "　设置　").performClick();
        Intent settings = shadowOf(news).getNextStartedActivity();
        FrameSetting s = Robolectric.buildActivity(FrameSetting.class, settings).setup().get();
        ((ViewGroup) row(s, "夜间模式")).getChildAt(1).performClick();
        find(root(s), RadioButton.class, "大").performClick();
        ((ViewGroup) row(s, "3G网络下离线缓存")).getChildAt(1).performClick();
        // A changed setting sets RESULT_OK, which the news screen receives further down.
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // A switch that is on is stored as "1".
        assertEquals("1", s.getData().getPreference("SETTING_NIGHT_MODE"));
        assertEquals("1", s.getData().getPreference("SETTING_3G_CACHE"));

        row(s, "意见反馈").performClick();
        assertEquals(FrameFeedback.class.getName(), started(s));
        row(s, "关于我们").performClick();
        Intent about = shadowOf(s).getNextStartedActivity();
        assertEquals(Config.SITE_ABOUT, about.getStringExtra("URL"));

        // RESULT_OK from settings makes the news screen finish and start itself anew. Building the
        // new screen from that intent is what applies the stored night mode and large fonts.
        shadowOf(news).receiveResult(settings, Activity.RESULT_OK, null);
        assertTrue(news.isFinishing());
        Robolectric.buildActivity(FrameNews.class, shadowOf(news).getNextStartedActivity()).setup();
        // Theme.get() and Fonts.get() are static, so the choice made while the new screen was set
        // up is visible here.
        assertTrue(Theme.get() instanceof NightTheme);
        assertTrue(Fonts.get() instanceof LargeFonts);
    }
}

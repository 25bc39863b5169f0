/*
 * Robolectric tests that drive real activities and check the toasts, alert dialogs and started
 * intents they produce. The helpers cut the network by clearing the shadow ConnectivityManager's
 * active network. They press dialog buttons and then idle the main looper, so click handlers run
 * before the assertions. Shared setup, the view search and waitFor come from AppTest.
 */
package com.jalsalio.kuailiyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import meldatia.action.Action;

/** Dialogs, toasts and screen changes the app's code asks for. */
public class ActionTest extends AppTest {

    static void offline(Activity a) {
        // With no active NetworkInfo the app's connectivity checks see the device as offline; it
        // has to be called before the code under test checks.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static AlertDialog clickDialog(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(which).performClick();
        // Button clicks post work to the main looper; idling it lets the dismissal and any
        // callbacks finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    @Test
    public void feedbackIsCheckedThenPosted() throws Exception {
        final FrameFeedback f = Robolectric.buildActivity(FrameFeedback.class).setup().get();
        EditText et = find(root(f), EditText.class, "请写下你的反馈意见");
        Button submit = find(root(f), Button.class, "提交");
        // Two characters padded with spaces must be refused with a toast, before anything is sent
        // to the site.
        et.setText("  ok ");
        submit.performClick();
        assertEquals("请留下您的宝贵意见", ShadowToast.getTextOfLatestToast());
        // The site's feedback list is shared by all tests, so the new entry is located by the
        // count taken here rather than by a fixed index.
        int before = site.getFeedback().size();

        et.setText("字体太小了");
        submit.performClick();
        // The post completes off the main thread; the activity finishing is the sign that the
        // reply arrived.
        waitFor(() -> f.isFinishing());
        assertEquals("感谢您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, site.getFeedback().size());
        // Only the typed text and the separator that follows it are checked; whatever comes after
        // the separator is not.
        assertTrue(String.valueOf(site.getFeedback().get(before).get("content")).startsWith("字体太小了\n\n==\n"));
    }

    @Test
    public void menuSearchFieldOpensSearchAndOfflineNeedsNetwork() {
        FrameNews n = Robolectric.buildActivity(FrameNews.class).setup().get();
        find(root(n), EditText.class, "搜索文章").performClick();
        Intent next = shadowOf(n).getNextStartedActivity();
        assertEquals(FrameSearch.class.getName(), next.getComponent().getClassName());
        // The search screen must open without a transition animation.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);

        offline(n);
        Button cache = find(root(n), Button.class, "开始离线");
        cache.performClick();
        // Offline, the cache button only toasts and keeps its idle label, so no caching started.
        assertEquals("请连接上网路后再试一次", ShadowToast.getTextOfLatestToast());
        assertEquals("开始离线", cache.getText().toString());
    }

    @Test
    public void articleWithoutNetworkOffersOnlyClose() {
        Intent i = new Intent().putExtra("ARTICLE_CATID", "1").putExtra("ARTICLE_ID", "none");
        org.robolectric.android.controller.ActivityController<FrameArticle> c =
                Robolectric.buildActivity(FrameArticle.class, i).create();
        // The network is cut after create but before start and resume run, so the dialog comes
        // from those later steps.
        offline(c.get());
        c.start().resume();
        assertEquals("无法访问网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative button is hidden, so closing is the only choice; pressing it finishes the
        // activity.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals("关闭", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void ratingLaterRunsTheCallback() {
        FrameFeedback f = Robolectric.buildActivity(FrameFeedback.class).setup().get();
        // Preset to "1" so the later choice can be seen resetting it.
        f.getData().putPreference("RATING_ALARM", "1");
        final boolean[] ran = {false};
        f.pushRating(new Action() {
            @Override
            public boolean execute() {
                ran[0] = true;
                return true;
            }
        });
        assertEquals("给我鼓励！", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The negative button is the later choice: it closes the dialog, runs the given Action,
        // resets the preference and starts no activity.
        AlertDialog d = clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(d.isShowing());
        assertTrue(ran[0]);
        assertEquals("0", f.getData().getPreference("RATING_ALARM"));
        assertEquals(null, shadowOf(f).getNextStartedActivity());
    }
}

/*
 * Base class for every app test. It runs under Robolectric, starts the local news site once per
 * JVM, and offers a view-tree search and a polling wait. The site is static and shared, so tests
 * see each other's posted data and compare against counts read at runtime.
 */
package com.jalsalio.kuailiyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import site.NewsSite;

/**
 * Base of the app's tests: the news site stand-in on a free loopback port, reached through the
 * JVM's proxy setting, and a wait that idles the main looper while background work finishes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static NewsSite site;

    @BeforeClass
    public static void startSite() throws Exception {
        // BeforeClass runs for each subclass, but the null check keeps a single server; port 0
        // lets the system pick a free port.
        if (site == null) {
            site = NewsSite.start(0, new File("stubs/site"));
            site.useFromThisJvm();
        }
    }

    /** The first view under root of the class whose text or hint is text (any, when text is null). */
    protected static <V extends View> V find(View root, Class<V> cls, String text) {
        // When text is given, the root is cast to TextView, so cls should be a TextView type; text
        // matches either the displayed text or the hint.
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString())
                || text.equals(String.valueOf(((TextView) root).getHint()))))
            return cls.cast(root);
        // Depth-first over children in order, so the first match in layout order is returned, and
        // null when nothing matches.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            V v = find(((ViewGroup) root).getChildAt(i), cls, text);
            if (v != null)
                return v;
        }
        return null;
    }

    protected static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Idles the main looper until the condition holds; fails after thirty seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The deadline is checked only after the condition, so it always gets at least one
            // try; the 20 ms sleeps give background threads time to progress between idles.
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

package com.jalsalio.kuailiyu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        if (site == null) {
            site = NewsSite.start(0, new File("stubs/site"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Assert.assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}

/*
 * Runs the app as it first appears. A local news site is served from stubs/site and this JVM is
 * pointed at it. The launcher activity is built, then each activity it starts, until one starts no
 * other. The main looper is then idled until a list on that screen shows rows. Finally every shown
 * text is printed, and the decor view is drawn into a PNG before the site is stopped.
 */
package com.jalsalio.kuailiyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import site.NewsSite;

/**
 * The start command's host part (README): starts the news site stand-in, launches the app from
 * its manifest's launcher intent under Robolectric, follows the screens it opens, idles until the
 * first screen has loaded, prints its texts and writes target/screen.png. Not a test: surefire
 * runs it only when named with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        NewsSite site = NewsSite.start(0, new File("stubs/site"));
        site.useFromThisJvm();

        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // Following each screen's next started intent ends the loop on the first screen that
        // starts nothing. For example, an ad screen that goes on to the news ends the loop on
        // FrameNews.
        while (intent != null) {
            // The class name comes from the intent's component, which the launch intent names
            // explicitly; hence the unchecked cast.
            screen = Robolectric.buildActivity((Class<Activity>) Class.forName(
                    intent.getComponent().getClassName()), intent).setup().get();
            intent = shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        // Until the rows show, then one more second for their thumbnails.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (loaded(root) && end > System.currentTimeMillis() + 1000)
                end = System.currentTimeMillis() + 1000;
            // The pause gives work on other threads time to post its results before the next idle.
            Thread.sleep(50);
        }
        System.out.println("Screen " + screen.getClass().getSimpleName() + ":");
        printTexts(root);

        // Width and height come from the layout pass at the w360dp-h640dp size. The NATIVE
        // graphics mode is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: " + png.getAbsolutePath());
        site.stop();
    }

    /** True once a list on screen shows rows beside its header and footer. */
    private static boolean loaded(View v) {
        if (v instanceof ListView && v.isShown()) {
            ListView lv = (ListView) v;
            // A list that holds only one header has a count of 1, equal to its headers plus
            // footers, so it does not yet count as loaded.
            return lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
        }
        // Depth-first; the first loaded list found ends the search.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (loaded(((ViewGroup) v).getChildAt(i)))
                    return true;
        return false;
    }

    private static void printTexts(View v) {
        // Hidden and empty texts are skipped; the rest print in depth-first order of the view
        // tree.
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}

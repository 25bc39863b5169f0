/*
 * Shows an ad pager before the news list. When no "ADS" preference is stored, it jumps straight to
 * FrameNews. Otherwise it parses the preference as a JSON array and builds one ViewPager page per
 * entry. Pages with a "thumb" show the cached image with a tappable "进入主页" bar. Pages without one
 * show a title bar over white. Tapping the bar or landing on the last page both open FrameNews and
 * finish this activity, so Back never returns to the ads.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import meldatia.action.ContextAction;
import meldatia.action.GoAction;
import meldatia.adapter.JSONAdapter;
import meldatia.adapter.ViewPagerAdapter;
import meldatia.cache.ImageCacher;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.FaceData;
import meldatia.view.LayoutMaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameAd extends KuailiyuFace {
    protected ImageLoader loader;
    /**
     * Opened on the image database only when ads exist. Every page's ImageCacher reads through it.
     */
    protected FaceData fd;

    @Override
    protected boolean hasTitleBar() {
        // The screen itself has no title bar; pages without a thumb add one of their own in
        // fillRowView.
        return false;
    }

    @Override
    protected boolean hasMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key means no ads have been stored yet, so the user goes straight to the news
        // list.
        if (!getData().getPreferences().contains("ADS")) {
            new GoAction(this, FrameNews.class).execute();
            // Finishing here keeps this empty activity out of the back stack.
            finish();
        } else {
            try {
                // Malformed JSON is caught at the end of the method and logged, which leaves the
                // screen without a pager or any automatic navigation.
                JSONArray ads = new JSONArray(getData().getPreference("ADS"));
                fd = new FaceData(this, Config.DBNAME_IMAGE);

                final ViewPager vp = new ViewPager(this);
                // Each page starts as an empty vertical LinearLayout, and fillRowView then builds
                // its content into it.
                vp.setAdapter(new ViewPagerAdapter(new JSONAdapter(this, ads) {
                    @Override
                    public View createRowView(int pageIndex, JSONObject conf) {
                        LinearLayout ll = new LinearLayout(context);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        return ll;
                    }

                    @Override
                    public void fillRowView(int pageIndex, View cellRenderer,
                                            JSONObject conf) throws JSONException {
                        LayoutMaker m = new LayoutMaker(context,
                                (LinearLayout) cellRenderer, false);

                        if (conf.has("thumb")) {
                            m.addFrame(m.layFF());
                            // The image is looked up by the entry's "thumb" value through the
                            // cache backed by fd and the external cache directory.
                            Bitmap bmp = new ImageCacher(fd, getExternalCacheDir())
                                    .getImage(conf.optString("thumb"));
                            m.addImage(bmp, m.layFF())
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);

                            m.addRowLayout(false, m.layFrameWW(85)).setGravity(Gravity.CENTER_VERTICAL);
                            m.setScalablePadding(m.getLastLayout(), 15, 15, 30, 15);
                            // Alpha 190 of 255 makes the bar a translucent black over the image.
                            m.getLastLayout().setBackgroundColor(Color.argb(190, 0, 0, 0));
                            m.add(m.createStyledText("进入主页").size(14).padding(0, 0, 16, 0).color(Color.WHITE).get());
                            m.addImage(R.drawable.ad_enter, m.layWW(0.0F));
                            ((FrameLayout.LayoutParams) m.getLastLayout()
                                    .getLayoutParams()).bottomMargin = 70;

                            // The whole bar acts as the button. Returning true reports the action
                            // as handled after navigation and finish.
                            setButtonEvent(m.getLastLayout(), new ContextAction(
                                    context) {
                                @Override
                                public boolean execute(Context cntxt) {
                                    new GoAction(context, FrameNews.class)
                                            .execute();
                                    finish();
                                    return true;
                                }
                            });
                            m.escape();
                        } else {
                            // Entries without a thumb get a title bar and a white fill instead of
                            // an image.
                            addTitleBar(m, true);
                            m.addFrame(m.layFF()).setBackgroundColor(Color.WHITE);
                            m.escape();
                        }
                    }
                }));
                vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    public void onPageScrollStateChanged(int state) {
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    // Selecting the last page opens the news list without a transition animation
                    // and closes the ads.
                    public void onPageSelected(int idx) {
                        // The last index is count - 1. With three ads, selecting page 2 opens the
                        // news list.
                        if (idx == vp.getAdapter().getCount() - 1) {
                            new GoAction(FrameAd.this, FrameNews.class)
                                    .cancelAnimation().execute();
                            finish();
                        }
                    }
                });
                // maker is the base class's layout builder; the pager fills the whole content
                // area.
                maker.add(vp, maker.layFF());
            } catch (JSONException ex) {
                Log.e(Config.TAG, null, ex);
            }
        }
    }
}

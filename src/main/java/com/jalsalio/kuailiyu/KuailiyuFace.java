/*
 * Builds the shared base screen: it applies the day or night theme and font size from stored
 * preferences, then builds a sliding left menu and a title bar with a LayoutMaker. The left menu
 * is filled from the "MENU" JSON preference, which prepareFirstStart seeds from a raw resource on
 * first start. The menu also holds report, contribute, settings and offline-cache buttons. The
 * "CACHE_PROCESSING" action turns progress values into a shrinking or growing mask over the cache
 * button, or into toasts when that button is absent. onResume refreshes the network flags that the
 * cache button checks before it starts CacheService.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.Category;
import com.jalsalio.kuailiyu.theme.DayTheme;
import com.jalsalio.kuailiyu.theme.Fonts;
import com.jalsalio.kuailiyu.theme.NightTheme;
import com.jalsalio.kuailiyu.theme.Theme;
import com.umeng.analytics.MobclickAgent;

import meldatia.action.Action;
import meldatia.action.AlertAction;
import meldatia.action.BackAction;
import meldatia.action.ContextAction;
import meldatia.action.GoAction;
import meldatia.json.JSONConverter;
import meldatia.slidemenu.SlidingMenu;
import meldatia.view.Face;
import meldatia.view.LayoutMaker;
import meldatia.view.ViewDesigner;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KuailiyuFace extends Face {

    /**
     * maker builds the main content, and makerL builds the left menu; makerR is only declared
     * here.
     */
    protected LayoutMaker maker, makerL, makerR;
    protected SlidingMenu smenu;
    /**
     * hasNetwork and isWifiEnable are set only by updateNetworkStatus; isWifiEnable keeps its old
     * value while no network is connected.
     */
    protected int currentTheme;

    protected boolean isSelectFirst, isSelectLast;
    protected boolean hasNetwork, isWifiEnable;

    /**
     * Static, so a start time set by one screen is still read by whichever screen gets the
     * completion progress; a value below 1 means no start was recorded.
     */
    protected static long cacheStartTime;
    protected Button btnCache;
    /**
     * Its tag holds the full mask width in pixels, which the progress handler scales.
     */
    protected LinearLayout maskContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the theme is chosen, so the default menu and icon paths exist before the
        // left menu reads "MENU".
        prepareFirstStart();
        // requestWindowFeature and setTheme must run before super.onCreate builds any content, or
        // the title bar and theme would not take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ("0".equals(getData().getPreference("SETTING_NIGHT_MODE", "0"))) {
            new DayTheme().apply();
            setTheme(R.style.Theme_PageIndicatorDay);
        } else {
            new NightTheme().apply();
            setTheme(R.style.Theme_PageIndicatorNight);
        }
        // The font size chosen in FrameSetting is applied with the theme.
        FrameSetting.FONTS[FrameSetting.fontIndex(getData())].apply();

        super.onCreate(savedInstanceState);
        maker = new LayoutMaker(this);
        // LayoutMaker, and so the content views, is created only after super.onCreate, once the
        // theme and fonts have been applied.
        maker.getLastLayout().setBackgroundColor(Theme.get().getColorBG());

        maker.setDrawableDesignWidth(this, 640);

        if (hasMenu()) {
            smenu = new SlidingMenu(this);
            makerL = smenu.createLeftMenuMaker();
            makerL.setDrawableDesignWidth(this, 640);
            smenu.setTouchModeAbove(0);
            createLeftMenu();

            // The menu is attached only after createLeftMenu has filled it.
            smenu.attachToActivity(this, 1, false);
        }

        if (hasTitleBar())
            addTitleBar();

        // progress codes: -50 cancelled, -100 network failure, -200 other failure, >100 finished
        registerBundledAction("CACHE_PROCESSING", new ContextAction(
                this) {
            @Override
            public boolean execute(Context c) {
                // The bundle's "CACHE_PERCENT" is a 0 to 100 percentage while caching runs, or one
                // of the special codes.
                Bundle bundle = (Bundle) getArgs()[0];
                int value = bundle.getInt("CACHE_PERCENT");
                Log.d(Config.TAG, "cache processing " + value);

                if (maskContainer != null && btnCache != null) {
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) maskContainer
                            .getLayoutParams();
                    if (value == -50) {
                        p.width = 0;
                        btnCache.setText("已取消");
                    } else if (value == -100) {
                        p.width = 0;
                        btnCache.setText("网络异常");
                    } else if (value == -200) {
                        p.width = 0;
                        btnCache.setText("离线失败");
                    } else if (value <= 100) {
                        // Scales the full width from the tag by the percentage: with a tag of 300
                        // and value 50, the width is round(300 * 50 / 100.0) = 150, and at 100 the
                        // mask spans the whole button.
                        p.width = Math.round((Integer) maskContainer.getTag()
                                * value / 100.0F);
                    } else {
                        p.width = 0;
                        btnCache.setText("离线完成");
                        Toast.makeText(c, "文章离线完成", Toast.LENGTH_SHORT).show();
                    }
                    // The layout params are set again so that the new width is laid out.
                    maskContainer.setLayoutParams(p);

                } else {
                    // Without the menu's button and mask, only failures and completion are
                    // reported, as toasts; cancel and progress values are ignored.
                    if (value == -100)
                        Toast.makeText(c, "网络异常，无法完成离线文章",
                                Toast.LENGTH_SHORT).show();
                    else if (value == -200)
                        Toast.makeText(c, "离线文章时发生异常",
                                Toast.LENGTH_SHORT).show();
                    else if (value > 100) {
                        Toast.makeText(c, "文章离线完成", Toast.LENGTH_SHORT)
                                .show();
                        // The duration is logged in whole seconds: a start 90,500 ms earlier logs
                        // "90".
                        if (cacheStartTime < 1)
                            Config.logEvent(c, "OfflineTime", "duration", "0");
                        else
                            Config.logEvent(
                                    c,
                                    "OfflineTime",
                                    "duration",
                                    String.valueOf((System.currentTimeMillis() - cacheStartTime) / 1000));
                    }
                }
                // Returns true for every code, including ones it ignores.
                return true;
            }
        });
    }

    /**
     * At the first start, writes the default menu to "MENU" and the guest avatar and clock icon
     * files whose paths go to "GUEST_ICON_PATH" and "DATE_ICON_PATH".
     */
    protected void prepareFirstStart() {
        try {
            if (getData().getPreference("MENU").length() == 0)
                getData().putPreference("MENU", new String(readRaw(R.raw.menu), "UTF-8"));
            writeIcon("GUEST_ICON_PATH", R.raw.guest, "guest.png");
            writeIcon("DATE_ICON_PATH", R.raw.clock, "clock.png");
        } catch (IOException ex) {
            Log.e(Config.TAG, null, ex);
        }
    }

    /**
     * Copies a raw resource into the app's files directory and stores the absolute path under key.
     * It skips the copy only when the preference is non-empty and the file still exists, so a
     * deleted file is rewritten.
     */
    protected void writeIcon(String key, int res, String name) throws IOException {
        File file = new File(getFilesDir(), name);
        if (getData().getPreference(key).length() > 0 && file.exists())
            return;
        FileOutputStream out = new FileOutputStream(file);
        out.write(readRaw(res));
        out.close();
        getData().putPreference(key, file.getAbsolutePath());
    }

    /**
     * Reads the whole raw resource into memory in 4096-byte chunks.
     */
    protected byte[] readRaw(int res) throws IOException {
        InputStream in = getResources().openRawResource(res);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, so the loop stops there.
        for (int len; (len = in.read(buf)) > 0; )
            out.write(buf, 0, len);
        in.close();
        return out.toByteArray();
    }

    /**
     * Subclasses override these to drop the sliding menu or the title bar; with no menu, the title
     * bar shows a back button instead.
     */
    protected boolean hasMenu() {
        return true;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    protected void addTitleBar() {
        addTitleBar(maker, hasMenu());
    }

    /**
     * The menu icon's action calls smenu.toggle, so hasMenu must be true only when smenu was
     * created, as the no-argument overload guarantees.
     */
    protected void addTitleBar(LayoutMaker m, boolean hasMenu) {
        m.addFrame(m.layFW(0)).setBackgroundColor(Theme.get().getColorTopBar());
        m.addImage(R.drawable.logo, m.layFrameWW(Gravity.CENTER));
        if (hasMenu)
            setButtonEvent(
                    m.addImage(R.drawable.icon_menu,
                            m.layFrameWW(Gravity.LEFT | Gravity.CENTER)),
                    new Action() {
                        @Override
                        public boolean execute() {
                            smenu.toggle();
                            return true;
                        }
                    });
        else {
            Button btnBack = m.createButton(" Back");
            btnBack.setTextSize(14);
            btnBack.setTextColor(Color.parseColor("#f6f6f6"));
            btnBack.setBackgroundResource(R.drawable.button_back);
            btnBack.setPadding(0, 0, 0, 0);

            setButtonEvent(m.add(btnBack, m.layFrameWW(Gravity.LEFT
                            | Gravity.CENTER)),
                    new BackAction(this));
        }
        // Closes the frame opened for the bar.
        m.escape();
    }

    /**
     * currentCate and currentLayout track the selected menu category and its highlighted row; the
     * first category read from "MENU" becomes the default selection.
     */
    protected Category currentCate;
    protected LinearLayout currentLayout;

    protected View createLine(LayoutMaker m) {
        return createLine(m, Color.GRAY);
    }

    protected View createLine(LayoutMaker m, int color) {
        // A height of 1 draws a one-pixel divider across the layout.
        ImageView im = m.addImage(0, m.layAbsolute(0, 0, -1, 1));
        im.setBackgroundColor(color);
        return im;
    }

    protected void pushRating() {

        pushRating(null);
    }

    /**
     * Holds the action to run after the store page returns; it is set only when the user chooses
     * to rate.
     */
    protected Action callbackAction;

    /**
     * Asks the user to rate the app. Either choice leads to act running: the "later" path runs it
     * at once, and the "rate" path runs it in onActivityResult after the store page closes.
     */
    protected void pushRating(final Action act) {
        new AlertAction(this).setData(null, "给个好评，让我们更快！",
                new ContextAction(this, "给我鼓励！") {
                    @Override
                    public boolean execute(Context c) {
                        // Stored before the activity starts, because onActivityResult is what
                        // reads it.
                        callbackAction = act;
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri
                                .parse("market://details?id=com.jalsalio.kuailiyu"));
                        // Request code 0 is the one onActivityResult checks before running
                        // callbackAction.
                        startActivityForResult(intent, 0);
                        getData().putPreference("RATED", "1");
                        return true;
                    }
                }, new Action("下次再说") {

            @Override
            public boolean execute() {
                // Choosing "later" clears "RATING_ALARM"; rating stores "RATED" as "1" instead.
                getData().putPreference("RATING_ALARM", "0");
                if (act != null)
                    act.execute();

                return true;
            }
        }
        ).execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other screen started with request code 0 would also trigger callbackAction if one is
        // set.
        if (requestCode == 0 && callbackAction != null)
            callbackAction.execute();
    }

    protected void createLeftMenu() {
        makerL.getLastLayout().setBackgroundColor(Theme.get().getColorBG());
        // Gives every menu button and text the menu font size and theme colours.
        makerL.setDesigner(new ViewDesigner() {

            @Override
            public Button stylise(Button btn) {
                super.stylise(btn);
                btn.setTextSize(Fonts.get().getSizeMenu());
                btn.setTextColor(Theme.get().getColorTextMenu());
                btn.setBackgroundResource(Theme.get().getMenuButtonBG());
                return btn;
            }

            @Override
            public TextView stylise(TextView tv) {
                super.stylise(tv);
                tv.setTextSize(Fonts.get().getSizeMenu());
                tv.setTextColor(Theme.get().getColorTextMenu());
                return tv;
            }
        });

        makerL.addColLayout(true);
        makerL.addRowLayout(false, makerL.layFW(0));
        makerL.setScalablePadding(makerL.getLastLayout(), 16, 20, 16, 20);
        EditText et = makerL.add(makerL.createEditText(""), makerL.layFW(0));
        et.setBackgroundResource(R.drawable.search_form);
        et.setTextSize(16);
        et.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        maker.setScalablePadding(et, 16, 0, 16, 0);
        et.setSingleLine(true);
        et.setHint("搜索文章");
        // The field takes no input; a tap opens the search screen instead.
        et.setFocusable(false);
        et.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new GoAction(KuailiyuFace.this, FrameSearch.class)
                        .cancelAnimation().execute();
            }
        });
        makerL.escape();
        try {
            // Each JSON object yields a divider and a clickable row showing its "name", and is
            // also converted to a Category for the click handler.
            JSONArray menus = new JSONArray(getData().getPreference(
                    "MENU"));

            for (int i = 0; i < menus.length(); i++) {
                createLine(makerL);
                makerL.addRowLayout(false, makerL.layFW(0));
                makerL.setScalablePadding(makerL.getLastLayout(), 30, 20, 30, 20);
                makerL.add(makerL
                        .createStyledText(menus.getJSONObject(i).optString(
                                "name")).get());
                final Category cate = JSONConverter.toObject(
                        menus.getJSONObject(i), Category.class);
                final LinearLayout row = (LinearLayout) makerL.getLastLayout();
                setButtonEvent(makerL.getLastLayout(), new Action() {

                    @Override
                    public boolean execute() {
                        // Clears the old highlight, loads the new category's tabs, then moves the
                        // translucent grey highlight to this row.
                        currentLayout.setBackgroundColor(Color.TRANSPARENT);
                        updateTabs(cate);
                        currentLayout = row;
                        currentLayout.setBackgroundColor(Color.argb(100, 180,
                                180, 180));
                        Config.logEvent(KuailiyuFace.this, "ClickLeftMenu",
                                "index", cate.getId(), "name", cate.getName());
                        return true;
                    }
                });
                // Only the first row read sets the default selection, so currentLayout is non-null
                // before any click handler can run.
                if (currentCate == null) {
                    currentCate = cate;
                    currentLayout = (LinearLayout) makerL.getLastLayout();
                    currentLayout
                            .setBackgroundColor(Color.argb(100, 180, 180, 180));
                }
                makerL.escape();
            }

        } catch (JSONException ex) {
            Log.e(Config.TAG, null, ex);
        }

        createLine(makerL);

        // report and contribute buttons
        makerL.addColLayout(false, makerL.layFW(0));
        makerL.addRowLayout(false, makerL.layFW()).setGravity(Gravity.CENTER);
        makerL.setScalablePadding(makerL.getLastLayout(), 0, 14, 0, 14);
        setButtonEvent(makerL.add(makerL.createButton("寻求报道"),
                makerL.layAbsolute(0, 0, 246, 108)), new ContextAction(this) {

            @Override
            public boolean execute(Context c) {
                Config.logEvent(c, "ClickOnReport");
                new GoAction(c, FrameWeb.class).addBundleObject(
                        "URL",
                        Config.SITE_REPORT).execute();
                return true;
            }
        });
        setButtonEvent(makerL.add(makerL.createButton("我要投稿"),
                makerL.layAbsolute(0, 0, 246, 108)), new ContextAction(this) {

            @Override
            public boolean execute(Context c) {
                Config.logEvent(c, "ClickOnSubmitArticle");
                new GoAction(c, FrameWeb.class).addBundleObject(
                        "URL",
                        Config.SITE_CONTRIBUTE).execute();
                return true;
            }
        });
        makerL.escape();

        // settings button
        makerL.addRowLayout(false, makerL.layFW()).setGravity(Gravity.CENTER);
        makerL.setScalablePadding(makerL.getLastLayout(), 0, 0, 0, 14);
        setButtonEvent(makerL.add(makerL.createButton("　设置　"),
                makerL.layAbsolute(0, 0, 246, 108)), new ContextAction(this) {
            @Override
            public boolean execute(Context c) {
                // The menu is closed before the settings screen opens.
                smenu.toggle(false);
                return new GoAction(c, FrameSetting.class).setSubTask(0)
                        .execute();
            }
        });

        // offline cache button with progress mask
        makerL.addFrame(makerL.layAbsolute(0, 0, 246, 108));
        // The button's own label acts as the running flag: "离线中" means a cache run is in progress.
        btnCache = setButtonEvent(makerL.add(makerL.createButton("开始离线"),
                makerL.layAbsolute(0, 0, 246, 108)), new ContextAction(this) {

            @Override
            public boolean execute(Context c) {
                updateNetworkStatus();
                // Caching needs a connection; without Wi-Fi it also needs "SETTING_3G_CACHE" to be
                // on, that is, not "0".
                if (!hasNetwork)
                    Toast.makeText(c, "请连接上网路后再试一次", Toast.LENGTH_SHORT).show();
                else if (getData().getPreference("SETTING_3G_CACHE", "0")
                        .equals("0") && !isWifiEnable)
                    Toast.makeText(c, "请于设置中开启3G离线缓存", Toast.LENGTH_SHORT)
                            .show();
                else {
                    if (!btnCache.getText().toString().equals("离线中")) {
                        btnCache.setText("离线中");
                        CacheService.enable = true;
                        startService(new Intent(c, CacheService.class));
                        cacheStartTime = System.currentTimeMillis();
                        Config.logEvent(c, "ClickOnStartOffline");
                    } else
                        new AlertAction(c)
                                .setData(
                                        "离线中",
                                        "要停止离线吗?",
                                        new Action("停止离线") {
                                            @Override
                                            public boolean execute() {
                                                // Stopping only clears CacheService.enable; the
                                                // label is changed later by the progress codes.
                                                CacheService.enable = false;
                                                return true;
                                            }
                                        }, new Action("继续离线"))
                                .execute();
                    return true;
                }
                // The two blocked cases, no network and mobile caching turned off, return false.
                return false;
            }
        });
        // The mask starts one unit wide; progress updates resize it.
        maskContainer = makerL.addColLayout(false,
                makerL.layFrameAbsolute(0, 0, 1, 108));
        // full mask width in pixels, used to scale the progress
        maskContainer.setTag(Math.round(makerL.getMatrix().mapRadius(246)));
        makerL.addImage(Theme.get().getMenuButtonMask(),
                makerL.layAbsolute(0, 0, 246, 108));
        // These five escapes close, in order, the mask column, the cache frame, the settings row,
        // the button column and the root menu column opened above.
        makerL.escape();
        makerL.escape();
        makerL.escape();
        makerL.escape();
        makerL.escape();
    }

    protected void updateTabs(Category cate) {
        for (final CateTab ct : cate.getTabs()) {
            Log.d(Config.TAG, "name=" + ct.getName() + ", day=" + ct.getDay());
        }
    }

    /**
     * Reads the active network; when it is connected, isWifiEnable is set from whether the Wi-Fi
     * network is connected or connecting.
     */
    protected void updateNetworkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        hasNetwork = networkInfo != null && networkInfo.isConnected();
        if (hasNetwork)
            if (!cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .isConnectedOrConnecting()) {
                Log.d(Config.TAG, "connect by 3G");
                isWifiEnable = false;
            } else {
                Log.d(Config.TAG, "connect by Wifi");
                isWifiEnable = true;
            }
    }

    protected void search(String keyword) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume, so the flags reflect changes made while the screen was in the
        // background.
        updateNetworkStatus();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }
}

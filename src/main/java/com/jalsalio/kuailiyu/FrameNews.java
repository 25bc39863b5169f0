/*
 * Shows the main news list as a ViewPager with one NewsListView per tab of the current category,
 * and a TabPageIndicator above it. All pages share one GenericHelper over the news database and
 * one ImageLoader backed by the image database. loadedSet makes each category/day pair refresh
 * automatically only the first time its page is filled while this activity lives. Image mode is
 * re-checked on create and resume against network type and the SETTING_3G_IMAGE preference. Back
 * first closes the side menu before leaving.
 */
package com.jalsalio.kuailiyu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jalsalio.kuailiyu.data.CateTab;
import com.jalsalio.kuailiyu.data.Category;
import com.jalsalio.kuailiyu.data.NewsRow;
import com.jalsalio.kuailiyu.theme.Theme;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import meldatia.adapter.ObjectAdapter;
import meldatia.adapter.ViewPagerAdapter;
import meldatia.cache.ImageCacher;
import meldatia.cache.lazyloader.ImageLoader;
import meldatia.database.FaceData;
import meldatia.database.GenericHelper;

import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class FrameNews extends KuailiyuFace {

    protected GenericHelper<NewsRow> helper;
    protected ImageLoader loader;
    /**
     * Holds keys of the form "categoryId,day". For category "7" and day "1" the key is "7,1".
     */
    protected HashSet<String> loadedSet;
    protected ConcurrentHashMap<String, Integer> pageMap;

    protected FaceData fd;

    protected ViewPager vp;
    protected TabPageIndicator indicator;
    protected PullToRefreshListView pullToRefreshView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadedSet = new HashSet<String>();
        pageMap = new ConcurrentHashMap<String, Integer>();

        // The package lookup is used only to log the app's data directory.
        PackageManager pm = this.getPackageManager();
        String packageName = this.getPackageName();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            String dataDir = pkgInfo.applicationInfo.dataDir;
            Log.d(Config.TAG, "app info dir = " + dataDir);
        } catch (PackageManager.NameNotFoundException ex) {
            Log.e(Config.TAG, null, ex);
        }

        Log.d(Config.TAG, "umeng device info=" + getDeviceInfo(this));

        // fd backs helper, which stores NewsRow records for every tab's list.
        fd = new FaceData(this, Config.DBNAME);
        helper = new GenericHelper<NewsRow>(fd, NewsRow.class);

        loader = new ImageLoader(this, new ImageCacher(new FaceData(this,
                Config.DBNAME_IMAGE), getExternalCacheDir()), R.drawable.news_pic);

        // The default "1" means an unset preference leaves the loader mode unchanged. Only an
        // explicit "0" on a non-Wi-Fi network switches it.
        if (hasNetwork && !isWifiEnable && getData().getPreference("SETTING_3G_IMAGE", "1").equals("0"))
            loader.setMode(1);  // images over mobile data are turned off in settings

        vp = new ViewPager(this);
        // With no current category yet, the pager stays empty until updateTabs is called with one.
        if (currentCate != null)
            updateTabs(currentCate);
    }

    @Override
    protected void updateTabs(final Category cate) {
        // Detaching the old adapter first drops the previous category's pages before the new tabs
        // are installed.
        vp.setAdapter(null);
        vp.setAdapter(new ViewPagerAdapter(new ObjectAdapter<CateTab>(
                this, cate.getTabs()) {
            public View createRowView(int pageIndex, CateTab item) {
                return new NewsListView(context,
                        item, helper, loader);
            }

            public void fillRowView(int index, View cellRenderer,
                                    CateTab item) {
                // Two tabs of one category with the same day share a key, so only the first of
                // them to be filled refreshes automatically.
                if (!loadedSet.contains(cate.getId()
                        + "," + item.getDay())) {
                    Log.d(Config.TAG, "start refresh tab " + item.getName());
                    ((PullToRefreshListView) cellRenderer).setRefreshing();
                    loadedSet.add(cate.getId() + "," + item.getDay());
                }
            }
        }) {
            @Override
            public CharSequence getPageTitle(int position) {
                return cate.getTabs().get(position).getName();
            }
        });

        // The indicator and pager are added to the layout only once. Later calls reset to the
        // first tab and refresh the tab titles for the new category.
        if (indicator == null) {
            indicator = new TabPageIndicator(this);
            indicator.setViewPager(vp);
            indicator.setBackgroundColor(Theme.get().getColorBG());

            maker.add(indicator, maker.layFW(0.0F));
            maker.add(vp, maker.layFF());
        } else {
            indicator.setCurrentItem(0);
            indicator.notifyDataSetChanged();
        }
        // Re-registered on every call so the handler reads the current category's tabs.
        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            public void onTabReselected(int position) {
                Config.logEvent(FrameNews.this, "ClickTopTab", "index", cate.getTabs().get(position).getId(), "name", cate.getTabs().get(position).getName());
            }
        });

        // Switching category from the side menu closes the menu to reveal the new tabs.
        if (smenu.isMenuShowing())
            smenu.showContent(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Auto-repeated Back presses are ignored. With the menu open, the press only closes the
        // menu and returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (smenu.isMenuShowing()) {
                smenu.showContent(true);
                return false;
            } else
                event.startTracking();
        }
        // Other keys, and Back with the menu closed, go on to the base class.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasNetwork && !isWifiEnable && getData().getPreference("SETTING_3G_IMAGE", "1").equals("0"))
            loader.setMode(1);  // images over mobile data are turned off in settings

        // Both views come from the base class and may be absent. On resume the mask is collapsed
        // to zero width and the button reads "开始离线" again.
        if (maskContainer != null && btnCache != null) {
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) maskContainer
                    .getLayoutParams();
            param.width = 0;
            maskContainer.setLayoutParams(param);
            btnCache.setText("开始离线");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Any launched activity that returns RESULT_OK causes this screen to restart with its
        // original intent.
        if (resultCode == RESULT_OK) {
            Intent intent = this.getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void search(String keyword) {
        // Here search only acknowledges the keyword with a toast.
        Toast.makeText(this,
                "开始搜寻'" + keyword + "'", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds a JSON string with "mac" and "device_id". The id falls back from the telephony id to
     * the MAC, and then to ANDROID_ID when both are empty. Any exception returns null.
     */
    public static String getDeviceInfo(Context context) {
        try {
            org.json.JSONObject json = new org.json.JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            // The MAC is recorded even when it is empty.
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = android.provider.Settings.Secure.getString(
                        context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

/*
 * Dark counterpart of DayTheme: it keeps the same top bar color but uses a near-black background,
 * light menu text and one muted blue-gray for both normal and light text. The drawable getters
 * return the night variants. For the menu button mask it returns a mask drawable, where the day
 * theme returns an alpha one.
 */
package com.jalsalio.kuailiyu.theme;

import android.graphics.Color;

import com.jalsalio.kuailiyu.R;

public class NightTheme extends Theme {

    protected static final int colorTopBar = Color.parseColor("#3b4046");
    protected static final int colorBG = Color.parseColor("#1f2024");
    /**
     * Menu text reuses the day theme's background color, so menus read light on the dark
     * background.
     */
    protected static final int colorTextMenu = Color.parseColor("#f6f6f6");
    protected static final int colorText = Color.parseColor("#6b7483");
    protected static final int colorTextLight = Color.parseColor("#6b7483");

    public int getColorTopBar() {
        return colorTopBar;
    }

    public int getColorBG() {
        return colorBG;
    }

    public int getColorText() {
        return colorText;
    }

    public int getColorTextMenu() {
        return colorTextMenu;
    }

    public int getColorTextLight() {
        return colorTextLight;
    }

    public int getResSettingPanelSmall() {
        return R.drawable.set_form2n;
    }

    public int getResSettingPanelLarge() {
        return R.drawable.set_form3n;
    }

    public int getResSettingPanelClickable() {
        return R.drawable.set_form1n;
    }

    public int getResShare() {
        return R.drawable.share2_night;
    }

    public int getMenuButtonBG() {
        return R.drawable.button_bg_night;
    }

    public int getMenuButtonMask() {
        return R.drawable.button1_2_mask;
    }
}

/*
 * Supplies the light color scheme and the day variants of the drawable resources behind the Theme
 * getters. Colors are parsed once from hex strings into packed ARGB ints when the class loads. The
 * getters return those constants or R.drawable ids, and an instance becomes the active theme
 * through the inherited apply.
 */
package com.jalsalio.kuailiyu.theme;

import android.graphics.Color;

import com.jalsalio.kuailiyu.R;

public class DayTheme extends Theme {

    protected static final int colorTopBar = Color.parseColor("#3b4046");
    protected static final int colorBG = Color.parseColor("#f6f6f6");
    protected static final int colorText = Color.parseColor("#555555");
    /**
     * Menu text uses the same gray as body text here, unlike the night theme, which lightens it.
     */
    protected static final int colorTextMenu = Color.parseColor("#555555");
    protected static final int colorTextLight = Color.parseColor("#999999");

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
        return R.drawable.set_form2;
    }

    public int getResSettingPanelLarge() {
        return R.drawable.set_form3;
    }

    public int getResSettingPanelClickable() {
        return R.drawable.set_form1;
    }

    public int getResShare() {
        return R.drawable.share2_day;
    }

    public int getMenuButtonBG() {
        return R.drawable.button_bg_day;
    }

    public int getMenuButtonMask() {
        return R.drawable.button1_2_alpha30;
    }


}

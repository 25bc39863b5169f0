/*
 * Holds the app-wide active theme in a static field, starting with DayTheme; apply on any subclass
 * instance switches it, and later get calls return that instance. Color getters return packed ARGB
 * ints, and the other getters return drawable resource ids.
 */
package com.jalsalio.kuailiyu.theme;

public abstract class Theme {

    protected static Theme currentTheme = new DayTheme();

    public static Theme get() {
        return currentTheme;
    }

    public void apply() {
        currentTheme = this;
    }

    abstract public int getColorTopBar();

    abstract public int getColorBG();

    abstract public int getColorText();

    abstract public int getColorTextLight();

    abstract public int getColorTextMenu();

    abstract public int getResSettingPanelSmall();

    abstract public int getResSettingPanelLarge();

    abstract public int getResSettingPanelClickable();

    abstract public int getResShare();

    abstract public int getMenuButtonBG();

    abstract public int getMenuButtonMask();
}

/*
 * Holds the process-wide font size set, which starts as MidFonts; calling apply on any instance
 * makes get return that instance from then on.
 */
package com.jalsalio.kuailiyu.theme;

public abstract class Fonts {

    protected static Fonts currentFonts = new MidFonts();

    public static Fonts get() {
        return currentFonts;
    }

    public void apply() {
        currentFonts = this;
    }

    abstract public int getSizeHtmlComment();

    abstract public int getSizeHtmlContent();

    abstract public int getSizeTab();

    abstract public int getSizeMajor();

    abstract public int getSizeMinor();

    abstract public int getSizeMenu();

}

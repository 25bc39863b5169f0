/*
 * Smallest size set: major, minor and tab are each 2 below MidFonts, and the content value drops
 * from 100 to 70.
 */
package com.jalsalio.kuailiyu.theme;

public class SmallFonts extends Fonts {

    protected static final int sizeMenu = 16;
    protected static final int sizeMajor = 12;
    protected static final int sizeMinor = 10;
    protected static final int sizeTab = 12;
    /**
     * Content falls by 30 from the middle set, a bigger step than the 20 up to the large set.
     */
    protected static final int sizeHtmlContent = 70;
    protected static final int sizeHtmlComment = 8;

    public int getSizeMenu() {
        return sizeMenu;
    }

    public int getSizeMajor() {
        return sizeMajor;
    }

    public int getSizeMinor() {
        return sizeMinor;
    }

    public int getSizeTab() {
        return sizeTab;
    }

    public int getSizeHtmlContent() {
        return sizeHtmlContent;
    }

    public int getSizeHtmlComment() {
        return sizeHtmlComment;
    }

}

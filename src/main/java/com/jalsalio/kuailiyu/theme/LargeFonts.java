/*
 * Large size set: every value except the menu size is above MidFonts, for example content 120
 * against 100 and major 18 against 14.
 */
package com.jalsalio.kuailiyu.theme;

public class LargeFonts extends Fonts {

    /**
     * The menu size is 16 in all three size sets, so only the other sizes change with the chosen
     * set.
     */
    protected static final int sizeMenu = 16;
    protected static final int sizeMajor = 18;
    protected static final int sizeMinor = 16;
    protected static final int sizeTab = 18;
    protected static final int sizeHtmlContent = 120;
    protected static final int sizeHtmlComment = 12;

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

/*
 * Middle size set, and the one Fonts starts with before any apply call.
 */
package com.jalsalio.kuailiyu.theme;

public class MidFonts extends Fonts {

    protected static final int sizeMenu = 16;
    protected static final int sizeMajor = 14;
    protected static final int sizeMinor = 12;
    protected static final int sizeTab = 14;
    /**
     * Content at 100 lies between the small set's 70 and the large set's 120, while the comment
     * size steps by 2 across the sets: 8, 10, 12.
     */
    protected static final int sizeHtmlContent = 100;
    protected static final int sizeHtmlComment = 10;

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

/*
 * Holder for one entry of a tab's list. The categoryID, dayID and position setters tie a row to
 * the tab it was loaded for and to its place in that list, while the NewsHeader getters give what
 * the list shows.
 */
package com.jalsalio.kuailiyu.data;

/**
 * One row of a tab's news list (table NewsRow), kept under the tab's category and day and listed
 * by position.
 */
public class NewsRow implements NewsHeader {
    private String id, catid, thumb, title, datetime, description, updatetime, categoryID, dayID;
    private int position;

    public String getId() {
        return id;
    }

    public String getCatid() {
        return catid;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public void setDayID(String dayID) {
        this.dayID = dayID;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

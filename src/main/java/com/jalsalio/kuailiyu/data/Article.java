/*
 * Plain holder for one stored article whose fields are filled elsewhere and read through getters
 * named after them; only the content, the thread id and the read and localized flags can be
 * changed here. As a NewsHeader it offers the same id, catid, thumb, title and datetime getters as
 * NewsRow.
 */
package com.jalsalio.kuailiyu.data;

/**
 * A whole article (table Article): its content, comment thread, and whether it was read and its
 * images kept locally.
 */
public class Article implements NewsHeader {
    private String id, catid, title, thumb, url, description, content, thread_id, username, datetime,
            updatetime;
    private boolean read, localized;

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

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getUsername() {
        return username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Named after the field thread_id, underscore included, like its setter.
     */
    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setLocalized(boolean localized) {
        this.localized = localized;
    }
}

/*
 * Value object for one tab whose identity is its key string, so it can serve as a map key or list
 * element that is compared by id and day.
 */
package com.jalsalio.kuailiyu.data;

/**
 * One tab of a category: the news of category id within day days. Two tabs are the same when id
 * and day match; toString is the key under which the tab's loaded page is kept.
 */
public class CateTab {
    private String id, name, day;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CateTab && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        // For example, id "5" and day "7" give "CateTab:5:7"; the name is left out, so two tabs
        // that differ only in name are equal.
        return "CateTab:" + id + ":" + day;
    }
}

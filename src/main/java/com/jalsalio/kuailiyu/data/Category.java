/*
 * Holds one category's id, name and tabs; the tab list starts empty, and getTabs hands out the
 * live list, so callers add tabs to it directly.
 */
package com.jalsalio.kuailiyu.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A category of the left menu and its tabs.
 */
public class Category {
    private String id, name;
    private List<CateTab> tabs = new ArrayList<CateTab>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<CateTab> getTabs() {
        return tabs;
    }
}

/*
 * Holds the home page reply as an int count and a list of ModuleInfo blocks. Being an int, a
 * missing count reads as 0, while a missing list stays null.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of homepage. */
public class HomeDataInfo extends Response {
    private int count;
    private List<ModuleInfo> list;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ModuleInfo> getList() {
        return list;
    }

    public void setList(List<ModuleInfo> list) {
        this.list = list;
    }
}

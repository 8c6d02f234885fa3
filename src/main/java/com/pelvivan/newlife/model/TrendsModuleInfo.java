/*
 * Wrapper around a list of TrendsInfo items; the getter returns the stored list itself, or null.
 */
package com.pelvivan.newlife.model;

import java.util.List;

public class TrendsModuleInfo {
    private List<TrendsInfo> trendsInfo;

    public List<TrendsInfo> getTrendsInfo() {
        return trendsInfo;
    }

    public void setTrendsInfo(List<TrendsInfo> trendsInfo) {
        this.trendsInfo = trendsInfo;
    }
}

/*
 * Wraps the list of AdInfo entries that ModuleInfo holds in adData; the list is null until set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

public class AdModuleInfo {
    private List<AdInfo> adInfo;

    public List<AdInfo> getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(List<AdInfo> adInfo) {
        this.adInfo = adInfo;
    }
}

/*
 * Wraps the list of IconInfo entries that ModuleInfo holds in iconData; the list is null until
 * set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

public class IconModuleInfo {
    private List<IconInfo> iconInfo;

    public List<IconInfo> getIconInfo() {
        return iconInfo;
    }

    public void setIconInfo(List<IconInfo> iconInfo) {
        this.iconInfo = iconInfo;
    }
}

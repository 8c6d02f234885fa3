/*
 * One home page block whose int type tells which data field is meant. Nothing here ties type to
 * the four data fields, so callers must check type and then read only the matching field, which
 * may still be null.
 */
package com.pelvivan.newlife.model;

/** Module of the home page: 1 ad, 2 icon, 3 trends, 4 tutorial. */
public class ModuleInfo {
    /**
     * A block with no type reads 0, which is none of the four kinds in the class comment.
     */
    private int type;
    private AdModuleInfo adData;
    private IconModuleInfo iconData;
    private TrendsModuleInfo trendsData;
    private TutorialModuleInfo tutorialData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AdModuleInfo getAdData() {
        return adData;
    }

    public void setAdData(AdModuleInfo adData) {
        this.adData = adData;
    }

    public IconModuleInfo getIconData() {
        return iconData;
    }

    public void setIconData(IconModuleInfo iconData) {
        this.iconData = iconData;
    }

    public TrendsModuleInfo getTrendsData() {
        return trendsData;
    }

    public void setTrendsData(TrendsModuleInfo trendsData) {
        this.trendsData = trendsData;
    }

    public TutorialModuleInfo getTutorialData() {
        return tutorialData;
    }

    public void setTutorialData(TutorialModuleInfo tutorialData) {
        this.tutorialData = tutorialData;
    }
}

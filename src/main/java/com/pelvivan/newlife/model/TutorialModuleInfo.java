/*
 * Tutorial section: a title, a count and the list of TutorialInfo entries shown under it.
 */
package com.pelvivan.newlife.model;

import java.util.List;

public class TutorialModuleInfo {
    private String tutorialTitle;
    /**
     * Count is a String and is not tied to the list size here, so the two can differ.
     */
    private String tutorialCount;
    private List<TutorialInfo> tutorialInfo;

    public String getTutorialTitle() {
        return tutorialTitle;
    }

    public void setTutorialTitle(String tutorialTitle) {
        this.tutorialTitle = tutorialTitle;
    }

    public String getTutorialCount() {
        return tutorialCount;
    }

    public void setTutorialCount(String tutorialCount) {
        this.tutorialCount = tutorialCount;
    }

    public List<TutorialInfo> getTutorialInfo() {
        return tutorialInfo;
    }

    public void setTutorialInfo(List<TutorialInfo> tutorialInfo) {
        this.tutorialInfo = tutorialInfo;
    }
}

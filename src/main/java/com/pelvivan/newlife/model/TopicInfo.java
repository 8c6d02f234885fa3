/*
 * Topic-page reply that groups a title with three nested sections, an ad block, a tutorial block
 * and a topic block, each its own object. Any section is null when never set, so readers check it
 * before reading deeper.
 */
package com.pelvivan.newlife.model;

/** Reply of subject. */
public class TopicInfo extends Response {
    private String title;
    private AdModuleInfo adData;
    private TutorialModuleInfo tutorialData;
    private TopicModuleInfo topicData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AdModuleInfo getAdData() {
        return adData;
    }

    public void setAdData(AdModuleInfo adData) {
        this.adData = adData;
    }

    public TutorialModuleInfo getTutorialData() {
        return tutorialData;
    }

    public void setTutorialData(TutorialModuleInfo tutorialData) {
        this.tutorialData = tutorialData;
    }

    public TopicModuleInfo getTopicData() {
        return topicData;
    }

    public void setTopicData(TopicModuleInfo topicData) {
        this.topicData = topicData;
    }
}

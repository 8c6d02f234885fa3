/*
 * Topic section: a heading string plus the list of TopicListInfo entries under it; the list is
 * null when never set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

public class TopicModuleInfo {
    private String topicTitle;
    private List<TopicListInfo> topicList;

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public List<TopicListInfo> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<TopicListInfo> topicList) {
        this.topicList = topicList;
    }
}

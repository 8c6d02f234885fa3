/*
 * One trends item holding two text strings and the id of a related topic; all three are plain
 * Strings with no checks, null until set.
 */
package com.pelvivan.newlife.model;

public class TrendsInfo {
    private String trendsStr;
    private String tipStr;
    private String topicId;

    public String getTrendsStr() {
        return trendsStr;
    }

    public void setTrendsStr(String trendsStr) {
        this.trendsStr = trendsStr;
    }

    public String getTipStr() {
        return tipStr;
    }

    public void setTipStr(String tipStr) {
        this.tipStr = tipStr;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}

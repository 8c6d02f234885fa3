/*
 * Holds browsing records as two lists, VideoInfo items and KnowledgeListItemInfo items, with a
 * String count for each.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of browseRecords: alreadyAnswerCnt counts videos, unAnswerCnt knowledge. */
public class MyRecordInfo extends Response {
    /**
     * These count names are shared with MyConsultInfo but mean something else here, so read each
     * by the list it counts; neither is tied to a list's size.
     */
    private String alreadyAnswerCnt;
    private String unAnswerCnt;
    /**
     * Either list stays null when the reply lacks it, so check each one before use.
     */
    private List<VideoInfo> videoList;
    private List<KnowledgeListItemInfo> knowledgeList;

    public String getAlreadyAnswerCnt() {
        return alreadyAnswerCnt;
    }

    public void setAlreadyAnswerCnt(String alreadyAnswerCnt) {
        this.alreadyAnswerCnt = alreadyAnswerCnt;
    }

    public String getUnAnswerCnt() {
        return unAnswerCnt;
    }

    public void setUnAnswerCnt(String unAnswerCnt) {
        this.unAnswerCnt = unAnswerCnt;
    }

    public List<VideoInfo> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<VideoInfo> videoList) {
        this.videoList = videoList;
    }

    public List<KnowledgeListItemInfo> getKnowledgeList() {
        return knowledgeList;
    }

    public void setKnowledgeList(List<KnowledgeListItemInfo> knowledgeList) {
        this.knowledgeList = knowledgeList;
    }
}

/*
 * Holds one knowledge or subject item: display texts, four share fields, and the consult list with
 * its count. Every field is a String except consultList, a list of ConsultInfo; all use plain
 * accessors and stay null until the reply sets them.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of knowledge/detail and subject/detail. */
public class KnowledgeDetailInfo extends Response {
    private String title;
    private String describe;
    private String content;
    /**
     * The share fields are separate from title and describe, so shared text can differ from what
     * the page shows.
     */
    private String shareTitle;
    private String shareDesc;
    private String shareUrl;
    private String sharePic;
    /**
     * count is text and is not derived from consultList's size, so the two can differ, and a
     * missing list does not make it zero.
     */
    private String count;
    /**
     * consultList stays null when the reply has none, so check it before iterating.
     */
    private List<ConsultInfo> consultList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getSharePic() {
        return sharePic;
    }

    public void setSharePic(String sharePic) {
        this.sharePic = sharePic;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<ConsultInfo> getConsultList() {
        return consultList;
    }

    public void setConsultList(List<ConsultInfo> consultList) {
        this.consultList = consultList;
    }
}

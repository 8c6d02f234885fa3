/*
 * One knowledge entry held as five plain Strings with no checks, used both in KnowledgeListInfo's
 * list and in MyRecordInfo's knowledgeList.
 */
package com.pelvivan.newlife.model;

public class KnowledgeListItemInfo {
    private String knowledgeId;
    private String knowledgePic;
    private String knowledgeTitle;
    private String knowledgeDesc;
    /**
     * knowledgeDate is the raw String, so sorting or formatting by date needs parsing by the
     * caller, and text order need not match date order.
     */
    private String knowledgeDate;

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getKnowledgePic() {
        return knowledgePic;
    }

    public void setKnowledgePic(String knowledgePic) {
        this.knowledgePic = knowledgePic;
    }

    public String getKnowledgeTitle() {
        return knowledgeTitle;
    }

    public void setKnowledgeTitle(String knowledgeTitle) {
        this.knowledgeTitle = knowledgeTitle;
    }

    public String getKnowledgeDesc() {
        return knowledgeDesc;
    }

    public void setKnowledgeDesc(String knowledgeDesc) {
        this.knowledgeDesc = knowledgeDesc;
    }

    public String getKnowledgeDate() {
        return knowledgeDate;
    }

    public void setKnowledgeDate(String knowledgeDate) {
        this.knowledgeDate = knowledgeDate;
    }
}

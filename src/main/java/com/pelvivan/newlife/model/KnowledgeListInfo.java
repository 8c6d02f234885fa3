/*
 * Holds a knowledge list reply as a String count and a list of KnowledgeListItemInfo entries. The
 * count is not checked against the list's size, and both stay null until set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of knowledge and knowledge/search. */
public class KnowledgeListInfo extends Response {
    private String count;
    private List<KnowledgeListItemInfo> list;

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<KnowledgeListItemInfo> getList() {
        return list;
    }

    public void setList(List<KnowledgeListItemInfo> list) {
        this.list = list;
    }
}

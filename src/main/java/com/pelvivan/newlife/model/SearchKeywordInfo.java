/*
 * Keyword list on top of the inherited code and message; setter and getter share the same list
 * reference, not a copy.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of course/keywords and knowledge/keywords. */
public class SearchKeywordInfo extends Response {
    private List<String> keywords;

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}

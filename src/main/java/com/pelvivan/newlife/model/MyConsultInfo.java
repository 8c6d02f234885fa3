/*
 * Holds the user's consults as a list with two counts, answered and unanswered, kept as Strings.
 * The counts are not derived from consultList, so they need not equal how many items isAnswered
 * marks, and each stays null until set.
 */
package com.pelvivan.newlife.model;

import java.util.List;

/** Reply of myConsult. */
public class MyConsultInfo extends Response {
    private String alreadyAnswerCnt;
    private String unAnswerCnt;
    private List<MyConsultItemInfo> consultList;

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

    public List<MyConsultItemInfo> getConsultList() {
        return consultList;
    }

    public void setConsultList(List<MyConsultItemInfo> consultList) {
        this.consultList = consultList;
    }
}

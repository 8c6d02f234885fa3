/*
 * Holds one question with its answer, plus the asker's picture, name and time, as an item of
 * KnowledgeDetailInfo's consultList. All five fields are Strings with plain accessors.
 */
package com.pelvivan.newlife.model;

/** Consult item of knowledge/detail and video. */
public class ConsultInfo {
    private String userPic;
    private String userName;
    /**
     * consultTime is the raw String as received, with no parsing, so its format is whatever the
     * reply carried.
     */
    private String consultTime;
    private String consultQuestion;
    /**
     * Nothing here marks an unanswered question the way MyConsultItemInfo's isAnswered does, so an
     * empty or null answer is the only sign of one.
     */
    private String consultAnswer;

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getConsultTime() {
        return consultTime;
    }

    public void setConsultTime(String consultTime) {
        this.consultTime = consultTime;
    }

    public String getConsultQuestion() {
        return consultQuestion;
    }

    public void setConsultQuestion(String consultQuestion) {
        this.consultQuestion = consultQuestion;
    }

    public String getConsultAnswer() {
        return consultAnswer;
    }

    public void setConsultAnswer(String consultAnswer) {
        this.consultAnswer = consultAnswer;
    }
}

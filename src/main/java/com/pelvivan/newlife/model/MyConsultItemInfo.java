/*
 * One of the user's consults held as five plain Strings with no checks.
 */
package com.pelvivan.newlife.model;

public class MyConsultItemInfo {
    private String title;
    private String time;
    private String question;
    private String answer;
    /**
     * isAnswered is text, not a boolean; callers must compare it to decide whether answer means
     * anything, since answer is neither cleared nor checked against it here.
     */
    private String isAnswered;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIsAnswered() {
        return isAnswered;
    }

    public void setIsAnswered(String isAnswered) {
        this.isAnswered = isAnswered;
    }
}

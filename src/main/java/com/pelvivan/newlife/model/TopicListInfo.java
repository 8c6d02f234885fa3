/*
 * One topic entry: an id, picture, title, description and date, all held as Strings with plain
 * accessors.
 */
package com.pelvivan.newlife.model;

/** Item of TopicModuleInfo.topicList. */
public class TopicListInfo {
    /**
     * The id is a String key, so it is compared with equals rather than as a number.
     */
    private String id;
    private String pic;
    private String title;
    private String describe;
    /**
     * Date is text, not a date type, so sorting or comparing entries by it needs parsing first.
     */
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}

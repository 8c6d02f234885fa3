/*
 * One icon entry of the home page's icon module, with the same field names as AdInfo but with type
 * held as an int.
 */
package com.pelvivan.newlife.model;

public class IconInfo {
    /**
     * An int type reads 0 when the data gave none, which callers cannot tell apart from a real 0.
     */
    private int type;
    private String id;
    private String courseId;
    private String pic;
    private String title;
    private String url;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

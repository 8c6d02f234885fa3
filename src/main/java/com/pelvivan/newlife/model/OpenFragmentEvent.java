package com.pelvivan.newlife.model;

/** EventBus event: open the course ("1") or knowledge ("2") tab at the type with this id. */
public class OpenFragmentEvent {
    private String category;
    private String id;

    public OpenFragmentEvent(String category, String id) {
        this.category = category;
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public String getId() {
        return id;
    }
}

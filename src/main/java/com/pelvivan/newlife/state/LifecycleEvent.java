package com.pelvivan.newlife.state;

/**
 * Page lifecycle event: state ("onStop", "onResume", "refresh") and the page that posts it ("1"
 * home, "2" topic). Posted as StateEvent or MessageEvent, which extend this class through
 * UserSession, so subscribers of any of these types receive every post (EventBus delivers to
 * subscribers of supertypes).
 */
public class LifecycleEvent {
    private final String state;
    private final String page;

    public LifecycleEvent(String state, String page) {
        this.state = state;
        this.page = page;
    }

    public String getState() {
        return state;
    }

    public String getPage() {
        return page;
    }

    /**
     * Same as getState().
     */
    public String getUsername() {
        return state;
    }

    /**
     * Same as getPage().
     */
    public String getToken() {
        return page;
    }
}

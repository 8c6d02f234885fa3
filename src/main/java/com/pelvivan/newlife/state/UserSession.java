package com.pelvivan.newlife.state;

/**
 * The page lifecycle event under the name the home holders subscribe to (not the login session).
 */
public class UserSession extends LifecycleEvent {
    public UserSession(String state, String page) {
        super(state, page);
    }
}

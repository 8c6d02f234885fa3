package com.pelvivan.newlife.state;

/**
 * The page lifecycle event as the home page posts it.
 */
public class StateEvent extends UserSession {
    public StateEvent(String state, String page) {
        super(state, page);
    }
}

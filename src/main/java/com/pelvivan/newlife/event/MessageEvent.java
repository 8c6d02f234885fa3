package com.pelvivan.newlife.event;

import com.pelvivan.newlife.state.StateEvent;

/**
 * The page lifecycle event as the topic page posts it.
 */
public class MessageEvent extends StateEvent {
    public MessageEvent(String state, String page) {
        super(state, page);
    }
}

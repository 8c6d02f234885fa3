package com.pelvivan.newlife.state;

/**
 * EventBus event posted on a server code (-100: the account is no longer known).
 */
public class IntHolder {
    public IntHolder(int code) {
    }
}

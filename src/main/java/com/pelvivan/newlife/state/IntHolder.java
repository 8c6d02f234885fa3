package com.pelvivan.newlife.state;

/**
 * EventBus event carrying a server code (-100: the account is no longer known).
 */
public class IntHolder {
    private final int code;

    public IntHolder(int code) {
        this.code = code;
    }
}

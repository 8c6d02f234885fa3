package com.pelvivan.newlife.state;

/**
 * EventBus event carrying one flag (posted after a payment: the course page reloads when enabled).
 */
public class BoolHolder {
    private final boolean enabled;

    public BoolHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}

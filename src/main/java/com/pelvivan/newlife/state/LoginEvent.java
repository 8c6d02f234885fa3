package com.pelvivan.newlife.state;

/**
 * EventBus event for a login change: "login_success" or "logoff".
 */
public class LoginEvent {
    private final String account;

    public LoginEvent(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}

package com.pelvivan.newlife.app;

/**
 * The account id sent as "aid" by ApiService: the same static state as UserSession.
 */
public class UserAccount extends UserSession {
}

package com.pelvivan.newlife.app;

/**
 * Ids handed to a tab that may not exist yet: a home or topic link of type 6 stores the course
 * category id in currentPhone, type 7 the knowledge category id in currentAid. The tab reads it on
 * its first category load and resets it to "".
 */
public class AppState {
    public static String currentPhone = "";
    public static String currentAid = "";
}

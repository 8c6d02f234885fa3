/*
 * Reply carrying one progress value, as a String, beside the inherited code and message.
 */
package com.pelvivan.newlife.model;

/** Reply of syncProgress. */
public class SyncVideoProgressInfo extends Response {
    private String progress;

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }
}

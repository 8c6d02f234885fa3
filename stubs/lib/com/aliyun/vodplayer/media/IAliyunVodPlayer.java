/*
 * Stand-in for com.aliyun.vodplayer.media.IAliyunVodPlayer (Aliyun video player SDK, not served):
 * only the two listener types the app names. The stand-in player never fires them.
 */
package com.aliyun.vodplayer.media;

public interface IAliyunVodPlayer {

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnFirstFrameStartListener {
        void onFirstFrameStart();
    }
}

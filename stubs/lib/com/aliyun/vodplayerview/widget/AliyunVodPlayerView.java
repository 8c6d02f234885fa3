/*
 * Stand-in for com.aliyun.vodplayerview.widget.AliyunVodPlayerView (Aliyun video player view, not
 * served). PLAIN: it plays nothing and fires no listener. It records what it is asked (source,
 * seek position, try-to-see text, listeners), readable through the getters below, and shows a
 * black placeholder with one TextView: the try-to-see text, shown while the try-to-see visibility
 * is VISIBLE (the default; an empty text shows nothing).
 */
package com.aliyun.vodplayerview.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.aliyun.vodplayerview.view.b.a_2;

public class AliyunVodPlayerView extends FrameLayout {

    /** The buttons of the trial-finished overlay of the real view; the stand-in never calls them. */
    public interface OnTryFinishListener {
        void againMethod();

        void buyMethod();
    }

    private final TextView tryToSeeView;

    private AliyunVidSts vidSts;
    private int seekPosition = -1;
    private String tryToSeeText = "";
    private int tryToSeeVisibility = View.VISIBLE;
    private a_2 currentPositionListener;
    private OnTryFinishListener onTryFinishListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener onFirstFrameStartListener;

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        tryToSeeView = new TextView(context);
        tryToSeeView.setTextColor(Color.WHITE);
        tryToSeeView.setGravity(Gravity.CENTER);
        addView(tryToSeeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showTryToSee();
    }

    private void showTryToSee() {
        tryToSeeView.setText(tryToSeeText);
        tryToSeeView.setVisibility(tryToSeeVisibility);
    }

    public void setPlayingCache(boolean enable, String dir, int maxSeconds, long maxSizeMB) {
    }

    public void setTitleBarCanShow(boolean canShow) {
    }

    public void setControlBarCanShow(boolean canShow) {
    }

    public void setToolbar(Toolbar toolbar) {
    }

    public void setCurrentPositionListener(a_2 listener) {
        currentPositionListener = listener;
    }

    public void setOnTryFinishListener(OnTryFinishListener listener) {
        onTryFinishListener = listener;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener listener) {
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener listener) {
        onFirstFrameStartListener = listener;
    }

    public void setTryToSeeVisible(int visibility) {
        tryToSeeVisibility = visibility;
        showTryToSee();
    }

    public void setTryToSee(boolean canTry, String text) {
        tryToSeeText = text == null ? "" : text;
        showTryToSee();
    }

    public void setCacheShow(int visibility) {
    }

    public void setPlayBtnCoverVisible(int visibility) {
    }

    public void setVidSts(AliyunVidSts vidSts) {
        this.vidSts = vidSts;
    }

    public void setBackPlay(boolean backPlay) {
    }

    public void setFinishModel(boolean finishModel) {
    }

    public void setCirclePlay(boolean circlePlay) {
    }

    public void setAutoPlay(boolean autoPlay) {
    }

    public void setCurrentMode(AliyunScreenMode mode) {
    }

    public void screenModeStatus(AliyunScreenMode mode) {
    }

    public void seekTo(int positionMs) {
        seekPosition = positionMs;
    }

    /** Plays nothing. */
    public void start() {
    }

    /** Plays nothing. */
    public void rePlay() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    /** Drops the listeners it holds. */
    public void onDestroy() {
        currentPositionListener = null;
        onTryFinishListener = null;
        onFirstFrameStartListener = null;
    }

    public boolean isPlaying() {
        return false;
    }

    public int getBuffer() {
        return 0;
    }

    public int getDuration() {
        return 0;
    }

    /**
     * Returns true, meaning "not consumed here": the stand-in handles no key. VideoDetailActivity
     * returns false from its own onKeyDown when this returns false, so true keeps Back working.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }

    // Recorded values, for tests.

    public AliyunVidSts getVidSts() {
        return vidSts;
    }

    /** The last seekTo position in ms, or -1 when none. */
    public int getSeekPosition() {
        return seekPosition;
    }

    public String getTryToSeeText() {
        return tryToSeeText;
    }

    public a_2 getCurrentPositionListener() {
        return currentPositionListener;
    }

    public OnTryFinishListener getOnTryFinishListener() {
        return onTryFinishListener;
    }

    public IAliyunVodPlayer.OnFirstFrameStartListener getOnFirstFrameStartListener() {
        return onFirstFrameStartListener;
    }
}

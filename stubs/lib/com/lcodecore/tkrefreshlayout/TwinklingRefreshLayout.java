// Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout): only the members this app calls.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Frame around one content view. Pulling the content down past PULL_THRESHOLD_DP while it is at
 * its top starts a refresh; pulling it up past the threshold while it is at its bottom starts a
 * load-more. Each shows a spinner until finishRefreshing() / finishLoadmore() ends it. The optional
 * boolean layout attribute tr_enable_refresh is read by name.
 */
public class TwinklingRefreshLayout extends FrameLayout {

    /** How far (dp) the content must be pulled before release starts a refresh or load-more. */
    public static final int PULL_THRESHOLD_DP = 60;

    private RefreshListenerAdapter listener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean enableOverScroll = true;
    private boolean refreshing;
    private boolean loading;

    private ProgressBar header;
    private ProgressBar footer;
    private int touchSlop;
    private float threshold;
    private float downY;
    private boolean dragging;
    private boolean draggingDown;

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("tr_enable_refresh".equals(name)) {
                    enableRefresh = attrs.getAttributeBooleanValue(i, true);
                }
            }
        }
        header = addSpinner(Gravity.TOP);
        footer = addSpinner(Gravity.BOTTOM);
    }

    private ProgressBar addSpinner(int gravity) {
        ProgressBar spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                gravity | Gravity.CENTER_HORIZONTAL);
        addView(spinner, lp);
        return spinner;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    /** Turns load-more on or off; turning it off also ends a load-more that is running. */
    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
        if (!enable) {
            finishLoadmore();
        }
    }

    /** Whether the content follows the finger while it is pulled. */
    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** What a pull down does: starts a refresh unless refresh is off or one is running. */
    public void startRefresh() {
        if (!enableRefresh || refreshing) {
            return;
        }
        refreshing = true;
        header.setVisibility(VISIBLE);
        header.bringToFront();
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /** What a pull up does: starts a load-more unless load-more is off or a refresh or load-more is running. */
    public void startLoadMore() {
        if (!enableLoadmore || loading || refreshing) {
            return;
        }
        loading = true;
        footer.setVisibility(VISIBLE);
        footer.bringToFront();
        if (listener != null) {
            listener.onLoadMore(this);
        }
    }

    /** Ends the refresh; does nothing when none is running. */
    public void finishRefreshing() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        header.setVisibility(GONE);
        if (listener != null) {
            listener.onFinishRefresh();
        }
    }

    /** Ends the load-more; does nothing when none is running. */
    public void finishLoadmore() {
        if (!loading) {
            return;
        }
        loading = false;
        footer.setVisibility(GONE);
        if (listener != null) {
            listener.onFinishLoadMore();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startDragIfPulled(dy);
                }
                if (dragging) {
                    drag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    endDrag();
                    if (draggingDown && dy >= threshold) {
                        startRefresh();
                    } else if (!draggingDown && -dy >= threshold) {
                        startLoadMore();
                    }
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag();
                }
                dragging = false;
                break;
        }
        return true;
    }

    private void startDragIfPulled(float dy) {
        View content = getContent();
        if (dy > touchSlop && enableRefresh && !refreshing && !canScroll(content, -1)) {
            dragging = true;
            draggingDown = true;
        } else if (dy < -touchSlop && enableLoadmore && !loading && !refreshing && !canScroll(content, 1)) {
            dragging = true;
            draggingDown = false;
        }
    }

    private void drag(float dy) {
        View content = getContent();
        if (enableOverScroll && content != null) {
            float limit = threshold * 1.5f;
            content.setTranslationY(Math.max(-limit, Math.min(limit, dy / 2)));
        }
        if (listener != null) {
            if (draggingDown) {
                listener.onPullingDown(this, Math.max(0, dy) / threshold);
            } else {
                listener.onPullingUp(this, Math.max(0, -dy) / threshold);
            }
        }
    }

    private void endDrag() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(0);
        }
    }

    // The content is the child that is not one of the two spinners.
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    // Whether the view, or a visible view inside it, can still scroll in this direction.
    private static boolean canScroll(View view, int direction) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScroll(group.getChildAt(i), direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}

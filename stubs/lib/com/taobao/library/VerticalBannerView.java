// Stand-in for the VerticalBannerView library (com.taobao.library): only the members this app calls.
package com.taobao.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One-line vertical ticker: shows one item of its adapter at a time. While rolling (start() until stop())
 * it slides the next item up from below every INTERVAL_MS, looping, when there are 2 or more items.
 */
public class VerticalBannerView extends FrameLayout {

    public static final int INTERVAL_MS = 3000;
    private static final int ANIMATION_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter adapter;
    private View current;
    private View next;
    private int position;
    private boolean rolling;

    private final Runnable roll = new Runnable() {
        @Override
        public void run() {
            showNext();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(BaseBannerAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        current = adapter.getView(this);
        next = adapter.getView(this);
        addView(next, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(current, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        next.setVisibility(INVISIBLE);
        position = 0;
        dataChanged();
    }

    /** Starts rolling; calling it again while rolling changes nothing. */
    public void start() {
        if (rolling) {
            return;
        }
        rolling = true;
        handler.postDelayed(roll, INTERVAL_MS);
    }

    /** Stops rolling. */
    public void stop() {
        rolling = false;
        handler.removeCallbacks(roll);
    }

    // Shows the item at the current position again, or nothing when there are no items.
    @SuppressWarnings("unchecked")
    void dataChanged() {
        if (current == null) {
            return;
        }
        int count = adapter.getCount();
        if (count == 0) {
            current.setVisibility(INVISIBLE);
            return;
        }
        if (position >= count) {
            position = 0;
        }
        adapter.setItem(current, adapter.getItem(position));
        current.setVisibility(VISIBLE);
    }

    @SuppressWarnings("unchecked")
    private void showNext() {
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        position = (position + 1) % adapter.getCount();
        final View in = next;
        final View out = current;
        adapter.setItem(in, adapter.getItem(position));
        in.animate().cancel();
        out.animate().cancel();
        in.setTranslationY(getHeight());
        in.setVisibility(VISIBLE);
        in.animate().translationY(0).setDuration(ANIMATION_MS);
        out.setTranslationY(0);
        out.animate().translationY(-getHeight()).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                out.setVisibility(INVISIBLE);
                out.setTranslationY(0);
            }
        });
        current = in;
        next = out;
    }
}

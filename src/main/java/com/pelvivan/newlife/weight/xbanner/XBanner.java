/*
 * Builds a paging image banner from a list of model strings held in one shared list. The pager
 * adapter (an inner class) reads that list, and the outer banner's loader and click listener, each
 * time a page is created. setData refills the list, rebuilds the dots and jumps to page 0, which
 * forces every page to be made again. A page change calls showPosition to recolour the dots and
 * swap the tip. Auto play is one Runnable on a main-thread Handler that reschedules itself; start,
 * stop, attach, detach and touch events cancel or re-post it.
 */
package com.pelvivan.newlife.weight.xbanner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The image banner: a ViewPager (child 0) with one ImageView page per model, a row of dots for the
 * current page and, when tips are given, the current page's tip along the bottom. The adapter loads
 * each page's image as the page is created; a tap on a page reports its model and position. With
 * more than one page it turns to the next page every AUTO_PLAY_INTERVAL ms (after the last comes the
 * first) from setData or startAutoPlay until stopAutoPlay; a finger on the banner holds it.
 */
public class XBanner extends FrameLayout {
    /**
     * Milliseconds between page turns, and also the full delay used after a restart, a re-attach
     * or a finger lifting.
     */
    private static final long AUTO_PLAY_INTERVAL = 3000;

    /**
     * Bound to the main looper, so the auto-play task runs on the UI thread and may move the
     * ViewPager directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    private TextView tipView;
    private final BannerPagerAdapter pagerAdapter = new BannerPagerAdapter();
    private final List<String> models = new ArrayList<>();
    private List<String> tips;
    private XBannerAdapter adapter;
    private OnItemClickListener onItemClickListener;
    /**
     * Whether auto play is wanted. Attaching to the window and touch handling only re-post the
     * task while this is true, so a banner stopped by stopAutoPlay stays stopped.
     */
    private boolean autoPlaying;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        int padding = dp(8);
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipView.setSingleLine(true);
        tipView.setBackgroundColor(Color.parseColor("#44000000"));
        tipView.setPadding(padding, padding / 2, padding, padding / 2);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        pointLayout = new LinearLayout(context);
        pointLayout.setOrientation(LinearLayout.HORIZONTAL);
        pointLayout.setPadding(padding, padding, padding, padding);
        addView(pointLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    /**
     * Replaces the pages: one per model. tips may be null (no tip line); otherwise tips.get(i) is
     * shown under page i.
     */
    public void setData(List<String> models, List<String> tips) {
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        this.tips = tips;
        pagerAdapter.notifyDataSetChanged();
        // Without animation, so new data never shows a scroll from the old position.
        viewPager.setCurrentItem(0, false);

        pointLayout.removeAllViews();
        // Dots appear only for two or more pages. With zero or one model the layout stays empty,
        // and showPosition's loop has nothing to colour.
        if (this.models.size() > 1) {
            for (int i = 0; i < this.models.size(); i++) {
                View point = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(6), dp(6));
                params.leftMargin = dp(4);
                pointLayout.addView(point, params);
            }
        }
        showPosition(0);
        // Runs even for one page. The task then changes nothing but keeps rescheduling itself.
        startAutoPlay();
    }

    public void setmAdapter(XBannerAdapter adapter) {
        this.adapter = adapter;
        // Pages made before the adapter was set are made again, so they get their images.
        pagerAdapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void startAutoPlay() {
        autoPlaying = true;
        // Any pending post is removed first, so repeated calls never leave two timers running. Two
        // timers would turn pages twice per interval.
        handler.removeCallbacks(autoPlayTask);
        handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        handler.removeCallbacks(autoPlayTask);
    }

    private final Runnable autoPlayTask = new Runnable() {
        @Override
        public void run() {
            int count = models.size();
            if (count > 1) {
                // Wraps around. With count 3 on page 2, next is (2 + 1) % 3 = 0.
                int next = (viewPager.getCurrentItem() + 1) % count;
                // The jump back to page 0 is made without a smooth scroll, so it does not visibly
                // slide across every page. Forward moves are animated.
                viewPager.setCurrentItem(next, next != 0);
            }
            // Re-posted whatever the page count, so the loop keeps going until stopAutoPlay or a
            // detach removes it.
            handler.postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // After the detach removed the task, it restarts with a full interval rather than turning
        // a page at once.
        if (autoPlaying) {
            handler.removeCallbacks(autoPlayTask);
            handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A banner scrolled out of its list keeps no timer running; it goes on when it comes back.
        handler.removeCallbacks(autoPlayTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While auto play is off, touches neither cancel nor post anything.
        if (autoPlaying) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(autoPlayTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(autoPlayTask);
                handler.postDelayed(autoPlayTask, AUTO_PLAY_INTERVAL);
            }
        }
        // The event is still dispatched, so swipes and page clicks keep working while the timer is
        // paused.
        return super.dispatchTouchEvent(ev);
    }

    private void showPosition(int position) {
        for (int i = 0; i < pointLayout.getChildCount(); i++) {
            // A fresh oval drawable for each dot on every call. Dot position gets solid white; the
            // others get the translucent colour.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : Color.parseColor("#88FFFFFF"));
            pointLayout.getChildAt(i).setBackground(dot);
        }
        // A tip list shorter than the model list hides the tip line for the pages beyond it
        // instead of failing.
        if (tips != null && position < tips.size()) {
            tipView.setText(tips.get(position));
            tipView.setVisibility(VISIBLE);
        } else {
            tipView.setVisibility(GONE);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel. At density 2.75, dp(8) = 22 + 0.5 → 22 and dp(6) = 16.5 +
        // 0.5 → 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the ImageView itself, so identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // position is fixed when the page is made. Because getItemPosition returns
                        // POSITION_NONE, a data change rebuilds the pages and the index stays in
                        // step with models.
                        onItemClickListener.onItemClick(XBanner.this, models.get(position), position);
                    }
                }
            });
            container.addView(imageView);
            if (adapter != null) {
                // With no loader yet the page stays blank until setmAdapter triggers a rebuild.
                adapter.loadBanner(XBanner.this, models.get(position), imageView, position);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is made again on a change of data or adapter.
            return POSITION_NONE;
        }
    }

    /**
     * Receives the page's ImageView as view, along with its model string and index.
     */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, int position);
    }
}

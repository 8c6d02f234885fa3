package com.pelvivan.newlife.weight;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items are stacked rows, of which offset * 2 + 1 are visible, and the row in
 * the middle is the selected one, drawn larger and darker. offset empty rows pad both ends, so the
 * first and the last item can reach the middle. Scrolling comes to rest on the nearest row, and a tap
 * on a row brings it to the middle; either way the listener gets the new position (0-based in the
 * list given to setItems) and its text. Before any change the first item is selected.
 */
public class WheelView extends ScrollView {
    private static final int ITEM_HEIGHT_DP = 40;
    private static final long SETTLE_CHECK_MS = 50;
    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#BBBBBB");

    private LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex = 0;
    private OnWheelViewListener onWheelViewListener;
    private int lastScrollY;
    private boolean scrollPending;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * How many rows show above and below the selected one. Call before setItems.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        selectedIndex = 0;
        container.removeAllViews();
        for (int i = 0; i < offset; i++) {
            container.addView(createRow("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            container.addView(createRow(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createRow("", -1));
        }
        refreshRows();
        scrollTo(0, 0);
        scrollPending = true;
        requestLayout();
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createRow(String text, final int position) {
        TextView row = new TextView(getContext());
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        row.setGravity(Gravity.CENTER);
        row.setSingleLine(true);
        row.setText(text);
        if (position >= 0) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
        return row;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height always fits exactly offset * 2 + 1 rows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rows set before the first layout can only be scrolled to once they have been laid out.
        if (scrollPending) {
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        highlight(nearestIndex(t));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A fling keeps scrolling after the finger lifts; wait until the position holds still.
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return handled;
    }

    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            if (getScrollY() != lastScrollY) {
                lastScrollY = getScrollY();
                postDelayed(this, SETTLE_CHECK_MS);
            } else {
                select(nearestIndex(getScrollY()));
            }
        }
    };

    private int nearestIndex(int scrollY) {
        if (items.isEmpty()) {
            return 0;
        }
        int index = (scrollY + itemHeight / 2) / itemHeight;
        return Math.max(0, Math.min(index, items.size() - 1));
    }

    /**
     * Brings the item at position to the middle and reports it when it is a new selection.
     */
    private void select(int position) {
        smoothScrollTo(0, position * itemHeight);
        boolean changed = position != selectedIndex;
        selectedIndex = position;
        refreshRows();
        if (changed && onWheelViewListener != null) {
            onWheelViewListener.onItemSelected(position, items.get(position));
        }
    }

    private void refreshRows() {
        highlight(selectedIndex);
    }

    private void highlight(int position) {
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView row = (TextView) container.getChildAt(i);
            boolean selected = i - offset == position;
            row.setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? 18 : 15);
        }
    }

    public interface OnWheelViewListener {
        void onItemSelected(int position, String item);
    }
}

// Stand-in for the BottomBar library (com.roughike.bottombar): only the members this app calls.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs read from the XML resource named by the layout attribute bb_tabXmlResource:
 * {@code <tabs><tab id="@+id/..." icon="@drawable/..." title="..."/>...</tabs>}. Each tab is a
 * clickable view carrying the tab's id, with its icon above its title; a tap selects it. The first
 * tab starts selected.
 */
public class BottomBar extends LinearLayout {

    private final List<View> tabs = new ArrayList<>();
    private int currentPosition;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Only bb_tabXmlResource is read here. The stub ignores the library's other layout
                // attributes, such as the active tab color and the inactive tab alpha. Inactive
                // tabs always get a fixed alpha of 0.6.
                if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                    int xmlRes = attrs.getAttributeResourceValue(i, 0);
                    if (xmlRes != 0) {
                        addTabs(xmlRes);
                    }
                }
            }
        }
        updateTabs();
    }

    private void addTabs(int xmlRes) {
        XmlResourceParser parser = getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "tab".equals(parser.getName())) {
                    int titleRes = parser.getAttributeResourceValue(null, "title", 0);
                    String title = titleRes != 0 ? getResources().getString(titleRes) : parser.getAttributeValue(null, "title");
                    addTab(parser.getAttributeResourceValue(null, "id", View.NO_ID),
                            parser.getAttributeResourceValue(null, "icon", 0), title);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the tabs XML", e);
        } finally {
            parser.close();
        }
    }

    private void addTab(int id, int icon, String title) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setId(id);
        int padding = (int) (6 * density);
        tab.setPadding(0, padding, 0, padding);
        ImageView iconView = new ImageView(getContext());
        if (icon != 0) {
            iconView.setImageResource(icon);
        }
        int iconSize = (int) (24 * density);
        tab.addView(iconView, new LayoutParams(iconSize, iconSize));
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titleView.setGravity(Gravity.CENTER);
        tab.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        final int position = tabs.size();
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTabAtPosition(position);
            }
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /** Sets the listener and calls it at once with the selected tab. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && !tabs.isEmpty()) {
            listener.onTabSelected(tabs.get(currentPosition).getId());
        }
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    public int getCurrentTabPosition() {
        return currentPosition;
    }

    /** Does what a tap on that tab does: selects it, or reselects it if it is already selected. */
    public void selectTabAtPosition(int position) {
        // An out-of-range position is silently ignored in this stub, unlike the BottomBar library,
        // which throws IndexOutOfBoundsException.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int id = tabs.get(position).getId();
        if (position == currentPosition) {
            if (onTabReselectListener != null) {
                onTabReselectListener.onTabReSelected(id);
            }
            return;
        }
        currentPosition = position;
        updateTabs();
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(id);
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            tab.setSelected(i == currentPosition);
            tab.setAlpha(i == currentPosition ? 1f : 0.6f);
        }
    }
}

package com.pelvivan.newlife.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The app's refresh layout, declared in layouts. Everything the screens call on it
 * (setOnRefreshListener, setEnable*, finishRefreshing, finishLoadmore) comes from the library class.
 */
public class TwinkleRefreshLayout extends TwinklingRefreshLayout {

    public TwinkleRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

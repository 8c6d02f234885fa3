package com.pelvivan.newlife.weight;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's list layout manager. Not final: the detail screens subclass it to turn off vertical
 * scrolling of lists that sit inside a scrolling page.
 */
public class RecyclerLinearLayoutManager extends LinearLayoutManager {

    public RecyclerLinearLayoutManager(Context context) {
        super(context);
    }

    public RecyclerLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}

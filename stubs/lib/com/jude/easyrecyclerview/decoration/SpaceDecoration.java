// Stand-in for the EasyRecyclerView library (com.jude): only the members this app calls.
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Even spacing: between the items of a linear list, and between and around the columns of a grid.
 * Full-span rows of a grid (headers and footers) get none.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int spanCount = 0;
        int spanIndex = 0;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams span = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (span.isFullSpan()) {
                return;
            }
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            spanIndex = span.getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams span = (GridLayoutManager.LayoutParams) lp;
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            if (span.getSpanSize() == spanCount) {
                return;
            }
            spanIndex = span.getSpanIndex();
        }
        if (spanCount > 0) {
            // n columns share n + 1 gaps of the same width, so every column is as wide.
            outRect.left = space - spanIndex * space / spanCount;
            outRect.right = (spanIndex + 1) * space / spanCount;
            outRect.top = space;
        } else if (position > 0) {
            if (layoutManager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                outRect.left = space;
            } else {
                outRect.top = space;
            }
        }
    }
}

// Stand-in for the VerticalBannerView library (com.taobao.library): only the members this app calls.
package com.taobao.library;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a VerticalBannerView: getView(VerticalBannerView) creates one item view, setItem(View, T)
 * fills it with an item.
 */
public abstract class BaseBannerAdapter<T> {

    private final List<T> data = new ArrayList<>();
    private VerticalBannerView banner;

    public BaseBannerAdapter(List<T> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /** Replaces the items; the attached banner shows them. */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        if (banner != null) {
            banner.dataChanged();
        }
    }

    /** Creates the view of one item. */
    public abstract View getView(VerticalBannerView parent);

    /** Fills an item view with this item. */
    public abstract void setItem(View view, T item);

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void attach(VerticalBannerView banner) {
        this.banner = banner;
    }
}

/*
 * Pages a fixed list of recycler views supplied by the caller in a view pager; each position adds
 * or removes the prebuilt view at that index, and that view also serves as the page key.
 */
package com.pelvivan.newlife.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.EasyRecyclerView;

import java.util.List;

public class IconPageAdapter extends PagerAdapter {

  private List<EasyRecyclerView> pages;

  public IconPageAdapter(List<EasyRecyclerView> pages) {
    this.pages = pages;
  }

  @Override public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView(pages.get(position));
  }

  @Override public Object instantiateItem(ViewGroup container, int position) {
    container.addView(pages.get(position), 0);
    return pages.get(position);
  }

  @Override public int getCount() {
    return pages.size();
  }

  @Override public boolean isViewFromObject(View view, Object object) {
    // This holds because instantiateItem returns the page view itself as the key object.
    return view == object;
  }
}

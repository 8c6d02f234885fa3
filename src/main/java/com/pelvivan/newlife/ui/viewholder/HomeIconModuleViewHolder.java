/*
 * Lays out the home page icons as swipeable pages. Each bind splits the icons into pages of ten,
 * builds one four-column EasyRecyclerView per page and hands the pages to the ViewPager through an
 * IconPageAdapter. The pager height depends on the icon count. A small indicator slides between
 * two positions as the selected page changes. New recycler views and adapters are built on every
 * bind, so no page state carries over from an earlier bind.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.IconInfo;
import com.pelvivan.newlife.model.IconModuleInfo;
import com.pelvivan.newlife.model.ModuleInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.adapter.IconAdapter;
import com.pelvivan.newlife.ui.adapter.IconPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页ICON模块
 */

public class HomeIconModuleViewHolder extends BaseViewHolder<ModuleInfo> {
    private ViewPager viewPager;
    private FrameLayout indicatorLayout;
    /**
     * Slides between two offsets under the pager and only moves in onPageSelected.
     */
    private View indicator;

    private int pageCount = 0;

    private IconAdapter iconAdapter;
    private EasyRecyclerView recyclerView;

    public HomeIconModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_icon);
        viewPager = (ViewPager) $(R.id.home_layout_icon_viewpager);
        indicatorLayout = (FrameLayout) $(R.id.home_layout_icon_indecator_layout);
        indicator = $(R.id.home_layout_icon_indecator);
    }

    @Override
    public void setData(ModuleInfo data) {
        IconModuleInfo info = data.getIconData();
        // Ten icons per page, rounded up. Example: 13 icons give ceil(1.3) = 2 pages, and 10 icons
        // give 1 page. An empty list gives 0 pages, which leaves the pager with no pages.
        pageCount = (int) Math.ceil(info.getIconInfo().size() / 10.0);
        // With more than one page the pager is 168dp tall and the indicator is shown. With a
        // single page the indicator is hidden.
        if (pageCount > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(168.0f));
            viewPager.setLayoutParams(params);
        } else {
            indicatorLayout.setVisibility(View.GONE);
            // A single page with six to ten icons also gets 168dp, and five or fewer get 84dp.
            // Example: 7 icons give one page at 168dp, and 4 icons give 84dp.
            if (info.getIconInfo().size() > 5) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(168.0f));
                viewPager.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(84.0f));
                viewPager.setLayoutParams(params);
            }
        }
        List<EasyRecyclerView> list = new ArrayList<>();
        // Pages are read from this split by index up to pageCount, so it has to yield one sublist
        // for each page counted above.
        final List<List<IconInfo>> arrays = AppUtils.splitList(info.getIconInfo(), 10);
        for (int i = 0; i < pageCount; i++) {
            recyclerView = new EasyRecyclerView(getContext());
            // Each page gets a white background.
            recyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
            iconAdapter = new IconAdapter(getContext());
            recyclerView.setAdapter(iconAdapter);
            // Each page lays out its icons in four columns.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
            recyclerView.setLayoutManager(layoutManager);

            iconAdapter.clear();

            List<IconInfo> infos = arrays.get(i);
            iconAdapter.addAll(infos);
            list.add(recyclerView);
        }
        IconPageAdapter adapter = new IconPageAdapter(list);
        viewPager.setAdapter(adapter);
        // The listener of an earlier bind is dropped, so each page change starts one animation.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 slides the indicator back to offset 0, and every later page slides it to
                // 35dp. Each slide lasts 200ms and starts from the current offset, so a new swipe
                // during an animation carries on from there. With three or more pages, pages 1 and
                // up all share the 35dp position.
                if (position == 0) {
                    float currentTranslationX = indicator.getTranslationX();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX", currentTranslationX, 0);
                    animator.setDuration(200);
                    animator.start();
                } else {
                    float currentTranslationX = indicator.getTranslationX();
                    ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX", currentTranslationX, AppUtils.dp2px(35.0f));
                    animator.setDuration(200);
                    animator.start();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}

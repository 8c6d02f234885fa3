/*
 * Lists the user's courses, grouped by category. One getMyCourseCategories call fills courseTypes,
 * and each category becomes a tab whose title comes from the pager adapter. Each page is a
 * CourseListView loaded with that category's type id, built when the pager instantiates the page
 * and rebuilt if the page is destroyed. A failed request or an empty category list shows the empty
 * layout instead.
 */
package com.pelvivan.newlife.ui.person;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.model.CourseType;
import com.pelvivan.newlife.model.CourseTypeInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.weight.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类 功能：
 * 我的课程
 */

public class MyCourseActivity extends ToolBarActivity {

    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private List<CourseTypeInfo> courseTypes = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private RelativeLayout emptyLayout;
    private LinearLayout searchBar;
    private View statusBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_course_layout);
        setTitleText("我的课程");
        initViews();
        loadCourseTypes();
    }

    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
         searchBar = (LinearLayout) findViewById(R.id.search_ll_top);
         searchBar.setVisibility(View.GONE);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        statusBarView = findViewById(R.id.status_bar);
        statusBarView.setVisibility(View.GONE);
        // The tabs take their titles from the adapter's getPageTitle once setAdapter runs in
        // loadCourseTypes.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    /**
     * The page count comes from courseTypes, so that list must be filled before the adapter is
     * attached.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return courseTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return courseTypes.get(position).getTypeName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a new CourseListView, so a page that was destroyed reloads its
            // courses when it returns.
            View view = new CourseListView(MyCourseActivity.this).loadByKeyword(courseTypes.get(position).getTypeId()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };

    private void loadCourseTypes() {
        ApiService.getMyCourseCategories(this, new Converter() {
            @Override
            public <T> T convert(T t) {
                CourseType courseType = (CourseType) t;
                if (courseType != null && courseType.getCode() == 1) {
                    int typeCount = courseType.getList().size();
                    // No categories: only the empty layout is shown, and the pager gets no
                    // adapter.
                    if (typeCount<=0){
                        emptyLayout.setVisibility(View.VISIBLE);
                        return null;
                    }
                    tabLayout.setVisibility(View.VISIBLE);
                    // courseTypes is appended to and never cleared; loadCourseTypes runs only
                    // once, from onCreate.
                    for (int i = 0; i < typeCount; i++) {
                        courseTypes.add(courseType.getList().get(i));
                    }
                    // Up to 4 categories fill the width as fixed tabs; 5 or more scroll, e.g. 3
                    // fixed and 6 scrollable.
                    if (typeCount <= 4) {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    }

                    viewPager.setAdapter(pagerAdapter);
                    // ViewPager treats a limit below 1 as 1, so neighbouring pages are still
                    // created ahead of time.
                    viewPager.setOffscreenPageLimit(0);
                }else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, CourseType.class);
    }
}

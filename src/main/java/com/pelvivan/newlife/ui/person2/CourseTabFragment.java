/*
 * Shows course categories as tabs over a pager, where each page is a course list for one category.
 * onCreateView builds the views and then requests the categories, and the request's callback fills
 * courseTypes, which pagerAdapter reads for both tab titles and pages. Login and logoff events
 * clear that list and request it again. An OpenFragmentEvent with category "1" jumps to the tab
 * whose type id matches. A type id left in AppState.currentPhone is applied on the first load that
 * returns categories and is then cleared.
 */
package com.pelvivan.newlife.ui.person2;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.AppState;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.base.HiddenStateFragment;
import com.pelvivan.newlife.model.CourseType;
import com.pelvivan.newlife.model.CourseTypeInfo;
import com.pelvivan.newlife.model.OpenFragmentEvent;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.course.CourseListView;
import com.pelvivan.newlife.ui.course.CourseSearchActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 课程Fragment
 */
public class CourseTabFragment extends HiddenStateFragment {

    /**
     * Spacer whose height is set in initViews to the status bar height, so the tabs start below
     * the status bar.
     */
    private View statusBarView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Made visible when the category request fails or returns no categories, and hidden once
     * categories arrive.
     */
    private RelativeLayout emptyLayout;

    /**
     * Categories in the order the server returned them. Tab i and page i both come from element i,
     * so the list may only change together with a pager notification or a new adapter.
     */
    private List<CourseTypeInfo> courseTypes = new ArrayList<>();

    /**
     * Becomes true after the first successful load that finds a non-empty AppState.currentPhone,
     * so later reloads, such as after login, do not jump tabs again.
     */
    private boolean loaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The views must exist before loadCourseTypes runs, because its callback writes to
        // emptyLayout, tabLayout and viewPager.
        View view = inflater.inflate(R.layout.tab_viewpager_layout, null);

        initViews(view);

        loadCourseTypes();

        return view;
    }

    private void initViews(View view){

        emptyLayout = (RelativeLayout) view.findViewById(R.id.empty_layout);

        statusBarView = view.findViewById(R.id.status_bar);
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.getStatusBarHeight(getActivity())));

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Linking now makes the tabs follow whatever adapter is set later, taking their titles
        // from pagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Default until the category count is known; the load callback switches to fixed mode for
        // four or fewer categories.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        LinearLayout searchLl = (LinearLayout) view.findViewById(R.id.search_ll);
        searchLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CourseSearchActivity.class));
            }
        });

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, which covers the fragment's whole life, not
        // only the time its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void EventMethod(LoginEvent event) {
        // Only these two account values trigger a reload; the list is cleared first because the
        // callback appends to it, and the pager and tabs are told at once.
        if(event.getAccount().equals("logoff") || event.getAccount().equals("login_success")){
            courseTypes.clear();
            pagerAdapter.notifyDataSetChanged();
            loadCourseTypes();
        }
    }

    @Subscribe
    public void EventMethod(OpenFragmentEvent event) {
        // Only category "1" is handled here; KnowledgeTabFragment handles "2". The first tab whose
        // type id equals the event id is selected, and an id with no match changes nothing.
        if (event.getCategory().equals("1")){
            for (int i = 0; i < courseTypes.size(); i++) {
                if(event.getId().equals(courseTypes.get(i).getTypeId())){
                    viewPager.setCurrentItem(i);

                    return;
                }
            }

        }
    }

    private void loadCourseTypes(){

        ApiService.getCourseCategories(getActivity(), UserSession.getUserId(), new Converter() {
            @Override
            public <T> T convert(T response) {

                // A null response is handled the same way as a response whose code is not 1: the
                // empty layout is shown.
                CourseType courseType = (CourseType) response;

                if(courseType == null || courseType.getCode() != 1){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{

                    int totalCount = courseType.getList().size();
                    if(totalCount <= 0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }else{

                        emptyLayout.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.VISIBLE);

                        // Appends rather than replaces, which is why the login handler clears
                        // courseTypes before it reloads.
                        for (int i = 0; i < totalCount; i++) {
                            courseTypes.add(courseType.getList().get(i));
                        }

                        // Four or fewer tabs share the width in fixed mode, and more tabs scroll.
                        // For example, 3 categories give fixed tabs and 6 give scrollable ones.
                        if(totalCount <= 4) {
                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                        }else{
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                        }

                        // Set again on each successful load, so the pager builds its pages from
                        // the refilled courseTypes.
                        viewPager.setAdapter(pagerAdapter);
                        // ViewPager raises any limit below 1 to 1, so the pages next to the
                        // current one are still kept.
                        viewPager.setOffscreenPageLimit(0);

                        // Select the tab requested before this page was opened, only once
                        if(!AppState.currentPhone.equals("") && !loaded){
                            for (int i = 0; i < courseTypes.size(); i++) {
                                if(AppState.currentPhone.equals(courseTypes.get(i).getTypeId())){
                                    viewPager.setCurrentItem(i);
                                    break;
                                }
                            }
                            AppState.currentPhone = "";

                            loaded = true;
                        }
                    }

                }

                // Nothing is returned; the callback acts only through courseTypes and the views.
                return null;
            }
        }, CourseType.class);

    }

    /**
     * Reads courseTypes on every call, so the page count and titles follow the list directly.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return courseTypes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the added view itself, so a page matches its key by
            // identity.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return courseTypes.get(i).getTypeName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each time a page comes into range, a new CourseListView is built for that category's
            // type id.
            View contentView = new CourseListView(getActivity())
                    .setCourseType(courseTypes.get(position).getTypeId()).getView();
            container.addView(contentView);
            return contentView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view, so a later instantiateItem for the same position builds a new
            // one.
            container.removeView((View) object);
        }

    };

}

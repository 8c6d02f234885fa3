/*
 * Shows a two-column staggered grid of courses fetched page by page for one keyword, with
 * pull-to-refresh and load-more. loadByKeyword must be called first, because it builds the views
 * and the adapter that the request callback fills; until then getView returns null. The refresh
 * and load-more handlers share loadMode and pageNumber with requestCourses. Its callback appends
 * each returned page to the adapter, turns load-more on or off against the server's total, and
 * ends whichever gesture started the request.
 */
package com.pelvivan.newlife.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.model.CourseListInfo;
import com.pelvivan.newlife.model.CourseListItemInfo;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.viewholder.CourseViewHolder;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 按关键字加载的课程列表视图
 */
public class CourseListView {

    private RecyclerView recyclerView;
    private RecyclerArrayAdapter adapter;                           // 显示的列表数据
    private TwinkleRefreshLayout refreshLayout;                     //刷新组件
    private String keyword;
    /**
     * The request callback reads this to decide whether to finish a refresh or a load-more, and
     * whether to step pageNumber back.
     */
    private int loadMode = 1;                                       //刷新的状态，1表示刷新，2表示加载
    private String courseTitle, hotCourseTitle;                     //课程和热门课的标题
    private List<CourseListItemInfo> hotCourseList = new ArrayList<>();
    CourseListInfo courseListInfo;                                  //用于存放返回的数据对象
    /**
     * Sent to the server as a string; starts at 1 and is reset to 1 on every refresh.
     */
    private int pageNumber = 1;
    private Activity activity;
    private View rootView;

    public CourseListView(Activity activity){
        this.activity = activity;
    }

    /**
     * 按关键字加载课程列表
     */
    public CourseListView loadByKeyword(String keyword){
        this.keyword = keyword;
        // The views and the adapter must exist before the request, since its callback writes into
        // both.
        initView();
        requestCourses();
        return this;
    }

    public View getView(){
        return this.rootView;
    }

    /**
     *
     * 初始化视图
     * 包括 刷新组件（TkRefreshLayout)
     * Recyclerview
     * 布局管理器（此处应用瀑布流）
     */
    private void initView(){

        rootView = View.inflate(activity, R.layout.tk_recycler_view_layout, null);
        refreshLayout = (TwinkleRefreshLayout)rootView.findViewById(R.id.view_tkrefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.view_recycler);

        //设置刷新
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                loadMode = 1;                                             //刷新状态为1
                pageNumber = 1;
                // Clearing before the request means page 1 is not appended after rows that are
                // already shown.
                adapter.clear();
                requestCourses();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                loadMode = 2;                                             //刷新状态为2
                // Advanced before the request so it asks for the next page; the callback steps it
                // back if that page does not arrive.
                pageNumber++;
                requestCourses();
            }
        });

        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        SpaceDecoration itemDecoration = new SpaceDecoration(40);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter = new RecyclerArrayAdapter<CourseListItemInfo>(activity) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CourseViewHolder(parent);
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, CourseDetailActivity.class);
                // The clicked item's course id is handed to the detail screen under the extra key
                // courseId.
                intent.putExtra("courseId", ((CourseListItemInfo) adapter.getItem(position)).getCourseId());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * 网络请求数据
     */
    private void requestCourses() {
        ApiService.getMyCourses(activity, keyword, pageNumber + "", new Converter() {
            @Override
            public <T> T convert(T json) {
                courseListInfo = (CourseListInfo)json;
                if (courseListInfo != null && courseListInfo.getCode() == 1) {
                    hotCourseTitle = courseListInfo.getHotCourseTitle();
                    courseTitle = courseListInfo.getCourseTitle();
                    hotCourseList = courseListInfo.getHotCourseList();
                    // Pages are appended, so adapter.getCount() is the total number of items
                    // loaded so far.
                    adapter.addAll(courseListInfo.getCourseList());
                    // Example: the server reports count "25". After page 1 brings 20 items, 20 <
                    // 25 and load-more stays on. Page 2 adds 5, so 25 >= 25 and load-more is
                    // switched off.
                    if (adapter.getCount() >= Integer
                        .valueOf(courseListInfo.getCount())) {
                        refreshLayout.setEnableLoadmore(false);
                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }

                } else if (loadMode == 2) {
                    // A load-more that did not land leaves the page where it was.
                    pageNumber--;
                }
                // Ends the refresh or load-more this request belongs to, whatever the reply.
                if (loadMode == 1) {
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                }
                return null;
            }
        }, CourseListInfo.class);
    }
}

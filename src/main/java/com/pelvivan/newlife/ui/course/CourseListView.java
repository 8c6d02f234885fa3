/*
 * Builds a two-column staggered course list for one course type, with pull-to-refresh and
 * load-more. setCourseType must be called before getView, because it inflates the layout, wires
 * the refresh listener, the adapter and item clicks, and then starts the first request; until then
 * getView returns null. Each reply goes through the converter in loadCourses. That converter
 * appends the courses, rebuilds the hot-course header on a refresh-mode reply, ends the refresh or
 * load-more gesture and turns load-more on or off from the server's total count. refreshMode and
 * page are shared between the refresh listener and that converter.
 */
package com.pelvivan.newlife.ui.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.CourseListInfo;
import com.pelvivan.newlife.model.CourseListItemInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.viewholder.CourseViewHolder;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseListView {

    private Activity activity;
    private View rootView;

    private RecyclerArrayAdapter adapter;
    private RecyclerView recyclerView;
    private TwinkleRefreshLayout refreshLayout;

    private String courseType;
    /**
     * 1 means the pending request is a refresh and 2 means a load-more. It starts at 1, so the
     * first load from setCourseType is handled as a refresh: the header is rebuilt and
     * finishRefreshing is called.
     */
    private int refreshMode = 1;
    private String hotCourseTitle;
    private String courseTitle;
    /**
     * Replaced by every successful reply, load-more replies included, and read by the header view
     * when that view is created.
     */
    private List<CourseListItemInfo> hotCourseList = new ArrayList<>();
    /**
     * Server page number, 1-based and sent as a string. A refresh resets it to 1; load-more
     * increments it before the request, and steps it back when that page does not land.
     */
    private int page = 1;

    public CourseListView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so the caller can chain getView. Calling it again inflates a new root view and
     * adapter and starts another request.
     */
    public CourseListView setCourseType(String courseType) {
        this.courseType = courseType;

        initView();
        loadCourses();

        return this;
    }

    public View getView() {
        return rootView;
    }

    private void initView() {
        rootView = View.inflate(activity, R.layout.tk_recycler_view_layout, null);

        refreshLayout = (TwinkleRefreshLayout) rootView.findViewById(R.id.view_tkrefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.view_recycler);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            // 下拉刷新
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                refreshMode = 1;
                page = 1;
                // Clearing before the request makes page 1 replace the list instead of being
                // appended after the old items.
                adapter.clear();
                loadCourses();

            }

            // 上拉加载更多
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                refreshMode = 2;
                page++;
                loadCourses();

            }
        });

        // Two columns laid out vertically; the hot-course header uses the same arrangement.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The spacing is 16dp converted to pixels, so it scales with screen density.
        SpaceDecoration itemDecoration = new SpaceDecoration(AppUtils.dp2px(16.0F));
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new RecyclerArrayAdapter(activity) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CourseViewHolder(parent);
            }
        };

        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, CourseDetailActivity.class);
                // The cast holds because the adapter is filled only from getCourseList(). The id
                // is passed to the detail screen under the "courseId" extra.
                intent.putExtra("courseId", ((CourseListItemInfo) adapter.getItem(position)).getCourseId());

                activity.startActivity(intent);
            }
        });
    }

    /**
     * Requests page `page` for courseType. Only a non-null response with code 1 is applied; any
     * other response only ends the refresh or load-more and steps a load-more's page back.
     */
    private void loadCourses() {
        // page is sent as its decimal string, so 3 becomes "3". The user id is read from
        // UserSession each time a request is made.
        ApiService.getCourses(activity, UserSession.getAid(), courseType, page + "", new Converter() {
            @Override
            public <T> T convert(T t) {
                CourseListInfo courseListInfo = (CourseListInfo) t;
                if (courseListInfo != null && courseListInfo.getCode() == 1) {
                    hotCourseTitle = courseListInfo.getHotCourseTitle();
                    courseTitle = courseListInfo.getCourseTitle();
                    hotCourseList = courseListInfo.getHotCourseList();

                    // The header is rebuilt only on a refresh-mode reply with a non-empty hot
                    // list. Calling removeAllHeader first keeps repeated refreshes from stacking
                    // headers. A load-more reply or an empty hot list leaves any existing header
                    // unchanged.
                    if (hotCourseList != null && hotCourseList.size() > 0 && refreshMode == 1) {
                        adapter.removeAllHeader();
                        adapter.addHeader(new RecyclerArrayAdapter.ItemView() {
                            @Override
                            public View onCreateView(ViewGroup parent) {
                                // The header reads hotCourseTitle, courseTitle and hotCourseList
                                // when this view is created, not when addHeader is called, so it
                                // shows whatever the fields hold at that moment.
                                View headerView = View.inflate(activity, R.layout.course_header_view_layout, null);

                                TextView hotTitleTv = (TextView) headerView.findViewById(R.id.course_header_view_hot_tv);
                                RecyclerView hotCourseRv = (RecyclerView) headerView.findViewById(R.id.course_header_view_rv);
                                TextView courseTv = (TextView) headerView.findViewById(R.id.course_header_view_tv);

                                hotTitleTv.setText(hotCourseTitle);
                                courseTv.setText(courseTitle);

                                hotCourseRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

                                // Unlike the main list, this spacing is passed as a plain 40 with
                                // no dp conversion.
                                SpaceDecoration itemDecoration = new SpaceDecoration(40);
                                hotCourseRv.addItemDecoration(itemDecoration);

                                final RecyclerArrayAdapter hotCourseAdapter = new RecyclerArrayAdapter(activity) {
                                    @Override
                                    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                                        return new CourseViewHolder(parent);
                                    }
                                };

                                hotCourseRv.setAdapter(hotCourseAdapter);
                                hotCourseAdapter.clear();
                                hotCourseAdapter.addAll(hotCourseList);

                                hotCourseAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        Intent intent = new Intent(activity, CourseDetailActivity.class);
                                        intent.putExtra("courseId", ((CourseListItemInfo) hotCourseAdapter.getItem(position)).getCourseId());

                                        activity.startActivity(intent);
                                    }
                                });

                                return headerView;
                            }

                            @Override
                            public void onBindView(View headerView) {

                            }
                        });
                    }

                    // Courses are appended. On a refresh the adapter was already cleared, so the
                    // list then holds only this page.
                    adapter.addAll(courseListInfo.getCourseList());

                    if (refreshMode == 1) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                    // getCount() is parsed as a decimal int. Load-more is disabled once
                    // adapter.getCount() reaches it and re-enabled otherwise.
                    if (adapter.getCount() >= Integer.valueOf(courseListInfo.getCount())) {
                        // Example: with a count of "25" and 25 items loaded, load-more is turned
                        // off here; with 20 loaded, the else branch keeps it on. A count that is
                        // not a decimal integer makes Integer.valueOf throw NumberFormatException.
                        refreshLayout.setEnableLoadmore(false);

                        int total = adapter.getCount() + (hotCourseList != null ? hotCourseList.size() : 0);

                    } else {
                        refreshLayout.setEnableLoadmore(true);
                    }

                } else if (refreshMode == 1) {
                    // A reply that did not land still ends the gesture; a load-more also steps the
                    // page back, so the next pull asks for that page again.
                    refreshLayout.finishRefreshing();
                } else {
                    refreshLayout.finishLoadmore();
                    page--;
                }

                // Every branch returns null.
                return null;
            }
        }, CourseListInfo.class);
    }

}

/*
 * Runs a course search screen with a text box, a tag cloud of suggested keywords fetched at start,
 * and a two-column result grid that pages in more results on load-more. A search starts in three
 * ways: the keyboard search action, the search button, or a tap on a keyword tag. Each one clears
 * the grid, resets to page 1, calls searchCourses and records the query with submitSearchKeyword.
 * searchCourses and the load-more listener share pageNumber, keyword and searchCount. A reply
 * changes the grid, the load-more state and the empty view only when it belongs to the latest
 * search. Emptying the box clears the results and shows the tag section again.
 */
package com.pelvivan.newlife.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.base.BaseActivity;
import com.pelvivan.newlife.model.CourseListInfo;
import com.pelvivan.newlife.model.CourseListItemInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.SearchKeywordInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.viewholder.CourseViewHolder;
import com.pelvivan.newlife.weight.FlowLayoutTwo;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.List;

public class CourseSearchActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backView;
    private EditText searchEditText;
    private ImageView clearImage;
    private TextView searchTextView;
    private LinearLayout keywordLayout;
    private FlowLayoutTwo keywordFlowLayout;
    private TwinkleRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Holds CourseListItemInfo rows. It is cleared before every new search and whenever the box
     * becomes empty, so its count is the number of results loaded so far for the current query.
     */
    private RecyclerArrayAdapter adapter;
    private RelativeLayout emptyLayout;
    /**
     * The 1-based page sent to the server as a string. onLoadMore raises it before fetching, and a
     * failed reply for a page above 1 lowers it again.
     */
    private int pageNumber = 1;
    /**
     * The query of the current search, read from the box for its page 1; load-more keeps it even
     * when the box has been edited since. searchCount tells a reply to an earlier search apart.
     */
    private String keyword = "";
    private int searchCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // initViews must run first, because the keyword callback writes into keywordLayout and
        // keywordFlowLayout, and every search path uses adapter and refreshLayout.
        initViews();
        loadSearchKeywords();
    }

    private void initViews() {
        backView = (LinearLayout) findViewById(R.id.search_back);
        searchEditText = (EditText) findViewById(R.id.search_et);
        clearImage = (ImageView) findViewById(R.id.search_close_iv);
        searchTextView = (TextView) findViewById(R.id.search_tv);
        keywordLayout = (LinearLayout) findViewById(R.id.search_keyword_ll);
        keywordFlowLayout = (FlowLayoutTwo) findViewById(R.id.search_keyword_layout);
        refreshLayout = (TwinkleRefreshLayout) findViewById(R.id.search_tr);
        recyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        backView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text hides the tag section and shows the clear icon. Empty text brings the
                // tags back, clears the grid and hides the empty view, so the emptied result area
                // is visible again instead of the "no results" layout.
                if (s.length() > 0) {
                    keywordLayout.setVisibility(View.GONE);
                    clearImage.setVisibility(View.VISIBLE);
                } else {
                    keywordLayout.setVisibility(View.VISIBLE);
                    clearImage.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME search actions may arrive with a null event. A hardware Enter counts only on
                // ACTION_DOWN, so the matching key-up (which also carries IME_ACTION_SEARCH) does not
                // run a second search.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // A blank box only shows a toast, yet still returns true, so the action is
                    // consumed without a search or a recorded keyword.
                    if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                        Toast.makeText(CourseSearchActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
                        return true;
                    }
                    AppUtils.hideKeyboard(searchEditText);
                    // A new search must start from page 1, where searchCourses reads the box text.
                    adapter.clear();
                    pageNumber = 1;
                    searchCourses();
                    submitSearchKeyword(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Moves to the next page before fetching, and keeps the query of the current
                // search.
                pageNumber++;
                searchCourses();
            }
        });
        // Lays results out in two vertical staggered columns, with SpaceDecoration(40) adding the
        // gap between cards.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        SpaceDecoration spaceDecoration = new SpaceDecoration(40);
        recyclerView.addItemDecoration(spaceDecoration);
        adapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new CourseViewHolder(parent);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(CourseSearchActivity.this, CourseDetailActivity.class);
                // The row at the clicked position is cast to CourseListItemInfo, and its course id
                // goes to CourseDetailActivity under the "courseId" extra.
                intent.putExtra("courseId", ((CourseListItemInfo) adapter.getItem(position)).getCourseId());
                startActivity(intent);
            }
        });
    }

    private void loadSearchKeywords() {
        ApiService.getCourseKeywords(this, UserSession.getAid(), new Converter() {
            @Override
            public <T> T convert(T data) {
                SearchKeywordInfo searchKeywordInfo = (SearchKeywordInfo) data;
                // A missing reply or a code other than 1 leaves the tag section as it is and adds
                // no tags.
                if (searchKeywordInfo == null || searchKeywordInfo.getCode() != 1) return null;
                List<String> keywords = searchKeywordInfo.getKeywords();
                // A null or empty keyword list hides the whole tag section.
                if (keywords != null && keywords.size() > 0) {
                    keywordLayout.setVisibility(View.VISIBLE);
                    // One LayoutParams object is shared by every tag, giving each tag a 10dp left
                    // and top margin inside the flow layout.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    );
                    lp.setMargins(AppUtils.dp2px(10.0F), AppUtils.dp2px(10.0F), 0, 0);
                    for (int i = 0; i < keywords.size(); i++) {
                        TextView textView = new TextView(CourseSearchActivity.this);
                        textView.setTextSize(13);
                        textView.setPadding(AppUtils.dp2px(10.0F), AppUtils.dp2px(5.0F),
                                AppUtils.dp2px(10.0F), AppUtils.dp2px(5.0F));
                        textView.setLayoutParams(lp);
                        textView.setBackgroundResource(R.drawable.keyword_bg);
                        textView.setText(keywords.get(i));
                        keywordFlowLayout.addView(textView, lp);
                        textView.setTextColor(Color.parseColor("#333333"));
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // setText fires the text watcher, which hides the tag section and
                                // shows the clear icon. The steps after it match the search
                                // button, so searchCourses reads this tag text as its page-1
                                // query.
                                searchEditText.setText(textView.getText().toString());
                                AppUtils.hideKeyboard(searchEditText);
                                adapter.clear();
                                pageNumber = 1;
                                searchCourses();
                                submitSearchKeyword(searchEditText.getText().toString());
                            }
                        });
                    }
                } else {
                    keywordLayout.setVisibility(View.GONE);
                }
                return null;
            }
        }, SearchKeywordInfo.class);
    }

    private void searchCourses() {
        // On page 1, the box text becomes the query and searchCount gets a new value. Later pages
        // reuse both, so a load-more reply still matches the current search.
        if (pageNumber == 1) {
            keyword = searchEditText.getText().toString();
            searchCount++;
        }
        // Each request captures the search number in force when it was sent. For example, if
        // search 3 is pending when search 4 starts, the reply tagged 3 is ignored.
        final int search = searchCount;
        ApiService.searchCourses(this, UserSession.getAid(), keyword, "" + pageNumber, new Converter() {
            @Override
            public <T> T convert(T data) {
                CourseListInfo courseListInfo = (CourseListInfo) data;
                // A reply to an earlier search is dropped. Only a reply with code 1 changes the
                // list, the load-more state or the empty view; any other ends the load-more and
                // steps its page back.
                if (search != searchCount) return null;
                if (courseListInfo == null || courseListInfo.getCode() != 1) {
                    refreshLayout.finishLoadmore();
                    // For example, a failed page 3 puts pageNumber back to 2, so the next
                    // load-more asks for page 3 again. A failed page 1 stays at 1.
                    if (pageNumber > 1) pageNumber--;
                    return null;
                }
                adapter.addAll(courseListInfo.getCourseList());
                refreshLayout.finishLoadmore();
                //已加载全部数据时关闭加载更多
                if (adapter.getCount() >= Integer.valueOf(courseListInfo.getCount())) {
                    refreshLayout.setEnableLoadmore(false);
                } else {
                    refreshLayout.setEnableLoadmore(true);
                }

                int size = adapter.getCount();
                // The adapter is cleared before page 1, so a count of zero means the current
                // search found nothing. The empty layout then replaces the refresh layout.
                if (size <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
                return null;
            }
        }, CourseListInfo.class);
    }

    //提交搜索关键字
    private void submitSearchKeyword(String keyword) {
        // The callback ignores the reply, so recording the keyword never changes the screen or the
        // search result, whether it succeeds or fails.
        ApiService.recordStatistics(CourseSearchActivity.this, UserSession.getAid(),
                "1", keyword, "1", new Converter() {
            @Override
            public <T> T convert(T data) {
                return null;
            }
        }, Response.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                finish();
                break;
            case R.id.search_close_iv:
                // Emptying the box through setText lets the text watcher restore the tags and
                // clear the grid, and the keyboard is reopened for a new query.
                searchEditText.setText("");
                AppUtils.showKeyboard(searchEditText);
                break;
            case R.id.search_tv:
                // This follows the same checks and steps as the keyboard search action, including
                // the toast when the box is blank.
                if (TextUtils.isEmpty(searchEditText.getText().toString())) {
                    Toast.makeText(CourseSearchActivity.this, "请输入关键字", Toast.LENGTH_LONG).show();
                    return;
                }
                AppUtils.hideKeyboard(searchEditText);
                adapter.clear();
                pageNumber = 1;
                searchCourses();
                submitSearchKeyword(searchEditText.getText().toString());
                break;
        }
    }

}

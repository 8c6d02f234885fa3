/*
 * Shows the user's browse history in two tabs, tutorials (videos, requested with type "1") and
 * knowledge articles (type "2"), each with its own page counter, backing list, adapter and
 * pull-to-refresh layout. onCreate wires up both lists and starts a first refresh-style load for
 * each tab. Pulling down resets a tab to page 1 and reloads it, while pulling up increments the
 * page and appends. Each load callback appends the new page to the backing list, rebuilds the
 * adapter from the whole list, updates counts and turns load-more off once the list reaches the
 * server's total; the first response per tab fixes the empty flag that onClick reads when
 * switching tabs.
 */
package com.pelvivan.newlife.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.model.KnowledgeListItemInfo;
import com.pelvivan.newlife.model.MyRecordInfo;
import com.pelvivan.newlife.model.VideoInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.ui.viewholder.KnowledgeViewHolder;
import com.pelvivan.newlife.ui.viewholder.VideoViewHolder;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的浏览记录页面
 */

public class MyRecordActivity extends ToolBarActivity implements View.OnClickListener {

    public static final String PAY_COMPLETE = "pay_complete";

    /**
     * Holds the most recent response from either loader; both callbacks overwrite it, so it only
     * describes the response whose callback just set it.
     */
    private MyRecordInfo recordInfo;
    private RecyclerView tutorialRecyclerView;//教程列表
    private RecyclerView knowledgeRecyclerView;//知识列表
    private RecyclerArrayAdapter tutorialAdapter;//教程适配器
    private RecyclerArrayAdapter knowledgeAdapter;//知识适配器
    private TwinkleRefreshLayout tutorialRefreshLayout;//视频刷新框架
    private TwinkleRefreshLayout knowledgeRefreshLayout;//文章刷新框架
    private TextView tutorialTab, knowledgeTab;//标签
    private View tutorialIndicator, knowledgeIndicator;//标签下的横线
    /**
     * Page numbers sent to the server start at 1; refresh resets them to 1, load-more increments
     * them, and a failed load-more decrements them back.
     */
    private int videoPage = 1;
    private int knowledgePage = 1;
    private RelativeLayout emptyLayout;
    /**
     * These lists accumulate every loaded page. Item clicks index into them by adapter position,
     * which works because each adapter is rebuilt from its list in the same order.
     */
    List<VideoInfo> videoList = new ArrayList<>();
    List<KnowledgeListItemInfo> knowledgeList = new ArrayList<>();

    /**
     * Only the first response per tab decides whether that tab is empty; later refreshes and pages
     * never change the empty flags.
     */
    private boolean firstVideoLoad = true;//是否是第一次加载视频
    private boolean firstKnowledgeLoad = true;//是否是第一次加载文章

    /**
     * Parsed from each response: alreadyAnswerCount is the tutorial total shown on the first tab
     * and compared with videoList, while unAnswerCount is the knowledge total.
     */
    private int alreadyAnswerCount;
    private int unAnswerCount;

    /**
     * onClick reads these so that switching back to a tab whose first load came back empty shows
     * the empty layout again instead of its list.
     */
    private boolean showVideoEmpty = false;//展示空视图
    private boolean showKnowledgeEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myrecord_layout);
        setTitleText("我的浏览");

        emptyLayout = (RelativeLayout) findViewById(R.id.myrecord_layout_empty);

        tutorialTab = (TextView) findViewById(R.id.myrecord_unorder_tv);
        knowledgeTab = (TextView) findViewById(R.id.myrecord_already_tv);
        RelativeLayout tutorialLayout = (RelativeLayout) findViewById(R.id.myrecord_tutorial_rl);
        RelativeLayout knowledgeLayout = (RelativeLayout) findViewById(R.id.myrecord_knowledge_rl);
        tutorialLayout.setOnClickListener(this);
        knowledgeLayout.setOnClickListener(this);

        tutorialIndicator = findViewById(R.id.myrecord_unorder_view);
        knowledgeIndicator = findViewById(R.id.myrecord_already_view);

        tutorialRefreshLayout = (TwinkleRefreshLayout) findViewById(R.id.myrecord_tutorial_refreshLayout);
        knowledgeRefreshLayout = (TwinkleRefreshLayout) findViewById(R.id.myrecord_knowledge_refreshLayout);
        tutorialRecyclerView = (RecyclerView) findViewById(R.id.myrecord_tutorial_recyclerview);
        // Tutorials use a two-column staggered grid with 40 spacing; knowledge uses a single
        // linear column with 20 spacing.
        tutorialRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        SpaceDecoration decoration = new SpaceDecoration(40);
        tutorialRecyclerView.addItemDecoration(decoration);
        knowledgeRecyclerView = (RecyclerView) findViewById(R.id.myrecord_knowledge_recyclerview);
        knowledgeRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        SpaceDecoration knowledgeDecoration = new SpaceDecoration(20);
        knowledgeRecyclerView.addItemDecoration(knowledgeDecoration);

        tutorialRefreshLayout.setEnableLoadmore(true);
        tutorialRefreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Both the adapter and the backing list are cleared before reloading, so the
                // callback's append starts from nothing instead of adding page 1 again.
                videoPage = 1;
                tutorialAdapter.clear();
                videoList.clear();
                loadVideos(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page advances before the request; loadVideos rolls it back if the response
                // is not a success.
                videoPage++;
                loadVideos(false);

            }
        });

        // The adapter is assigned inside the setAdapter call so the field and the RecyclerView
        // share one instance, which the load callbacks later clear and refill.
        tutorialRecyclerView.setAdapter(tutorialAdapter = new RecyclerArrayAdapter<VideoInfo>(MyRecordActivity.this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new VideoViewHolder(parent);
            }

        });

        tutorialAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position comes from the adapter but indexes videoList, relying on the
                // adapter holding exactly videoList's items in order.
                startActivity(new Intent(MyRecordActivity.this, VideoDetailActivity.class).putExtra("videoId", videoList.get(position).getVideoId()).putExtra("courseId", videoList.get(position).getCourseId()));
            }
        });

        knowledgeRefreshLayout.setEnableLoadmore(true);
        knowledgeRefreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                knowledgePage = 1;
                knowledgeAdapter.clear();
                knowledgeList.clear();
                loadKnowledge(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                knowledgePage++;
                loadKnowledge(false);
            }
        });

        knowledgeRecyclerView.setAdapter(knowledgeAdapter = new RecyclerArrayAdapter<KnowledgeListItemInfo>(MyRecordActivity.this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new KnowledgeViewHolder(parent);
            }

        });

        knowledgeAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                startActivity(new Intent(MyRecordActivity.this, KnowledgeDetailActivity.class)
                        .putExtra("knowledgeId", knowledgeList.get(position).getKnowledgeId()));
            }
        });


        // Both tabs load once at start with isRefersh true, so the first callbacks call
        // finishRefreshing, and a failure there leaves the page counters at 1.
        loadVideos(true);
        loadKnowledge(true);

    }

    @Override
    public void onClick(View v) {
        // Each branch shows one tab's list and indicator, colours its label red and the other
        // white, then lets that tab's empty flag swap the list for the empty layout.
        switch (v.getId()) {

            case R.id.myrecord_knowledge_rl:
                //点击知识标签，展示知识下边的横线和知识列表
                knowledgeRefreshLayout.setVisibility(View.VISIBLE);
                tutorialRefreshLayout.setVisibility(View.GONE);
                tutorialIndicator.setVisibility(View.GONE);
                knowledgeIndicator.setVisibility(View.VISIBLE);
                knowledgeTab.setTextColor(ContextCompat.getColor(MyRecordActivity.this, R.color.font_color_red));
                tutorialTab.setTextColor(Color.parseColor("#ffffff"));
                if (showKnowledgeEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    knowledgeRefreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    knowledgeRefreshLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.myrecord_tutorial_rl:
                //点击教程标签，展示教程下边的横线和教程列表
                knowledgeRefreshLayout.setVisibility(View.GONE);
                tutorialRefreshLayout.setVisibility(View.VISIBLE);
                tutorialIndicator.setVisibility(View.VISIBLE);
                knowledgeIndicator.setVisibility(View.GONE);
                tutorialTab.setTextColor(ContextCompat.getColor(MyRecordActivity.this, R.color.font_color_red));
                knowledgeTab.setTextColor(Color.parseColor("#ffffff"));
                if (showVideoEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    tutorialRefreshLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    tutorialRefreshLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * 获取视频列表
     */
    private void loadVideos(final boolean isRefersh) {
        // The page number is sent as a string, and the Converter receives the parsed MyRecordInfo;
        // the callback always returns null.
        ApiService.getBrowseRecords(this, "1", "" + videoPage, new Converter() {
            @Override
            public <T> T convert(T getResult) {
                recordInfo = (MyRecordInfo) getResult;
                if (recordInfo != null && recordInfo.getCode() == 1) {

                    for (int i = 0; i < recordInfo.getVideoList().size(); i++) {
                        videoList.add(recordInfo.getVideoList().get(i));
                    }
                    // The adapter is cleared and refilled from the whole list on every page, so it
                    // mirrors videoList rather than receiving only the new items.
                    tutorialAdapter.clear();
                    tutorialAdapter.addAll(videoList);

                    // Both tab labels are set from this response, so the video load also refreshes
                    // the count on the knowledge tab.
                    alreadyAnswerCount = Integer.parseInt(recordInfo.getAlreadyAnswerCnt());
                    unAnswerCount = Integer.parseInt(recordInfo.getUnAnswerCnt());
                    tutorialTab.setText("教程（" + alreadyAnswerCount + "）");
                    knowledgeTab.setText("知识（" + unAnswerCount + "）");
                    // Example: with a total of 25 and 20 items loaded, load-more stays on; once
                    // the next page brings the list to 25 it is turned off. A total of 0 turns it
                    // off at once.
                    if (videoList.size() >= alreadyAnswerCount) {
                        tutorialRefreshLayout.setEnableLoadmore(false);
                    } else {
                        tutorialAdapter.removeAllFooter();
                        tutorialRefreshLayout.setEnableLoadmore(true);

                    }
                } else if (!isRefersh) {
                    // A load-more that did not land leaves the page where it was.
                    videoPage--;
                }

                // This block runs once per activity, because the flag is cleared after the first
                // response whether it succeeded or not.
                if (firstVideoLoad) {

                    // A failed first load (null response) shows the empty layout, as code 0 does.
                    if (recordInfo == null || recordInfo.getVideoList() == null || recordInfo.getCode() == 0 || videoList.size() <= 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                        tutorialRefreshLayout.setVisibility(View.GONE);
                        showVideoEmpty = true;

                    } else {
                        emptyLayout.setVisibility(View.GONE);
                        tutorialRefreshLayout.setVisibility(View.VISIBLE);
                        showVideoEmpty = false;
                    }
                    firstVideoLoad = false;
                }

                // The matching finish call runs on success and failure alike, ending whichever
                // gesture started this load.
                if (isRefersh) {
                    tutorialRefreshLayout.finishRefreshing();
                } else {
                    tutorialRefreshLayout.finishLoadmore();
                }

                return null;
            }
        }, MyRecordInfo.class);
    }

    /**
     * 获取知识列表
     */

    private void loadKnowledge(final boolean isRefersh) {
        ApiService.getBrowseRecords(this, "2", "" + knowledgePage, new Converter() {
            @Override
            public <T> T convert(T getResult) {
                // Mirrors loadVideos for type "2", but only updates unAnswerCount and leaves the
                // tab labels to the video callback.
                recordInfo = (MyRecordInfo) getResult;
                if (recordInfo != null && recordInfo.getCode() == 1) {
                    for (int i = 0; i < recordInfo.getKnowledgeList().size(); i++) {
                        knowledgeList.add(recordInfo.getKnowledgeList().get(i));
                    }
                    knowledgeAdapter.clear();
                    knowledgeAdapter.addAll(knowledgeList);
                    unAnswerCount = Integer.parseInt(recordInfo.getUnAnswerCnt());
                    // This is the same end test as the video list, against the knowledge total:
                    // for example, 8 items against a total of 8 disables load-more.
                    if (knowledgeList.size() >= unAnswerCount) {
                        knowledgeRefreshLayout.setEnableLoadmore(false);
                    } else {
                        knowledgeAdapter.removeAllFooter();
                        knowledgeRefreshLayout.setEnableLoadmore(true);
                    }
                } else if (!isRefersh) {
                    knowledgePage--;
                }
                // Unlike the video branch, this only records the flag; the knowledge tab's empty
                // layout is applied later, when onClick selects that tab.
                if (firstKnowledgeLoad) {

                    if (recordInfo == null || recordInfo.getKnowledgeList() == null || recordInfo.getCode() == 0 || knowledgeList.size() <= 0) {
                        showKnowledgeEmpty = true;
                    } else {
                        showKnowledgeEmpty = false;
                    }
                    firstKnowledgeLoad = false;
                }
                if (isRefersh) {
                    knowledgeRefreshLayout.finishRefreshing();
                } else {
                    knowledgeRefreshLayout.finishLoadmore();
                }

                return null;
            }
        }, MyRecordInfo.class);
    }
}

/*
 * Shows the user's consultations in two tabs, answered and unanswered. Each tab has its own
 * refresh layout, RecyclerView, adapter, page counter, accumulated item list, and first-load and
 * empty flags. Both tabs are requested in onCreate; each successful response appends its page to
 * that tab's list, refills the adapter from the whole list, writes both tab counts and turns
 * load-more off once the list reaches the server's total. Pull-to-refresh resets a tab to page 1
 * and clears it, while load-more requests the next page. Tapping a tab swaps the visible refresh
 * layout and indicator, and that tab's empty flag decides whether the shared empty layout replaces
 * it.
 */
package com.pelvivan.newlife.ui.person;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.model.MyConsultInfo;
import com.pelvivan.newlife.model.MyConsultItemInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.ui.viewholder.MyConsultViewHolder;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;


/**
 * 类 功能：
 * 我的咨询
 */

public class MyConsultActivity extends ToolBarActivity implements View.OnClickListener {

    public static final String PAY_COMPLETE = "pay_complete";
    private RecyclerView unansweredRecycler, answeredRecycler;
    private RelativeLayout emptyLayout;
    private TextView unansweredTab, answeredTab;
    private View unansweredIndicator, answeredIndicator;
    private RecyclerArrayAdapter answeredAdapter, unansweredAdapter;
    /**
     * Holds the latest response from whichever tab loaded last; both loaders overwrite it.
     */
    private MyConsultInfo consultInfo;
    /**
     * Scratch total written and read within one callback: the answered loader stores the answered
     * total here, the unanswered loader the unanswered total.
     */
    private int answeredCount;
    /**
     * Page numbers sent to getMyConsults start at 1. Load more increments before the request (and
     * steps back when its page did not land), and refresh resets to 1.
     */
    private int consultPage = 1, unansweredPage = 1;

    private TwinkleRefreshLayout unansweredRefresh, answeredRefresh;

    /**
     * Each first-load flag limits the empty decision to a tab's first response; onClick reads the
     * empty flags when switching tabs.
     */
    private boolean answeredFirstLoad = true, unansweredFirstLoad = true, answeredEmpty = false, unansweredEmpty = false;
    /**
     * Pages accumulate here across load-mores, and the adapters are refilled from these lists on
     * each response.
     */
    List<MyConsultItemInfo> answeredItems = new ArrayList<>();
    List<MyConsultItemInfo> unansweredItems = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycousult_layout);
        setTitleText("我的咨询");
        emptyLayout = (RelativeLayout) findViewById(R.id.mycousult_layout_empty);
        unansweredTab = (TextView) findViewById(R.id.mycousult_uncousult_tv);
        answeredTab = (TextView) findViewById(R.id.mycousult_already_tv);
        RelativeLayout unansweredTabLayout = (RelativeLayout) findViewById(R.id.mycousult_uncousult_rl);
        RelativeLayout answeredTabLayout = (RelativeLayout) findViewById(R.id.mycousult_already_rl);
        unansweredTabLayout.setOnClickListener(this);
        answeredTabLayout.setOnClickListener(this);
        unansweredIndicator = findViewById(R.id.mycousult_uncousult_view);
        answeredIndicator = findViewById(R.id.mycousult_already_view);
        answeredRefresh = (TwinkleRefreshLayout) findViewById(R.id.mycousult_refreshLayout);
        unansweredRefresh = (TwinkleRefreshLayout) findViewById(R.id.mycousult_un_refreshLayout);
        answeredRecycler = (RecyclerView) findViewById(R.id.mycousult_recyclerview);
        unansweredRecycler = (RecyclerView) findViewById(R.id.mycousult_un_recyclerview);
        answeredRecycler.setLayoutManager(new RecyclerLinearLayoutManager(this));
        unansweredRecycler.setLayoutManager(new RecyclerLinearLayoutManager(this));
        // Load-more starts enabled; the loaders switch it off once every item of a tab is loaded.
        answeredRefresh.setEnableLoadmore(true);
        unansweredRefresh.setEnableLoadmore(true);
        answeredRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is advanced before the request; the loader steps it back if that page
                // fails.
                consultPage++;
                loadAnsweredConsults(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The adapter and list are cleared so page 1 replaces the old rows instead of
                // being appended to them.
                consultPage = 1;
                answeredAdapter.clear();
                answeredItems.clear();
                loadAnsweredConsults(true);
            }
        });

        // The adapter is assigned inline and must exist before loadAnsweredConsults runs, because
        // its callback clears and refills it.
        answeredRecycler.setAdapter(answeredAdapter = new RecyclerArrayAdapter<MyConsultItemInfo>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyConsultViewHolder(parent);
            }
        });

        unansweredRefresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                unansweredPage++;
                loadUnansweredConsults(false);
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                unansweredPage = 1;
                unansweredAdapter.clear();
                unansweredItems.clear();
                loadUnansweredConsults(true);
            }
        });

        unansweredRecycler.setAdapter(unansweredAdapter = new RecyclerArrayAdapter<MyConsultItemInfo>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyConsultViewHolder(parent);
            }
        });
        // Both tabs load at start, so both tab counts and both empty flags are set before the user
        // switches tabs.
        loadAnsweredConsults(true);
        loadUnansweredConsults(true);
    }

    @Override
    public void onClick(View v) {
        // The unanswered loader sets only unansweredEmpty and changes no views, so this click is
        // the only place where the empty layout appears for that tab.
        switch (v.getId()) {
            case R.id.mycousult_uncousult_rl:
                unansweredRefresh.setVisibility(View.VISIBLE);
                answeredRefresh.setVisibility(View.GONE);
                unansweredIndicator.setVisibility(View.VISIBLE);
                answeredIndicator.setVisibility(View.GONE);
                unansweredTab.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                answeredTab.setTextColor(Color.parseColor("#ffffff"));
                if (unansweredEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    unansweredRefresh.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    unansweredRefresh.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.mycousult_already_rl:
                unansweredRefresh.setVisibility(View.GONE);
                answeredRefresh.setVisibility(View.VISIBLE);
                unansweredIndicator.setVisibility(View.GONE);
                answeredIndicator.setVisibility(View.VISIBLE);
                answeredTab.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                unansweredTab.setTextColor(Color.parseColor("#ffffff"));
                if (answeredEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    answeredRefresh.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    answeredRefresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void loadAnsweredConsults(final boolean isRefresh) {
        // Type "1" selects answered consultations; the page number is sent as a string.
        ApiService.getMyConsults(this, "1", "" + consultPage, new Converter() {
            @Override
            public <T> T convert(T t) {
                consultInfo = (MyConsultInfo) t;
                if (consultInfo != null && consultInfo.getCode() == 1) {
                    // Each item is tagged with "1" through setIsAnswered before it is appended.
                    for (int i = 0; i < consultInfo.getConsultList().size(); i++) {
                        consultInfo.getConsultList().get(i).setIsAnswered("1");
                        answeredItems.add(consultInfo.getConsultList().get(i));
                    }
                    // The adapter is cleared and refilled with the whole accumulated list, so
                    // every response redraws all rows.
                    answeredAdapter.clear();
                    answeredAdapter.addAll(answeredItems);
                    // Integer.parseInt throws NumberFormatException if the count is not a decimal
                    // integer.
                    answeredCount = Integer.parseInt(consultInfo.getAlreadyAnswerCnt());
                    answeredTab.setText("已答复(" + answeredCount + ")");
                    unansweredTab.setText("未答复(" + consultInfo.getUnAnswerCnt() + ")");
                    // Example: with a total of 25, lists of 10 and 20 items keep load-more on and
                    // drop the footers; at 25 items load-more turns off.
                    if (answeredItems.size() >= answeredCount) {
                        answeredRefresh.setEnableLoadmore(false);
                    } else {
                        answeredAdapter.removeAllFooter();
                        answeredRefresh.setEnableLoadmore(true);
                    }
                } else if (!isRefresh) {
                    // A failed load-more steps the page back, so the next pull asks for the same
                    // page again; a failed refresh leaves the page at 1.
                    consultPage--;
                }

                Log.e("flag=", "" + answeredFirstLoad);

                // The empty state is decided once, from the first response only; a failed one
                // shows the empty layout. Later refreshes and load mores never change answeredEmpty.
                if (answeredFirstLoad) {
                    // The code != 0 test allows any non-zero code, but items are added only when
                    // the code is 1, so an empty list after the first response always counts as
                    // empty.
                    if (consultInfo != null && consultInfo.getConsultList() != null && consultInfo.getCode() != 0 && answeredItems.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        answeredRefresh.setVisibility(View.VISIBLE);
                        answeredEmpty = false;
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        answeredRefresh.setVisibility(View.GONE);
                        answeredEmpty = true;
                    }
                    answeredFirstLoad = false;
                }

                // Ends whichever animation, refresh or load-more, started this request.
                if (isRefresh) {
                    answeredRefresh.finishRefreshing();
                } else {
                    answeredRefresh.finishLoadmore();
                }

                return null;
            }
        }, MyConsultInfo.class);
    }

    private void loadUnansweredConsults(final boolean isRefresh) {
        // Mirrors loadAnsweredConsults with type "2" and tag "2"; it differs in that its first
        // load sets only the flag and changes no views.
        ApiService.getMyConsults(this, "2", "" + unansweredPage, new Converter() {
            @Override
            public <T> T convert(T t) {
                consultInfo = (MyConsultInfo) t;
                if (consultInfo != null && consultInfo.getCode() == 1) {
                    for (int i = 0; i < consultInfo.getConsultList().size(); i++) {
                        consultInfo.getConsultList().get(i).setIsAnswered("2");
                        unansweredItems.add(consultInfo.getConsultList().get(i));
                    }
                    unansweredAdapter.clear();
                    unansweredAdapter.addAll(unansweredItems);
                    // Here answeredCount holds the unanswered total, which decides when load-more
                    // stops for this tab.
                    answeredCount = Integer.parseInt(consultInfo.getUnAnswerCnt());
                    unansweredTab.setText("未答复(" + answeredCount + ")");
                    answeredTab.setText("已答复(" + consultInfo.getAlreadyAnswerCnt() + ")");
                    if (unansweredItems.size() >= answeredCount) {
                        unansweredRefresh.setEnableLoadmore(false);
                    } else {
                        unansweredAdapter.removeAllFooter();
                        unansweredRefresh.setEnableLoadmore(true);
                    }
                } else if (!isRefresh) {
                    unansweredPage--;
                }

                Log.e("flag=", "" + unansweredFirstLoad);

                if (unansweredFirstLoad) {
                    if (consultInfo != null && consultInfo.getConsultList() != null && consultInfo.getCode() != 0 && unansweredItems.size() > 0) {
                        unansweredEmpty = false;
                    } else {
                        unansweredEmpty = true;
                    }
                    unansweredFirstLoad = false;
                }

                if (isRefresh) {
                    unansweredRefresh.finishRefreshing();
                } else {
                    unansweredRefresh.finishLoadmore();
                }

                return null;
            }
        }, MyConsultInfo.class);
    }
}

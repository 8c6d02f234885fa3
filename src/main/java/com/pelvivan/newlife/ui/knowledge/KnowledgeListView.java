/*
 * Builds a pull-to-refresh list of knowledge items for one keyword as a plain view that a host
 * activity places itself. search() stores the keyword, inflates the view and asks for page 1. A
 * pull-down clears the list and reloads from page 1, a load-more asks for the next page, and
 * refreshMode tells the shared reply handler which animation to end. Tapping a row opens
 * KnowledgeDetailActivity with that row's id.
 */
package com.pelvivan.newlife.ui.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.KnowledgeListInfo;
import com.pelvivan.newlife.model.KnowledgeListItemInfo;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.ui.viewholder.KnowledgeViewHolder;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

public class KnowledgeListView {
    private Activity activity;
    private View rootView;
    private TwinkleRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerArrayAdapter adapter;

    private int refreshMode = 1;//刷新模式  1：下拉刷新   2：上拉加载更多
    private int page = 1;
    private String keyword;

    public KnowledgeListView(Activity activity) {
        this.activity = activity;
    }

    /**
     * Each call inflates a fresh root view, adapter and set of listeners, so getRootView must be
     * read after it; it returns this so the two can be chained.
     */
    public KnowledgeListView search(String keyword) {
        this.keyword = keyword;
        initView();
        loadList();
        return this;
    }

    /**
     * Null until search() has run.
     */
    public View getRootView() {
        return rootView;
    }

    private void initView() {
        rootView = View.inflate(activity, R.layout.tk_recycler_view_layout, null);
        refreshLayout = (TwinkleRefreshLayout) rootView.findViewById(R.id.view_tkrefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.view_recycler);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // page and the adapter are reset before the request, so a pull-down's reply
                // refills the list from page 1 instead of appending to old rows.
                refreshMode = 1;
                page = 1;
                adapter.clear();
                loadList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                refreshMode = 2;
                // For example, with page 1 shown, the first load-more asks for page 2; the reply
                // handler steps page back to 1 if that load fails.
                page++;
                loadList();
            }
        });
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(activity));
        SpaceDecoration itemDecoration = new SpaceDecoration(20);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter = new RecyclerArrayAdapter(activity) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new KnowledgeViewHolder(parent);
            }
        });

        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, KnowledgeDetailActivity.class);
                // The row's item is cast to KnowledgeListItemInfo, and its id goes under the
                // detail screen's extra key.
                intent.putExtra(KnowledgeDetailActivity.EXTRA_KNOWLEDGE_ID, ((KnowledgeListItemInfo) adapter.getItem(position)).getKnowledgeId());
                activity.startActivity(intent);
            }
        });
    }

    private void loadList() {
        // The keyword from search() goes out with the page as a string, and the same keyword is
        // reused for every page.
        ApiService.getKnowledges(activity, UserSession.getAid(), keyword, page + "", new Converter() {
            @Override
            public <T> T convert(T response) {
                KnowledgeListInfo info = (KnowledgeListInfo) response;
                if (info != null && info.getCode() == 1) {
                    // Rows are appended; after a pull-down the adapter has already been cleared,
                    // so this refills it.
                    adapter.addAll(info.getList());
                    // The mode set by the listener picks finishRefreshing() for a pull-down and
                    // finishLoadmore() for load-more.
                    if (refreshMode == 1)
                        refreshLayout.finishRefreshing();
                    else
                        refreshLayout.finishLoadmore();
                    // getCount() must parse as an integer, or NumberFormatException is thrown.
                    // Load-more turns off once getCount() reaches that total.
                    if (adapter.getCount() >= Integer.valueOf(info.getCount())) {
                        refreshLayout.setEnableLoadmore(false);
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
                return null;
            }
        }, KnowledgeListInfo.class);
    }
}

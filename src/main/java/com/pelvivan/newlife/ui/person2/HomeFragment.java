/*
 * Shows the home modules in a paged list with pull-to-refresh and load-more. applyHiddenState
 * requests the page numbered by pageIndex; its callback appends the result to moduleList, refills
 * the adapter with the whole list and uses totalCount to decide whether load-more stays on.
 * Pull-to-refresh and login or logoff events reset to page 1 with an empty list before asking
 * again, while load-more asks for the next page. The first scroll and the resume and stop
 * lifecycle steps are announced to other subscribers as StateEvent posts.
 */
package com.pelvivan.newlife.ui.person2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.base.HiddenStateFragment;
import com.pelvivan.newlife.model.HomeDataInfo;
import com.pelvivan.newlife.model.ModuleInfo;
import com.pelvivan.newlife.state.LoginEvent;
import com.pelvivan.newlife.state.StateEvent;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.adapter.HomeRecyclerViewAdapter;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * HomeFragment
 */
public class HomeFragment extends HiddenStateFragment {

    /**
     * Refilled from the whole of moduleList on each successful response, not updated item by item.
     */
    private HomeRecyclerViewAdapter adapter;

    private View rootView;
    private TwinkleRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    /**
     * Every module loaded since the last reset, across all pages. It is cleared before a page 1
     * request so that the callback's appends start from nothing.
     */
    private List<ModuleInfo> moduleList = new ArrayList<>();
    /**
     * Sent to the server as text. It is set to 1 on refresh and login events, raised by one for
     * load-more, and lowered again if that load fails.
     */
    private int pageIndex;
    /**
     * Module total from the last successful response, compared with the size of moduleList to
     * decide whether more pages remain.
     */
    private int totalCount;

    /**
     * Lets only the first scroll post a refresh StateEvent; later scrolls post nothing.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.home_fragment, container, false);

        initViews();

        // The first request runs as a refresh, so its callback finishes the refresh indicator
        // rather than the load-more one.
        applyHiddenState(true);

        return rootView;
    }

    private void initViews() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_home_recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if(firstLoad){
                    EventBus.getDefault().post(new StateEvent("refresh",""));
                    firstLoad = false;
                }

            }
        });
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(recyclerView.getContext()));

        adapter = new HomeRecyclerViewAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        refreshLayout = (TwinkleRefreshLayout) rootView.findViewById(R.id.ragment_home_refreshLayout);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {

                // Page 1 with an empty list means the callback's appends rebuild everything. The
                // true argument tells the callback to finish the refresh indicator.
                pageIndex = 1;
                moduleList.clear();

                applyHiddenState(true);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {

                // Raised before the request; the callback's failure branch lowers it again, so the
                // next load-more asks for the same page.
                pageIndex += 1;

                applyHiddenState(false);

            }

            // These four overrides only pass through to the base behaviour.
            @Override
            public void onFinishRefresh() {
                super.onFinishRefresh();
            }

            @Override
            public void onFinishLoadMore() {
                super.onFinishLoadMore();
            }

            @Override
            public void onPullingUp(TwinklingRefreshLayout refreshLayout, float v) {
                super.onPullingUp(refreshLayout, v);
            }

            @Override
            public void onPullingDown(TwinklingRefreshLayout refreshLayout, float v) {
                super.onPullingDown(refreshLayout, v);
            }
        });

    }

    /**
     * Requests page pageIndex. refresh picks which indicator the callback finishes,
     * finishRefreshing for true and finishLoadmore for false, and on failure it decides whether
     * the page number is given back.
     */
    private void applyHiddenState(final boolean refresh){

        // A failed request reaches the callback as null and is handled as a failed response.
        ApiService.getHomePage(getActivity(), "" + pageIndex, new Converter() {
            @Override
            public <T> T convert(T response) {

                HomeDataInfo homeDataInfo = (HomeDataInfo) response;

                if(homeDataInfo != null && homeDataInfo.getCode() == 1){

                    // Kept from every successful response, so a later page can change the total
                    // that load-more is checked against.
                    totalCount = homeDataInfo.getCount();

                    for (int i = 0; i < homeDataInfo.getList().size(); i++) {
                        moduleList.add(homeDataInfo.getList().get(i));
                    }

                    // Items and footers are cleared before the whole list is added again, so
                    // modules and the end spacer never appear twice.
                    adapter.clear();
                    adapter.removeAllFooter();

                    adapter.addAll(moduleList);

                    // For example, a totalCount of 25 with 20 modules loaded keeps load-more on;
                    // once all 25 are loaded it is turned off and the spacer is added.
                    if(moduleList.size() < totalCount){

                        adapter.removeAllFooter();
                        refreshLayout.setEnableLoadmore(true);

                    }else{

                        // Everything is loaded: stop load-more and add a bottom spacer
                        refreshLayout.setEnableLoadmore(false);
                        adapter.addFooter(new RecyclerArrayAdapter.ItemView() {
                            @Override
                            public View onCreateView(ViewGroup viewGroup) {

                                // A view 30 dp high in the main background colour leaves space
                                // below the last module.
                                View view = new View(getActivity());
                                view.setLayoutParams(new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(30.0F)));
                                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.activity_main_background_color));

                                return view;
                            }

                            @Override
                            public void onBindView(View view) {

                            }
                        });

                    }

                    // Finishes whichever indicator started this request.
                    if(refresh) refreshLayout.finishRefreshing();
                    else{
                        refreshLayout.finishLoadmore();
                    }

                }else{
                    // On a failed response the animation that started the request is finished, a
                    // load-more that did not land gives its page back, and load-more is turned off.
                    if(refresh) refreshLayout.finishRefreshing();
                    else{
                        refreshLayout.finishLoadmore();
                        pageIndex -= 1;
                    }
                    refreshLayout.setEnableLoadmore(false);
                }

                // Nothing is returned; the callback acts only through moduleList, the adapter and
                // the refresh layout.
                return null;
            }
        }, HomeDataInfo.class);

    }

    @Subscribe
    public void EventMethod(LoginEvent event) {
        // Same reset as pull-to-refresh, so a login or logoff reloads from page 1. Other account
        // values are ignored.
        if(event.getAccount().equals("logoff") || event.getAccount().equals("login_success")) {
            pageIndex = 1;
            moduleList.clear();

            applyHiddenState(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from onCreate until onDestroy, so login events reach the fragment for its
        // whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Tells other subscribers that this screen stopped; onResume posts the matching "onResume"
        // event.
        EventBus.getDefault().post(new StateEvent("onStop","1"));
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new StateEvent("onResume","1"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}

/*
 * Shows the user's orders in one paged, pull-to-refresh list with two tabs, unpaid (state "1") and
 * paid (state "2"). Tab clicks and pull-to-refresh reset to page 1 and empty both the orders list
 * and the adapter before calling loadOrders, while load-more raises pageIndex and calls it to
 * append. Each successful response is appended to orders, the adapter is rebuilt from that list,
 * both tab counts are refreshed, and load-more is switched off once the list reaches the active
 * tab's count. A "delOrder" string on EventBus, registered in onCreate and unregistered in
 * onDestroy, trims orders to match the adapter and lowers the unpaid count.
 */
package com.pelvivan.newlife.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.model.MyOrderInfo;
import com.pelvivan.newlife.model.OrderInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.course.ConfirmOrderActivity;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.viewholder.MyOrderViewHolder;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;
import com.pelvivan.newlife.weight.TwinkleRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的订单
 */
public class MyOrderActivity extends ToolBarActivity implements View.OnClickListener {


    private RelativeLayout emptyView;
    private TextView unpaidTab, paidTab;
    private View unpaidIndicator, paidIndicator;
    private RecyclerView orderRecyclerView;
    /**
     * Refilled from orders in full after every successful load, so an adapter position is also an
     * index into orders.
     */
    private RecyclerArrayAdapter orderAdapter;
    private TwinkleRefreshLayout refreshLayout;

    /**
     * Order count of the active tab as last reported by the server; compared with orders.size() to
     * stop load-more, and lowered by one on each delOrder event.
     */
    private int totalCount;
    /**
     * One-based page that loadOrders requests next; reset to 1 by refresh and by tab switches.
     */
    private int pageIndex = 1;
    private String orderState = "1";// 1：未付款   2：已支付
    /**
     * True until the first response after onCreate or a tab switch has chosen between the list and
     * the empty view.
     */
    private boolean first = true;
    public static final String PAY_COMPLETE = "pay_complete";

    private MyOrderInfo orderData;
    /**
     * Every order loaded for the active tab across pages, in load order; item clicks look up their
     * position here.
     */
    List<OrderInfo> orders = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myorder_layout);
        setTitleText("我的订单");
        EventBus.getDefault().register(this);
        emptyView = (RelativeLayout) findViewById(R.id.my_order_list_view_empty_tv);
        unpaidTab = (TextView) findViewById(R.id.myorder_unorder_tv);
        paidTab = (TextView) findViewById(R.id.myorder_already_tv);
        RelativeLayout unpaidTab2 = (RelativeLayout) findViewById(R.id.myorder_unorder_rl);
        RelativeLayout paidTab2 = (RelativeLayout) findViewById(R.id.myorder_already_rl);
        unpaidTab2.setOnClickListener(this);
        paidTab2.setOnClickListener(this);

        unpaidIndicator = findViewById(R.id.myorder_unorder_view);
        paidIndicator = findViewById(R.id.myorder_already_view);

        orderRecyclerView = (RecyclerView) findViewById(R.id.myorder_unorder_recyclerview);
        orderRecyclerView.setLayoutManager(new RecyclerLinearLayoutManager(this));
        SpaceDecoration decorator = new SpaceDecoration(AppUtils.dp2px(1.0F));
        orderRecyclerView.addItemDecoration(decorator);

        refreshLayout = (TwinkleRefreshLayout) findViewById(R.id.myorder_unorder_refreshLayout);
        // 是否允许上拉加载
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Refresh starts over at page 1 with nothing held, because loadOrders appends to
                // orders instead of replacing them.
                pageIndex = 1;
                orderAdapter.clear();
                orders.clear();
                loadOrders(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Advance before requesting (a load-more that fails steps back); the response is
                // appended to orders rather than replacing them.
                pageIndex++;
                loadOrders(false);
            }
        });

        orderRecyclerView.setAdapter(orderAdapter = new RecyclerArrayAdapter<OrderInfo>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new MyOrderViewHolder(parent);
            }
        });

        orderAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Unpaid orders go on to confirmation with both the order id and course id; paid
                // orders open the course details, under the extra key "courseId" rather than
                // "course_id".
                if (orderState.equals("1")) {
                    startActivity(new Intent(MyOrderActivity.this, ConfirmOrderActivity.class)
                            .putExtra("order_id", orders.get(position).getOrderId())
                            .putExtra("course_id", orders.get(position).getCourseId()));
                } else {
                    startActivity(new Intent(MyOrderActivity.this, CourseDetailActivity.class)
                            .putExtra("courseId", orders.get(position).getCourseId()));
                }

            }
        });

        // First load for the default unpaid tab, made while first is still true so its response
        // decides the empty view.
        loadOrders(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myorder_unorder_rl:
                // Switching to unpaid clears the held orders and the adapter, restarts at page 1
                // and sets first again, so the next response decides the empty view for this tab.
                unpaidIndicator.setVisibility(View.VISIBLE);
                paidIndicator.setVisibility(View.GONE);
                orderState = "1";
                orders.clear();
                orderAdapter.clear();
                pageIndex = 1;
                loadOrders(true);
                first = true;

                unpaidTab.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                paidTab.setTextColor(Color.parseColor("#ffffff"));

                break;
            case R.id.myorder_already_rl:
                // Same reset as the unpaid branch, but for state "2".
                unpaidIndicator.setVisibility(View.GONE);
                paidIndicator.setVisibility(View.VISIBLE);
                orders.clear();
                orderAdapter.clear();
                orderState = "2";
                pageIndex = 1;
                loadOrders(true);
                first = true;
                paidTab.setTextColor(ContextCompat.getColor(this, R.color.font_color_red));
                unpaidTab.setTextColor(Color.parseColor("#ffffff"));
                break;
            default:
                break;
        }
    }

    /**
     * 加载订单列表
     */
    private void loadOrders(final boolean isRefresh) {
        // The page number is sent as a string; convert receives the parsed MyOrderInfo, or null
        // when the request failed.
        ApiService.getOrders(this, orderState, pageIndex + "",
                new Converter() {
                    @Override
                    public <T> T convert(final T result) {
                        orderData = (MyOrderInfo) result;
                        if (orderData != null && orderData.getCode() == 1) {

                            for (int i = 0; i < orderData.getOrderList().size(); i++) {
                                // Each order is stamped with the tab state it was loaded under
                                // before it is kept.
                                orderData.getOrderList().get(i).setIsPay(orderState);
                                orders.add(orderData.getOrderList().get(i));
                            }
                            // Clearing and re-adding the whole list keeps the adapter identical to
                            // orders after a page is appended, instead of adding only the new
                            // page.
                            orderAdapter.clear();
                            orderAdapter.addAll(orders);

                            if (orderState.equals("1")) {
                                // Counts arrive as strings and are parsed here; only the active
                                // tab's count decides when paging ends.
                                totalCount = Integer.parseInt(orderData.getUnOrderCnt());
                            } else {
                                totalCount = Integer.parseInt(orderData.getAlreadyOrderCnt());
                            }
                            // Both labels are refreshed from every successful response, whichever
                            // tab is active.
                            unpaidTab.setText("待支付（" + orderData.getUnOrderCnt() + "）");
                            paidTab.setText("已支付（" + orderData.getAlreadyOrderCnt() + "）");

                            // Example: with a count of 25, holding 20 orders leaves load-more on;
                            // once a later page brings the list to 25 it is switched off.
                            if (orders.size() >= totalCount) {
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                refreshLayout.setEnableLoadmore(true);
                            }
                        } else if (!isRefresh) {
                            // A failed refresh leaves pageIndex at 1.
                            pageIndex--;
                        }

                        // Decided only once per tab. A failed request, an absent list, code 0, or
                        // zero orders all show the empty view.
                        if (first) {
                            if (orderData == null || orderData.getOrderList() == null) {
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else if (orderData.getCode() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                if (orders.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            }
                            first = false;
                        }

                        // Runs on success and failure alike, ending the spinner that matches the
                        // kind of request.
                        if (isRefresh) {
                            refreshLayout.finishRefreshing();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                        return null;
                    }
                }, MyOrderInfo.class);
    }


    /**
     * Receives any posted String, but only "delOrder" is handled: the deleted row leaves orders
     * too, and the unpaid count drops by one.
     */
    @Subscribe
    public void EventMethod(String str) {
        if (str.equals("delOrder")) {
            // Keeps in orders only items the adapter still holds, so positions in the click
            // listener stay aligned with the adapter.
            orders.retainAll(orderAdapter.getAllData());
            //更新标签
            unpaidTab.setText("待支付（" + --totalCount + "）");
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate so the bus no longer delivers events to this
        // screen.
        EventBus.getDefault().unregister(this);

    }

}

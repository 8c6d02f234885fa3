/*
 * Binds one order row and handles its deletion. The pay flag decides which of the pay button, the
 * delete icon and the amount label are shown. Tapping the delete icon opens a confirm dialog. On
 * confirm, the order id is sent to ApiService.deleteOrder, and the reply's converter updates the
 * list and shows the reply's message.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.model.OrderInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.tools.DialogUtils;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.tools.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的订单列表子条目
 **/


public class MyOrderViewHolder extends BaseViewHolder<OrderInfo> {
    private ImageView picView, deleteView;
    private TextView titleView;//标题
    private TextView orderNumView;
    private TextView priceView;//金额
    private TextView payButton;//去支付
    private TextView descView;//描述

    public MyOrderViewHolder(ViewGroup parent) {
        super(parent, R.layout.order_item_layout);
        picView = $(R.id.order_item_iv);
        deleteView = $(R.id.order_item_del_iv);
        titleView = $(R.id.order_item_title_tv);
        orderNumView = $(R.id.order_item_ordernum_tv);
        priceView = $(R.id.order_item_orderprice_tv);
        payButton = $(R.id.order_item_go_pay);
        descView = $(R.id.order_item_des_tv);
    }

    @Override
    public void setData(final OrderInfo itemInfo) {
        ImageLoader.loadRoundedImage((Activity) getContext(), itemInfo.getPic(), picView);
        titleView.setText(itemInfo.getTitle());
        // Fixed prefixes are joined to the raw order id and price; the price is shown exactly as
        // the model returns it, with no formatting.
        orderNumView.setText("订单号" + itemInfo.getOrderId());
        priceView.setText("¥" + itemInfo.getPrice());
        /*根据IsPay判断是否支付*/
        if (itemInfo.getIsPay().equals("1")) {
            payButton.setText("去支付");
            payButton.setVisibility(View.VISIBLE);
            descView.setText("待付金额");
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            descView.setText("实付金额");
        }
        // The listener is attached even when the icon is hidden. A GONE view gets no taps, so
        // deletion can only be reached on rows whose IsPay is "1".
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog result is cast to int. Only 1 sends the request; 0, or any other
                // value, does nothing.
                DialogUtils.showMessageDialog((Activity) getContext(), "提示", "是否删除此订单？", "确定", "取消", false, true, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        switch ((int) result) {
                            case 1://确定
                                /*删除订单*/
                                ApiService.deleteOrder(getContext(), itemInfo.getOrderId(), new Converter() {
                                    @Override
                                    public <T> T convert(T t) {
                                        Response response = (Response) t;
                                        // A failed request (null) has shown its toast already.
                                        if (response == null) {
                                            return null;
                                        }
                                        int code = response.getCode();
                                        // Only code 1 counts as success. The row is removed from
                                        // the owning adapter, which must be a
                                        // RecyclerArrayAdapter, and the string "delOrder" is
                                        // posted on the default bus. The row is found by this
                                        // order when the response arrives, as the holder may show
                                        // another order by then.
                                        if (code == 1) {
                                            RecyclerArrayAdapter adapter = MyOrderViewHolder.this.getOwnerAdapter();
                                            adapter.remove(adapter.getAllData().indexOf(itemInfo));
                                            EventBus.getDefault().post("delOrder");
                                        }
                                        // The toast runs for every non-null reply, whether it
                                        // succeeded or failed.
                                        ToastUtils.show(response.getMsg());
                                        return null;
                                    }
                                }, Response.class);
                                break;
                            case 0://取消
                                break;
                        }
                    }
                });
            }
        });
    }
}

/*
 * Shows the home page trends in a vertically rolling VerticalBannerView. The first bind creates
 * the TrendsBannerAdapter, and later binds only give it the new list. Rolling starts on every bind
 * and on attach, and stops on detach. While the row is attached, UserSession events from the
 * EventBus can reload the adapter from the last bound module and start or stop rolling.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.view.View;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.taobao.library.VerticalBannerView;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.ModuleInfo;
import com.pelvivan.newlife.model.TrendsModuleInfo;
import com.pelvivan.newlife.state.UserSession;
import com.pelvivan.newlife.ui.adapter.TrendsBannerAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页大事件模块 TrendsModuleViewHolder
 */
public class HomeTrendsModuleViewHolder extends BaseViewHolder<ModuleInfo> {
    VerticalBannerView banner;
    TrendsBannerAdapter adapter;

    TrendsModuleInfo trendsInfo;

    public HomeTrendsModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_trends);
        banner = (VerticalBannerView) $(R.id.home_layout_trends_vbn);
        // Subscribed, and rolling, only while the row is on the window: a row scrolled away,
        // recycled or left by a destroyed screen is not held by the bus or the banner's timer,
        // and a row that comes back subscribes and rolls again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(HomeTrendsModuleViewHolder.this);
                banner.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(HomeTrendsModuleViewHolder.this);
                banner.stop();
            }
        });
    }

    @Override
    public void setData(ModuleInfo data) {
        trendsInfo = data.getTrendsData();
        // The adapter is created once per holder and then reused, so a rebind only replaces its
        // data.
        if (adapter != null) {
            adapter.setData(trendsInfo.getTrendsInfo());
        } else {
            adapter = new TrendsBannerAdapter(getContext(), trendsInfo.getTrendsInfo());
            banner.setAdapter(adapter);
        }
        // Rolling is started on every bind, not only on attach.
        banner.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void EventMethod(UserSession userSession) {
        //数据刷新
        if (userSession.getUsername().equals("refresh")) {
            adapter.setData(trendsInfo.getTrendsInfo());
        }
        //banner轮播控制
        if (userSession.getToken().equals("2")) {
            return;
        }
        if (userSession.getUsername().equals("onStop")) {
            banner.stop();
        } else {
            banner.start();
        }
    }
}

package com.pelvivan.newlife.ui.viewholder;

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
        EventBus.getDefault().register(this);
        banner = (VerticalBannerView) $(R.id.home_layout_trends_vbn);
    }

    @Override
    public void setData(ModuleInfo data) {
        trendsInfo = data.getTrendsData();
        // The adapter is created on the first bind and attached once. Later binds only push new
        // data into it.
        if (adapter != null) {
            adapter.setData(trendsInfo.getTrendsInfo());
        } else {
            adapter = new TrendsBannerAdapter(getContext(), trendsInfo.getTrendsInfo());
            banner.setAdapter(adapter);
        }
        banner.b();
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
            banner.c();
        } else {
            banner.b();
        }
    }
}

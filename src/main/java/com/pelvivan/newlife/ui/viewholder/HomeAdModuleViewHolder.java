/*
 * Shows the home page ad banner. Each bind turns the module's ad list into a list of picture URLs
 * for the XBanner, and tapping an item opens the screen that its ad type selects. The ad list
 * stays in a field, so the click listener reads the list from the latest bind, at the same
 * position as the picture. Auto-play is switched by UserSession events from the EventBus, which
 * the holder receives only while its row is attached.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.MainActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.AppState;
import com.pelvivan.newlife.model.AdInfo;
import com.pelvivan.newlife.model.ModuleInfo;
import com.pelvivan.newlife.model.OpenFragmentEvent;
import com.pelvivan.newlife.state.UserSession;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.home.TopicActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.weight.CommonWebViewActivity;
import com.pelvivan.newlife.weight.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页广告模块 AdModuleViewHolder
 */
public class HomeAdModuleViewHolder extends BaseViewHolder<ModuleInfo> {
    private XBanner banner;
    private List<AdInfo> adList;


    public HomeAdModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_banner);
        // The holder subscribes to UserSession events, to control banner rotation, while its row
        // is on the window: a row scrolled away, recycled or left by a destroyed screen is not
        // held by the bus, and a row that comes back subscribes again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(HomeAdModuleViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(HomeAdModuleViewHolder.this);
            }
        });
        // The banner height keeps a 147:360 ratio to the screen width. Example: a 1080px-wide
        // screen gives 1080 * 147 / 360 = 441px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                (int) (AppUtils.getScreenWidth() * 147.0 / 360.0));
        banner = (XBanner) $(R.id.fragment_main_gallery_adgallery);
        banner.setLayoutParams(params);
    }

    @Override
    public void setData(ModuleInfo data) {
        adList = data.getAdData().getAdInfo();
        // Pictures are added in ad-list order, so banner position n maps to adList entry n in the
        // click listener below.
        List imageList = new ArrayList<>();
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            imageList.add(adList.get(i).getPic());
        }
        banner.setData(imageList, null);
        // A new banner adapter and a new click listener are set on every bind, replacing those of
        // the previous bind.
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // Each banner model is one of the URL strings added above, which is why it is cast
                // to String.
                ImageLoader.loadUrlWithBanner((Activity) getContext(), (String) model, (ImageView) view);
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, int position) {
                // The ad type string is parsed as an integer to choose a destination. Types 1 to 5
                // start a screen inside the app, and any number not listed does nothing.
                switch (Integer.valueOf(adList.get(position).getType())) {
                    // Type 1 opens the shared web view, with the ad's title and URL as extras.
                    case 1://H5页
                        getContext().startActivity(new Intent(getContext(), CommonWebViewActivity.class)
                                .putExtra("webview_title", adList.get(position).getTitle())
                                .putExtra("webview_url", adList.get(position).getUrl()));
                        break;
                    case 2://课程
                        getContext().startActivity(new Intent(getContext(), CourseDetailActivity.class)
                                .putExtra("courseId", adList.get(position).getId()));
                        break;
                    case 3://知识点
                        getContext().startActivity(new Intent(getContext(), KnowledgeDetailActivity.class)
                                .putExtra("knowledgeId", adList.get(position).getId()));
                        break;
                    // Type 4 passes both the video id and the id of its course.
                    case 4://视频
                        getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                .putExtra("videoId", adList.get(position).getId())
                                .putExtra("courseId", adList.get(position).getCourseId()));
                        break;
                    case 5://专题
                        getContext().startActivity(new Intent(getContext(), TopicActivity.class)
                                .putExtra("topic_id", adList.get(position).getId()));
                        break;
                    // Types 6 and 7 stay within MainActivity. They store the ad id in an AppState
                    // field, select tab 1 or 2, and post an OpenFragmentEvent on the EventBus
                    // carrying the tab key "1" or "2" and the id.
                    case 6:
                        AppState.currentPhone = adList.get(position).getId();
                        MainActivity.getInstance().selectTab(1);
                        EventBus.getDefault().post(new OpenFragmentEvent("1", adList.get(position).getId()));
                        break;
                    case 7:
                        AppState.currentAid = adList.get(position).getId();
                        MainActivity.getInstance().selectTab(2);
                        EventBus.getDefault().post(new OpenFragmentEvent("2", adList.get(position).getId()));
                        break;
                    default://不跳转
                        break;
                }
            }
        });
    }

    /**
     * A UserSession event whose token is "2" is ignored. Otherwise the username acts as the
     * command: "onStop" stops auto-play, and any other value starts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)  //在ui线程执行
    public void EventMethod(UserSession userSession) {
        //banner轮播控制
        if (userSession.getToken().equals("2")) {
            return;
        }
        if (userSession.getUsername().equals("onStop")) {
            banner.stopAutoPlay();
        } else {
            banner.startAutoPlay();
        }
    }
}

/*
 * Shows the home page's ad banner: an XBanner sized to the screen width, with one page for each
 * pic URL in the module's AdInfo list. Tapping a page dispatches on that ad's type. Types 1 to 5
 * open a screen; types 6 and 7 store the id in AppState, switch MainActivity's tab and post an
 * OpenFragmentEvent. While its row is attached, the holder is also subscribed to the default
 * EventBus, and LifecycleEvent posts start or stop auto-play. adList is written by setData and
 * read later by the click listener, so taps always use the last bound module.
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
import com.pelvivan.newlife.model.AdModuleInfo;
import com.pelvivan.newlife.model.OpenFragmentEvent;
import com.pelvivan.newlife.state.LifecycleEvent;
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
 * 首页广告模块
 **/


public class TopicAdModuleViewHolder extends BaseViewHolder<AdModuleInfo> {
    private XBanner banner;//广告
    /**
     * This is a field because the click listener reads it by position after setData returns; each
     * bind replaces it.
     */
    private List<AdInfo> adList;

    public TopicAdModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_banner);
        // EventMethod receives lifecycle events while the row is on the window: a row scrolled
        // away, recycled or left by a destroyed screen is not held by the bus, and a row that
        // comes back registers again.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                EventBus.getDefault().register(TopicAdModuleViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(TopicAdModuleViewHolder.this);
            }
        });
        // The height is the screen width × 147 / 360, so the banner keeps the same proportions on
        // every screen. For a width of 1080 pixels, the height is (int)(1080 × 147 / 360) = 441
        // pixels.
        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (AppUtils.getScreenWidth() * 147.0 / 360.0));
        banner = (XBanner) $(R.id.fragment_main_gallery_adgallery);
        banner.setLayoutParams(adParams);
    }


    @Override
    public void setData(AdModuleInfo itemInfo) {
        adList = itemInfo.getAdInfo();
        // Only the pic URLs go to the banner. Page positions line up with adList, and the click
        // listener relies on this to find the tapped ad.
        List<String> adImages = new ArrayList<>();
        int size = adList.size();
        for (int i = 0; i < size; i++) {
            adImages.add(adList.get(i).getPic());
        }
        banner.setData(adImages, null);
        // Each page's model is one of the URL strings added above, so it is cast back to String,
        // and the page view is cast to ImageView.
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                ImageLoader.loadUrlWithBanner((Activity) getContext(), (String) model, (ImageView) view);
            }
        });
        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, Object model, int position) {
                // The type is converted with Integer.valueOf before the switch. A value outside 1
                // to 7 matches no case, and the tap does nothing.
                switch (Integer.valueOf(adList.get(position).getType())) {
                    case 1:
                        getContext().startActivity(new Intent(getContext(), CommonWebViewActivity.class)
                                .putExtra("webview_title", adList.get(position).getTitle())
                                .putExtra("webview_url", adList.get(position).getUrl()));
                        break;
                    case 2:
                        getContext().startActivity(new Intent(getContext(), CourseDetailActivity.class)
                                        .putExtra("courseId", adList.get(position).getId())
                        );
                        break;
                    case 3:
                        getContext().startActivity(new Intent(getContext(), KnowledgeDetailActivity.class)
                                        .putExtra("knowledgeId", adList.get(position).getId())
                        );
                        break;
                    case 4:
                        getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                        .putExtra("videoId", adList.get(position).getId())
                                        .putExtra("courseId", adList.get(position).getCourseId())
                        );
                        break;
                    case 5:
                        getContext().startActivity(new Intent(getContext(), TopicActivity.class)
                                .putExtra("topic_id", adList.get(position).getId())
                        );
                        break;
                    case 6:
                        // The id is stored before the tab switch and the post, so it is already
                        // set when they run.
                        AppState.currentPhone = adList.get(position).getId();
                        MainActivity.getInstance().selectTab(1);
                        EventBus.getDefault().post(new OpenFragmentEvent("1", adList.get(position).getId()));
                        break;
                    case 7:
                        AppState.currentAid = adList.get(position).getId();
                        MainActivity.getInstance().selectTab(2);
                        EventBus.getDefault().post(new OpenFragmentEvent("2", adList.get(position).getId()));
                        break;
                }
            }
        });
    }

    /**
     * 根据页面生命周期事件暂停或恢复轮播
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventMethod(LifecycleEvent event) {
        // Events for page "1" are ignored. For any other page, "onStop" stops auto-play, and every
        // other state string restarts it.
        if (event.getPage().equals("1")) {
            return;
        }
        if (event.getState().equals("onStop")) {
            banner.stopAutoPlay();
        } else {
            banner.startAutoPlay();
        }
    }

}

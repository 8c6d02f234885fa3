/*
 * Binds one icon cell on the home page. It loads the icon image and the title from an IconInfo,
 * then routes a tap by the item's numeric type. Types 1 to 5 each start a web or detail screen and
 * pass ids from the item. Types 6 and 7 store the id in a static AppState field, switch
 * MainActivity's tab and post an OpenFragmentEvent on the default EventBus. Any other type makes
 * the tap do nothing.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.MainActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.AppState;
import com.pelvivan.newlife.model.IconInfo;
import com.pelvivan.newlife.model.OpenFragmentEvent;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.home.TopicActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.weight.CommonWebViewActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Icon
 **/


public class IconViewHolder extends BaseViewHolder<IconInfo> {
    ImageView iconView;
    TextView titleView;

    public IconViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_item_icon_layout);
        iconView = $(R.id.home_item_icon_iv);
        titleView = $(R.id.home_item_icon_tv);
        // FIT_XY stretches the loaded image to fill the view's bounds and does not keep its aspect
        // ratio.
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void setData(final IconInfo info) {
        // The context is cast to Activity, so this holder must be created under an Activity's view
        // tree.
        ImageLoader.loadUrlWithIcon((Activity) getContext(), info.getPic(), iconView);
        titleView.setText(info.getTitle());

        // A new listener replaces the old one on every bind, so a recycled cell dispatches for the
        // item it shows now. That is why info is captured as final.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (info.getType()) {
                    case 1:
                        // Type 1 is the only case that opens a URL; it passes the item's title and
                        // URL rather than an id.
                        getContext().startActivity(new Intent(getContext(), CommonWebViewActivity.class)
                                .putExtra("webview_title", info.getTitle())
                                .putExtra("webview_url", info.getUrl()));
                        break;
                    case 2:
                        getContext().startActivity(new Intent(getContext(), CourseDetailActivity.class)
                                        .putExtra("courseId", info.getId())
                        );
                        break;
                    case 3:
                        getContext().startActivity(new Intent(getContext(), KnowledgeDetailActivity.class)
                                        .putExtra("knowledgeId", info.getId())
                        );
                        break;
                    case 4:
                        // Type 4 is the only case that needs two ids: the video id and the item's
                        // course id.
                        getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                        .putExtra("videoId", info.getId())
                                        .putExtra("courseId", info.getCourseId())
                        );
                        break;
                    case 5:
                        getContext().startActivity(new Intent(getContext(), TopicActivity.class)
                                .putExtra("topic_id", info.getId())
                        );
                        break;
                    case 6:
                        // The id is stored before the tab is selected and the event is posted, so
                        // it is already in place when either of those runs.
                        AppState.currentPhone = info.getId();
                        MainActivity.getInstance().selectTab(1);
                        EventBus.getDefault().post(new OpenFragmentEvent("1", info.getId()));
                        break;
                    case 7:
                        AppState.currentAid = info.getId();
                        // Type 7 mirrors type 6 but uses currentAid, tab 2 and "2" as the event's
                        // first argument.
                        MainActivity.getInstance().selectTab(2);
                        EventBus.getDefault().post(new OpenFragmentEvent("2", info.getId()));
                        break;
                }
            }
        });
    }


}

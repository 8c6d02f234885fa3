/*
 * Shows the home page's tutorial block: a title, a count in brackets and a horizontal list of
 * TutorialInfo cards backed by TutorialAdapter. Every setData builds a fresh adapter, fills it
 * from the module and sets a click listener that dispatches on the tapped tutorial's type. Type 1
 * opens the web view with the tutorial's web title and URL. Types 2 to 5 open the course,
 * knowledge, video or topic screen with its ids. Types 6 and 7 store the id in AppState, switch
 * MainActivity's tab and post an OpenFragmentEvent. tutorials is written in setData and read by
 * the listener, so taps use the last bound list.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.pelvivan.newlife.MainActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.app.AppState;
import com.pelvivan.newlife.model.OpenFragmentEvent;
import com.pelvivan.newlife.model.TutorialInfo;
import com.pelvivan.newlife.model.TutorialModuleInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.ui.adapter.TutorialAdapter;
import com.pelvivan.newlife.ui.course.CourseDetailActivity;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;
import com.pelvivan.newlife.ui.home.TopicActivity;
import com.pelvivan.newlife.ui.knowledge.KnowledgeDetailActivity;
import com.pelvivan.newlife.weight.CommonWebViewActivity;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页教程模块
 **/


public class TopicTutorialModuleViewHolder extends BaseViewHolder<TutorialModuleInfo> {
    private TextView titleView;
    private TextView countView;
    private RecyclerView tutorialRecycler;

    private TutorialAdapter adapter;
    private List<TutorialInfo> tutorials;
    private LinearLayout moduleLayout;
    public TopicTutorialModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_tutorial);
        titleView = $(R.id.home_layout_tutorial_title);
        countView = $(R.id.home_layout_tutorial_count);
        tutorialRecycler = $(R.id.home_layout_tutorial_rv);
        // Horizontal and not reversed, so the cards scroll sideways inside the vertical home list.
        tutorialRecycler.setLayoutManager(new RecyclerLinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));

        tutorialRecycler.addItemDecoration(new SpaceDecoration(AppUtils.dpToPx(8)));//RecyclerView 的item间距
    }

    @Override
    public void setData(final TutorialModuleInfo itemInfo) {
        titleView.setText(itemInfo.getTutorialTitle());
        // The count is wrapped in parentheses; for example, 12 is shown as "(12)".
        countView.setText("(" + itemInfo.getTutorialCount() + ")");

        // A new adapter is built and attached on every bind, so the old adapter and its listener
        // are dropped along with the previous module's cards.
        adapter = new TutorialAdapter(getContext());
        tutorialRecycler.setAdapter(adapter);
        adapter.clear();
        // This is a field because the listener reads it by position after setData returns.
        // Positions match the adapter, which is filled from this list in order.
        tutorials=itemInfo.getTutorialInfo();
        adapter.addAll(tutorials);
        /**
         * 条目点击事件
         **/
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // getType() is switched on directly, with no conversion as in the banner. A type
                // outside 1 to 7 does nothing.
                switch (tutorials.get(i).getType()) {
                    case 1:
                        // Type 1 here reads getWebTitle and getWebUrl, not a plain title and URL
                        // as the icon and banner holders do.
                        getContext().startActivity(new Intent(getContext(), CommonWebViewActivity.class)
                                .putExtra("webview_title", tutorials.get(i).getWebTitle())
                                .putExtra("webview_url", tutorials.get(i).getWebUrl()));
                        break;
                    case 2:
                        getContext().startActivity(new Intent(getContext(), CourseDetailActivity.class)
                                        .putExtra("courseId", tutorials.get(i).getId())
                        );
                        break;
                    case 3:
                        getContext().startActivity(new Intent(getContext(), KnowledgeDetailActivity.class)
                                        .putExtra("knowledgeId", tutorials.get(i).getId())
                        );
                        break;
                    case 4:
                        // The video screen also receives the tutorial's course id.
                        getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                        .putExtra("videoId", tutorials.get(i).getId())
                                        .putExtra("courseId", tutorials.get(i).getCourseId())
                        );
                        break;
                    case 5:
                        getContext().startActivity(new Intent(getContext(), TopicActivity.class)
                                .putExtra("topic_id", tutorials.get(i).getId())
                        );
                        break;
                    case 6:
                        // The id is stored in AppState before the tab switch and the post, so it
                        // is already set when they run.
                        AppState.currentPhone = tutorials.get(i).getId();
                        MainActivity.getInstance().selectTab(1);
                        EventBus.getDefault().post(new OpenFragmentEvent("1", tutorials.get(i).getId()));
                        break;
                    case 7:
                        // Mirrors type 6 but uses currentAid, tab 2 and "2" as the event's first
                        // argument.
                        AppState.currentAid = tutorials.get(i).getId();
                        MainActivity.getInstance().selectTab(2);
                        EventBus.getDefault().post(new OpenFragmentEvent("2", tutorials.get(i).getId()));
                        break;
                }
            }
        });
    }
}

/*
 * Shows the home tutorial module: a header with the module title and count, above a horizontal
 * strip of tutorial cards. Each bind creates a new TutorialAdapter, fills it with the module's
 * tutorials and sets a click listener that opens the screen chosen by the tutorial's type. The
 * tutorial list stays in a field and is read by position when an item is clicked. Types 6 and 7
 * switch MainActivity's tab and post an event instead of starting a screen.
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
import com.pelvivan.newlife.model.ModuleInfo;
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
 */

public class HomeTutorialModuleViewHolder extends BaseViewHolder<ModuleInfo> {
    private TextView titleView;
    private TextView countView;
    private RecyclerView recyclerView;
    private TutorialAdapter adapter;
    private TutorialModuleInfo moduleInfo;
    private List<TutorialInfo> tutorials;
    private LinearLayout container;

    public HomeTutorialModuleViewHolder(ViewGroup parent) {
        super(parent, R.layout.home_layout_tutorial);
        titleView = (TextView) $(R.id.home_layout_tutorial_title);
        countView = (TextView) $(R.id.home_layout_tutorial_count);
        recyclerView = (RecyclerView) $(R.id.home_layout_tutorial_rv);
        // The layout manager and the 10dp spacing decoration are set once here. Adding the
        // decoration in setData would stack another 10dp gap on every rebind of a recycled row.
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceDecoration(AppUtils.dp2px(10f)));
    }

    @Override
    public void setData(ModuleInfo data) {
        moduleInfo = data.getTutorialData();
        titleView.setText(moduleInfo.getTutorialTitle());
        // The count is shown in parentheses, e.g. 12 becomes "(12)".
        countView.setText("(" + moduleInfo.getTutorialCount() + ")");
        // A new adapter on each bind means items and the click listener from a previously bound
        // module don't carry over to a recycled row.
        adapter = new TutorialAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.clear();
        // The field is replaced on every bind, so clicks always index the list currently shown.
        tutorials = moduleInfo.getTutorialInfo();
        adapter.addAll(tutorials);
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Here the type is switched on as an int. Type 1 opens the web view with the
                // tutorial's web title and URL. Types 2–5 open detail screens by id, and values
                // not listed do nothing.
                switch (tutorials.get(position).getType()) {
                    case 1://H5
                        getContext().startActivity(new Intent(getContext(), CommonWebViewActivity.class)
                                .putExtra("webview_title", tutorials.get(position).getWebTitle())
                                .putExtra("webview_url", tutorials.get(position).getWebUrl()));
                        break;
                    case 2://课程
                        getContext().startActivity(new Intent(getContext(), CourseDetailActivity.class)
                                .putExtra("courseId", tutorials.get(position).getId()));
                        break;
                    case 3://知识点
                        getContext().startActivity(new Intent(getContext(), KnowledgeDetailActivity.class)
                                .putExtra("knowledgeId", tutorials.get(position).getId()));
                        break;
                    case 4://视频
                        // Type 4 passes both the video id and the id of the course it belongs to.
                        getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                                .putExtra("videoId", tutorials.get(position).getId())
                                .putExtra("courseId", tutorials.get(position).getCourseId()));
                        break;
                    case 5://专题
                        getContext().startActivity(new Intent(getContext(), TopicActivity.class)
                                .putExtra("topic_id", tutorials.get(position).getId()));
                        break;
                    // Types 6 and 7 store the id in an AppState field, select MainActivity tab 1
                    // or 2, and post an OpenFragmentEvent with the tab key and the id, the same as
                    // the home ad banner.
                    case 6:
                        AppState.currentPhone = tutorials.get(position).getId();
                        MainActivity.getInstance().selectTab(1);
                        EventBus.getDefault().post(new OpenFragmentEvent("1", tutorials.get(position).getId()));
                        break;
                    case 7:
                        AppState.currentAid = tutorials.get(position).getId();
                        MainActivity.getInstance().selectTab(2);
                        EventBus.getDefault().post(new OpenFragmentEvent("2", tutorials.get(position).getId()));
                        break;
                    default://不跳转
                        break;
                }
            }
        });
    }
}

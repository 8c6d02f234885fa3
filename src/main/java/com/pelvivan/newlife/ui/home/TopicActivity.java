/*
 * Shows one topic screen. It reads the topic id from the launching intent, sets up a linear list
 * backed by TopicRecyclerViewAdapter, fetches the topic, fills the list with its sections and
 * records a visit. onCreate runs these steps in that order, so the adapter exists before any reply
 * is applied. onResume and onStop post lifecycle events on the default EventBus for other
 * subscribers.
 */
package com.pelvivan.newlife.ui.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.event.MessageEvent;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.TopicInfo;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.ui.adapter.TopicRecyclerViewAdapter;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicActivity extends ToolBarActivity {

    public static final String TOPIC_ID_KEY = "topic_id";
    private RecyclerView recyclerView;
    //适配器
    private TopicRecyclerViewAdapter adapter;

    private String topicId;
    /**
     * Mixed section list handed to the adapter. Each section is an object of its own type, added
     * in a fixed order: ad, then tutorial, then topic.
     */
    private List<Object> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.topic_layout);

        // TOPIC_ID_KEY is the extra the launching intent must set. The same id goes to the
        // adapter, the topic request and the visit record.
        topicId = getIntent().getStringExtra(TOPIC_ID_KEY);

        initRecyclerView();
        loadTopic();
        recordVisit();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.fragment_home_recyclerView);
        recyclerView.setLayoutManager(new RecyclerLinearLayoutManager(recyclerView.getContext()));
        adapter = new TopicRecyclerViewAdapter(this, topicId);
        recyclerView.setAdapter(adapter);
    }

    private void loadTopic() {
        ApiService.getTopicSubject(this, topicId, new Converter() {
            @Override
            public <T> T convert(T t) {
                TopicInfo topicInfo = (TopicInfo) t;
                // Only a non-null reply with code 1 updates the title and the list; any other
                // reply changes nothing on screen.
                if (topicInfo != null && topicInfo.getCode() == 1) {
                    setTitleText(topicInfo.getTitle());

                    if (topicInfo.getAdData() != null) {
                        items.add(topicInfo.getAdData());
                    }

                    if (topicInfo.getTutorialData() != null) {
                        items.add(topicInfo.getTutorialData());
                    }

                    if (topicInfo.getTopicData() != null) {
                        items.add(topicInfo.getTopicData());
                    }

                    // Clearing first makes the adapter's content match items exactly.
                    adapter.clear();
                    adapter.addAll(items);
                }
                return null;
            }
        }, TopicInfo.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posted after super.onStop, with the same second argument as the onResume event.
        EventBus.getDefault().post(new MessageEvent("onStop", "2"));
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().post(new MessageEvent("onResume", "2"));
    }

    private void recordVisit() {
        // The reply is ignored: the converter discards it and returns null.
        ApiService.recordStatistics(this, UserSession.getAid(), "5", topicId, "1", new Converter() {
            @Override
            public <T> T convert(T t) {
                return null;
            }
        }, Response.class);
    }
}

/*
 * Shows a titled block of topic posts as a nested vertical list. The constructor builds the inner
 * RecyclerView, its spacing and one RecyclerArrayAdapter of TopicItemViewHolder rows. Each setData
 * refills that same adapter from a TopicModuleInfo and hides the title bar when the title is
 * empty. It also sets a click listener that opens the tapped post and then reports it through
 * markRead. The inner holder binds one post's thumbnail, title, description and date.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.SpaceDecoration;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.model.TopicListInfo;
import com.pelvivan.newlife.model.TopicModuleInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.ui.home.TopicDetailActivity;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;

/**
 * 海量帖列表
 **/


public class TopicListViewHolder extends BaseViewHolder<TopicModuleInfo> {
    private TextView titleView;//标题

    private RecyclerView listView;
    /**
     * Created once per holder and reused, so a rebind only swaps its data and listener.
     */
    private RecyclerArrayAdapter adapter;
    private LinearLayout titleLayout;

    public TopicListViewHolder(ViewGroup parent) {
        super(parent, R.layout.topiclist_layout);
        titleView = $(R.id.topiclist_layout_title);
        titleLayout=$(R.id.topiclist_layout_title_ll);
        listView = $(R.id.topiclist_layout_rv);

        listView.setLayoutManager(new RecyclerLinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false));

        // Puts a gap of 13 dp, converted to pixels, between posts.
        listView.addItemDecoration(new SpaceDecoration(AppUtils.dpToPx(13)));
        adapter = new RecyclerArrayAdapter(getContext()) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new TopicItemViewHolder(parent);
            }
        };

        listView.setAdapter(adapter);
    }

    @Override
    public void setData(final TopicModuleInfo itemInfo) {
       // A null or empty title hides the whole title layout. Both branches set visibility, so a
       // recycled block shows the bar only when its own title is non-empty.
       if(itemInfo.getTopicTitle()==null||itemInfo.getTopicTitle().equals("")){
           titleLayout.setVisibility(View.GONE);
       }else{
           titleView.setText(itemInfo.getTopicTitle());
           titleLayout.setVisibility(View.VISIBLE);
       }

        // Clearing before addAll stops a recycled block from adding its posts after the previous
        // module's posts.
        adapter.clear();
        adapter.addAll(itemInfo.getTopicList());

        /**
         * 条目点击事件
         **/
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // i indexes itemInfo's list directly. This matches the adapter because the adapter
                // was filled from that list, in order, during this bind.
                getContext().startActivity(new Intent(getContext(), TopicDetailActivity.class)
                        .putExtra("topic_detail_id", itemInfo.getTopicList().get(i).getId())
                );
                // The screen is started first, and the read report follows; the report's outcome
                // does not affect navigation.
                markRead(itemInfo.getTopicList().get(i).getId());
            }
        });
        // Writes the post count to the debug log.
        zuo.biao.library.util.Log.d(",,", "" + itemInfo.getTopicList().size());
    }

    /**
     * 帖子已读（数据通用）
     */
    private void markRead(String topicId) {
        // Sends a statistics record with the current user id, the fixed arguments "6" and "1", and
        // the post id. The reply is ignored because the converter returns null without reading it.
        ApiService.recordStatistics(getContext(), UserSession.getUserId()
                        , "6"//类型
                        , topicId//id
                        , "1"
                        , new Converter() {
                    @Override
                    public <T> T convert(T t) {
                        return null;
                    }
                }, Response.class);
    }

    /**
     * 列表条目
     **/
    private class TopicItemViewHolder extends BaseViewHolder<TopicListInfo> {
        private ImageView imageView;//列表缩略图
        private TextView titleView;//标题
        private TextView describeView;//描述
        private TextView dateView;//日期

        public TopicItemViewHolder(ViewGroup parent) {
            // The row layout reuses the knowledge_view_* ids inside topiclist_item_layout.
            super(parent, R.layout.topiclist_item_layout);
            imageView = $(R.id.knowledge_view_iv);
            titleView = $(R.id.knowledge_view_title_tv);
            describeView = $(R.id.knowledge_view_describe_tv);
            dateView = $(R.id.knowledge_view_date_tv);
        }

        @Override
        public void setData(TopicListInfo itemInfo) {
            // The context is cast to Activity, so this list must live inside an Activity.
            ImageLoader.loadRoundedImage((Activity) getContext(), itemInfo.getPic(), imageView);
            titleView.setText(itemInfo.getTitle());
            describeView.setText(itemInfo.getDescribe());
            dateView.setText(itemInfo.getDate());
        }
    }
}

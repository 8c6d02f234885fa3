/*
 * Binds one knowledge-base list row: it loads the cover as a rounded image and fills the title,
 * description and date from a KnowledgeListItemInfo.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.KnowledgeListItemInfo;
import com.pelvivan.newlife.tools.ImageLoader;

/**
 * 知识库列表子条目
 */

public class KnowledgeViewHolder extends BaseViewHolder<KnowledgeListItemInfo> {
    private ImageView coverView;//封面图
    private TextView titleView;//标题
    private TextView describeView;//描述
    private TextView dateView;//日期

    public KnowledgeViewHolder(ViewGroup parent) {
        super(parent, R.layout.knowledge_view_layout);
        coverView=$(R.id.knowledge_view_iv);
        titleView = $(R.id.knowledge_view_title_tv);
        describeView = $(R.id.knowledge_view_describe_tv);
        dateView = $(R.id.knowledge_view_date_tv);
    }

    @Override
    public void setData(KnowledgeListItemInfo itemInfo) {
        // The base setData runs first. After that, every view is set again on each bind, so a
        // recycled row keeps none of the values from the item it showed before.
        super.setData(itemInfo);
        // loadRoundedImage is given the context cast to Activity, so the row must live inside an
        // Activity.
        ImageLoader.loadRoundedImage((Activity) getContext(), itemInfo.getKnowledgePic(),coverView);
        titleView.setText(itemInfo.getKnowledgeTitle());
        describeView.setText(itemInfo.getKnowledgeDesc());
        dateView.setText(itemInfo.getKnowledgeDate());
    }
}

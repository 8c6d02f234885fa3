package com.pelvivan.newlife.ui.viewholder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.VideoInfo;
import com.pelvivan.newlife.ui.course.VideoDetailActivity;

/**
 * A video row in a course's video list: title, length and a mark, 免费 for a free video, 试看 for
 * one with trial time, none otherwise. A tap opens the video with its videoId and the course's id.
 */
public class VideoViewCateHolder extends BaseViewHolder<VideoInfo> {
    private TextView titleView;
    private TextView timeView;
    private TextView markView;
    private VideoInfo videoInfo;

    public VideoViewCateHolder(ViewGroup parent, final String courseId) {
        super(parent, R.layout.video_cate_item_layout);
        titleView = $(R.id.video_cate_item_title_tv);
        timeView = $(R.id.video_cate_item_time_tv);
        markView = $(R.id.video_cate_item_mark_tv);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoInfo == null) {
                    return;
                }
                getContext().startActivity(new Intent(getContext(), VideoDetailActivity.class)
                        .putExtra("videoId", videoInfo.getVideoId())
                        .putExtra("courseId", courseId));
            }
        });
    }

    @Override
    public void setData(VideoInfo data) {
        super.setData(data);
        videoInfo = data;
        titleView.setText(data.getVideoTitle());
        timeView.setText(data.getVideoTime());
        // Every bind sets the mark, so a reused row never keeps the previous video's mark.
        if ("1".equals(data.getIsFree())) {
            markView.setText("免费");
            markView.setVisibility(View.VISIBLE);
        } else if (data.getTryPlayTime() != null && !data.getTryPlayTime().equals("")
                && !data.getTryPlayTime().equals("0")) {
            markView.setText("试看");
            markView.setVisibility(View.VISIBLE);
        } else {
            markView.setVisibility(View.GONE);
        }
    }
}

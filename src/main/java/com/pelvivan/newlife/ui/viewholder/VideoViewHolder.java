/*
 * Binds one VideoInfo to a grid cell inflated from video_item_layout: the picture goes through
 * ImageLoader.loadRoundedImage into the ImageView, and the title into the TextView.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.VideoInfo;
import com.pelvivan.newlife.tools.ImageLoader;

/**
 * A watched video in the viewing record grid: its picture and title. The screen handles the tap.
 */
public class VideoViewHolder extends BaseViewHolder<VideoInfo> {
    private ImageView coverView;
    private TextView titleView;

    public VideoViewHolder(ViewGroup parent) {
        super(parent, R.layout.video_item_layout);
        coverView = $(R.id.video_item_iv);
        titleView = $(R.id.video_item_title_tv);
    }

    @Override
    public void setData(VideoInfo data) {
        super.setData(data);
        // getContext() is cast to Activity, so this holder works only in a list whose context is
        // an Activity; any other Context throws ClassCastException here.
        ImageLoader.loadRoundedImage((Activity) getContext(), data.getVideoPic(), coverView);
        titleView.setText(data.getVideoTitle());
    }
}

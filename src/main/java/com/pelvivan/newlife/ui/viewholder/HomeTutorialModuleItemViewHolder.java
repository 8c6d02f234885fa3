/*
 * Binds one tutorial card in the home tutorial strip: a rounded cover image and a title. Bought
 * tutorials get a coloured tag and a tap icon. The title view is hidden when the tutorial has no
 * title.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.TutorialInfo;
import com.pelvivan.newlife.tools.ImageLoader;

/**
 * 首页教程模块条目
 */
public class HomeTutorialModuleItemViewHolder extends BaseViewHolder<TutorialInfo> {
    private ImageView coverView;
    private ImageView imageView;
    private TextView titleView;
    private TextView infoView;
    private TextView countView;
    private ImageView tapView;

    public HomeTutorialModuleItemViewHolder(ViewGroup parent) {
        super(parent, R.layout.tutorial_view_layout);
        coverView = (ImageView) $(R.id.course_view_iv);
        titleView = (TextView) $(R.id.course_view_title_tv);
        tapView = (ImageView) $(R.id.course_view_tap_iv);
    }

    @Override
    public void setData(TutorialInfo data) {
        ImageLoader.loadRoundedImage((Activity) getContext(), data.getPic(), coverView);
        // Only "1" marks a tutorial as bought. equals is called on getIsAlreadyBuy() directly, so
        // that value has to be non-null here.
        if (data.getIsAlreadyBuy().equals("1")) {
            String text = "[已购买]" + data.getTitle();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
            // The five-character "[已购买]" prefix is red on indices 0–4, and the title from index 5
            // on is dark gray.
            builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan blackColor = new ForegroundColorSpan(Color.argb(255, 51, 51, 51));
            builder.setSpan(blackColor, 5, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(builder);
            tapView.setVisibility(View.VISIBLE);
        } else {
            titleView.setText(data.getTitle());
            tapView.setVisibility(View.GONE);
        }
        // Visibility comes from the raw title after the text is set. A null or empty title hides
        // the view even for a bought tutorial, whose text would otherwise be little more than the
        // tag.
        if (data.getTitle()!=null&&!data.getTitle().equals("")){
            titleView.setVisibility(View.VISIBLE);
        }else {
            titleView.setVisibility(View.GONE);
        }
    }


}

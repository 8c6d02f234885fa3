/*
 * Binds one consultation row. The asker's avatar loads as a circle image, and the name, time and
 * question go in as plain text. The answer follows a fixed reply label and is coloured with two
 * spans.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.ConsultInfo;
import com.pelvivan.newlife.tools.ImageLoader;

/**
 * 咨询Item
 */

public class ConsultAdapter extends BaseViewHolder<ConsultInfo> {
    private ImageView avatar;
    private TextView username;
    private TextView time;
    private TextView question;
    private TextView answer;

    public ConsultAdapter(ViewGroup parent) {
        super(parent, R.layout.consult_item_layout);
        avatar = (ImageView) $(R.id.consult_item_iv);
        username = (TextView) $(R.id.consult_item_username_tv);
        time = (TextView) $(R.id.consult_item_time_tv);
        question = (TextView) $(R.id.consult_item_question_tv);
        answer = (TextView) $(R.id.consult_item_answer_tv);
    }

    @Override
    public void setData(ConsultInfo data) {
        // getContext() is cast to Activity, so this holder has to be inflated under an Activity
        // context.
        ImageLoader.loadCircleImage((Activity) getContext(), data.getUserPic(), avatar);
        username.setText(data.getUserName());
        time.setText(data.getConsultTime());
        question.setText(data.getConsultQuestion());
        String text = "老师回复：" + data.getConsultAnswer();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // Red covers only characters 0 and 1 of the label. Gray runs from index 2 to the end, so
        // it covers the rest of the label and the whole answer. Example: an answer of "好" gives a
        // 6-character text, red on 0–1 and gray on 2–6.
        builder.setSpan(redSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.rgb(141,141,141));
        builder.setSpan(grayColor,2,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        answer.setText(builder);
    }
}

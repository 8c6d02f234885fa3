/*
 * Binds one row of the user's consultation list. Title, time and question come straight from
 * MyConsultItemInfo. The teacher's answer line appears only when the item is marked as answered,
 * and its fixed prefix and the answer text are drawn in two colors.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.MyConsultItemInfo;

/**
 * 我的咨询列表子条目
 **/


public class MyConsultViewHolder extends BaseViewHolder<MyConsultItemInfo> {
    private TextView timeView;
    private TextView titleView;
    private TextView questionView;
    private TextView answerView;

    public MyConsultViewHolder(ViewGroup parent) {
        super(parent, R.layout.myconsult_item_layout);
        timeView = $(R.id.myconsult_item_time);
        titleView = $(R.id.myconsult_item_title);
        questionView = $(R.id.myconsult_item_adk);
        answerView = $(R.id.myconsult_item_answer);
    }

    @Override
    public void setData(MyConsultItemInfo itemInfo) {
        titleView.setText(itemInfo.getTitle());
        timeView.setText(itemInfo.getTime());
        questionView.setText(itemInfo.getQuestion());
        /*根据IsAnswered判断是否回答*/
        if (itemInfo.getIsAnswered().equals("1")) {
            answerView.setVisibility(View.VISIBLE);
            String msg = "老师回复：" + itemInfo.getAnswer();
            SpannableStringBuilder builder = new SpannableStringBuilder(msg);
            ForegroundColorSpan powerSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.font_color_red));
            ForegroundColorSpan answerSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.font_color_answer));
            // Characters 0 and 1 of the prefix get the red color. Everything from index 2 to the
            // end gets the answer color, which covers the rest of the prefix as well as the
            // answer. For example, a 4-character answer makes a 9-character message: 0–2 is red
            // and 2–9 uses the answer color.
            builder.setSpan(powerSpan, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(answerSpan, 2, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerView.setText(builder);
        } else {
            answerView.setVisibility(View.GONE);
        }
    }
}

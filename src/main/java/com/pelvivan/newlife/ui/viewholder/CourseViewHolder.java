/*
 * Binds one course card in a two-column grid. Creation sizes the cover once; each bind then loads
 * a rounded cover, tags bought courses and shows their tap icon, and labels the course as video or
 * audio. Each branch sets visibility both ways, because a recycled row keeps whatever its last
 * bind set.
 */
package com.pelvivan.newlife.ui.viewholder;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.CourseListItemInfo;
import com.pelvivan.newlife.tools.AppUtils;
import com.pelvivan.newlife.tools.ImageLoader;

/**
 * 首页音频和视频模块 CourseViewHolder
 */
public class CourseViewHolder extends BaseViewHolder<CourseListItemInfo> {
    private ImageView coverView;
    private TextView titleView;
    private ImageView tapView;
    private TextView typeView;//判断是音频还是视频


    public CourseViewHolder(ViewGroup parent) {
        super(parent, R.layout.course_view_layout);
        coverView = (ImageView) $(R.id.course_view_iv);
        // Two columns share the screen width minus three 16dp gaps, and the height is 0.61 of the
        // width. Example: a 1080px screen at 3x density gives dp2px(16) = 48, so (1080 - 144) / 2
        // = 468px wide and (int)(468 * 0.61) = 285px tall.
        int cw = (AppUtils.getScreenWidth() - AppUtils.dp2px(16F) * 3) / 2;
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(cw, (int) (cw * 0.61));
        coverView.setLayoutParams(params);
        titleView = (TextView) $(R.id.course_view_title_tv);
        tapView = (ImageView) $(R.id.course_view_tap_iv);
        typeView = (TextView) $(R.id.course_view_type_tv);
    }

    @Override
    public void setData(CourseListItemInfo data) {
        super.setData(data);
        ImageLoader.loadRoundedImage((Activity) getContext(), data.getCoursePic(), coverView);
        // Only the exact string "1" counts as bought. Null or any other value shows the plain
        // title and hides the tap icon.
        if (data.getIsAlreadyBuy()!=null&&data.getIsAlreadyBuy().equals("1")){
            String text = "[已购买]" + data.getCourseTitle();
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            ForegroundColorSpan redSpan= new ForegroundColorSpan(Color.RED);
            // The "[已购买]" prefix is five characters long, so red covers indices 0–4. The dark gray
            // (51, 51, 51) covers the title from index 5 to the end.
            builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan blackColor = new ForegroundColorSpan(Color.argb(255, 51, 51, 51));
            builder.setSpan(blackColor,5,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setText(builder);
            tapView.setVisibility(View.VISIBLE);
        }else {
            titleView.setText(data.getCourseTitle());
            tapView.setVisibility(View.GONE);
        }
        // A null or empty type hides the label. "1" means video, shown as white text on a solid
        // red background. Any other non-empty value is shown as audio, in red text on a
        // red-outlined background.
        if (data.getType()!=null&&!data.getType().equals("")){
            typeView.setVisibility(View.VISIBLE);
            if (data.getType().equals("1")){
                typeView.setText("视频");
                typeView.setTextColor(Color.parseColor("#ffffff"));
                typeView.setBackground(getContext().getResources().getDrawable(R.drawable.record_corner_solid_red_bg));
            }else {
                typeView.setText("音频");
                typeView.setTextColor(getContext().getResources().getColor(R.color.font_color_red));
                typeView.setBackground(ContextCompat.getDrawable(getContext(),R.drawable.record_corner_red_bg));
            }
        }else {
            typeView.setVisibility(View.GONE);
        }
    }
}

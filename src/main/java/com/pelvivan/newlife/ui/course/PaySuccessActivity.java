/*
 * Shows a payment confirmation built from three string extras of the launching intent: course id,
 * title and price. The price is shown after a label, and the course title is shown in quotes, with
 * the label part in gray and the title part in black. Its single button posts BoolHolder(true) on
 * the default EventBus and then opens CourseDetailActivity for the same course id. The back key
 * does not close this screen.
 */
package com.pelvivan.newlife.ui.course;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.state.BoolHolder;
import com.pelvivan.newlife.toolbar.ToolBarActivity;

import org.greenrobot.eventbus.EventBus;

public class PaySuccessActivity extends ToolBarActivity {

    /**
     * Callers must put the title, price and id as string extras under these keys, since onCreate
     * reads them with getStringExtra.
     */
    public static final String EXTRA_COURSE_TITLE = "coursetitle";
    public static final String EXTRA_COURSE_PRICE = "courseprice";
    public static final String EXTRA_COURSE_ID = "courseid";
    private TextView priceView;
    private TextView courseNameView;
    private TextView seeCourseView;
    private String courseId = "";
    private String courseTitle = "";
    private String coursePrice = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success_layout);
        setTitleText("支付成功");
        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        courseTitle = getIntent().getStringExtra(EXTRA_COURSE_TITLE);
        coursePrice = getIntent().getStringExtra(EXTRA_COURSE_PRICE);
        showPaymentInfo();
    }

    private void showPaymentInfo() {
        priceView = (TextView) findViewById(R.id.pay_success_price);
        courseNameView = (TextView) findViewById(R.id.pay_success_course_name);
        seeCourseView = (TextView) findViewById(R.id.pay_success_see_course_tv);
        priceView.setText("支付金额：￥" + coursePrice);
        String courseName = "支付课程\"" + courseTitle + "\"";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(courseName);
        // The label before the quote is four characters long. For example, with the title "Yoga"
        // the text has length 10: characters 0 to 4 are gray, and characters 4 to 10, the quotes
        // and the title, are black.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.GRAY), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(Color.BLACK), 4, courseName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        courseNameView.setText(stringBuilder);
        seeCourseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before the detail screen starts, so any subscriber on the
                // default bus receives it first.
                EventBus.getDefault().post(new BoolHolder(true));
                startActivity(new Intent(PaySuccessActivity.this, CourseDetailActivity.class)
                        .putExtra("courseId", courseId));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed on this screen
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key before super sees it, so the activity is not
            // finished. Every other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}

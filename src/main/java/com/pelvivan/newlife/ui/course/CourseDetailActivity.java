/*
 * Shows one course's cover, title, description, time, buy button and video list, and sends the buy
 * button to login or to order confirmation. onCreate reads the course id, binds the views, loads
 * the detail from the server and records a view statistic. While registered on the default
 * EventBus, an enabled BoolHolder event clears the video list and loads the detail again. Each
 * successful load sets the buy button's state and visibility from the purchase flag and the price,
 * and attaches a fresh video adapter.
 */
package com.pelvivan.newlife.ui.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.LoginActivity;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ApiService;
import com.pelvivan.newlife.api.Converter;
import com.pelvivan.newlife.app.UserSession;
import com.pelvivan.newlife.model.CourseDetailInfo;
import com.pelvivan.newlife.model.Response;
import com.pelvivan.newlife.state.BoolHolder;
import com.pelvivan.newlife.toolbar.ToolBarActivity;
import com.pelvivan.newlife.tools.ImageLoader;
import com.pelvivan.newlife.ui.viewholder.VideoViewCateHolder;
import com.pelvivan.newlife.weight.RecyclerLinearLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CourseDetailActivity extends ToolBarActivity {

  public static final String EXTRA_COURSE_ID = "courseId";

  private ImageView coverImage;
  private TextView titleText;
  private TextView describeText;
  private TextView timeText;
  private TextView buyButton;

  private RecyclerView videoList;
  /**
   * Null until the first successful load; every later load replaces it with a new adapter.
   */
  private RecyclerArrayAdapter adapter;

  private String courseId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.course_detail_layout);
    setTitleText("课程详情");
    // Subscribe to events; released in onDestroy
    EventBus.getDefault().register(this);
    courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
    initViews();
    loadCourseDetail();
    recordView();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate so that a destroyed activity no longer receives
    // events.
    EventBus.getDefault().unregister(this);
  }

  @Subscribe
  public void EventMethod(BoolHolder holder) {
    if (holder.isEnabled()) {
      // Before the first successful load there is no adapter, and so no list to clear.
      if (adapter != null) {
        adapter.clear();
      }
      // Reloading attaches a new adapter, so the clear only empties the old list until the reply
      // arrives.
      loadCourseDetail();
    }
  }

  private void initViews() {
    coverImage = (ImageView) findViewById(R.id.course_detail_iv);
    titleText = (TextView) findViewById(R.id.course_detail_title_tv);
    describeText = (TextView) findViewById(R.id.course_detail_describe_tv);
    timeText = (TextView) findViewById(R.id.course_detail_time_tv);
    videoList = (RecyclerView) findViewById(R.id.course_detail_video_rv);
    buyButton = (TextView) findViewById(R.id.course_detail_buy);

    buyButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Users who are not logged in are sent to LoginActivity instead of to the order screen.
        if (!UserSession.isLoggedIn()) {
          startActivity(new Intent(CourseDetailActivity.this, LoginActivity.class));
        } else {
          Intent in = new Intent(CourseDetailActivity.this, ConfirmOrderActivity.class);
          in.putExtra(ConfirmOrderActivity.EXTRA_COURSE_ID, courseId)
              .putExtra(ConfirmOrderActivity.EXTRA_ORDER_ID, "");
          startActivity(in);
        }
      }
    });
  }

  private void loadCourseDetail() {
    ApiService.getCourseDetail(this, UserSession.getAid(), courseId, new Converter() {
      @Override public <T> T convert(T t) {
        CourseDetailInfo detailInfo = (CourseDetailInfo) t;

        // Only code 1 updates the screen; a failure or a null result leaves it unchanged and shows
        // no message.
        if (detailInfo != null && detailInfo.getCode() == 1) {

          ImageLoader.loadCourseImage(CourseDetailActivity.this, detailInfo.getCoursePic(),
              coverImage);

          // Only the exact string "1" marks the course as bought and disables the button; null or
          // any other value keeps it red and enabled.
          if (detailInfo.getIsAlreadyBuy() != null && detailInfo.getIsAlreadyBuy().equals("1")) {
            buyButton.setBackgroundColor(
                CourseDetailActivity.this.getResources().getColor(android.R.color.black));
            buyButton.setEnabled(false);
          } else {
            buyButton.setBackgroundColor(
                CourseDetailActivity.this.getResources().getColor(R.color.font_color_red));
            buyButton.setEnabled(true);
          }

          titleText.setText(detailInfo.getCourseTitle());
          describeText.setText(detailInfo.getCourseDescribe());

          // A price that parses to zero, such as "0" or "0.00", hides both the time and the buy
          // button, while a null price shows them. A non-numeric price string makes Double.valueOf
          // throw.
          if (detailInfo.getPrice() != null && Double.valueOf(detailInfo.getPrice()) == 0) {
            timeText.setVisibility(View.GONE);
            buyButton.setVisibility(View.GONE);
          } else {
            timeText.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
          }

          timeText.setText(detailInfo.getCourseTime());
          buyButton.setText(detailInfo.getPriceDescribe());

          // A new layout manager and a new adapter are created on every successful load, replacing
          // those from earlier loads.
          videoList.setLayoutManager(new RecyclerLinearLayoutManager(CourseDetailActivity.this));

          videoList.setAdapter(
              adapter = new RecyclerArrayAdapter(CourseDetailActivity.this) {

                @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                  // Every row holder receives the course id along with its video item.
                  return new VideoViewCateHolder(parent, courseId);
                }
              });

          videoList.setNestedScrollingEnabled(false);
          // This fills the newly attached adapter; the adapter cleared by EventMethod is no longer
          // the one on screen.
          adapter.addAll(detailInfo.getVideoList());
        }

        return null;
      }
    }, CourseDetailInfo.class);
  }

  private void recordView() {
    // Reports a view of this course to the server each time the activity is created; the reply is
    // ignored.
    ApiService.recordStatistics(this, UserSession.getAid(), "2", courseId, "1",
        new Converter() {
          @Override public <T> T convert(T t) {
            return null;
          }
        }, Response.class);
  }
}

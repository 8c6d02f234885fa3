/*
 * Feeds TrendsInfo items to a vertical banner view. getView inflates one item layout, and setItem
 * fills it with the item's trends and tip text and makes a tap open TopicActivity for that item's
 * topic. The three view fields are reassigned on every setItem call, so they refer only to the
 * most recently bound view.
 */
package com.pelvivan.newlife.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taobao.library.VerticalBannerView;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.model.TrendsInfo;
import com.pelvivan.newlife.ui.home.TopicActivity;

import java.util.List;

public class TrendsBannerAdapter extends com.taobao.library.BaseBannerAdapter<TrendsInfo> {

  private TextView trendsText;
  private RelativeLayout layout;
  private Context context;
  private TextView tipText;

  public TrendsBannerAdapter(Context context, List<TrendsInfo> list) {
    super(list);
    this.context = context;
  }

  // Inflates the view of one banner item
  @Override
  public View getView(VerticalBannerView parent) {
    // Passing a null root returns the inflated view unattached and leaves its placement to the
    // caller.
    return LayoutInflater.from(parent.getContext()).inflate(R.layout.home_trends_item, null);
  }

  // Binds a trends item to its view; a click opens the topic
  @Override
  public void setItem(View view, final TrendsInfo trends) {

    tipText = (TextView) view.findViewById(R.id.home_trends_item_tip);
    layout = (RelativeLayout) view.findViewById(R.id.home_trends_item_layout);
    trendsText = (TextView) view.findViewById(R.id.home_trends_itme_str);
    trendsText.setText(trends.getTrendsStr());
    tipText.setText(trends.getTipStr());

    // Each setItem call replaces the layout's listener, so a tap opens the topic of the item most
    // recently bound to that view, using the context given at construction.
    layout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent intent = new Intent(context, TopicActivity.class);
        intent.putExtra("topic_id", trends.getTopicId());
        context.startActivity(intent);
      }
    });
  }
}

/*
 * Shows a topic page as a mixed list of untyped items. getViewType picks a type from each item's
 * runtime class, and OnCreateViewHolder turns that type into an ad, tutorial or list view holder.
 */
package com.pelvivan.newlife.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.model.AdModuleInfo;
import com.pelvivan.newlife.model.TutorialModuleInfo;
import com.pelvivan.newlife.ui.viewholder.TopicAdModuleViewHolder;
import com.pelvivan.newlife.ui.viewholder.TopicListViewHolder;
import com.pelvivan.newlife.ui.viewholder.TopicTutorialModuleViewHolder;

import java.security.InvalidParameterException;

public class TopicRecyclerViewAdapter extends RecyclerArrayAdapter<Object> {

  public static final int TYPE_AD = 1;
  public static final int TYPE_TUTORIAL = 2;
  public static final int TYPE_LIST = 3;

  private String topicTag;

  public TopicRecyclerViewAdapter(Context context, String topicTag) {
    super(context);
    this.topicTag = topicTag;
  }

  // View type is chosen by the item's class
  @Override public int getViewType(int position) {

    // The checks run in order: AdModuleInfo wins first, then TutorialModuleInfo. Any other object,
    // including a null item (instanceof is false for null), falls through to TYPE_LIST.
    if (getItem(position) instanceof AdModuleInfo) {
      return TYPE_AD;
    } else if (getItem(position) instanceof TutorialModuleInfo) {
      return TYPE_TUTORIAL;
    } else {
      return TYPE_LIST;
    }
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case TYPE_AD:
        return new TopicAdModuleViewHolder(parent);
      case TYPE_TUTORIAL:
        return new TopicTutorialModuleViewHolder(parent);
      case TYPE_LIST:
        return new TopicListViewHolder(parent);
      default:
        // Only reachable when the view type passed in is not one of the three values that
        // getViewType returns.
        throw new InvalidParameterException();
    }
  }
}

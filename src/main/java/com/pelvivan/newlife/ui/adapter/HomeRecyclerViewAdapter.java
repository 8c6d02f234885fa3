/*
 * Shows home-page modules in a multi-type recycler list. Each ModuleInfo reports its own numeric
 * type, getViewType passes that number through unchanged, and OnCreateViewHolder maps it to one of
 * four module view holders, so the type constants must match the values that modules carry.
 */
package com.pelvivan.newlife.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.model.ModuleInfo;
import com.pelvivan.newlife.ui.viewholder.HomeAdModuleViewHolder;
import com.pelvivan.newlife.ui.viewholder.HomeIconModuleViewHolder;
import com.pelvivan.newlife.ui.viewholder.HomeTrendsModuleViewHolder;
import com.pelvivan.newlife.ui.viewholder.HomeTutorialModuleViewHolder;

import java.security.InvalidParameterException;

public class HomeRecyclerViewAdapter extends RecyclerArrayAdapter<ModuleInfo> {

  public static final int TYPE_AD = 1;
  public static final int TYPE_ICON = 2;
  public static final int TYPE_TRENDS = 3;
  public static final int TYPE_TUTORIAL = 4;

  public HomeRecyclerViewAdapter(Context context) {
    super(context);
  }

  // View type of an item is the module's own type
  @Override public int getViewType(int position) {
    // For example, a module whose getType() returns 3 is drawn by HomeTrendsModuleViewHolder.
    return getItem(position).getType();
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    switch (viewType) {
      case TYPE_AD:
        return new HomeAdModuleViewHolder(parent);
      case TYPE_ICON:
        return new HomeIconModuleViewHolder(parent);
      case TYPE_TRENDS:
        return new HomeTrendsModuleViewHolder(parent);
      case TYPE_TUTORIAL:
        return new HomeTutorialModuleViewHolder(parent);
      default:
        // Reached when a module's type is not 1 to 4, so an unknown type fails when its holder is
        // created instead of being skipped.
        throw new InvalidParameterException();
    }
  }
}

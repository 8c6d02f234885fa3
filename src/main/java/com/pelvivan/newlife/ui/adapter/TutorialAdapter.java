/*
 * A raw-typed recycler adapter that shows every item with HomeTutorialModuleItemViewHolder,
 * whatever its view type.
 */
package com.pelvivan.newlife.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.ui.viewholder.HomeTutorialModuleItemViewHolder;

public class TutorialAdapter extends RecyclerArrayAdapter {

  public TutorialAdapter(Context context) {
    super(context);
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    // viewType is not consulted, so all rows use the same holder.
    return new HomeTutorialModuleItemViewHolder(parent);
  }
}

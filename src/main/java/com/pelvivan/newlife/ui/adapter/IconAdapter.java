/*
 * Lists IconInfo items in a recycler list and builds every row with the single IconViewHolder.
 */
package com.pelvivan.newlife.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.pelvivan.newlife.model.IconInfo;
import com.pelvivan.newlife.ui.viewholder.IconViewHolder;

public class IconAdapter extends RecyclerArrayAdapter<IconInfo> {

  public IconAdapter(Context context) {
    super(context);
  }

  @Override public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
    // The viewType argument is ignored, so all items share one holder type.
    return new IconViewHolder(parent);
  }
}

// Stand-in for the EasyRecyclerView library (com.jude): only the members this app calls.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * View holder whose item view is inflated from a layout; RecyclerArrayAdapter hands it its data.
 */
public class BaseViewHolder<M> extends RecyclerView.ViewHolder {

    RecyclerView.Adapter ownerAdapter;

    BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, @LayoutRes int res) {
        super(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V $(@IdRes int id) {
        return (V) itemView.findViewById(id);
    }

    // Called by the adapter on bind; subclasses fill their views here.
    public void setData(M data) {
    }

    public Context getContext() {
        return itemView.getContext();
    }

    // The adapter that created or last bound this holder.
    @SuppressWarnings("unchecked")
    public <A extends RecyclerView.Adapter> A getOwnerAdapter() {
        return (A) ownerAdapter;
    }
}

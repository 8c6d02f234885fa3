// Stand-in for the EasyRecyclerView library (com.jude): only the members this app calls.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of data items, with optional header rows above them and footer
 * rows below them. Data positions (getItem, remove, click callbacks) exclude the headers.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** A header or footer row. */
    public interface ItemView {
        View onCreateView(ViewGroup parent);

        void onBindView(View headerView);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // Header and footer rows get view types from here downwards, one new type per added row, so
    // they never reach OnCreateViewHolder() and a recycled row of another header is never reused.
    private static int nextItemViewType = Integer.MIN_VALUE / 2;

    private static class Row {
        final ItemView view;
        final int type;

        Row(ItemView view) {
            this.view = view;
            this.type = nextItemViewType--;
        }
    }

    private final List<T> data = new ArrayList<>();
    private final List<Row> headers = new ArrayList<>();
    private final List<Row> footers = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public RecyclerArrayAdapter(Context context) {
    }

    /** Creates the holder of a data row. */
    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** View type of the data item at this data position. */
    public int getViewType(int position) {
        return 0;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Number of data items. */
    public int getCount() {
        return data.size();
    }

    public List<T> getAllData() {
        return data;
    }

    /** Copies the items in after the current data. */
    public void addAll(Collection<? extends T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        data.addAll(items);
        notifyDataSetChanged();
    }

    /** Removes all data items; headers and footers stay. */
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /** Removes the data item at this data position. */
    public void remove(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        notifyItemRemoved(headers.size() + position);
    }

    /** Adds a header row. */
    public void addHeader(ItemView header) {
        headers.add(new Row(header));
        notifyDataSetChanged();
    }

    /** Adds a footer row. */
    public void addFooter(ItemView footer) {
        footers.add(new Row(footer));
        notifyDataSetChanged();
    }

    /** Removes all header rows. */
    public void removeAllHeader() {
        headers.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes all footer rows. The app calls it after clear() and whenever more pages remain, so the
     * end-of-list footer added by addFooter(ItemView) never stacks up or stays above a next page.
     */
    public void removeAllFooter() {
        footers.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return headers.size() + data.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        Row row = rowAt(position);
        return row != null ? row.type : getViewType(position - headers.size());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Row row = rowOfType(viewType);
        BaseViewHolder holder;
        if (row != null) {
            View view = row.view.onCreateView(parent);
            fullSpan(parent, view);
            holder = new BaseViewHolder<Object>(view);
        } else {
            holder = OnCreateViewHolder(parent, viewType);
            // The listener is read when the tap happens, so it may be set after the rows exist. A
            // click listener the holder set on its own root is left in place.
            if (!holder.itemView.hasOnClickListeners()) {
                holder.itemView.setOnClickListener(new ItemClick(holder));
            }
        }
        holder.ownerAdapter = this;
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.ownerAdapter = this;
        Row row = rowAt(position);
        if (row != null) {
            row.view.onBindView(holder.itemView);
            return;
        }
        holder.setData(getItem(position - headers.size()));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Header and footer rows take a whole line of a grid.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return rowAt(position) != null ? grid.getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    private class ItemClick implements View.OnClickListener {
        private final BaseViewHolder holder;

        ItemClick(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            int index = holder.getAdapterPosition() - headers.size();
            if (index < 0 || index >= data.size()) {
                return;
            }
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(index);
            }
        }
    }

    private Row rowAt(int position) {
        if (position < headers.size()) {
            return headers.get(position);
        }
        int footer = position - headers.size() - data.size();
        return footer >= 0 && footer < footers.size() ? footers.get(footer) : null;
    }

    private Row rowOfType(int viewType) {
        for (Row row : headers) {
            if (row.type == viewType) {
                return row;
            }
        }
        for (Row row : footers) {
            if (row.type == viewType) {
                return row;
            }
        }
        return null;
    }

    private static void fullSpan(ViewGroup parent, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (parent instanceof RecyclerView
                && ((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams span = lp instanceof ViewGroup.MarginLayoutParams
                    ? new StaggeredGridLayoutManager.LayoutParams((ViewGroup.MarginLayoutParams) lp)
                    : new StaggeredGridLayoutManager.LayoutParams(lp);
            span.setFullSpan(true);
            lp = span;
        }
        view.setLayoutParams(lp);
    }
}

package com.xuexiang.xui.adapter.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for XUI's BaseRecyclerAdapter (not served by any registry): a list adapter whose
 * subclass gives the item layout and binds each item; item views report clicks.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    private final List<T> data = new ArrayList<>();
    private RecyclerViewHolder.OnItemClickListener<T> itemClickListener;

    public BaseRecyclerAdapter() {
    }

    protected abstract int getItemLayoutId(int viewType);

    protected abstract void bindData(@NonNull RecyclerViewHolder holder, int position, T item);

    /** Replaces the items. */
    public BaseRecyclerAdapter<T> refresh(Collection<T> items) {
        data.clear();
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
        return this;
    }

    /** Appends items. */
    public BaseRecyclerAdapter<T> loadMore(Collection<T> items) {
        if (items == null || items.isEmpty()) return this;
        int start = data.size();
        data.addAll(items);
        notifyItemRangeInserted(start, items.size());
        return this;
    }

    public BaseRecyclerAdapter<T> setOnItemClickListener(RecyclerViewHolder.OnItemClickListener<T> listener) {
        itemClickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final RecyclerViewHolder holder = new RecyclerViewHolder(view);
        view.setOnClickListener(v -> {
            int p = holder.getAdapterPosition();
            if (itemClickListener != null && p != RecyclerView.NO_POSITION && p < data.size()) {
                itemClickListener.onItemClick(v, data.get(p), p);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, int position) {
        bindData(holder, position, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}

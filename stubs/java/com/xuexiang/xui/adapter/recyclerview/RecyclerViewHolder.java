package com.xuexiang.xui.adapter.recyclerview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xuexiang.xui.widget.imageview.ImageLoader;

/** Stand-in for XUI's RecyclerViewHolder (not served by any registry): caches child views by id. */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public RecyclerViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        View v = views.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            views.put(id, v);
        }
        return (T) v;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public RecyclerViewHolder text(int id, CharSequence text) {
        TextView tv = findViewById(id);
        if (tv != null) tv.setText(text);
        return this;
    }

    /** Loads src (URL, file, resource...) into the ImageView with this id. */
    public RecyclerViewHolder image(int id, Object src) {
        ImageView iv = findViewById(id);
        if (iv != null) ImageLoader.get().loadImage(iv, src);
        return this;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View itemView, T item, int position);
    }
}

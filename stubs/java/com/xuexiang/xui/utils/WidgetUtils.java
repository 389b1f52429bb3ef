package com.xuexiang.xui.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xuexiang.xui.widget.dialog.LoadingDialog;

/** Stand-in for XUI's WidgetUtils (not served by any registry): list set-up and the loading dialog. */
public final class WidgetUtils {
    private WidgetUtils() {
    }

    public static LoadingDialog getLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }

    /** A vertical list. */
    public static void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    /** A grid of spanCount columns with dividerWidth px between items. */
    public static void initGridRecyclerView(RecyclerView recyclerView, int spanCount, final int dividerWidth) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        if (dividerWidth <= 0) return;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect out, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int h = dividerWidth / 2;
                out.set(h, h, h, h);
            }
        });
    }
}

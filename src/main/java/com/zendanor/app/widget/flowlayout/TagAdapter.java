/*
 * Holds the item list and one observer. TagFlowLayout installs the observer in setAdapter, and
 * notifyDataChanged just runs it, rebuilding every tag. setData swaps the list without notifying,
 * so notifyDataChanged must follow it.
 */
package com.zendanor.app.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout from a list of items. After changing the data, call
 * notifyDataChanged so the layout rebuilds its tags.
 */
public abstract class TagAdapter<T> {

    private List<T> data;
    private Runnable observer;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    /** Builds the view shown for the item at position. */
    public abstract View getView(FlowLayout parent, int position, T t);

    public void setData(List<T> data) {
        this.data = data;
    }

    public void notifyDataChanged() {
        if (observer != null) {
            observer.run();
        }
    }

    int getCount() {
        // A null list counts as empty, so rebuild creates no tags.
        return data == null ? 0 : data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }
}

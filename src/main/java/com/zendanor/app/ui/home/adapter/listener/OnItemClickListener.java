/*
 * Callback receiving the adapter position of a clicked list item.
 */
package com.zendanor.app.ui.home.adapter.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}

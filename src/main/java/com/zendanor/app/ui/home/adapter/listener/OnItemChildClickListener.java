/*
 * Callback receiving the adapter position of a clicked child view inside a list item.
 */
package com.zendanor.app.ui.home.adapter.listener;

public interface OnItemChildClickListener {
    void onItemChildClick(int position);

}

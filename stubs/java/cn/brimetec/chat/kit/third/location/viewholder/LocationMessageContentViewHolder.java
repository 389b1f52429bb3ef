package cn.brimetec.chat.kit.third.location.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Stand-in for the chat UI kit's location message holder (not served by any registry); the app registers its class only. */
public class LocationMessageContentViewHolder extends RecyclerView.ViewHolder {
    public LocationMessageContentViewHolder(View itemView) {
        super(itemView);
    }
}

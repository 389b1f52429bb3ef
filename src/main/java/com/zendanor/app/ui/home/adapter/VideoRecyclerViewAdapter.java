/*
 * Lists goods videos in a RecyclerView. Each row holds a title and a player container, and a
 * PrepareView is added to that container when the row is created. Binding sets the title and a
 * click on the container. The click reports the row's current adapter position to the one
 * registered OnItemChildClickListener, which is left to place a player in that row. Rows tag
 * themselves with their holder, so code that holds only a row view can get back to its fields.
 */
package com.zendanor.app.ui.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.component.PrepareView;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.adapter.listener.OnItemChildClickListener;

import java.util.List;

/**
 * The goods' videos, one row each; a tap on a row asks the screen to play that row's video in its
 * container, under the row's prepare view.
 */
public class VideoRecyclerViewAdapter extends RecyclerView.Adapter<VideoRecyclerViewAdapter.VideoHolder> {

    private final List<VideoBean> mVideos;
    /**
     * Stays null until it is set; clicks before that are ignored.
     */
    private OnItemChildClickListener mOnItemChildClickListener;

    public VideoRecyclerViewAdapter(List<VideoBean> videos) {
        mVideos = videos;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_player, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        holder.mTitle.setText(mVideos.get(position).getTitle());
        holder.mPlayerContainer.setOnClickListener(v -> {
            if (mOnItemChildClickListener != null) {
                // The position is read at click time rather than at bind time, so a row that has
                // moved since binding still reports its current index.
                mOnItemChildClickListener.onItemChildClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public static class VideoHolder extends RecyclerView.ViewHolder {
        public FrameLayout mPlayerContainer;
        public PrepareView mPrepareView;
        public TextView mTitle;

        VideoHolder(View itemView) {
            super(itemView);
            mPlayerContainer = itemView.findViewById(R.id.player_container);
            mTitle = itemView.findViewById(R.id.video_title);
            // One PrepareView is built per holder, not per bind, so it stays in the container
            // while the holder is recycled.
            mPrepareView = new PrepareView(itemView.getContext());
            mPlayerContainer.addView(mPrepareView);
            // The tag lets code that has only the row view reach this holder and its container.
            itemView.setTag(this);
        }
    }

    public static class VideoBean {
        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

/*
 * Renders one conversation's messages. Each row holds a left side and a right side, and only one
 * of them is shown. messageType 1 shows the right side with the rightImg avatar; any other type
 * shows the left side with leftImg. On either side a messageClass of null or 1 shows the message
 * as text. Any other value loads the message as an image URL, and tapping it opens a full-screen
 * preview of that one image. Rows are read by position from the list the caller passes in.
 */
package com.zendanor.app.ui.chat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.ChatMessage;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.R;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;

import java.util.ArrayList;
import java.util.List;

public class MsgAdapter extends RecyclerView.Adapter<MsgAdapter.ViewHolder> {
    LayoutInflater inflater;  //创建对象动态布局
    List<ChatMessage> msgs = new ArrayList<>();
    Context context;
    /**
     * Avatar image URLs: leftImg for the left side and rightImg for the right side.
     */
    String leftImg;
    String rightImg;

    public MsgAdapter(List<ChatMessage> msgs, Context context,String leftImg,String rightImg) {
        // Replaces the empty list from the field initializer with the caller's list; getItemCount
        // and binding both read this list.
        this.msgs = msgs;
        this.context = context;
        this.leftImg = leftImg;
        this.rightImg = rightImg;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_chat_detail_layout, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChatMessage msg = msgs.get(position);


        // Both avatars are loaded on every bind, including the one on the hidden side.
        Glide.with(context).load(leftImg).into(holder.left);
        Glide.with(context).load(rightImg).into(holder.right);

        if (msg.getMessageType() != 1){
            holder.left_layout.setVisibility(View.VISIBLE);
            holder.right_layout.setVisibility(View.GONE);

            // A null messageClass is shown as text, the same as class 1.
            if (msg.getMessageClass() == null){
                holder.left_img_layout.setVisibility(View.GONE);
                holder.left_msg.setVisibility(View.VISIBLE);
                holder.left_msg.setText(msg.getMessage());
            }else if (msg.getMessageClass() == 1){
                holder.left_img_layout.setVisibility(View.GONE);
                holder.left_msg.setVisibility(View.VISIBLE);
                holder.left_msg.setText(msg.getMessage());
            }else {
                holder.left_img_layout.setVisibility(View.VISIBLE);
                holder.left_msg.setVisibility(View.GONE);
                // For image messages the message field holds the image address that Glide loads.
                Glide.with(context).load(msg.getMessage()).into(holder.left_img);
                holder.left_img.setOnClickListener(view -> {
                    // Casts context to Activity, so the adapter must be built with an Activity
                    // context for a tap to open the preview.
                    PreviewBuilder.from((Activity) context)
                            .setImg(new ImageViewInfo((msg.getMessage())))
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setType(PreviewBuilder.IndicatorType.Number)
                            .start();
                });
            }
            // The left avatar is shown and the right one hidden, to match the shown side.
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
        }else if (msg.getMessageType() == 1){
            // Messages of type 1 go on the right side, with the same text or image rules as the
            // left side.
            holder.right_layout.setVisibility(View.VISIBLE);
            holder.left_layout.setVisibility(View.GONE);

            if (msg.getMessageClass() == null){
                holder.right_img_layout.setVisibility(View.GONE);
                holder.right_msg.setVisibility(View.VISIBLE);
                holder.right_msg.setText(msg.getMessage());
            }else if (msg.getMessageClass() == 1){
                holder.right_img_layout.setVisibility(View.GONE);
                holder.right_msg.setVisibility(View.VISIBLE);
                holder.right_msg.setText(msg.getMessage());
            }else {
                holder.right_img_layout.setVisibility(View.VISIBLE);
                holder.right_msg.setVisibility(View.GONE);
                Glide.with(context).load(msg.getMessage()).into(holder.right_img);
                holder.right_img.setOnClickListener(view -> {
                    PreviewBuilder.from((Activity) context)
                            .setImg(new ImageViewInfo((msg.getMessage())))
                            .setCurrentIndex(0)
                            .setSingleFling(true)
                            .setType(PreviewBuilder.IndicatorType.Number)
                            .start();
                });
            }
            // The right avatar is shown and the left one hidden, to match the shown side.
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView left_msg, right_msg,left_time,right_time;
        ImageView left,right,left_img,right_img;
        LinearLayout left_layout,left_img_layout,right_layout,right_img_layout;

        /**
         * The row's views are looked up once here and then reused on each bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            left_msg = itemView.findViewById(R.id.left_msg);
            right_msg = itemView.findViewById(R.id.right_msg);

            left_layout = itemView.findViewById(R.id.left_layout);
            left_img_layout = itemView.findViewById(R.id.chat_left_img_layout);
            right_layout = itemView.findViewById(R.id.right_layout);
            right_img_layout = itemView.findViewById(R.id.chat_right_img_layout);

            left = itemView.findViewById(R.id.chat_detail_item_head_img);
            right = itemView.findViewById(R.id.chat_detail_item_head_img_right);

            left_img = itemView.findViewById(R.id.chat_left_img);
            right_img = itemView.findViewById(R.id.chat_right_img);
        }
    }
}

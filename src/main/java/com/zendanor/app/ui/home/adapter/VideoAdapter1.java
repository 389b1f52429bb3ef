/*
 * Binds goods videos to the same card layout as VideoAdapter, through BaseRecyclerAdapter. The
 * cover is a frame that Glide takes from the video URL, center-cropped. The avatar and the label
 * depend on the relation type and on whether the logged-in user owns the video. The owner gets a
 * delete button that asks for confirmation and then requests deletion by video id.
 */
package com.zendanor.app.ui.home.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.R;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class VideoAdapter1 extends BaseRecyclerAdapter<Goods> {
    // The label's colours from the layout, taken from the first holder bound, which is a new one.
    private ColorStateList labelColors;

    @Override
    protected void bindData(@NonNull RecyclerViewHolder holder, int position, Goods item) {
        ImageView imageView = holder.findViewById(R.id.video_item_img);
        // frame(100) asks Glide for the frame at 100 microseconds, near the start of the video.
        // The options are set as defaults on the context's request manager, not just on this
        // request.
        Glide.with(holder.getContext()).setDefaultRequestOptions(new RequestOptions().frame(100).centerCrop()).load(item.getVideoInfoAddress()).into(imageView);

        // Relation type 3 shows the merchant avatar and the distance rounded up to two decimals,
        // so 2.001 becomes "2.01km". Other types show the uploader's avatar. A reused holder first
        // gets the plain label of the layout back, which other users' videos keep.
        TextView label = holder.findViewById(R.id.video_item_distance);
        // labelColors is set once per adapter and shared by all rows. It is read before the reset
        // below changes anything, so it holds the layout's colours.
        if (labelColors == null) labelColors = label.getTextColors();
        label.setText("");
        label.setTextSize(12);
        label.setTextColor(labelColors);
        label.setOnClickListener(null);
        if (item.getRelationType() == 3) {
            holder.image(R.id.video_item_mch_img, item.getMerchantHeadImg());
            holder.text(R.id.video_item_distance, BigDecimal.valueOf(item.getDistance()).setScale(2, RoundingMode.UP) + "km");
        } else {
            // Other relation types show the uploader's avatar, whether or not the viewer owns the
            // video.
            holder.image(R.id.video_item_mch_img, item.getUserHeadImageUrl());
            // The owner check needs a logged-in user whose id equals relationId, and getUserId
            // must not return null.
            if (SettingSPUtils.getInstance().isLogin() && BeanData.getUserInfo().getUserId().equals(item.getRelationId())) {
                // This is the same view as label.
                TextView distance = holder.findViewById(R.id.video_item_distance);
                distance.setText("删除");
                distance.setTextSize(16);
                distance.setTextColor(Color.RED);
                distance.setOnClickListener(view -> {
                    // Only the positive button dismisses the dialog and sends the GET that deletes
                    // by video id. Success shows a toast, and onError does nothing.
                    new MaterialDialog.Builder(holder.getContext()).content("是否要删除该视频？").positiveText(R.string.lab_yes).negativeText(R.string.lab_no).onPositive(new MaterialDialog.SingleButtonCallback() {@Override public void onClick(MaterialDialog dialog, DialogAction which) {dialog.dismiss();

                        XHttp.get("/webapp/video/deleteById?id=" + item.getVideoId()).execute(new SimpleCallBack<String>() {
                            @Override
                            public void onSuccess(String response) throws Throwable {
                                XToastUtils.success("删除成功");
                            }

                            @Override
                            public void onError(ApiException e) {}
                        });
                    }}).show();
                });
            }
        }
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_video_layout;
    }
}

/*
 * Holds its own list of goods and shows each one as a video card with a cover, an avatar and a
 * label under it. replaceAll, addData, removeData and clear change that list and send the matching
 * RecyclerView notification. Every holder is a OneViewHolder, so each bind goes to its setData.
 * setData wires the cover to open PlayActivity with a one-item TiktokBean list and loads the cover
 * as a bitmap to size the image view. It also picks the avatar and sets the label as a distance, a
 * delete button or empty text. The two ratio constants set the cover height.
 */
package com.zendanor.app.ui.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.R;
import com.zendanor.videolibrary.PlayActivity;
import com.zendanor.videolibrary.bean.TiktokBean;
import com.zendanor.videolibrary.utils.ScreenUtil;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * The list is never null, and callers' lists are copied in with addAll rather than kept.
     */
    private List<Goods> list = new ArrayList<>();

    /**
     * Used for the Glide loads, the screen width, the delete dialog and starting PlayActivity.
     */
    private Context context;
    // 图片高宽比超过此值时，iv高度按 SCALE 计算
    private final double STANDARD_SCALE = 1.1;
    // 图片最大高度&宽度的比例
    private final float SCALE = 1.3333334f;

    public VideoAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null or empty list just clears the adapter, and a full redraw follows in either case.
     */
    public void replaceAll(List<Goods> list) {
        this.list.clear();
        if (null != list && list.size() > 0) {
            this.list.addAll(list);
        }
        this.notifyDataSetChanged();

    }

    /**
     * position must lie between 0 and the current size, because addAll throws outside that range.
     * The inserted range starts at position and spans the size of the given list.
     */
    public void addData(int position, List<Goods> list) {
        this.list.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    /**
     * position must be a current index. The removal is announced so that only that row animates.
     */
    public void removeData(int position) {
        list.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not checked, so each row is a OneViewHolder inflated from item_video_layout.
        return new OneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position),position);
    }



    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
        /**
         * Empty here, because OneViewHolder supplies the binding.
         */
        void setData(Goods goods,int position) {}
    }

    class OneViewHolder extends VideoAdapter.ViewHolder {
        private ImageView ivImage;
        private ImageView video_item_mch_img;
        private TextView video_item_distance;
        // The label's colours from the layout, which a reused holder gets back.
        private ColorStateList distanceColors;
        // The cover load of the item bound last, cleared when the holder is bound again.
        private SimpleTarget<Bitmap> coverTarget;


        public OneViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.video_item_img);
            video_item_mch_img = itemView.findViewById(R.id.video_item_mch_img);
            video_item_distance = itemView.findViewById(R.id.video_item_distance);
            distanceColors = video_item_distance.getTextColors();
        }

        @Override
        void setData(Goods goods, int position) {
            // A null item leaves the holder as it was.
            if (null != goods) {
                // 点击封面进入播放页
                ivImage.setOnClickListener(v -> {
                    // The bean list is built at click time from the goods captured when this
                    // holder was bound, so a tap opens the item bound last.
                    List<TiktokBean> videoList = new ArrayList<>();
                    TiktokBean tik = new TiktokBean();
                    // A null pid is sent as 0; otherwise its intValue is used.
                    tik.pId = goods.getPid() == null ? 0 : goods.getPid().intValue();
                    // 视频封面
                    tik.coverImgUrl = goods.getImgUrl();
                    // 商品标题
                    tik.title = goods.getName();
                    // 视频播放地址
                    tik.videoDownloadUrl = goods.getVideoInfoAddress();
                    // 距离
                    tik.distance = goods.getDistance();
                    // 详细地址
                    tik.address = goods.getAddress();
                    // 发布人头像
                    tik.dynamicCover = goods.getMerchantHeadImg();
                    // 商品定价
                    tik.price = goods.getPrice();
                    // 商家id
                    tik.mId = goods.getMid() != null ? goods.getMid().intValue() : 0;
                    // 商家头像
                    tik.merchantHeadImg = goods.getMerchantHeadImg();
                    // 用户头像
                    tik.userHeadImageUrl = goods.getUserHeadImageUrl();
                    // 经纬度
                    tik.mLong = goods.getMlong();
                    tik.mLat = goods.getMlat();
                    // 关联id
                    tik.relationType = goods.getRelationType();
                    tik.relationId = goods.getRelationId();
                    // 视频id
                    tik.videoId = goods.getVideoId();
                    // 是否点赞视频
                    tik.collectVideo = goods.isCollectVideo();
                    // 点赞数量
                    tik.collectVideoNum = goods.getCollectVideoNum();
                    tik.mPhone = goods.getMphone();
                    // 视频封面
                    tik.coverPath = goods.getCoverPath();
                    // uId is filled only for a logged-in user; otherwise it keeps the bean's
                    // default.
                    if (SettingSPUtils.getInstance().isLogin()) {
                        tik.uId = BeanData.getUserInfo().getUserId();
                    }
                    videoList.add(tik);
                    Bundle b = new Bundle();
                    // The list goes to PlayActivity under the "videoList" key as a Serializable
                    // extra.
                    b.putSerializable("videoList", (Serializable) videoList);
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtras(b);
                    // The activity is started on the adapter's context, not on the view's context.
                    context.startActivity(intent);
                });
                // A reused holder's earlier cover load must not land on this item, and the bitmap
                // that clearing it gives back is no longer shown.
                Glide.with(context).clear(coverTarget);
                ivImage.setImageDrawable(null);
                // The target is kept so that the next bind of this holder can clear it.
                coverTarget = Glide.with(context)
                        .asBitmap()
                        .load(goods.getCoverPath())
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                //获得iv布局属性
                                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                                // 获得标准宽度
                                float standardWidth = (ScreenUtil.getScreenWidth(context) - 10) / 2;
                                // 获取图片宽度
                                int imageWidth = resource.getWidth();
                                // 获取图片高度
                                int imageHeight = resource.getHeight();

                                // The cast above needs the image view's parent to be a
                                // LinearLayout. For example, a 1080 px screen gives a width of
                                // (1080 - 10) / 2 = 535. A 600x900 cover has a ratio of 1.5, which
                                // is above 1.1, so its height is (int)(535 × 1.3333334) = 713. A
                                // 600x600 cover has a ratio of 1.0 and gets a height of 535.
                                layoutParams.width = (int) standardWidth;
                                //防止高度过高，以标准宽度为基准只允许stranded_width * SCALE的高度
                                if (imageHeight / (float) imageWidth > STANDARD_SCALE) {
                                    // The height/width ratio is computed in float, because integer
                                    // division would make 900/600 equal 1.
                                    layoutParams.height = (int) (standardWidth * SCALE);
                                } else {
                                    // iv高度等于标准宽度
                                    layoutParams.height = (int) standardWidth;
                                }
                                ivImage.setLayoutParams(layoutParams);
                                // The bitmap is set after the new size, so it is drawn at that
                                // size.
                                ivImage.setImageBitmap(resource);
                            }
                        });

                // The merchant avatar is used when present, and a null or empty one falls back to
                // the user's avatar.
                if (goods.getMerchantHeadImg() == null || "".equals(goods.getMerchantHeadImg())) {
                    Glide.with(context).load(goods.getUserHeadImageUrl()).into(video_item_mch_img);
                } else {
                    Glide.with(context).load(goods.getMerchantHeadImg()).into(video_item_mch_img);
                }

                // Relation type 3 shows the distance rounded up to two decimals. Otherwise the
                // owner, whose user id equals relationId, sees the label turned into a red delete
                // button, and anyone else an empty label. A reused holder first gets the plain label
                // back.
                video_item_distance.setText("");
                video_item_distance.setTextSize(12);
                video_item_distance.setTextColor(distanceColors);
                video_item_distance.setOnClickListener(null);
                if (goods.getRelationType() == 3) {
                    // For example, 2.001 rounds up to 2.01 and is shown as "2.01km".
                    BigDecimal bigDecimal = BigDecimal.valueOf(goods.getDistance()).setScale(2, RoundingMode.UP);
                    video_item_distance.setText(bigDecimal + "km");
                } else if (SettingSPUtils.getInstance().isLogin() && BeanData.getUserInfo().getUserId().equals(goods.getRelationId())) {
                    // This branch runs only for a logged-in user whose id equals the item's
                    // relationId, and the user id must be non-null for equals to run.
                    video_item_distance.setText("删除");
                    video_item_distance.setTextSize(16);
                    video_item_distance.setTextColor(Color.RED);
                    video_item_distance.setOnClickListener(view -> {
                        // Only the positive button sends the request, and the dialog is dismissed
                        // first.
                        new MaterialDialog.Builder(context).content("是否要删除该视频？").positiveText(com.zendanor.app.R.string.lab_yes).negativeText(com.zendanor.app.R.string.lab_no).onPositive(new MaterialDialog.SingleButtonCallback() {@Override public void onClick(MaterialDialog dialog, DialogAction which) {dialog.dismiss();

                            // The video id is appended as the id query parameter of a GET. Success
                            // shows a toast, and onError does nothing.
                            XHttp.get("/webapp/video/deleteById?id=" + goods.getVideoId()).execute(new SimpleCallBack<String>() {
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
    }
}

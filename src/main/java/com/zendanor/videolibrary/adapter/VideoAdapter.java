/*
 * Shows goods entries as RecyclerView tiles, each sized from a frame of the entry's video, with an
 * avatar and, for relation type 3, a distance. Data changes go through replaceAll, addData,
 * removeData and clear, each of which edits the internal list and then sends the matching notify
 * call. Tapping a tile turns that one entry into a single-item TiktokBean list, starts
 * PlayActivity with it and finishes the given activity when there is one.
 */
package com.zendanor.videolibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.videolibrary.PlayActivity;
import com.zendanor.videolibrary.R;
import com.zendanor.videolibrary.bean.Goods;
import com.zendanor.videolibrary.bean.TiktokBean;
import com.zendanor.videolibrary.utils.ScreenUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {
    /**
     * Adapter-owned list; replaceAll and addData copy elements into it rather than keeping the
     * list passed in.
     */
    private List<Goods> list = new ArrayList<>();

    private Context context;
    private final double STANDARD_SCALE = 1.1; //规定大于此比例的图片必须要设置成 w/h = 0.75

    /**
     * A frame taller than STANDARD_SCALE gets a tile height of width times 4/3, so a 300 px wide
     * tile becomes 400 px tall.
     */
    private final float SCALE = 4f / 3f; //图片特别长的减短处理

    /**
     * Copied into every TiktokBean built on tap; a null value reaches the player page, where the
     * like button then only shows a warning.
     */
    private Integer uId;
    /**
     * Finished right after PlayActivity is started, if not null.
     */
    private Activity activity;
    public VideoAdapter(Context context, Integer uId, Activity activity) {
        this.context = context;
        this.uId = uId;
        this.activity = activity;
    }

    /**
     * 替换所有数据
     * 注意：传递进来的数据不能和 list 是同一个
     *
     * @param list
     */
    public void replaceAll(List<Goods> list) {
        // Clearing happens first, so passing this.list itself would empty the source before addAll
        // runs. A null or empty argument leaves the adapter empty.
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 根据 position 添加数据
     *
     * @param position
     * @param list
     */
    public void addData(int position, List<Goods> list) {
        // position must lie in 0..size, or addAll throws before any notification. With 4 items,
        // position 4 appends after the last one.
        this.list.addAll(position, list);
        notifyItemRangeInserted(position, list.size());
    }

    /**
     * 删除单个数据
     *
     * @param position
     */
    public void removeData(int position) {
        // Removes by index and notifies only that row; an index outside 0..size-1 throws before
        // notifying.
        list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 清空全部数据
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row gets a OneViewHolder, whatever viewType is.
        return new OneViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
        }

        /**
         * Empty in the base class; OneViewHolder overrides it with the real binding.
         */
        void setData(Goods videoInfoBean, int position) {

        }
    }

    private class OneViewHolder extends ViewHolder {
        private ImageView ivImage,
                video_item_mch_img;
        private TextView video_item_distance;
        // The frame load of the item bound last, cleared when the holder is bound again.
        private SimpleTarget<Bitmap> frameTarget;

        public OneViewHolder(View v) {
            super(v);
            ivImage = v.findViewById(R.id.video_item_img);
            video_item_mch_img = v.findViewById(R.id.video_item_mch_img);
            video_item_distance = v.findViewById(R.id.video_item_distance);
        }

        @Override
        void setData(Goods goods, int position) {
            if(goods != null){
                // The bean is built from the goods fields when the tile is tapped, with a null pid
                // or mid becoming 0 and the merchant avatar also used as dynamicCover.
                ivImage.setOnClickListener(event -> {
                    ArrayList<TiktokBean> videoList = new ArrayList<>();
                    TiktokBean video = new TiktokBean();
                    video.pId = (null == goods.getPid() ? 0 : goods.getPid().intValue());
                    video.coverImgUrl = goods.getImgUrl();
                    video.title = goods.getName();
                    video.videoDownloadUrl = goods.getVideoInfoAddress();
                    video.distance = goods.getDistance();
                    video.address = goods.getAddress();
                    video.dynamicCover = goods.getMerchantHeadImg();
                    video.price = goods.getPrice();
                    video.mId = (null != goods.getMid() ?goods.getMid().intValue() :0);
                    video.merchantHeadImg = goods.getMerchantHeadImg();
                    video.userHeadImageUrl = goods.getUserHeadImageUrl();
                    video.mLong = goods.getMlong();
                    video.mLat = goods.getMlat();
                    video.relationType = goods.getRelationType();
                    video.relationId = goods.getRelationId();
                    video.videoId = goods.getVideoId();
                    video.collectVideo = goods.isCollectVideo();
                    video.collectVideoNum = goods.getCollectVideoNum();
                    video.uId = uId;
                    video.mPhone = goods.getMphone();
                    videoList.add(video);

                    Bundle bundle = new Bundle();
                    // The one-item ArrayList travels as a serializable extra under the key
                    // "videoList".
                    bundle.putSerializable("videoList", videoList);

                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                    if(activity != null){
                        activity.finish();
                    }
                });
                // The tile is sized from the frame at 100 microseconds, once that bitmap has
                // loaded. A reused holder's earlier load must not land on this item, and the bitmap
                // that clearing it gives back is no longer shown.
                Glide.with(context).clear(frameTarget);
                ivImage.setImageDrawable(null);
                frameTarget = Glide.with(context).setDefaultRequestOptions(new RequestOptions().frame(100).centerCrop()).asBitmap().load(goods.getVideoInfoAddress()).into((new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        //获取图片宽高
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivImage.getLayoutParams();
                        float screenWidth = ScreenUtil.getScreenWidth(context);
                        // Half the screen width minus 10 px, truncated to int before dividing: on
                        // a 1080 px screen, (1080 - 10) / 2 = 535.
                        int cWidth = (int) (screenWidth - 10) / 2;
                        lp.width = cWidth;
                        int imageWidth = resource.getWidth();
                        int imageHeight = resource.getHeight();
                        // Height over width: a 720×1280 frame gives 1.78, which is above 1.1, so a
                        // 535 px tile gets (int)(535 × 4/3) = 713 px of height. A landscape frame
                        // gives a square tile instead.
                        double scale = (double) imageHeight / (double) imageWidth;
                        if (scale > STANDARD_SCALE) {//如果超过规定长宽比
                            lp.height = (int) (cWidth * SCALE); //则需要重置imageView的高度,具体规定的比例看上面的SCALE值
                        } else {
                            lp.height = cWidth;
                        }
                        ivImage.setLayoutParams(lp);
                        ivImage.setImageBitmap(resource);
                    }
                }));
                // Relation type 3 shows the merchant avatar and the distance rounded up to two
                // decimals, for example 0.5 shows as "0.50km"; other entries show the user avatar.
                if(goods.getRelationType() == 3){
                    Glide.with(context).load(goods.getMerchantHeadImg()).into(video_item_mch_img);
                    BigDecimal bigDecimal = BigDecimal.valueOf(goods.getDistance()).setScale(2, RoundingMode.UP);
                    video_item_distance.setText(bigDecimal+"km");
                }else{
                    Glide.with(context).load(goods.getUserHeadImageUrl()).into(video_item_mch_img);
                    // 复用的条目不保留上一条的距离
                    video_item_distance.setText("");
                }

            }

        }

    }
}

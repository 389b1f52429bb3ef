/*
 * Supplies full-screen video pages to a ViewPager from a list of TiktokBean items. Detached page
 * views are recycled through a pool, and each page's video URL gets a preload task while the page
 * is attached. instantiateItem takes a pooled view or inflates a new one, then binds the avatar,
 * cover, like state and optional goods panel. It also wires clicks that open other screens by
 * class name, call the like or unlike endpoint, open a chat after a server lookup, or share
 * through a helper loaded by reflection. destroyItem detaches the view, drops the preload task
 * looked up by the same position and returns the view to the pool.
 */
package com.zendanor.videolibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import cn.brimetec.chat.kit.Config;
import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.brimetec.chat.kit.net.Callback;
import cn.brimetec.chat.kit.net.OKHttpHelper;

import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.JsonObject;
import com.zendanor.videolibrary.R;
import com.zendanor.videolibrary.bean.TiktokBean;
import com.zendanor.videolibrary.utils.PreloadManager;
import com.zendanor.videolibrary.widget.TikTokView;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TiktokAdapter extends PagerAdapter {

    /**
     * 视频数据
     */
    private List<TiktokBean> mVideoBeans;

    /**
     * Holds views that destroyItem has detached, waiting for reuse. Each view keeps its ViewHolder
     * in its tag, which is why instantiateItem can cast getTag() for a pooled view instead of
     * searching the layout again.
     */
    private List<View> mViewPool = new ArrayList<>();

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show in getCount
     * and in pages bound afterwards. A null list simply yields zero pages.
     */
    public TiktokAdapter(List<TiktokBean> list) {
        this.mVideoBeans = list;
    }

    @Override
    public int getCount() {
        return mVideoBeans == null ? 0 : mVideoBeans.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the page key, so an identity check is
        // all that is needed here.
        return view == object;
    }

 

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        Context context = container.getContext();
        View view = null;
        // The first pooled view is reused whenever one exists. Its holder and click listeners
        // still belong to the item it showed before, so each view and listener bound below must be
        // set again for this item.
        if (mViewPool.size() > 0) {
            view = mViewPool.get(0);
            mViewPool.remove(0);
        }

        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tik_tok, container, false);
            holder = new ViewHolder(view);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        TiktokBean item = mVideoBeans.get(position);

        //根据 URL 添加预加载任务
        PreloadManager.getInstance(context).addPreloadTask(item.videoDownloadUrl, position);
        // The merchant avatar is used when it is neither null nor empty; otherwise the user avatar
        // URL is loaded as it stands.
        if (null != item.merchantHeadImg && !"".equals(item.merchantHeadImg)) {
            Glide.with(context).load(item.merchantHeadImg).into(holder.tiktok_header_img);
        } else {
            Glide.with(context).load(item.userHeadImageUrl).into(holder.tiktok_header_img);
        }
        // Fixed once per page and captured by the share callbacks below. Relation type 3 pages put
        // the product id in pId and leave videoId blank, while other pages leave pId blank and
        // append the video id.
        String shareUrl;
        // Only relation type 3 shows the goods panel and the chat button and makes the avatar open
        // the shop. The other branch hides both panels and points the avatar at the poster's video
        // list instead.
        if (item.relationType == 3) {
            shareUrl = "https://share.example/app_h5/#/pages/video/video?pId=" + item.pId + "&videoId=";
            //推广的是商品
            holder.tiktok_goods_info.setVisibility(View.VISIBLE);
            Glide.with(context).load(item.coverImgUrl).into(holder.tiktok_goods_img);
            holder.mTitle.setText(item.title);
            holder.mTitle.setText(item.title);
            holder.tiktok_goods_price.setText("￥" + item.price);
            // Rounds up to two decimals, away from zero: 1.231 shows as "1.24km", and 1.2 shows as
            // "1.20km" because the scale is fixed at two.
            BigDecimal bigDecimal = BigDecimal.valueOf(item.distance).setScale(2, RoundingMode.UP);
            holder.tiktok_goods_address.setText("地址：" + item.address);
            holder.tiktok_goods_distance.setText("距离：" + bigDecimal + "km");
            // Opens the goods detail screen by explicit package and class name, passing the
            // product id, dynamic cover, distance, address and cover image as extras. CLEAR_TOP
            // only has an effect if that screen is already in the task.
            holder.tiktok_goods_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("pId", item.pId);
                    intent.putExtra("mPic", item.dynamicCover);
                    intent.putExtra("distance", item.distance);
                    intent.putExtra("address", item.address);
                    intent.putExtra("imgUrl", item.coverImgUrl);
                    intent.setClassName("com.zendanor.app", "com.zendanor." +
                            "app.ui.home.activity.GoodsDetailActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            });
            // On goods pages the avatar opens the shop screen for the merchant id mId.
            holder.tiktok_header_img.setOnClickListener((event) ->{

                Intent intent = new Intent();
                intent.putExtra("mId", item.mId);
                intent.setClassName("com.zendanor.app", "com.zendanor." +
                        "app.ui.shop.activity.ShopActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            });

            holder.tiktok_chat.setVisibility(View.VISIBLE);
            // The chat button first asks the IM server for the account registered under the
            // merchant phone plus a "_mch" suffix. A conversation screen is opened only from
            // onSuccess.
            holder.tiktok_chat.setOnClickListener((event) -> {
                Map<String,Object> params = new HashMap<>();
                params.put("mobile",item.mPhone+"_mch");
                OKHttpHelper.postWhitSign("http://"+ Config.IM_SERVER_HOST+":18080/admin/user/get_info", params, new Callback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        Intent intent = new Intent(context, ConversationActivity.class);
                        ConversationInfo newConversationInfo = new ConversationInfo();
                        // The response must carry a userId field; it becomes the peer of a single
                        // chat, and only the Conversation object is put in the intent.
                        newConversationInfo.conversation = new Conversation(Conversation.ConversationType.Single, data.get("userId").getAsString());
                        newConversationInfo.timestamp = new Date().getTime();
                        intent.putExtra("conversation", newConversationInfo.conversation);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onFailure(int code, String msg) {

                    }
                });
            });

        } else {
            shareUrl = "https://share.example/app_h5/#/pages/video/video?pId=&videoId=" + item.videoId;
            // Both panels are hidden and the title emptied explicitly, since a pooled view may
            // still show them from a goods page.
            holder.tiktok_goods_info.setVisibility(View.GONE);
            holder.tiktok_chat.setVisibility(View.GONE);
            holder.mTitle.setText("");
            // On non-goods pages the avatar opens the poster's video list, passing relationId as a
            // string uId. Only null is checked when picking the image extra here, so an empty
            // merchant avatar string is still the one passed.
            holder.tiktok_header_img.setOnClickListener((event) ->{
                Intent intent = new Intent();
                intent.putExtra("uId", item.relationId + "");
                intent.putExtra("imgUrl", null != item.merchantHeadImg ? item.merchantHeadImg : item.userHeadImageUrl);
                intent.setClassName("com.zendanor.app", "com.zendanor." +
                        "app.ui.mine.activity.MyVideoActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            });

        }
        // 预览缩略图
        Glide.with(context)
                .load(item.coverPath)
                .apply(new RequestOptions()
                        .placeholder(android.R.color.black))
                .into(holder.mThumb);

        // Lambdas need an effectively final local, so the holder is copied; the like callback
        // updates the icon and count through this copy once the request returns.
        ViewHolder finalHolder = holder;
        // A null uId stops with a warning toast before any request is sent. Otherwise the endpoint
        // is chosen from the item's current collectVideo flag. Only a successful response flips
        // the flag and moves the count by one: a liked item with 5 becomes unliked with 4.
        holder.tiktok_like.setOnClickListener((v) -> {
            if (item.uId == null) {
                XToastUtils.warning("您还未登录");
                return;
            }
            String url = "/webapp/video/likeVideo?uId=" + item.uId + "&vId=" + item.videoId;
            if (item.collectVideo) {
                url = "/webapp/video/cancelLikeVideo?uId=" + item.uId + "&vId=" + item.videoId;
            }
            XHttp.post(url).execute(new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String result) throws Throwable {
                    if (item.collectVideo) {
                        item.collectVideo = false;
                        item.collectVideoNum--;
                        finalHolder.tiktok_like_img.setImageResource(R.drawable.app_collection);
                        finalHolder.tiktok_like_text.setText(item.collectVideoNum + "");
                    } else {
                        item.collectVideoNum++;
                        item.collectVideo = true;
                        finalHolder.tiktok_like_img.setImageResource(R.drawable.app_collectioned);
                        finalHolder.tiktok_like_text.setText(item.collectVideoNum + "");
                    }
                }

                @Override
                public void onError(ApiException e) {

                }
            });
        });
        // The initial icon and count come from the item, which the like callback mutates, so a
        // page rebuilt after a toggle shows the updated state.
        if (item.collectVideo) {
            holder.tiktok_like_img.setImageResource(R.drawable.app_collectioned);
            holder.tiktok_like_text.setText(item.collectVideoNum + "");
        } else {
            holder.tiktok_like_img.setImageResource(R.drawable.app_collection);
            holder.tiktok_like_text.setText(item.collectVideoNum + "");
        }


        // Sharing first extracts the video frame at 100 microseconds as a centre-cropped
        // thumbnail. When it loads, a two-item sheet offers the share targets; if it fails, the
        // helper is invoked directly. The helper class and its method are found by name through
        // the context's class loader, and any reflection error only ends in printStackTrace.
        holder.tiktok_share.setOnClickListener((v) -> {
            ClassLoader classLoader = context.getClassLoader();
            try {
                Glide.with(context)
                        .setDefaultRequestOptions(new RequestOptions()
                                .frame(100)
                                .centerCrop())
                        .asBitmap().load(item.videoDownloadUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                try {
                                    // The parameter types must match the declared shareVideo
                                    // signature exactly, including Integer for the last argument;
                                    // the int literals passed later are boxed to fit it.
                                    Class classType = classLoader.loadClass("com.zendanor.app.utils.WxShareUtils");
                                    Method m = classType.getDeclaredMethod("shareVideo", Context.class, String.class, String.class, String.class, String.class, Bitmap.class, Integer.class);
                                    new BottomSheet.BottomGridSheetBuilder(context)
                                            .addItem(R.drawable.icon_more_operation_share_friend, "分享到微信", 0, 0)
                                            .addItem(R.drawable.icon_more_operation_share_moment, "分享到朋友圈", 1, 0)
                                            .setOnSheetItemClickListener((dialog, itemView) -> {
                                                dialog.dismiss();
                                                // Item tags 0 and 1 are the ids given to addItem
                                                // above. They map to helper type 1 and type 2
                                                // respectively; any other tag does nothing.
                                                int tag = (int) itemView.getTag();
                                                switch (tag) {
                                                    case 0:
                                                        try {
                                                            m.invoke(classType, context, null, shareUrl, "我分享了一条视频，快来看看吧", item.title, resource, 1);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                    case 1:
                                                        try {
                                                            m.invoke(classType, context, null, shareUrl, "我分享了一条视频，快来看看吧", item.title, resource, 2);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                }
                                            })
                                            .build()
                                            .show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                Class classType = null;
                                try {
                                    // Without a thumbnail, the helper is called at once with a
                                    // null bitmap and type 1, with no sheet.
                                    classType = classLoader.loadClass("com.zendanor.app.utils.WxShareUtils");
                                    Method m = classType.getDeclaredMethod("shareVideo", Context.class, String.class, String.class, String.class, String.class, Bitmap.class, Integer.class);
                                    m.invoke(classType, context, null, shareUrl, "我分享了一条视频，快来看看吧", item.title, null, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }


                        });


            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Records which adapter position this view now shows, updated on every bind including
        // reuse.
        holder.mPosition = position;
        // PagerAdapter expects the adapter to attach the page itself; the same view is returned as
        // the key that isViewFromObject compares.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        // Indexes mVideoBeans by position again. The item there must be the one the page was
        // created for, or another URL's preload task is removed, and a shrunk list makes get
        // throw.
        TiktokBean tiktokBean = mVideoBeans.get(position);
        PreloadManager.getInstance(container.getContext()).removePreloadTask(tiktokBean.videoDownloadUrl);
        // The view keeps its tag and its old listeners; instantiateItem overwrites them when it
        // takes the view back out.
        mViewPool.add(view);
    }

    public static class ViewHolder {
        /**
         * 视频容器
         */
        public FrameLayout mPlayerContainer;
        /**
         * 缩略图
         */
        public ImageView mThumb;

        /**
         * 控制器
         */
        public TikTokView mTikTokView;
        /**
         * 视频标题
         */
        public TextView mTitle;
        /**
         * 当前播放位置
         */
        public int mPosition;
        /**
         * Goods panel views, filled only on relation type 3 pages.
         */
        public ImageView tiktok_goods_img;
        public TextView tiktok_goods_price,
                tiktok_goods_address,
                tiktok_goods_distance;
        public ImageView tiktok_header_img,
                tiktok_like_img;
        public TextView tiktok_like_text;
        public LinearLayout tiktok_goods_info;
        /**
         * Clickable rows; the chat row is visible only on relation type 3 pages.
         */
        public LinearLayout tiktok_share,
                tiktok_like,
                tiktok_chat;


        /**
         * Looks up all child views once per inflated page and stores itself as the view's tag.
         * Title and thumbnail are found inside the TikTokView controller rather than the page
         * root, so that view must exist in item_tik_tok.
         */
        ViewHolder(View itemView) {
            tiktok_goods_info = itemView.findViewById(R.id.tiktok_goods_info);
            mTikTokView = itemView.findViewById(R.id.tiktok_View);
            mTitle = mTikTokView.findViewById(R.id.tv_title);
            mThumb = mTikTokView.findViewById(R.id.iv_thumb);
            mPlayerContainer = itemView.findViewById(R.id.container);
            tiktok_goods_img = itemView.findViewById(R.id.tiktok_goods_img);
            tiktok_goods_price = itemView.findViewById(R.id.tiktok_goods_price);
            tiktok_goods_address = itemView.findViewById(R.id.tiktok_goods_address);
            tiktok_goods_distance = itemView.findViewById(R.id.tiktok_goods_distance);
            tiktok_header_img = itemView.findViewById(R.id.tiktok_header_img);
            tiktok_share = itemView.findViewById(R.id.tiktok_share);
            tiktok_like = itemView.findViewById(R.id.tiktok_like);
            tiktok_chat = itemView.findViewById(R.id.tiktok_chat);
            tiktok_like_img = itemView.findViewById(R.id.tiktok_like_img);
            tiktok_like_text = itemView.findViewById(R.id.tiktok_like_text);
            itemView.setTag(this);
        }
    }
}

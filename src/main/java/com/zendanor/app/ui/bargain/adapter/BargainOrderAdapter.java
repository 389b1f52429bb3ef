/*
 * Binds each bargain order row from raw JSON in the same way as the plain bargain list, then adds
 * sharing and buying. After the spec lookup fills the image, price and bargain texts, three
 * buttons are wired. One confirms and sends a bargain request for the share id and current user.
 * One loads the spec image as a bitmap and shares a bargain web page through WxShareUtils, and one
 * opens BargainOrderActivity. Each listener captures values from the item bound at that moment.
 */
package com.zendanor.app.ui.bargain.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.WxShareUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.activity.BargainOrderActivity;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.app.ActivityUtils;

public class BargainOrderAdapter extends BaseRecyclerAdapter<JsonObject> {

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonObject item) {
        JsonObject product = item.get("product").getAsJsonObject();
        JsonObject data = product.get("data").getAsJsonObject();
        GoodsDetail goods = new Gson().fromJson(data.get("goods").getAsJsonObject(), GoodsDetail.class);
        GoodsDetailBean simulatedDATA = new Gson().fromJson(data.get("simulatedDATA").getAsJsonObject(), GoodsDetailBean.class);
        JsonObject cfg = item.get("cfg").getAsJsonObject();
        JsonObject share = item.get("share").getAsJsonObject();
        item.get("selectInfos").getAsJsonArray();
        double helpBargainPrice = item.get("helpBargainPrice").getAsDouble();
        int bargainCount = item.get("bargainCount").getAsInt();
        int helpBargainCount = item.get("helpBargainCount").getAsInt();
        // Every key read here must be present in the payload; a missing one makes item.get return
        // null and the bind throw.
        int bargainPrice = item.get("bargainPrice").getAsInt();
        int cfgSpecId = cfg.get("specId").getAsInt();
        int shId = share.get("shId").getAsInt();
        //加载图片
        String imgUrl = "";
        double price = 0;
        String difference = "";
        int stock = 0;
        // Picks the spec whose id equals cfg's specId. With no match, price and stock remain 0 and
        // the shown spec text stays at its initial value.
        for (int i = 0; i < simulatedDATA.getDifference().size(); i++) {
            if (cfgSpecId == simulatedDATA.getDifference().get(i).getId()) {
                imgUrl = simulatedDATA.getDifference().get(i).getImgUrl();
                price = simulatedDATA.getDifference().get(i).getPrice();
                difference = simulatedDATA.getDifference().get(i).getDifference();
                stock = simulatedDATA.getDifference().get(i).getStock();
                break;
            }
        }
        ImageView item_bargain_goods_img = holder.findViewById(R.id.item_bargain_goods_img);
        Glide.with(item_bargain_goods_img.getContext()).load(imgUrl).into(item_bargain_goods_img);
        //加载价格信息
        holder.text(R.id.item_bargain_price, "原价:￥" + price + "元；砍价后:￥" + (price - bargainPrice) + "元");
        holder.text(R.id.item_bargain_info, "属性值/规格尺寸:" + difference + "；库存:" + stock);

        //加载砍价信息
        holder.text(R.id.item_bargain_bargain_info, "砍价金额:￥" + bargainPrice + "元；已砍:￥" + helpBargainPrice + "元；共砍:" + bargainCount + "刀");
        // The remaining count is total cuts minus helper cuts, so bargainCount 3 with
        // helpBargainCount 1 displays 2 more friends needed.
        holder.text(R.id.item_bargain_friend, "朋友" + helpBargainCount + "次已砍,还差" + (bargainCount - helpBargainCount) + "个朋友");
        //砍一刀
        TextView bargain_btn = holder.findViewById(R.id.item_bargain_btn);
        bargain_btn.setOnClickListener(v -> {
            new MaterialDialog.Builder(v.getContext())
                    .content("是否要砍一刀？")
                    .positiveText(R.string.lab_yes)
                    .negativeText(R.string.lab_no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Sent only after the user confirms. The query carries the share id
                            // and the logged-in user's id, and the server's reply text is toasted
                            // directly.
                            XHttp.get("/webapp/bargain?" +
                                    "shId=" + shId + "&uId=" + BeanData.getUserInfo().getUserId()).execute(new SimpleCallBack<String>() {
                                @Override
                                public void onSuccess(String s) throws Throwable {
                                    XToastUtils.success(s);
                                }

                                @Override
                                public void onError(ApiException e) {
                                    XToastUtils.error(e.getMessage());
                                }
                            });
                        }
                    })
                    .show();
        });
        //分享到微信
        TextView share_btn = holder.findViewById(R.id.item_bargain_share_btn);
        // Copied into a separate local because imgUrl is reassigned in the loop and so cannot be
        // captured by the lambda below.
        String shareImgUrl = imgUrl;
        share_btn.setOnClickListener(v -> {
            // The image is fetched only when share is tapped, then handed to the share call as the
            // thumbnail.
            Glide.with(share_btn.getContext()).asBitmap().load(shareImgUrl).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    WxShareUtils.shareWeb(share_btn.getContext(), "YOUR_WECHAT_APP_ID", "https://shop.example/bargain?shId=" + shId, "请好友帮忙砍一刀", "我在【示例商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。谢谢！", resource, 1);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    // If the image fails to load, the page is still shared with a null thumbnail,
                    // so sharing does not depend on the image.
                    WxShareUtils.shareWeb(share_btn.getContext(), "YOUR_WECHAT_APP_ID", "https://shop.example/bargain?shId=" + shId, "请好友帮忙砍一刀", "我在【示例商城】购买这款商品砍价比较便宜，请好友帮忙砍一刀。谢谢！", null, 1);
                }
            });
        });
        //购买
        TextView buy_btn = holder.findViewById(R.id.item_bargain_buy_btn);
        buy_btn.setOnClickListener(v -> {
            // Opens the order screen with status 1 whichever row was tapped; nothing from item is
            // passed along.
            ActivityUtils.startActivity(BargainOrderActivity.class, "status", 1);
        });
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Row layout for bargain orders; besides the views shared with the plain list, it must
        // hold the share and buy buttons.
        return R.layout.item_bargain_order_layout;
    }
}

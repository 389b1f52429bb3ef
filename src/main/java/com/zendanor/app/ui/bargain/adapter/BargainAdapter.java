/*
 * Binds one bargain entry per row from raw JSON: the item carries a product whose data holds a
 * spec list, plus cfg, share and bargain counters. bindData finds the spec chosen in cfg, then
 * fills the image, price, spec and bargain texts. It attaches a button that, after a yes/no
 * confirmation dialog, sends a bargain request for the share id and the current user. Nothing is
 * kept between rows; every value comes from the item passed in.
 */
package com.zendanor.app.ui.bargain.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

public class BargainAdapter extends BaseRecyclerAdapter<JsonObject> {


    @Override
    protected void bindData(RecyclerViewHolder holder, int position, JsonObject item) {
        JsonObject product = item.get("product").getAsJsonObject();
        JsonObject data = product.get("data").getAsJsonObject();
        GoodsDetail goods = new Gson().fromJson(data.get("goods").getAsJsonObject(), GoodsDetail.class);
        GoodsDetailBean simulatedDATA = new Gson().fromJson(data.get("simulatedDATA").getAsJsonObject(), GoodsDetailBean.class);
        JsonObject cfg = item.get("cfg").getAsJsonObject();
        JsonObject share = item.get("share").getAsJsonObject();
        item.get("selectInfos").getAsJsonArray();
        // If any of these keys is missing, item.get returns null and the bind fails with a
        // NullPointerException, so the payload must include them all.
        double helpBargainPrice = item.get("helpBargainPrice").getAsDouble();
        int bargainCount = item.get("bargainCount").getAsInt();
        int helpBargainCount = item.get("helpBargainCount").getAsInt();
        int bargainPrice = item.get("bargainPrice").getAsInt();
        int cfgSpecId = cfg.get("specId").getAsInt();
        int shId = share.get("shId").getAsInt();
        //加载图片
        String imgUrl = "";
        double price = 0;
        String difference = "";
        int stock = 0;
        // Linear search of the spec list for the entry whose id equals cfg's specId; the first
        // match wins. If none matches, price and stock stay 0 and the texts keep their initial
        // values.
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
        // Friends still needed is total cuts minus cuts already made by helpers, so 5 total and 2
        // made shows 3 remaining.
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
                            // Runs only on the dialog's yes button. The GET carries the captured
                            // shId and the logged-in user's id, and the response body is shown
                            // as-is in a success toast.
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
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Row layout for the plain bargain list; it must contain every view id that bindData looks
        // up.
        return R.layout.item_bargain_layout;
    }
}

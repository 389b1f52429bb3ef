/*
 * Binds zero-buy orders into list rows that show the merchant, the first product's name and image,
 * and the original price. Tapping a row fetches the bargain progress for the order's shId. A
 * dialog then shows the cuts made, the amount cut and the cuts still needed. The negative button
 * stores the order as JSON under order_detail and opens ZeroBuyDetailActivity. The positive button
 * does the same once every cut is made, and otherwise sends a bargain request for the shId and the
 * user's id.
 */
package com.zendanor.app.ui.bargain.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.BargainCfg;
import com.zendanor.app.bean.Order;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.activity.ZeroBuyDetailActivity;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xutil.app.ActivityUtils;

public class ZeroBuyOrderAdapter extends BaseRecyclerAdapter<Order> {
    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_zero_buy_order_layout;
    }

    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Order item) {
        // If the product list is empty, p stays a new blank product, so the row still binds
        // without calling get(0) on an empty list.
        Order.productStructList p = new Order.productStructList();
        if (item.getProductStructList().size() > 0)
            p = item.getProductStructList().get(0);
        holder.text(R.id.item_zero_buy_mch_name, item.getMerchantName());
        holder.text(R.id.item_zero_buy_good_name, p.getName());
        holder.text(R.id.item_zero_buy_info, "原价:￥" + item.getPrice());
        holder.text(R.id.item_zero_buy_good_info, "原价:￥" + item.getPrice());
        ImageView mGPic = holder.findViewById(R.id.item_zero_buy_good_img);
        Glide.with(mGPic.getContext()).load(p.getImgUrl()).into(mGPic);
        holder.findViewById(R.id.item_zero_buy).setOnClickListener(view -> {
            // Bargain info is requested on each tap rather than at bind time, so the dialog
            // reflects the progress at that moment.
            XHttp.get("/webapp/bargain/getBargainInfo?shId="+item.getShId())
                 .execute(new SimpleCallBack<JsonArray>() {
                     @Override
                     public void onSuccess(JsonArray response) throws Throwable {
                         // The response must be a non-empty array. Only its first object is read,
                         // for cfg, helpBargainCount, bargainCount and helpBargainPrice.
                         JsonObject jsonObject = response.get(0).getAsJsonObject();
                         BargainCfg cfg = new Gson().fromJson(jsonObject.get("cfg").getAsJsonObject(), BargainCfg.class);
                         int nowhelpCount= jsonObject.get("helpBargainCount").getAsInt();
                         int mcount= jsonObject.get("bargainCount").getAsInt();
                         double nowprice = jsonObject.get("helpBargainPrice").getAsDouble();
                         MaterialDialog.Builder baseDialog = new MaterialDialog.Builder(holder.findViewById(R.id.item_zero_buy).getContext()).iconRes(R.drawable.icon_tip).title(R.string.tip_infos);
                         // Cuts still needed are bargainCount minus helpBargainCount. With 5
                         // allowed and 3 made, the dialog says 2 remain and the positive button
                         // offers to bargain now. At 0 remaining, that button is labelled for
                         // taking the item at zero cost.
                         baseDialog.content("已砍"+nowhelpCount+"刀："+nowprice+"元；\n还差："+ (mcount-nowhelpCount) +"刀。")
                                   .positiveText(mcount-nowhelpCount > 0 ? "立即砍价":"0元免拿")
                                   .negativeText("直接购买")
                                   .onNegative(new MaterialDialog.SingleButtonCallback() {
                                       @Override
                                       public void onClick(MaterialDialog dialog, DialogAction which) {
                                           // Direct purchase skips bargaining: the order is stored
                                           // as JSON under order_detail and the detail screen
                                           // opens before the dialog closes.
                                           SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
                                           ActivityUtils.startActivity(ZeroBuyDetailActivity.class);
                                           dialog.dismiss();
                                       }
                                   }).onPositive(new MaterialDialog.SingleButtonCallback() {
                             @Override
                             public void onClick(MaterialDialog dialog, DialogAction which) {
                                 // The dialog closes before either branch runs.
                                 dialog.dismiss();
                                 // Bargaining is complete: go straight to the order detail
                                 if(mcount == nowhelpCount){
                                     SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
                                     ActivityUtils.startActivity(ZeroBuyDetailActivity.class);
                                 }else {
                                     // The bargain request sends the order's shId and the user id
                                     // from BeanData.getUserInfo() as query parameters.
                                     XHttp.get("/webapp/bargain?shId="+item.getShId()+"&uId="+BeanData.getUserInfo().getUserId())
                                          .execute(new SimpleCallBack<String>() {
                                              @Override
                                              public void onSuccess(String response) throws Throwable {
                                                  // A successful response body is shown as it is in an
                                                  // info toast.
                                                  XToastUtils.info(response);
                                              }

                                              @Override
                                              public void onError(ApiException e) {
                                                    // Error code 5010 is treated as a successful cut and
                                                    // reported as one; any other error code shows
                                                    // nothing.
                                                    if(e.getCode() == 5010){
                                                        XToastUtils.success("砍价成功");
                                                    }
                                              }
                                          });
                                 }
                             }
                         }).show();
                     }

                     @Override
                     public void onError(ApiException e) {}
                });
        });


    }
}

/*
 * Renders a list of orders. Each row shows the order code, merchant, status label, product-entry
 * count and total, plus a nested list of the order's line items. The order's status decides which
 * action buttons are shown. Pay, cancel and detail each store the order as JSON under the
 * "order_detail" preference before opening the order detail screen. The contact button looks up
 * the merchant's chat user on the IM server and opens a single chat. The inner ItemAdapter shows
 * each line item with a refund button whose label and tap action follow that item's own refund
 * state.
 */
package com.zendanor.app.ui.mine.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.brimetec.chat.kit.Config;
import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.brimetec.chat.kit.net.Callback;
import cn.brimetec.chat.kit.net.OKHttpHelper;

import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.model.ConversationInfo;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Order;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.ui.mine.activity.OrderDetailActivity;
import com.zendanor.app.ui.mine.activity.RefundActivity;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.KeyboardUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.DialogLoader;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.dialog.strategy.InputInfo;
import com.xuexiang.xutil.app.ActivityUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends BaseRecyclerAdapter<Order> {

    /**
     * Indexed directly by the order status, so the status must be 0 to 5. For example, status 3
     * shows the label at index 3, and index 0 is the label for all orders.
     */
    private String[] statusLabels = new String[]{"全部", "待付款", "待发货", "待收货", "已完成", "已取消"};
    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Order item) {
        holder.text(R.id.item_order_order_code,"订单号："+item.getOrderCode());
        holder.text(R.id.item_order_mch_name,item.getMerchantName());
        holder.text(R.id.item_order_status,statusLabels[item.getStatus()]);
        // The count is the number of product entries, not the sum of their quantities: two entries
        // of num 3 each show as 2.
        holder.text(R.id.item_order_order_num,"共"+item.getProductStructList().size()+"件商品 合计：");
        holder.text(R.id.item_order_order_price,"￥"+item.getPrice());
        RoundButton btn_cancel = holder.findViewById(R.id.item_order_btn_cancel);
        RoundButton btn_pay = holder.findViewById(R.id.item_order_btn_pay);
        RoundButton btn_detail = holder.findViewById(R.id.item_order_btn_detail);
        RoundButton btn_take = holder.findViewById(R.id.item_order_btn_take);
        RoundButton btn_evaluate = holder.findViewById(R.id.item_order_btn_evaluate);
        RoundButton btn_contact = holder.findViewById(R.id.item_order_btn_contact);
        // A recycled row may still show another order's buttons, so all start hidden and only
        // statuses 1 to 4 show theirs.
        btn_cancel.setVisibility(View.GONE);
        btn_pay.setVisibility(View.GONE);
        btn_detail.setVisibility(View.GONE);
        btn_take.setVisibility(View.GONE);
        btn_evaluate.setVisibility(View.GONE);
        // Statuses 0 and 5 match no case, so those rows keep every reset button hidden.
        switch (item.getStatus()) {
            case 1:
                btn_cancel.setVisibility(View.VISIBLE);
                btn_pay.setVisibility(View.VISIBLE);
                break;
            case 2:
                // In status 2 the detail button appears only when the order is not flagged as a
                // refund.
                if(item.isRefund()){
                    btn_detail.setVisibility(View.GONE);
                }else{
                    btn_detail.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                btn_take.setVisibility(View.VISIBLE);
                break;
            case 4:
                btn_evaluate.setVisibility(View.VISIBLE);
                break;
        }

        // A fresh adapter is built for each bind from this order's product list, status and code,
        // and it is attached to the nested list at the end.
        ItemAdapter itemAdapter = new ItemAdapter(holder.getContext(), item.getProductStructList(), item.getStatus(),item.getOrderCode());
        btn_pay.setOnClickListener(view -> {
            // The whole Order, including its product list, is serialized into one shared
            // preference key, so only the most recently tapped order is kept there.
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(OrderDetailActivity.class);
        });
        btn_cancel.setOnClickListener(view -> {
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(OrderDetailActivity.class);
        });
        btn_detail.setOnClickListener(view -> {
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(OrderDetailActivity.class);
        });
        btn_contact.setOnClickListener(view -> {
            Map<String, String> params = new HashMap<>();
            // The merchant's mobile with the "_mch" suffix is the lookup key: a mobile value X is
            // sent as "X_mch".
            params.put("mobile", item.getMerchantMobile()+"_mch");
            // This is a signed POST to the IM server's admin user-info endpoint on port 18080; the
            // result must carry "userId", the chat id of the merchant.
            OKHttpHelper.postWhitSign("http://"+ Config.IM_SERVER_HOST+":18080/admin/user/get_info",params,new Callback<JsonObject>(){
                @Override
                public void onSuccess(JsonObject result) {
                    Intent intent = new Intent(btn_contact.getContext(), ConversationActivity.class);
                    ConversationInfo conversationInfo = new ConversationInfo();
                    conversationInfo.conversation = new Conversation(Conversation.ConversationType.Single, result.get("userId").getAsString());
                    // Only the conversation goes into the intent; the timestamp set here stays on
                    // the local ConversationInfo.
                    conversationInfo.timestamp = new Date().getTime();
                    intent.putExtra("conversation", conversationInfo.conversation);
                    btn_contact.getContext().startActivity(intent);
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    // 253: the merchant has no chat account
                    if (errCode == 253) {
                        // The callback runs on a network thread, so the toast is posted to the
                        // main thread.
                        new Handler(Looper.getMainLooper()).post(() -> XToastUtils.info("该商户未注册聊天"));
                    }
                }
            });
        });
        // The nested list gets the new adapter on every bind, so a recycled row drops the previous
        // order's items.
        RecyclerView itemRecyclerView = holder.itemView.findViewById(R.id.item_order_list_item);
        WidgetUtils.initRecyclerView(itemRecyclerView);
        itemRecyclerView.setAdapter(itemAdapter);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_order_item_layout;
    }

    /**
     * Plain RecyclerView adapter for one order's line items. It keeps that order's status, which
     * decides whether the refund button shows, and its code, which RefundActivity receives.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyItemViewHolder> {
        private Context mContext;
        private List<Order.productStructList> mDatas;

        /**
         * Boxed Integer compared with int literals below, so it is unboxed and must not be null.
         */
        private Integer status;
        private String orderCode;

        public ItemAdapter(Context context, List<Order.productStructList> data, Integer status,String orderCode) {
            this.mContext = context;
            this.mDatas = data;
            this.status = status;
            this.orderCode = orderCode;
        }

        @Override
        public MyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the create-order goods item layout, which also holds the refund button looked
            // up in MyItemViewHolder.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_create_order_goods_list_item, parent, false);
            return new MyItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyItemViewHolder holder, int position) {
            Order.productStructList item = mDatas.get(position);
            holder.productName.setText(item.getName());
            holder.productPrice.setText("￥"+item.getPrice());
            holder.productNum.setText("x"+item.getNum());
            holder.productSku.setText(item.getSpecJson());
            RoundButton button = holder.button;
            // The button is hidden while the order is awaiting payment (1) or cancelled (5), and
            // shown for every other order status.
            if(status == 1 || status == 5){
                button.setVisibility(View.GONE);
            }else{
                button.setVisibility(View.VISIBLE);
            }
            // The item's refund state picks the label and action. State 0 starts a refund request,
            // 4 asks for a return tracking number, and 1, 2, 3 and 5 open the refund page for the
            // item. Any other value keeps the text and listener set by an earlier bind of this
            // holder.
            switch (item.getStatus()) {
                case 0:
                    button.setText("申请退款");
                    button.setOnClickListener(v -> {
                        Intent intent = new Intent(mContext,RefundActivity.class);
                        // RefundActivity receives the parent order's code and this item's oiId.
                        intent.putExtra("orderCode",orderCode);
                        intent.putExtra("oiId",item.getOiId());
                        mContext.startActivity(intent);
                    });
                    break;
                case 1:
                    button.setText("退款中");
                    button.setOnClickListener(v ->{
                        // The refund page is a web page bundled in the app's assets, routed by a
                        // hash path with the item's oiId as a query parameter.
                        Utils.goWebView(mContext,"file:android_asset/index.html#/pages/refund/refund?oiId="+item.getOiId());
                    });
                    break;
                case 2:
                    button.setText("退款成功");
                    button.setOnClickListener(v -> {
                        Utils.goWebView(mContext,"file:android_asset/index.html#/pages/refund/refund?oiId="+item.getOiId());
                    });
                    break;
                case 3:
                    button.setText("退款失败");
                    button.setOnClickListener(v -> {
                        Utils.goWebView(mContext,"file:android_asset/index.html#/pages/refund/refund?oiId="+item.getOiId());
                    });
                    break;
                case 4:
                    button.setText("退回商品");
                    button.setOnClickListener(v -> {
                        // The dialog's first callback runs as input changes and does nothing; the
                        // confirm and cancel callbacks follow the button labels.
                        DialogLoader.getInstance().showInputDialog(mContext, R.drawable.icon_tip, "提示",
                                "请输入快递单号", new InputInfo(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, "请输入快递单号"),
                                (dialog, input) -> {

                                }, "确定", (dialog, input) -> {
                            if (dialog instanceof MaterialDialog) {
                                // mark the item as returned
                                MineApi.updateRefundState(item.getOiId(), 5, new SimpleCallBack<Object>() {
                                    @Override
                                    public void onSuccess(Object response) throws Throwable {
                                        XToastUtils.success("成功");
                                        // The keyboard is hidden before dismissing, because the
                                        // dialog's input field holds focus and would otherwise
                                        // leave the keyboard up.
                                        KeyboardUtils.hideSoftInput((DialogInterface) dialog);
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onError(ApiException e) {

                                    }
                                });
                            }
                        }, "取消", (dialog, input) -> {
                            KeyboardUtils.hideSoftInput((DialogInterface) dialog);
                            dialog.dismiss();
                        });
                    });
                    break;
                case 5:
                    button.setText("商品已退回");
                    button.setOnClickListener(v -> {
                        Utils.goWebView(mContext,"file:android_asset/index.html#/pages/refund/refund?oiId="+item.getOiId());
                    });
                    break;
            }
            // The product image loads for every refund state, after the switch.
            Glide.with(mContext).load(item.getImgUrl()).into(holder.productImg);
        }

        @Override
        public int getItemCount() {
            // mDatas must be non-null, since its size is read directly.
            return mDatas.size();
        }

        /**
         * Looks up the row's views once when the view is inflated, so onBindViewHolder only sets
         * their values.
         */
        class MyItemViewHolder extends RecyclerView.ViewHolder {
            ImageView productImg;
            TextView productName;
            TextView productPrice;
            TextView productNum;
            TextView productSku;

            RoundButton button;

            public MyItemViewHolder(View itemView) {
                super(itemView);
                productImg = itemView.findViewById(R.id.item_create_order_goods_item_imgUrl);
                productName = itemView.findViewById(R.id.item_create_order_goods_item_title);
                productPrice = itemView.findViewById(R.id.item_create_order_goods_item_price);
                productNum = itemView.findViewById(R.id.item_create_order_goods_item_num);
                productSku = itemView.findViewById(R.id.item_create_order_goods_item_sku);
                button = itemView.findViewById(R.id.item_order_btn_refund);
            }
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView item_order_order_code;
        TextView item_order_status;
        TextView item_order_order_num;
        TextView item_order_order_price;
        RecyclerView item_order_list_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            item_order_order_code = itemView.findViewById(R.id.item_order_order_code);
            item_order_status = itemView.findViewById(R.id.item_order_status);
            item_order_order_num = itemView.findViewById(R.id.item_order_order_num);
            item_order_order_price = itemView.findViewById(R.id.item_order_order_price);
            item_order_list_item = itemView.findViewById(R.id.item_order_list_item);
        }
    }
}

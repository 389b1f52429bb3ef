/*
 * Binds bargain orders into list rows. Each row shows the order code, the bargain progress, a
 * status label and the price still to pay, and only the action buttons that fit the order status.
 * The pay, cancel and detail buttons store the whole order as JSON under the order_detail
 * preference and then open BargainDetailActivity. Each row also builds a nested ItemAdapter over
 * the order's products and passes it the order status and code. A product row can then offer a
 * refund, which opens RefundActivity with the order code and the product's oiId.
 */
package com.zendanor.app.ui.bargain.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Order;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.zendanor.app.R;
import com.zendanor.app.ui.bargain.activity.BargainDetailActivity;
import com.zendanor.app.ui.mine.activity.RefundActivity;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xutil.app.ActivityUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class BargainOrderAdapter2 extends BaseRecyclerAdapter<Order> {
    /**
     * Labels are indexed directly by Order.getStatus(), so an order status must lie in 0–5. Index
     * 0 is the all-orders label and 5 is cancelled.
     */
    private String[] status = {"全部", "砍价中", "待发货", "待收货", "已完成","已取消"};


    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_bargain_order_item_layout;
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
    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Order item) {
        // Bargain figures come from the first product only, so the order needs at least one
        // product, since get(0) throws on an empty list.
        Order.productStructList dataBean = item.getProductStructList().get(0);
        // One cut is worth the bargain price split over the allowed number of cuts, rounded up to
        // two decimals; a bargain price of 9 over 3 cuts gives 3.00 per cut.
        BigDecimal price = new BigDecimal(String.valueOf(dataBean.getBargainCfg().getBargainPrice() / dataBean.getBargainCfg().getBargainCount())).setScale(2, RoundingMode.UP);
        BigDecimal order_price = new BigDecimal(String.valueOf(item.getPrice()));
        // The amount bargained so far is the rounded per-cut value times the cuts made, so 3.00
        // after 2 cuts gives 6.00. Because each cut is rounded up, the total can come out slightly
        // above the bargain price once every cut is made.
        BigDecimal bprice = price.multiply(new BigDecimal(String.valueOf(dataBean.getAlreadyBargainCount()))).setScale(2, RoundingMode.UP);
        // The price still to pay is the order price minus the amount bargained; an order price of
        // 15 with 6.00 bargained leaves 9.00, and the result can reach zero or go below it.
        BigDecimal last_price = order_price.subtract(bprice).setScale(2, RoundingMode.UP);
        // Order code, cuts made and amount bargained share one text view, separated by line
        // breaks.
        holder.text(R.id.item_order_order_code, "订单号：" + item.getOrderCode() + "\n已砍次数：" + dataBean.getAlreadyBargainCount() + "\n已砍价格：" + bprice);
        holder.text(R.id.item_order_mch_name, item.getMerchantName());
        holder.text(R.id.item_order_status, status[item.getStatus()]);
        // The count is the number of product entries in the order, not the sum of their
        // quantities.
        holder.text(R.id.item_order_order_num, "共" + item.getProductStructList().size() + "件商品 合计：");
        // A fully bargained order is still shown with the minimum price
        holder.text(R.id.item_order_order_price, "￥" + (last_price.compareTo(BigDecimal.ZERO) <= 0 ? new BigDecimal("0.01") : last_price));
        RoundButton cancel = holder.findViewById(R.id.item_order_btn_cancel);
        RoundButton pay = holder.findViewById(R.id.item_order_btn_pay);
        RoundButton detail = holder.findViewById(R.id.item_order_btn_detail);
        RoundButton take = holder.findViewById(R.id.item_order_btn_take);
        RoundButton eva = holder.findViewById(R.id.item_order_btn_evaluate);
        // All buttons are hidden first, as a recycled row may have shown them, and then switched
        // on for the status; detail stays hidden for a refunded status-2 order.
        cancel.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
        detail.setVisibility(View.GONE);
        take.setVisibility(View.GONE);
        eva.setVisibility(View.GONE);
        // Statuses 0 and 5, or any value not listed, leave all five buttons hidden.
        switch (item.getStatus()) {
            case 1:
                cancel.setVisibility(View.VISIBLE);
                pay.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(item.isRefund()){
                    detail.setVisibility(View.GONE);
                }else{
                    detail.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                take.setVisibility(View.VISIBLE);
                break;
            case 4:
                eva.setVisibility(View.VISIBLE);
                break;
        }
        // Pay, cancel and detail all take the same path. The order is serialized with Gson under
        // the order_detail preference, and then BargainDetailActivity opens. The listeners are set
        // on every bind, so a recycled row acts on its current item.
        pay.setOnClickListener(view->{
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(BargainDetailActivity.class);
        });
        cancel.setOnClickListener(view->{
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(BargainDetailActivity.class);
        });
        detail.setOnClickListener(view->{
            SharedPreferencesUtils.setParam("order_detail", new Gson().toJson(item));
            ActivityUtils.startActivity(BargainDetailActivity.class);
        });

        // A new ItemAdapter is built on every bind and carries the order's status and code. The
        // product rows need the status to decide on the refund button and the code for the refund
        // request.
        ItemAdapter mItemAdapter = new ItemAdapter(holder.getContext(), item.getProductStructList(),item.getStatus(),item.getOrderCode());
        RecyclerView recyclerView = holder.itemView.findViewById(R.id.item_order_list_item);
        WidgetUtils.initRecyclerView(recyclerView);
        recyclerView.setAdapter(mItemAdapter);

    }

    /**
     * Lists the products of one order inside that order's row. Each product row shows name, price,
     * quantity, spec text and image, plus a refund button whose label follows the product's own
     * refund state.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyItemViewHolder> {
        private Context mContext;
        /**
         * Holds the list of the order's products that was passed in; getItemCount reads its size.
         */
        private List<Order.productStructList> mDatas;
        private Integer status;
        private String orderCode;
        public ItemAdapter(Context context, List<Order.productStructList> datas,Integer status,String code) {
            mContext = context;
            mDatas = datas;
            this.status=status;
            this.orderCode=code;
        }


        @Override
        public MyItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated with attachToRoot false, so the RecyclerView adds the view
            // itself while the parent's layout params still apply.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_order_goods_list_item, parent, false);

            return new MyItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyItemViewHolder holder, int position) {
            Order.productStructList data = mDatas.get(position);
            holder.productName.setText(data.getName());
            holder.productPrice.setText("￥" + data.getPrice());
            holder.productNum.setText("x" + data.getNum());
            // The spec JSON string is shown as it is, without parsing.
            holder.productSku.setText(data.getSpecJson());
            RoundButton button = holder.button;
            // No refund button for orders in status 1 or 5
            if (status!=1&&status!=5){
                button.setVisibility(View.VISIBLE);
            }else {
                button.setVisibility(View.GONE);
            }

            // Product refund state: 0 offers a refund request, and 1–3 only set the label. Other
            // values leave the button text unchanged. A recycled row drops its old request first.
            button.setOnClickListener(null);
            switch (data.getStatus()){
                case 0:
                    button.setText("申请退款");
                    button.setOnClickListener(view->{
                        // The refund screen gets the order code and the product's oiId as intent
                        // extras. It is started from the context the adapter was given.
                        Intent intent = new Intent(mContext, RefundActivity.class);
                        intent.putExtra("orderCode", orderCode);
                        intent.putExtra("oiId", data.getOiId());
                        mContext.startActivity(intent);
                    });
                    break;
                case 1:
                    button.setText("退款中");
                    break;
                case 2:
                    button.setText("退款成功");
                    break;
                case 3:
                    button.setText("退款失败");
                    break;
            }
            // Glide loads the product image on each bind, replacing whatever a recycled row
            // showed.
            Glide.with(mContext).load(data.getImgUrl()).into(holder.productImg);


        }

        @Override
        public int getItemCount() {
            // The row count follows the order's product list, so an empty list shows no product
            // rows.
            return mDatas.size();
        }

        class MyItemViewHolder extends RecyclerView.ViewHolder {
            ImageView productImg;
            TextView productName;
            TextView productSku;
            TextView productPrice;
            TextView productNum;
            RoundButton button;


            /**
             * Views are looked up once per inflated row, so binding only sets their contents.
             */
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
}

/*
 * Shows order goods grouped by merchant as nested lists. The outer adapter reads a JsonArray of
 * objects, each with a "merchantName" and a "productList" array. Binding a row builds a fresh
 * ItemAdapter over that row's products and sets it on the row's inner RecyclerView. The inner
 * adapter shows each product's name, price, quantity, spec text and image. Both adapters store the
 * arrays they are given and read them directly, so row counts follow those arrays.
 */
package com.zendanor.app.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.xuexiang.xui.utils.WidgetUtils;

public class CreateOrderGoodsListAdapter extends RecyclerView.Adapter<CreateOrderGoodsListAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Each element must be a JSON object, because getAsJsonObject throws for any other element
     * type.
     */
    private JsonArray mData;

    public CreateOrderGoodsListAdapter(Context context, JsonArray data) {
        this.mContext = context;
        this.mData = data;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView mchName;
        RecyclerView goodsList;

        public MyViewHolder(View itemView) {
            super(itemView);
            mchName = itemView.findViewById(R.id.item_create_order_goods_item_mch_name);
            goodsList = itemView.findViewById(R.id.item_create_order_goods_item);
        }
    }

    /**
     * This is an inner class, so it sees the outer adapter. It keeps its own context and the
     * product array of one merchant row.
     */
    class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.MyItemViewHolder> {
        private Context mContext;
        private JsonArray mDatas;

        public ItemAdapter(Context context, JsonArray data) {
            this.mContext = context;
            this.mDatas = data;
        }

        class MyItemViewHolder extends RecyclerView.ViewHolder {
            ImageView productImg;
            TextView productName;
            TextView productPrice;
            TextView productNum;
            TextView productSku;

            public MyItemViewHolder(View itemView) {
                super(itemView);
                productImg = itemView.findViewById(R.id.item_create_order_goods_item_imgUrl);
                productName = itemView.findViewById(R.id.item_create_order_goods_item_title);
                productPrice = itemView.findViewById(R.id.item_create_order_goods_item_price);
                productNum = itemView.findViewById(R.id.item_create_order_goods_item_num);
                productSku = itemView.findViewById(R.id.item_create_order_goods_item_sku);
            }
        }

        @NonNull
        @Override
        public MyItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_order_goods_list_item, parent, false);

            return new MyItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyItemViewHolder holder, int position) {
            // Every product must carry name, price, num, specJson and imgUrl. For an absent key,
            // get returns null and the call that follows fails.
            JsonObject itemData = mDatas.get(position).getAsJsonObject();

            holder.productName.setText(itemData.get("name").getAsString());
            // The price is read as a double, so 12 shows as "￥12.0" and 12.5 shows as "￥12.5".
            holder.productPrice.setText("￥" + itemData.get("price").getAsDouble());
            // The quantity is shown as "x" followed by the count, for example "x3".
            holder.productNum.setText("x" + itemData.get("num").getAsInt());
            // The spec string is shown exactly as given, with no parsing.
            holder.productSku.setText(itemData.get("specJson").getAsString());
            Glide.with(mContext).load(itemData.get("imgUrl").getAsString()).into(holder.productImg);
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }
    }

    @NonNull
    @Override
    public CreateOrderGoodsListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_create_order_goods_list, parent, false);

        return new CreateOrderGoodsListAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreateOrderGoodsListAdapter.MyViewHolder holder, int position) {
        JsonObject data = mData.get(position).getAsJsonObject();

        holder.mchName.setText(data.get("merchantName").getAsString());

        // A new inner adapter is made on every bind, so a reused row drops the products of the
        // merchant it showed before.
        CreateOrderGoodsListAdapter.ItemAdapter itemAdapter = new CreateOrderGoodsListAdapter.ItemAdapter(mContext, data.get("productList").getAsJsonArray());
        // WidgetUtils prepares the inner list on every bind, before the adapter is attached.
        WidgetUtils.initRecyclerView(holder.goodsList);
        holder.goodsList.setAdapter(itemAdapter);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}

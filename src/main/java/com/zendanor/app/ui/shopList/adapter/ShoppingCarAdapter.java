/*
 * Shows a shopping cart as an expandable list in which each group is one merchant's
 * ShoppingCarDataBean and each child is one of its products. Selection and quantity live on the
 * beans themselves, so clicks change the beans and then call notifyDataSetChanged to redraw. Each
 * time a group row is bound, the adapter also works out again the merchant tick, the select-all
 * tick and the total price in the footer views passed to the constructor, and attaches the footer
 * listeners again. The order button turns the selected products into JSON under the preference key
 * "cart_list" and opens CreateOrderActivity. Deletes and quantity changes are passed to listeners
 * set from outside.
 */
package com.zendanor.app.ui.shopList.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.ShoppingCarDataBean;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.xuexiang.xutil.app.ActivityUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCarAdapter extends BaseExpandableListAdapter {

    /**
     * The footer views come from the host screen. The adapter only sets their images, text and
     * click listeners.
     */
    private final LinearLayout llSelectAll;
    private final ImageView ivSelectAll;
    private final Button btnOrder;
    private final Button btnDelete;
    private final RelativeLayout rlTotalPrice;
    private final TextView tvTotalPrice;
    private List<ShoppingCarDataBean> data;
    private final Context context;
    /**
     * Select-all state. It is worked out again on every group bind and flipped by the select-all
     * click, so it only holds its value between redraws.
     */
    private boolean isSelectAll = false;
    /**
     * The last total from getGroupView. The order click reads it as the order's "allPrice", so a
     * group row must have been bound first.
     */
    private double total_price;

    private OnDeleteListener mDeleteListener;//删除/减到0触发
    /**
     * Called with the product's cid when subtract is pressed at quantity 1, and with 0 from the
     * footer delete button.
     */
    public interface OnDeleteListener{
        void onDelete(int cartId);
    }
    public void setOnDeleteListener(OnDeleteListener listener){
        mDeleteListener = listener;
    }

    private OnChangeCountListener mChangeCountListener;//改变数量触发
    /**
     * Gets the product's pid after its local quantity has already been changed.
     */
    public interface OnChangeCountListener{
        void onChangeCount(int pid);
    }
    public void setOnChangeCountListener(OnChangeCountListener listener){
        mChangeCountListener = listener;
    }

    /**
     * Keeps every footer view given. None are checked for null, and all are used on each group
     * bind.
     */
    public ShoppingCarAdapter(Context context, LinearLayout llSelectAll, ImageView ivSelectAll, Button btnOrder, Button btnDelete, RelativeLayout rlTotalPrice, TextView tvTotalPrice) {
        this.context = context;
        this.llSelectAll = llSelectAll;
        this.ivSelectAll = ivSelectAll;
        this.btnOrder = btnOrder;
        this.btnDelete = btnDelete;
        this.rlTotalPrice = rlTotalPrice;
        this.tvTotalPrice = tvTotalPrice;
    }

    /**
     * Stores the caller's list as given, not a copy. Selection and quantity changes are written
     * straight into those beans.
     */
    public void setData(List<ShoppingCarDataBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null or empty list gives zero groups, so no other method reads data in that case.
        return data != null&&data.size()>0 ? data.size()  : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null product list counts as zero children.
        return data.get(groupPosition).getProductList()!=null&&data.get(groupPosition).getProductList().size() > 0 ? data.get(groupPosition).getProductList().size()  : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getProductList() .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // Reuses recycled rows through the holder tag, so every bound view must be set on both
        // branches.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopping_car_group,null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final ShoppingCarDataBean shop = data.get(groupPosition);
        String storeName = shop.getMerchantName();
        if (storeName != null) {
            holder.tvStoreName.setText(storeName);
        } else {
            holder.tvStoreName.setText("");
        }
        //遍历商品是否选中
        final boolean isSelect_shop;
        // Starts from the stored flag and ends true only if each product is selected, stopping at
        // the first unselected one. With an empty product list the stored flag stays as it was.
        boolean isAllSelect = shop.isSelect();
        for (int i = 0; i < shop.getProductList().size(); i++) {
            // 如果有一个商品没有被选中
            if (!shop.getProductList().get(i).isSelect()) {//有商品没选中
                isAllSelect = false;
                break;
            } else {
                isAllSelect = true;//全部选中

            }
        }
        // Writes the result back so the shop flag always follows its products after a redraw.
        shop.setSelect(isAllSelect);
        isSelect_shop=shop.isSelect();
        if (isSelect_shop){
            holder.ivSelect.setImageResource(R.mipmap.select);
        }else {
            holder.ivSelect.setImageResource(R.mipmap.unselect);
        }

        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shop relative to its value when the row was bound, then gives every
                // product the same value. This turns the whole merchant on or off at once.
                shop.setSelect(!isSelect_shop);
                List<ShoppingCarDataBean.DatasBean> goodsList = shop.getProductList();
                for (int i = 0; i < goodsList.size(); i++) {
                    ShoppingCarDataBean.DatasBean goodsBean = goodsList.get(i);
                    goodsBean.setSelect(!isSelect_shop);//反逻辑
                }
                notifyDataSetChanged();
            }
        });

        //全选
        outer:
        for (int i = 0; i < data.size(); i++) {
            // Checks every product in every shop, in order.
            List<ShoppingCarDataBean.DatasBean> goodsList = data.get(i).getProductList();
            for (int j = 0; j < goodsList.size(); j++) {
                //有一个没选中
                if (!goodsList.get(j).isSelect()) {
                    isSelectAll = false;
                    break outer;
                } else {
                    isSelectAll = true;

                }
            }
        }
        // isSelectAll ends true only if every product checked was selected. Example: shop A has
        // all products selected and shop B has one unselected, so it ends false at B's first
        // unselected product. With no products anywhere it keeps its earlier value.
        if (isSelectAll) {
            ivSelectAll.setBackgroundResource(R.mipmap.select);
        } else {
            ivSelectAll.setBackgroundResource(R.mipmap.unselect);
        }
        llSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the shared flag and pushes it to every product. The next redraw then works
                // out each shop tick from its products.
                isSelectAll = !isSelectAll;
                if (isSelectAll) {
                    for (int i = 0; i < data.size(); i++) {
                        List<ShoppingCarDataBean.DatasBean> goodsList = data.get(i).getProductList();
                        for (int j = 0; j < goodsList.size(); j++) {
                            ShoppingCarDataBean.DatasBean goodsBean = goodsList.get(j);
                            goodsBean.setSelect(true);//设置所有的商品都选中
                        }
                    }
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        List<ShoppingCarDataBean.DatasBean> goodsList = data.get(i).getProductList();
                        for (int j = 0; j < goodsList.size(); j++) {
                            ShoppingCarDataBean.DatasBean goodsBean = goodsList.get(j);
                            goodsBean.setSelect(false);//设置所有的商品都不选中
                        }
                    }
                }
                notifyDataSetChanged();
            }
        });

        //计算总价
        total_price = 0;
        // Resets the label first so that with nothing selected it shows zero. Otherwise the label
        // only changes inside the loop for a selected product.
        tvTotalPrice.setText("¥0.00");
        for (int i = 0; i < data.size(); i++) {
            List<ShoppingCarDataBean.DatasBean> goodsList = data.get(i).getProductList();
            for (int j = 0; j < goodsList.size(); j++) {
                ShoppingCarDataBean.DatasBean goodsBean = goodsList.get(j);
                if (goodsBean.isSelect()) {
                    int count = goodsBean.getNum();
                    double price = goodsBean.getPrice();//价格
                    // Adds quantity times price for each selected product. Example: 2 at 3.5 plus
                    // 1 at 10 gives 17.0, shown as "¥17.00" through the "0.00" pattern.
                    total_price += count * price;
                    //把计算的总价显示
                    DecimalFormat f = new DecimalFormat("0.00");
                    tvTotalPrice.setText("¥" + f.format(total_price));
                }
            }
        }
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies only the selected products into new shop beans, one per merchant that has
                // at least one. Merchants with nothing selected are left out.
                List<ShoppingCarDataBean> shoppingList = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    List<ShoppingCarDataBean.DatasBean> selectedProducts = new ArrayList<>();
                    boolean isSelectPro = false;
                    ShoppingCarDataBean shop = data.get(i);
                    List<ShoppingCarDataBean.DatasBean> goodsList = shop.getProductList();
                    for (int j = 0; j < goodsList.size(); j++) {
                        ShoppingCarDataBean.DatasBean goodsBean = goodsList.get(j);
                        if (goodsBean.isSelect()) {
                            selectedProducts.add(goodsBean);
                            isSelectPro = true;
                        }
                    }
                    if (isSelectPro) {
                        ShoppingCarDataBean selectedShop = new ShoppingCarDataBean();
                        selectedShop.setMerchantName(shop.getMerchantName());
                        selectedShop.setProductList(selectedProducts);
                        shoppingList.add(selectedShop);
                    }

                }
                // Builds {"allPrice", "list":[{"merchantName", "productList":[...]}], "type":2}.
                // Each product carries imgUrl, name, specJson, cId, price, pid, num and its own
                // allPrice (price times num).
                if (shoppingList.size() > 0) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("allPrice", total_price);

                    //数组 list
                    JsonArray jsonArray = new JsonArray();

                    for (int i = 0; i < shoppingList.size(); i++) {
                        ShoppingCarDataBean selectedShop = shoppingList.get(i);
                        //数组  productList
                        JsonArray jsonProArr = new JsonArray();

                        //对象 list
                        JsonObject proObj = new JsonObject();
                        //add  merchantName
                        proObj.addProperty("merchantName", selectedShop.getMerchantName());
                        //proList add
                        for (int i1 = 0; i1 < selectedShop.getProductList().size(); i1++) {
                            ShoppingCarDataBean.DatasBean product = selectedShop.getProductList().get(i1);
                            //对象
                            JsonObject jsonObjPro = new JsonObject();
                            jsonObjPro.addProperty("imgUrl", product.getImgUrl());
                            jsonObjPro.addProperty("name", product.getName());
                            jsonObjPro.addProperty("specJson", product.getSpecJson());
                            jsonObjPro.addProperty("cId", product.getCid());
                            jsonObjPro.addProperty("price", product.getPrice());
                            jsonObjPro.addProperty("pid", product.getPid());
                            jsonObjPro.addProperty("num", product.getNum());
                             // Example: price 3.5 with num 2 stores 7.0 for this line.
                             jsonObjPro.addProperty("allPrice", (product.getPrice() * product.getNum()));
                            jsonProArr.add(jsonObjPro);                        }
                        //list add productList
                        proObj.add("productList", jsonProArr);
                        //大list add 商品
                        jsonArray.add(proObj);
                    }
                    //  json add list
                    jsonObject.add("list", jsonArray);
                    jsonObject.addProperty("type",2);

                    // The order screen is opened with no extras, so the JSON is passed only
                    // through this preference.
                    SharedPreferencesUtils.setParam("cart_list", new Gson().toJson(jsonObject));
                    ActivityUtils.startActivity(CreateOrderActivity.class);
                } else {
                    // Shown when no product in any shop is selected.
                    XToastUtils.toast("请选择要购买的商品");
                }
            }
        });
        // Attached again on every group bind. The last one bound replaces the earlier ones, which
        // are the same.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDeleteListener != null){
                    // The footer delete button always reports 0 to the listener, not a cart id.
                    mDeleteListener.onDelete(0);
                }
            }
        });
        // Returns the reused or newly inflated row.
        return convertView;

    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_shopping_car_child,null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        final ShoppingCarDataBean shop = data.get(groupPosition);
        String shopName = shop.getMerchantName();
        // Read at bind time. The click handlers compare against these captured values, not the
        // bean's current state.
        final boolean isSelect_shop = shop.isSelect();
        final ShoppingCarDataBean.DatasBean goodsBean = shop.getProductList().get(childPosition);
        String icon_url  = goodsBean.getImgUrl();
        final int  goods_id=  goodsBean.getPid();
        String goods_name = goodsBean.getName();
        double jiage = goodsBean.getPrice();
        int shuliang  = goodsBean.getNum();
        final boolean  isSelect_son=goodsBean.isSelect();
        // Glide loads the image into the row. It is asked again each time because the row may have
        // been reused.
        Glide.with(context).load(icon_url).into(holder.ivPhoto);
        //商品名称
        if(goods_name!= null) {
            holder.tvName.setText(goods_name);
        } else {
            holder.tvName.setText("");
        }
        //价格
        if(jiage!= 0) {
            holder.tvPriceValue.setText(""+jiage);
        } else {
            holder.tvPriceValue.setText("");
        }

        //数量
        if(shuliang!= 0) {
            holder.tvEditBuyNumber.setText(""+shuliang);
        } else {
            holder.tvEditBuyNumber.setText("");
        }
        holder.shop_list_goods_item_sku.setText(goodsBean.getSpecJson());

        //勾选
        if (isSelect_son){
            holder.ivSelect.setImageResource(R.mipmap.select);
        }else {
            holder.ivSelect.setImageResource(R.mipmap.unselect);
        }
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置成反逻辑
                goodsBean.setSelect(!isSelect_son);
                if (isSelect_son){
                    shop.setSelect(false);
                }
                notifyDataSetChanged();
            }
        });

        holder.ivEditAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one locally and redraws before telling the listener, so the new quantity
                // and total show at once.
                int num = goodsBean.getNum() + 1;
                goodsBean.setNum(num);

                notifyDataSetChanged();
                if(mChangeCountListener != null){
                    mChangeCountListener.onChangeCount(goods_id);
                }
            }
        });
        holder.ivEditSubtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num =  goodsBean.getNum();
                // Only quantities above 1 are lowered locally. At 1 or less the quantity is left
                // alone and the delete listener gets the product's cid, so the row only goes away
                // if the caller removes it from data.
                if(num > 1){// 大于1 的点击减再减 等于1的点击减 删除item 即可
                    num = num - 1;
                    goodsBean.setNum(num);
                    if(mChangeCountListener != null){
                        mChangeCountListener.onChangeCount(goods_id); }
                }else {
                    if(mDeleteListener != null){
                        mDeleteListener.onDelete(goodsBean.getCid());
                    }
                }
                notifyDataSetChanged();
            }
        });

        // The last child of a merchant hides the divider and shows the closing view instead. Both
        // branches set both views because rows are reused.
        if (childPosition == data.get(groupPosition).getProductList().size()-1){
            holder.divider.setVisibility(View.GONE);
            holder.viewLast.setVisibility(View.VISIBLE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.viewLast.setVisibility(View.GONE);
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take no list item clicks. All actions come from their own tick, add and
        // subtract views.
        return false;
    }


    /**
     * Holds the group row views so findViewById runs only when a row is inflated.
     */
    static class GroupViewHolder {
        ImageView ivSelect;
        TextView tvStoreName;
        LinearLayout ll;
        GroupViewHolder(View convertView) {
            ivSelect = convertView.findViewById(R.id.iv_select);
            tvStoreName = convertView.findViewById(R.id.tv_store_name);
            ll = convertView.findViewById(R.id.ll);
        }
    }

    /**
     * Holds the child row views for reuse. tvPriceKey is found here but never set by this adapter.
     */
    static class ChildViewHolder {
        ImageView ivSelect;
        ImageView ivPhoto;
        TextView tvName;
        TextView tvPriceKey;
        TextView tvPriceValue;
        ImageView ivEditSubtract;
        TextView shop_list_goods_item_sku;
        TextView tvEditBuyNumber;
        ImageView ivEditAdd;
        View divider;
        View viewLast;
        ChildViewHolder(View convertView) {
            ivSelect = convertView.findViewById(R.id.iv_select);
            ivPhoto = convertView.findViewById(R.id.iv_photo);
            tvName = convertView.findViewById(R.id.tv_name);
            tvPriceKey = convertView.findViewById(R.id.tv_price_key);
            tvPriceValue = convertView.findViewById(R.id.tv_price_value);
            ivEditSubtract = convertView.findViewById(R.id.iv_edit_subtract);
            shop_list_goods_item_sku = convertView.findViewById(R.id.shop_list_goods_item_sku);
            tvEditBuyNumber = convertView.findViewById(R.id.tv_edit_buy_number);
            ivEditAdd = convertView.findViewById(R.id.iv_edit_add);
            divider =  convertView.findViewById(R.id.view);
            viewLast =  convertView.findViewById(R.id.view_last);
        }
    }

}

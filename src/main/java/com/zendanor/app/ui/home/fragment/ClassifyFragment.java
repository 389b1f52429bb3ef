/*
 * Shows one category as a grid of its subcategories above a two-column goods grid that is filled
 * page by page. initData starts two independent requests: the subcategory list and page 1 of the
 * goods. Both callbacks write to the same status view, so what it ends up showing depends on which
 * response arrives first. The shared page counter and goodsAdapter link getGoods with the
 * load-more listener, as in the other goods lists. Tapping a subcategory opens
 * ClassifyGoodsActivity with that subcategory's id and name. Retry and pull-to-refresh rerun
 * initData, which reloads both lists.
 */
package com.zendanor.app.ui.home.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Category;
import com.zendanor.app.bean.Goods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.HomeApi;
import com.zendanor.app.ui.home.activity.ClassifyGoodsActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.adapter.CategoryAdapter;
import com.zendanor.app.ui.home.adapter.GoodsAdapter;
import com.zendanor.app.widget.MyGridView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.DensityUtils;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ClassifyFragment extends Fragment {
    private SmartRefreshLayout cf_refreshLayout;
    private RecyclerView recy_cf_goods;
    private MyGridView cf_brand_grid;
    private View view;
    /**
     * Category id used both for the subcategory request and for the goods request.
     */
    private int cId;
    /**
     * Replaced by getGoods on each success; the subcategory callback reads its item count to
     * choose between content and empty.
     */
    private GoodsAdapter goodsAdapter= new GoodsAdapter();
    /**
     * Next goods page for load more; getGoods resets it to 2.
     */
    private int page = 1;
    private MultipleStatusView mMultipleStatusView;
    private String cName;
    /**
     * Rebuilt as a new list on each successful subcategory response; grid taps index into it by
     * position.
     */
    private List<Category> categories;
    private int categoryId;
    /**
     * Used when the system recreates the fragment. cId and cName are then read back in
     * onCreateView from the arguments that the other constructor keeps them in.
     */
    public ClassifyFragment(){

    }
    /**
     * Stores both values in the arguments bundle too, so a rebuilt instance can read them back in
     * onCreateView.
     */
    public ClassifyFragment(int  cId,String cName){
        this.cId=cId;
        this.cName=cName;
        Bundle args = new Bundle();
        args.putInt("cId", cId);
        args.putString("cName", cName);
        setArguments(args);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the fragment was made through the empty
        // constructor and never given arguments.
        cId = requireArguments().getInt("cId");
        cName = requireArguments().getString("cName");
        view=inflater.inflate(R.layout.fragment_classify,container,false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        mMultipleStatusView = view.findViewById(R.id.multiple_status_view);
        // Loading stays until one of the two callbacks changes it.
        mMultipleStatusView.showLoading();
        // Retry reloads both subcategories and goods.
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        recy_cf_goods = view.findViewById(R.id.recy_cf_goods);
        WidgetUtils.initGridRecyclerView(recy_cf_goods, 2, DensityUtils.dp2px(0.0f));
        // Nested scrolling is turned off for the goods grid.
        recy_cf_goods.setNestedScrollingEnabled(false);
        cf_brand_grid = view.findViewById(R.id.cf_brand_grid);
        // position matches the categories list because the grid's adapter is built from that same
        // list.
        cf_brand_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryId = categories.get(position).getcId();
                Intent intent = new Intent(getContext(), ClassifyGoodsActivity.class);
                // Passes the tapped subcategory's id under the key upId and its name as title.
                intent.putExtra("upId", categories.get(position).getcId());
                intent.putExtra("title", categories.get(position).getcName());
                startActivity(intent);
            }
        });
        cf_refreshLayout = view.findViewById(R.id.cf_refreshLayout);
        // The header class is found by name at run time; any failure only prints the stack trace
        // and leaves the layout's current header.
        try {
            Class<?> refreshHeaderCls = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = refreshHeaderCls.getConstructor(Context.class);
            cf_refreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        cf_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Reloads subcategories and page 1 of the goods together.
                initData();
            }
        });
        cf_refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Same paging as the other goods lists: fetch page, stop when count equals the
                // items shown, otherwise append and raise page. With count 12 and 12 shown, the
                // fetched list is dropped and no more data is reported.
                HomeApi.getCategoryGoodsList(page, cId, new SimpleCallBack<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        if (response.get("count").getAsInt()==goodsAdapter.getItemCount()){
                            cf_refreshLayout.finishLoadMoreWithNoMoreData();
                        }else {
                            page++;
                            JsonArray list = response.getAsJsonArray("list");
                            List<Goods> goods = new ArrayList<>();
                            for (int i=0;i<list.size();i++){
                                goods.add(new Gson().fromJson(list.get(i).getAsJsonObject(),Goods.class));
                            }
                            goodsAdapter.loadMore(goods);
                            recy_cf_goods.setAdapter(goodsAdapter);
                            cf_refreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        // Failure leaves page unchanged, so the next pull requests the same page.
                        cf_refreshLayout.finishLoadMore(false);
                    }
                });
            }
        });
    }

    /**
     * Starts the subcategory request and then calls getGoods without waiting, so the two responses
     * can arrive in either order.
     */
    private void initData() {

            HomeApi.getCategoryList(cId, new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) throws Throwable {
                    // A new list each time, so a refresh replaces the subcategories rather than
                    // adding to them.
                    categories = new ArrayList<>();
                    JsonArray list = response.getAsJsonArray("list");
                    for (int i = 0; i < list.size(); i++) {
                        Category category = new Gson().fromJson(list.get(i).getAsJsonObject(), Category.class);
                        categories.add(category);
                    }
                    CategoryAdapter categoryAdapter = new CategoryAdapter(getContext(), categories);
                    // The grid gets a new adapter over the new list.
                    cf_brand_grid.setAdapter(categoryAdapter);
                    // No subcategories shows the empty state only when no goods were found either.
                    if (categories.size() > 0 || goodsAdapter.getItemCount() > 0) {
                        // goodsAdapter is whatever the goods request has set so far. Example: no
                        // subcategories arrive before the goods, so empty is shown, and a later
                        // goods response with 6 items switches to content; with 0 goods it stays
                        // empty.
                        mMultipleStatusView.showContent();
                    } else {
                        mMultipleStatusView.showEmpty();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    // Shows the error state even if goods already loaded; retry then reloads both.
                    mMultipleStatusView.showError();
                }
            });
            getGoods();

    }


    /**
     * Always requests page 1 and replaces the adapter. Goods found show the content, also when
     * there are no subcategories.
     */
    private void getGoods() {
            // Always page 1, whether called from initData, retry or refresh.
            HomeApi.getCategoryGoodsList(1, cId, new SimpleCallBack<JsonObject>() {
                @Override
                public void onSuccess(JsonObject response) throws Throwable {
                    goodsAdapter=new GoodsAdapter();
                    // first page loaded, the next load continues with page 2
                    page = 2;
                    JsonArray list = response.getAsJsonArray("list");
                    List<Goods> goods = new ArrayList<>();
                    for (int i=0;i<list.size();i++){
                        goods.add(new Gson().fromJson(list.get(i).getAsJsonObject(),Goods.class));
                    }
                    goodsAdapter.refresh(goods);
                    recy_cf_goods.setAdapter(goodsAdapter);
                    // There is no else branch, so this callback never shows the empty state; that
                    // is left to the subcategory callback.
                    if (goods.size() > 0) {
                        mMultipleStatusView.showContent();
                    }
                    // Attached again because the adapter is new each time; a tap opens the detail
                    // screen with the tapped goods' fields.
                    goodsAdapter.setOnItemClickListener(((view1, goods1, position) -> {
                        Intent intent=new Intent(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("pId",goods1.getPid());
                        intent.putExtra("mPic",goods1.getMerchantHeadImg());
                        intent.putExtra("distance",goods1.getDistance());
                        intent.putExtra("address",goods1.getAddress());
                        intent.putExtra("imgUrl",goods1.getImgUrl());
                        startActivity(intent);
                    }));
                    cf_refreshLayout.finishRefresh();
                }

                @Override
                public void onError(ApiException e) {
                    // Only ends the refresh; the status view keeps whatever the subcategory
                    // callback set, or loading if that has not answered yet.
                    cf_refreshLayout.finishRefresh(false);
                }
            });

    }
}

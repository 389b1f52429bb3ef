/*
 * Shows a paged list of shops for the category id cId taken from the arguments. onCreateView reads
 * cId, and initView wires the list, refresh header, refresh, load-more and retry listeners and
 * puts the status view into its loading state; initData then requests page 1. Pull-to-refresh and
 * the retry button both rerun initData, which builds a new adapter and resets page to 2. Load-more
 * requests the current page and appends to that adapter, so it relies on an earlier successful
 * initData having created one. Tapping a shop opens ShopActivity for a logged-in user and the
 * login screen otherwise.
 */
package com.zendanor.app.ui.shop.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.utils.SettingSPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.shop.ShopApi;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.ui.shop.adapter.NearShopAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;
import com.xuexiang.xutil.app.ActivityUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class NearShopFragment extends Fragment {

    private View view;
    /**
     * Category id read from the arguments and sent with every list request.
     */
    private Integer cId;
    private NearShopAdapter adapter;
    /**
     * Next page number for load-more. initData sets it to 2 after fetching page 1 and each
     * successful append adds one, so a refresh followed by two load-mores fetches pages 1, 2 and
     * 3.
     */
    private int page = 1;
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView recyclerView;
    private MultipleStatusView multipleStatusView; // 布局加载状态

    /**
     * cId is kept in the arguments so a fragment recreated by the system still finds it. putInt
     * unboxes the Integer, so a null cId throws here.
     */
    public static NearShopFragment newInstance(Integer cId) {
        Bundle args = new Bundle();
        args.putInt("cId",cId);
        NearShopFragment fragment = new NearShopFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_near_shop,container,false);
        // Expects the arguments set by newInstance; Bundle.getInt yields 0 when the key is absent.
        cId = getArguments().getInt("cId");
        // initView must run first because the callbacks started by initData use recyclerView,
        // smartRefreshLayout and multipleStatusView.
        initView();
        initData();
        return view;
    }

    private void initView(){
        //找到rv
        recyclerView = view.findViewById(R.id.recy_ns_goods);
        WidgetUtils.initRecyclerView(recyclerView);
        smartRefreshLayout = view.findViewById(R.id.ns_refreshLayout);
        multipleStatusView = view.findViewById(R.id.near_shop_status_view);
        //设置刷新头部
        try {
            // The header class is looked up by name and built through its Context constructor. If
            // it cannot be found or created, the exception is printed and the layout keeps its
            // current header.
            Class<?> aClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> con = aClass.getConstructor(Context.class);
            RefreshHeader header = (RefreshHeader) con.newInstance(getContext());
            smartRefreshLayout.setRefreshHeader(header);
        } catch (Exception e){
            e.printStackTrace();
        }
        //设置刷新事件
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                //走initData的初始化方法
                initData();
            }
        });

        //设置加载事件
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                ShopApi.getNearShopList(page, cId ,new SimpleCallBack<JsonObject>(){
                    @Override
                    public void onSuccess(JsonObject response) throws Throwable {
                        // count is taken as the total number of shops. When the adapter already
                        // holds that many, nothing is appended and load-more is closed: count 25
                        // with 25 rows ends the list, while 20 rows appends the returned page and
                        // advances page.
                        if (response.get("count").getAsInt() == adapter.getItemCount()){
                            //做判断，如果加载的总数等于list列表数量，则显示完毕
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            //得页数
                            page ++;
                            //遍历array拼接数据
                            JsonArray list = response.getAsJsonArray("list");
                            List<JsonObject> lists = new ArrayList<>();
                            for (int i = 0; i<list.size(); i++){
                                lists.add(list.get(i).getAsJsonObject());
                            }
                            adapter.loadMore(lists);
                            // After appending, the adapter is set on the RecyclerView again.
                            recyclerView.setAdapter(adapter);
                            //结束加载动画
                            smartRefreshLayout.finishLoadMore();
                        }
                    }
                    @Override
                    public void onError(ApiException e) {
                        // A failed load-more leaves page unchanged, so the next attempt asks for
                        // the same page.
                        smartRefreshLayout.finishLoadMore(false);
                    }
                });
            }
        });

        //显示状态布局
        multipleStatusView.showLoading();
        //添加重试点击事件
        multipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            // Retry from the error view reloads page 1 through the same path as pull-to-refresh.
            @Override
            public void onClick(View v) {
                //走数据刷新
                initData();
            }
        });
    }

    private void initData(){
        // Always requests page 1 and replaces the adapter, so pages appended earlier are dropped.
        ShopApi.getNearShopList(1, cId, new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) throws Throwable {
                //已加载第1页，下一页为第2页
                page = 2;
                //从后端拿到整合好的 所有list
                JsonArray list = new JsonArray();
                // A JSON null list is treated as an empty array, which leads to the empty view
                // rather than an exception.
                if (!response.get("list").isJsonNull()){
                    list = response.getAsJsonArray("list");
                }
                //遍历array拼接数据
                List<JsonObject> lists = new ArrayList<>();
                for (int i = 0; i<list.size(); i++){
                    lists.add(list.get(i).getAsJsonObject());
                }
                //设置状态布局 判断list长度。0 则加载无结果布局
                if (lists.size() > 0){
                    multipleStatusView.showContent();
                } else {
                    multipleStatusView.showEmpty();
                }
                //把拼接好的列表数据，放入adapter中等待填充
                adapter = new NearShopAdapter();
                // A fresh adapter per full load means load-more's count comparison starts from
                // this first page only.
                adapter.refresh(lists);
                recyclerView.setAdapter(adapter);
                //设置条目点击事件
                adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<JsonObject>() {
                    @Override
                    public void onItemClick(View itemView, JsonObject item, int position) {
                        // Login state is checked at tap time. The shop id is read from the mid key
                        // and passed as an int extra named mId.
                        if (SettingSPUtils.getInstance().isLogin()){
                            Intent intent = new Intent(getContext(), ShopActivity.class);
                            intent.putExtra("mId", item.get("mid").getAsInt());
                            startActivity(intent);
                        } else {
                            ActivityUtils.startActivity(LoginActivity.class);
                        }
                    }
                });
                //结束刷新动画
                smartRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // On failure the error view is shown, the refresh ends as failed and page is left
                // as it was.
                Log.e(NearShopFragment.class.getCanonicalName(), e.getDetailMessage());
                //显示错误视图，请求错误
                multipleStatusView.showError();
                smartRefreshLayout.finishRefresh(false);
            }
        });
    }
}

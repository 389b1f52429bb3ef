/*
 * Shows the videos for a given user id in a two-column staggered grid with pull-to-refresh,
 * load-more and a loading, empty or error status view. The constructor stores the user id in the
 * arguments, onCreate reads it back, and onCreateView builds the views in initView before the
 * first request from initData. The page field is shared by every path: refresh, retry and a new
 * view reset it to 1, each non-empty response advances it, and load-more requests whatever page it
 * holds.
 */
package com.zendanor.videolibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.videolibrary.adapter.VideoAdapter;
import com.zendanor.videolibrary.bean.Goods;
import com.zendanor.videolibrary.widget.StaggeredItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MchVideoFragment extends Fragment {
    private View view;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private MultipleStatusView mMultipleStatusView;
    /**
     * Next page to request, counting from 1; each request asks for 10 items.
     */
    private int page = 1;
    private VideoAdapter videoAdapter;
    private Integer uId;
    private Activity activity;
    /** For the system, which restores the fragment with the arguments that the other constructor set. */
    public MchVideoFragment(){
    }

    /**
     * The user id goes into the arguments bundle so that onCreate can read it back for a fragment
     * rebuilt through the no-argument constructor.
     */
    public MchVideoFragment(Activity activity,Integer uId){
        this.activity=activity;
        this.uId = uId;
        Bundle args = new Bundle();
        args.putSerializable("uId", uId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment has only its arguments and the activity it is in.
        uId = (Integer) getArguments().getSerializable("uId");
        // onCreate runs before onCreateView, so initView already sees uId and activity when it
        // builds the adapter.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mch_video_list,container,false);
        // initView must run before initData, because the request callbacks use the adapter,
        // refresh layout and status view it assigns.
        initView();
        page = 1;
        initData();
        return view;
    }

    private void initData() {
        // With page 2 and uId 42 this requests
        // /webapp/product/videoList/2/10?relationType=3&uId=42; a null uId sends an empty uId
        // value.
        XHttp.get("/webapp/product/videoList/" + page + "/10?relationType=3&uId=" + (uId == null?"":uId)).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) throws Throwable {
                // 加载更多时已取完全部数据
                if (page > 1 && data.get("count").getAsInt() == videoAdapter.getItemCount()){
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                JsonArray list = data.getAsJsonArray("list");
                if (list.size() > 0) {
                    // Captured before the increment, which would otherwise make the first page
                    // look like a later one.
                    boolean firstPage = page == 1;
                    // page advances only when items arrived, so an empty or failed response leaves
                    // it on the same page for the next try.
                    page++;
                    List<Goods> goodsList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        goodsList.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                    }
                    // The first page replaces the adapter contents, as on refresh; later pages are
                    // appended at the end.
                    if (firstPage)
                        videoAdapter.replaceAll(goodsList);
                    else
                        videoAdapter.addData(videoAdapter.getItemCount(),goodsList);

                    mMultipleStatusView.showContent();
                } else {
                    mMultipleStatusView.showEmpty();

                }
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                // Errors stop both spinners and show the error view, whose retry button reloads
                // from page 1.
                mMultipleStatusView.showError();
            }
        });
    }

    private void initView() {
        mMultipleStatusView = view.findViewById(R.id.video_list_status_view);
        mMultipleStatusView.showLoading();
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                initData();

            }
        });
        recyclerView = view.findViewById(R.id.video_list_recyclerView);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StaggeredItemDecoration(10));
        videoAdapter = new VideoAdapter(getContext(),uId,activity);
        recyclerView.setAdapter(videoAdapter);

        smartRefreshLayout = view.findViewById(R.id.video_list_refreshLayout);

        // 通过反射加载可选的刷新头
        try {
            // The header class is looked up by name at runtime; if it is absent or cannot be
            // built, the exception is printed and the layout keeps its current header.
            Class<?> headerClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor<?> constructor = headerClass.getConstructor(Context.class);
            smartRefreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
               // Load-more does not reset page, so it requests the next page that onSuccess left
               // in the field.
               initData();
            }
        });
    }


}

/*
 * Shows the signed-in user's chat contacts in a pull-to-refresh list and opens a conversation when
 * a row is tapped. initData checks login first: when logged out it hides the list and shows the
 * no-content view without sending a request. Otherwise it fetches contacts by the user id, builds
 * a new adapter and shows either the list or the no-content view by the number of contacts. It
 * runs on create, on resume and on pull-to-refresh, and load-more is turned off.
 */
package com.zendanor.app.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.bean.Chat;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.R;
import com.zendanor.app.ui.chat.activity.ChatDetailActivity;
import com.zendanor.app.ui.chat.adapter.ChatAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.lang.reflect.Constructor;
import java.util.List;

public class ChatFragment extends Fragment {

    private View view;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private ChatAdapter adapter;
    /**
     * Holds the last contact list received; it is written only in initData's success callback.
     */
    private List<Chat> list;
    private View chat_no_contant;

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_chat, container, false);
        initView();
        initData();
        return view;
    }

    private void initView() {
        TitleBar titleBar = view.findViewById(R.id.chat_titlebar);

        titleBar.setLeftVisible(false);
        titleBar.setImmersive(true);

        recyclerView = view.findViewById(R.id.chat_recy);
        WidgetUtils.initRecyclerView(recyclerView);
        // Nested scrolling is off, so the RecyclerView does not pass scroll events to its
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);

        chat_no_contant = view.findViewById(R.id.chat_no_contant);
        refreshLayout = view.findViewById(R.id.chat_refreshLayout);

        //通过反射加载 DeliveryHeader 刷新头
        Class<?> mClass = null;
        // If the header class is absent or cannot be built, the exception is printed and the
        // layout keeps its default header.
        try {
            mClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            Constructor con = mClass.getConstructor(Context.class);
            RefreshHeader mRefreshHeader = (RefreshHeader) con.newInstance(getContext());
            refreshLayout.setRefreshHeader(mRefreshHeader);
        } catch (Exception e) {
            e.printStackTrace();
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // While logged out a pull only ends the refresh animation; the list stays hidden.
                if (SettingSPUtils.getInstance().isLogin()) {
                    initData();
                } else {
                    refreshlayout.finishRefresh();
                }
            }
        });

        refreshLayout.setEnableLoadMore(false);
    }

    private void initData() {

        // Returning here skips the request, so getUserInfo is only read while logged in.
        if (!SettingSPUtils.getInstance().isLogin()){
            refreshLayout.setVisibility(View.GONE);
            chat_no_contant.setVisibility(View.VISIBLE);
            return;
        }

        ChatApi.getChatObjectList(BeanData.getUserInfo().getUserId(), new SimpleCallBack<List<Chat>>() {
            @Override
            public void onSuccess(List<Chat> response) throws Throwable {
                list = response;

                // A new adapter is built for each response, and the click listener below is
                // attached to that new adapter.
                adapter = new ChatAdapter();
                if (response.size() > 0) {
                    chat_no_contant.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    chat_no_contant.setVisibility(View.VISIBLE);
                }
                adapter.refresh(response);
                recyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<Chat>() {
                    @Override
                    public void onItemClick(View itemView, Chat item, int position) {

                        // Uses the same fallback as ChatAdapter, mPic and mName or else headImage
                        // and userName when those are null or empty, so the conversation opens
                        // with the name and avatar shown in the row.
                        String headImage = item.getmPic();
                        String name = item.getmName();
                        if (headImage == null || headImage.isEmpty()) {
                            headImage = item.getHeadImage();
                        }
                        if (name == null || name.isEmpty()) {
                            name = item.getUserName();
                        }
                        // ChatDetailActivity gets the extras mName, mId as an int, and mPic.
                        startActivity(new Intent(getContext(), ChatDetailActivity.class).putExtra("mName", name)
                                .putExtra("mId", (int) item.getmId()).putExtra("mPic", headImage));
                    }
                });

                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(ApiException e) {
                // Marks the refresh as failed and shows the error message as a toast; the views
                // already shown are left as they were.
                refreshLayout.finishRefresh(false);
                XToastUtils.error(e.getMessage());
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
}

/*
 * Shows a paged two-column grid of video goods fetched from the server. Pull-to-refresh, load-more
 * and the retry button all call initData and share the page counter. A header icon opens a
 * mini-program through DCUniMPSDK, picking the route by merchant role and certification. A second
 * icon, shown only to merchants, switches between chat identities. Videos returned in
 * onActivityResult get a thumbnail, then uploadFile fetches a signature and starts TXUGCPublish
 * with this fragment as its listener; the listener drives a progress dialog and, on success,
 * registers the video URL with the server.
 */
package com.zendanor.app.ui.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.bean.UserInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.app.App;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.adapter.VideoAdapter;
import com.zendanor.app.ui.mine.MineApi;
import com.zendanor.app.ui.mine.callback.BooleanCallback;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.videoupload.TXUGCPublish;
import com.zendanor.app.videoupload.TXUGCPublishTypeDef;
import com.zendanor.videolibrary.utils.VideoUtils;
import com.zendanor.videolibrary.widget.StaggeredItemDecoration;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.dialog.materialdialog.DialogAction;
import com.xuexiang.xui.widget.dialog.materialdialog.GravityEnum;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.xuexiang.xui.widget.statelayout.MultipleStatusView;
import com.xuexiang.xutil.app.ActivityUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implementing the publish listener lets the same instance that starts an upload receive its
 * progress and completion callbacks, so both can reach the progress dialog stored in a field.
 */
public class VideoListFragment extends Fragment implements TXUGCPublishTypeDef.ITXVideoPublishListener {
    private View view;
    private SmartRefreshLayout smartRefreshLayout;
    private VideoAdapter videoAdapter;
    private RecyclerView recyclerView;
    /**
     * Null until the first signature request succeeds; after that the same publisher and its
     * listener registration are reused for every later upload.
     */
    private TXUGCPublish mVideoPublish = null;
    /**
     * Rebuilt for each upload; the progress and completion callbacks act on whichever dialog was
     * built last.
     */
    private MaterialDialog materialDialog;
    private MultipleStatusView mMultipleStatusView;
    /**
     * One-based number of the next page to request; refresh and retry reset it to 1, and only a
     * non-empty response advances it.
     */
    private int page = 1;
    /**
     * Built in onCreateView after initView, which is fine because initView's click handlers only
     * use it when tapped.
     */
    LoadingDialog mLoadingDialog;

    @SuppressLint("WrongConstant")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assigned before initView because initView finds every child view through this field.
        view = inflater.inflate(R.layout.fragment_video_list, container, false);
        initView();
        mLoadingDialog = WidgetUtils.getLoadingDialog(getContext())
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        // A recreated view gets a new, empty adapter while the instance may keep a later page
        // value; resetting avoids appending, say, page 4 as the first content.
        page = 1;
        initData();
        return view;
    }

    private void initData() {
        // Expects a "lng,lat" string, e.g. "116.4,39.9" gives lng "116.4" and lat "39.9"; an empty
        // value keeps both coordinates at "0".
        Object location = SharedPreferencesUtils.getParam("location", "");
        String lng = "0";
        String lat = "0";
        if (!"".equals(location)) {
            lng = location.toString().split(",")[0];
            lat = location.toString().split(",")[1];
        }
        // Anonymous users send an empty uId parameter.
        String uId = "";
        if (SettingSPUtils.getInstance().isLogin()) {
            uId = BeanData.getUserInfo().getUserId().toString();
        }
        // The path carries the page number and a fixed page size of 10, e.g. page 2 requests
        // /webapp/product/videoList/2/10 with the coordinates and user id as query parameters.
        XHttp.get("/webapp/product/videoList/" + page + "/10?pLong=" + lng + "&pLat=" + lat + "&uId=" + uId).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) throws Throwable {
                // count is the server's total. Past page 1, an adapter already holding that many
                // items ends paging, e.g. count 23 after pages of 10, 10 and 3 holds 23 items, so
                // the next load-more is told there is no more data.
                int count = data.get("count").getAsInt();
                if (count == videoAdapter.getItemCount() && page != 1) {
                    smartRefreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    JsonArray list = data.getAsJsonArray("list");
                    // An empty list shows the empty state and leaves page unchanged, so the next
                    // load-more asks for the same page again.
                    if (list.size() > 0) {
                        List<Goods> items = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // Each element is mapped onto Goods through Gson's field-name
                            // matching.
                            items.add(new Gson().fromJson(list.get(i).getAsJsonObject(), Goods.class));
                        }
                        // Page 1 replaces the whole list; later pages are appended after the
                        // current last item.
                        if (page == 1) {
                            videoAdapter.replaceAll(items);
                        } else {
                            videoAdapter.addData(videoAdapter.getItemCount(), items);
                        }
                        // Advancing only here means a failed or empty request leaves the same page
                        // to be requested again.
                        page++;
                        mMultipleStatusView.showContent();
                    } else {
                        mMultipleStatusView.showEmpty();
                    }
                    // Both indicators are finished because this callback serves refresh and
                    // load-more alike and does not track which one started the request.
                    smartRefreshLayout.finishLoadMore();
                    smartRefreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(ApiException e) {
                // Stops whichever indicator is running and shows the error view; its retry button
                // starts again from page 1.
                smartRefreshLayout.finishLoadMore();
                smartRefreshLayout.finishRefresh();
                mMultipleStatusView.showError();
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void initView() {
        TitleBar titleBar = view.findViewById(R.id.video_list_titlebar);
        titleBar.setLeftVisible(false);
        mMultipleStatusView = view.findViewById(R.id.video_list_status_view);
        // Stays in the loading state until the first response switches to content, empty or error.
        mMultipleStatusView.showLoading();
        mMultipleStatusView.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                initData();
            }
        });

        recyclerView = view.findViewById(R.id.video_list_recyclerView);

        // Two vertical columns of varying height. With the item animator removed, page
        // replacements and appends redraw without change animations.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StaggeredItemDecoration(10));
        videoAdapter = new VideoAdapter(getContext());
        recyclerView.setAdapter(videoAdapter);
        //初始化刷新组件
        smartRefreshLayout = view.findViewById(R.id.video_list_refreshLayout);
        // The header class is looked up by name at runtime; if it is absent or fails to construct,
        // the exception is printed and the layout keeps its default header.
        try {
            //通过反射获取DeliveryHeader类
            Class<?> headerClass = Class.forName("com.scwang.smartrefresh.header.DeliveryHeader");
            //获取构造方法
            Constructor<?> constructor = headerClass.getConstructor(Context.class);
            //获取对象
            smartRefreshLayout.setRefreshHeader((RefreshHeader) constructor.newInstance(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts from page 1, while load-more at 192 requests whatever page
                // the counter currently holds.
                page = 1;
                initData();
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                initData();
            }
        });

        ImageView img1 = view.findViewById(R.id.video_list_img1);
        img1.setOnClickListener(v -> {
            // A tap while logged out only opens the login screen.
            if (!SettingSPUtils.getInstance().isLogin()) {
                ActivityUtils.startActivity(LoginActivity.class);
                return;
            }
            // Shown while the user info request and the certification check choose a route; every
            // branch below dismisses it.
            mLoadingDialog.show();
            // User info is fetched from the server on each tap, so roles and mId come from this
            // response and not from BeanData.
            MineApi.getUserInfo(new SimpleCallBack<UserInfo>() {
                @Override
                public void onSuccess(UserInfo bean) throws Throwable {
                    // Until the mini-program SDK reports it is initialised, the tap only shows a
                    // warning toast.
                    if (DCUniMPSDK.getInstance().isInitialize()) {
                        // Merchants go through the certification-payment check; every other user
                        // goes to the apply page at 242.
                        if (Arrays.asList(bean.getRoles()).contains("ROLE_MERCHANT")) {
                            MineApi.isPayForCertification(bean.getmId(), new BooleanCallback() {
                                @Override
                                public void isTrue() {
                                    // Certification paid: opens the mini-program at its default
                                    // page, passing mId in the extra data.
                                    try {
                                        mLoadingDialog.dismiss();
                                        JSONObject extra = new JSONObject();
                                        extra.put("mId", bean.getmId());
                                        DCUniMPSDK.getInstance().startApp(
                                                getContext(),
                                                "__UNI__XXXXXXX",
                                                extra
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void isFalse() {
                                    // Not paid: opens the apply page with both uId and mId in the
                                    // route.
                                    try {
                                        mLoadingDialog.dismiss();
                                        JSONObject extra = new JSONObject();
                                        extra.put("to", "/pages/apply/apply?uId=" + bean.getUserId() + "&mId=" + bean.getmId());
                                        DCUniMPSDK.getInstance().startApp(
                                                getContext(),
                                                "__UNI__XXXXXXX",
                                                extra
                                        );
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Non-merchants open the apply page with only uId; finally dismisses
                            // the dialog even if startApp throws.
                            try {
                                JSONObject extra = new JSONObject();
                                extra.put("to", "/pages/apply/apply?uId=" + bean.getUserId());
                                DCUniMPSDK.getInstance().startApp(
                                        getContext(),
                                        "__UNI__XXXXXXX",
                                        extra
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                mLoadingDialog.dismiss();
                            }
                        }
                    } else {
                        XToastUtils.warning("数据准备中...请稍后再试...");
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(ApiException e) {
                    mLoadingDialog.dismiss();
                }
            });
        });
        // The icon's image is loaded from a remote URL into the same view that carries the click
        // handler.
        Glide.with(getContext()).load("https://images.example/20210623/c2d5752c.png")
                .into(img1);

        LinearLayout img3_group = view.findViewById(R.id.video_list_img3_group);
        // Checked once when the view is built, using the cached user info; a later login or role
        // change shows only after the view is rebuilt.
        if (SettingSPUtils.getInstance().isLogin() && Arrays.asList(BeanData.getUserInfo().getRoles()).contains("ROLE_MERCHANT")) {
            TextView text3 = view.findViewById(R.id.video_list_text3);
            // The label names the mode a tap switches to, the same wording the confirmation dialog
            // uses.
            if (SettingSPUtils.getInstance().getIsUserLogin()) {
                text3.setText("商户聊天");
            } else {
                text3.setText("用户聊天");
            }
            img3_group.setVisibility(View.VISIBLE);
            ImageView img3 = view.findViewById(R.id.video_list_img3);
            img3.setOnClickListener(v -> {
                // Checks login again because the session may have ended after the group was made
                // visible.
                if (!SettingSPUtils.getInstance().isLogin()) {
                    ActivityUtils.startActivity(LoginActivity.class);
                    return;
                }
                new MaterialDialog.Builder(getContext())
                        .content("是否确认要切换到" + (SettingSPUtils.getInstance().getIsUserLogin() ? "商户聊天" : "用户聊天"))
                        .positiveText(R.string.lab_yes)
                        .negativeText(R.string.lab_no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                mLoadingDialog.show();
                                // The flag is flipped before Utils.reLogin runs, and the dialog is
                                // dismissed on either outcome.
                                SettingSPUtils.getInstance().setIsUserLogin(!SettingSPUtils.getInstance().getIsUserLogin());
                                Utils.reLogin(new BooleanCallback() {
                                    @Override
                                    public void isTrue() {
                                        mLoadingDialog.dismiss();
                                    }

                                    @Override
                                    public void isFalse() {
                                        mLoadingDialog.dismiss();
                                    }
                                });
                            }
                        })
                        .show();
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // For request code 1, result_data_type defaults to 1 when absent; type 1 uploads the
            // video path carried in intent_path.
            if (requestCode == 1) {
                switch (data.getIntExtra("result_data_type", 1)) {
                    case 1:
                        mLoadingDialog.show();
                        String path = data.getStringExtra("intent_path");
                        // A 512 by 384 thumbnail is named from the current time in milliseconds,
                        // so each call gets a distinct name.
                        String cover = VideoUtils.getVideoThumbnailPath(App.getInstance(), path, "" + new Date().getTime(),
                                512, 384, 1);
                        uploadFile(path, cover);
                        break;
                    case 2:
                        String error = data.getStringExtra("intent_path");
                        break;
                    default:
                }
            } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                try {
                    mLoadingDialog.show();
                    List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
                    if (result.size() > 0) {
                        LocalMedia localMedia = result.get(0);
                        String path = localMedia.getRealPath();
                        String cover = VideoUtils.getVideoThumbnailPath(App.getInstance(), path, "" + new Date().getTime(),
                                localMedia.getWidth(), localMedia.getHeight(), 1);
                        uploadFile(path, cover);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void uploadFile(String path, String cover) {
        // Requests a signature before any upload; on error only the loading dialog is dismissed
        // and nothing is sent.
        XHttp.post("/webapp/video/getSignature").execute(new SimpleCallBack<String>() {
            @Override
            public void onSuccess(String signature) throws Throwable {
                mLoadingDialog.dismiss();
                // The progress maximum starts at 100 and is replaced by the byte total on the
                // first progress callback.
                materialDialog = new MaterialDialog.Builder(getContext())
                        .title("视频上传")
                        .content("正在上传中，请稍后...")
                        .contentGravity(GravityEnum.CENTER)
                        .progress(false, 100, true)
                        .cancelListener(dialog -> {
                            dialog.dismiss();
                            mVideoPublish.canclePublish();
                        })
                        .negativeText(R.string.lab_cancel)
                        // The cancel button cancels the dialog, so the upload is aborted as well.
                        .onNegative((dialog, which) -> dialog.cancel())
                        .show();
                // The listener is registered only when the publisher is created, which is enough
                // because the same instance is reused.
                if (null == mVideoPublish) {
                    mVideoPublish = new TXUGCPublish(App.getInstance(), "independence_android");
                    // 设置上传进度相应
                    mVideoPublish.setListener(VideoListFragment.this);
                }
                TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
                param.signature = signature;
                param.videoPath = path;
                param.coverPath = cover;
                // 上传短视频
                int publishCode = mVideoPublish.publishVideo(param);
                if (publishCode != 0) {
                    Log.e("uploadFail", "code:" + publishCode);
                    XToastUtils.error("发布失败，错误码：" + publishCode);
                }
            }

            @Override
            public void onError(ApiException e) {
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onPublishProgress(long uploadBytes, long totalBytes) {
        // Both values are cast to int, so progress is measured in bytes, e.g. 3000000 of 12000000
        // fills a quarter of the bar.
        materialDialog.setMaxProgress((int) totalBytes);
        materialDialog.setProgress((int) uploadBytes);
    }

    @Override
    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        // The dialog closes whether the upload succeeded or failed.
        materialDialog.dismiss();
        // retCode 0 marks success; the returned video URL and the cached user id are then posted
        // to the server, whose acknowledgement is shown as a toast saying the video awaits review.
        if (result.retCode == 0) {
            XHttp.post("/webapp/video/addVideo?videoUrl=" + result.videoURL + "&uId=" + BeanData.getUserInfo().getUserId())
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onSuccess(String aString) throws Throwable {
                            XToastUtils.success("上传成功,等待审核");
                        }

                        @Override
                        public void onError(ApiException e) {
                            XToastUtils.error("上传失败：" + e.getMessage());
                        }
                    });
        } else {
            // On failure the whole result is logged as JSON and the return code is shown in a
            // toast.
            Log.e("uploadFail", new Gson().toJson(result));
            XToastUtils.error("上传失败：" + result.retCode);
        }
    }
}

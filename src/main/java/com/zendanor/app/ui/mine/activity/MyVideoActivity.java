/*
 * Shows a user's videos in a two-column staggered grid under a header with their avatar and a
 * blurred copy of it as the background. The user id and image URL come from the intent extras
 * "uId" and "imgUrl". Setup runs in a fixed order: initView binds views and the adapter,
 * initTitleBar(0) makes the bar transparent, then initData loads the videos into the adapter.
 * Scrolling the page fades the title bar in from transparent to the primary color over the first
 * 600 pixels of scroll.
 */
package com.zendanor.app.ui.mine.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zendanor.app.bean.Goods;
import com.zendanor.app.bean.MyVideoList;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.R;
import com.zendanor.app.ui.home.adapter.VideoAdapter;
import com.zendanor.app.widget.GsdFastBlur;
import com.zendanor.videolibrary.widget.StaggeredItemDecoration;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xui.utils.ColorUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class MyVideoActivity extends AppCompatActivity {

    /**
     * Read by initTitleBar on every scroll change, so it must be bound in initView before
     * initTitleBar(0) runs.
     */
    private TitleBar titleBar;

    private NestedScrollView scrollView;


    private RecyclerView recyclerView;
    /**
     * Created once in initView; initData only replaces its contents rather than building a new
     * adapter.
     */
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setBarTranslucent(this);
        setContentView(R.layout.activity_my_video);
        initView();
        initTitleBar(0);
        initData();
    }

    private void initData() {
        // The uId extra is appended directly to the query, and the callback receives the response
        // already parsed into a list of MyVideoList.
        XHttp.get("/webapp/video/getVideoListByUserId?uId=" + getIntent().getStringExtra("uId"))
                .execute(new SimpleCallBack<List<MyVideoList>>() {
                    @Override
                    public void onSuccess(List<MyVideoList> response) throws Throwable {
                        // Each MyVideoList becomes a Goods item for the shared VideoAdapter. The
                        // picture address becomes the video info address, and every item gets the
                        // same merchant head image, taken from the imgUrl extra.
                        List<Goods> list = new ArrayList<>();
                        for (int i = 0; i < response.size(); i++) {
                            Goods goods = new Goods();
                            goods.setRelationType(response.get(i).getRelationType());
                            goods.setVideoInfoAddress(response.get(i).getPictureAddress());
                            goods.setMerchantHeadImg(getIntent().getStringExtra("imgUrl"));
                            goods.setVideoId(response.get(i).getId());
                            goods.setRelationId(response.get(i).getRelationId());
                            goods.setCoverPath(response.get(i).getCoverPath());
                            list.add(goods);
                        }
                        // replaceAll swaps in the whole list, so an empty response leaves the grid
                        // empty.
                        adapter.replaceAll(list);
                    }

                    @Override
                    public void onError(ApiException e) {

                    }
                });
    }

    private void initTitleBar(float scrollY) {
        // scrollY is the vertical scroll offset, limited by the caller to at most 600, and alpha is
        // scrollY / 600. For example, 150 gives 0.25, 300 gives 0.5, and 600 gives fully opaque.
        float alpha = scrollY / 600;
        int color = ColorUtils.setColorAlpha(ContextCompat.getColor(this, R.color.colorPrimary),
                alpha);
        titleBar.setBackgroundColor(color);
    }

    private void initView() {
        titleBar = findViewById(R.id.mine_video_list_titlebar);
        titleBar.setLeftClickListener(view -> finish());
        titleBar.setImmersive(true);

        recyclerView = findViewById(R.id.mine_video_list_recy);
        // Two columns are laid out vertically, and with the item animator removed, replaceAll
        // updates the grid without change animations.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new StaggeredItemDecoration(10));
        adapter = new VideoAdapter(this);
        recyclerView.setAdapter(adapter);

        // 加载头像和背景图
        String imgUrl = getIntent().getStringExtra("imgUrl");
        ImageView headImg = findViewById(R.id.my_video_head_img);
        ImageView headBg = findViewById(R.id.my_video_head_bg);
        // The bitmap is loaded once and used twice: unchanged for the avatar, and blurred by
        // GsdFastBlur for the header background.
        Glide.with(this).asBitmap().load(imgUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                headImg.setImageBitmap(resource);
                headBg.setImageBitmap(GsdFastBlur.fastblur(MyVideoActivity.this, resource, 10));
            }
        });

        // 设置滚动事件 随着上滑变化顶部标题栏颜色
        scrollView = findViewById(R.id.my_video_scroll_view);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int sx, int sy, int osx, int osy) {
                // The offset is clamped to 600 before it reaches initTitleBar, so alpha never
                // exceeds 1. A scroll of 900 is passed as 600 and gives an opaque bar, while 300
                // gives half transparency.
                if (sy <= 600) {
                    initTitleBar(sy);
                } else {
                    initTitleBar(600);
                }
            }
        });

    }

}

/*
 * Shows a vertical, swipeable feed of videos, plays whichever page is selected, and fetches more
 * pages from the server as the user nears the end. One VideoView with a TikTokController is moved
 * into the selected page's container by startPlay. A page-change listener drives startPlay, the
 * next-page request, and the PreloadManager's pause and resume around the current position.
 * addData builds the request from the stored location, page, relationType and uId, turns each
 * returned entry into a TiktokBean and appends it to mVideoList. Playback first starts from a
 * one-shot layout listener once the pager has child pages, and the lifecycle callbacks pause,
 * resume and release the shared player.
 */
package com.zendanor.videolibrary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zendanor.videolibrary.adapter.TiktokAdapter;
import com.zendanor.videolibrary.bean.TiktokBean;
import com.zendanor.videolibrary.controller.TikTokController;
import com.zendanor.videolibrary.utils.PreloadManager;
import com.zendanor.videolibrary.utils.Utils;
import com.zendanor.videolibrary.widget.VerticalViewPager;
import com.zendanor.videolibrary.widget.render.TikTokRenderViewFactory;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayFragment extends Fragment {

    private static final String KEY_INDEX = "index";

    private VerticalViewPager mViewPager;
    private TiktokAdapter mTiktokAdapter;
    private List<TiktokBean> mVideoList = new ArrayList<>();

    private PreloadManager mPreloadManager;
    private TikTokController mController;
    private VideoView mVideoView;
    /**
     * Position of the page the shared player was last attached to; onPageSelected ignores a
     * selection equal to it, and startPlay changes it only when it finds the page.
     */
    private int mCurPos;
    private View view;

    /**
     * 1-based page number sent in the request path; onPageSelected raises it before asking for the
     * next page and onError lowers it again, never below 1.
     */
    private Integer page=1;
    /**
     * Id of the entry to leave out of fetched pages; addData compares it with an entry's pid, or
     * with its videoId when pid is JSON null.
     */
    private Integer firstPid=0;

    private String relationType="";
    /**
     * Sent as the uId query value, empty when null, and copied into every bean built from a
     * response.
     */
    private Integer uId;

    /** For the system, which restores the fragment with the arguments that the other constructor set. */
    public PlayFragment(){
    }

    public PlayFragment(List<TiktokBean> videolist,Integer id,Integer uId,String relationType){
        // The caller's list goes into the arguments too. onCreate takes a copy of it as the backing
        // list, so later pages are appended to that copy and a restored fragment starts as this one.
        this.mVideoList=videolist;
        this.firstPid=id;
        this.uId=uId;
        this.relationType=relationType;
        Bundle args = new Bundle();
        args.putSerializable("videoList", (Serializable) videolist);
        args.putSerializable("id", id);
        args.putSerializable("uId", uId);
        args.putString("relationType", relationType);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment has only its arguments.
        mVideoList = new ArrayList<>((List<TiktokBean>) getArguments().getSerializable("videoList"));
        firstPid = (Integer) getArguments().getSerializable("id");
        uId = (Integer) getArguments().getSerializable("uId");
        relationType = getArguments().getString("relationType");
    }

    /**
     * Set to the fragment whose view was created last; getInstance returns null until the first
     * onCreateView.
     */
    private static PlayFragment playFragment;
    public static PlayFragment getInstance(){
      return   playFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_play, container, false);
        playFragment=this;
        initViewPager();
        initVideoView();
        mPreloadManager = PreloadManager.getInstance(getContext());
        // Waits for the first layout that has made the pager's pages: when it is first measured, or
        // when the first videos arrive. startPlay finds the target page by scanning child views, so
        // an earlier call would find none and play nothing.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mViewPager.getChildCount() == 0) return;
                mViewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startPlay(0);
            }
        });
        // Requests the first server page; its entries are appended after the videos taken from the
        // arguments.
        addData(null);
        return view;
    }

    private void initVideoView() {
        // A single player serves the whole feed; startPlay moves it between pages instead of
        // giving each page its own.
        mVideoView = new VideoView<>(getContext());
        mVideoView.setLooping(true);

        mVideoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        mController = new TikTokController(getContext());
        mVideoView.setVideoController(mController);
    }


    private void initViewPager() {
        mViewPager = view.findViewById(R.id.vvp);
        // Keeps up to four pages on each side of the current one alive as child views; startPlay
        // can only find a page among these.
        mViewPager.setOffscreenPageLimit(4);
        mTiktokAdapter = new TiktokAdapter(mVideoList);
        mViewPager.setAdapter(mTiktokAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //监听ViewPager的滑动，播放对应位置的视频
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int mCurItem;
            //记录滑动方向，用于预加载
            private boolean mIsReverseScroll;
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // mCurItem is the page where the drag began; a scrolled position below it means
                // the user is moving back, e.g. dragging back from page 5 reports position 4.
                if (position != mCurItem) {
                    mIsReverseScroll = (position < mCurItem);
                }
            }
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Skips a reselection of the page already playing, so the player is not released
                // and reloaded.
                if (mCurPos == position) return;
                startPlay(position);

                //接近末尾时加载下一页
                if(position >=  mVideoList.size() - 3){
                    page++;
                    addData(null);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // The drag start records the page that the scroll direction is measured from.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // onPageSelected runs while the pager settles, so by the time the scroll goes idle
                // mCurPos is already the new page and preloading resumes around it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    //滚动结束，开始预加载
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    //正在滚动，暂停预加载
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
    }


    private void startPlay(int position) {
        // Matches the holder stored as each child view's tag by its mPosition; if none matches,
        // nothing is released and mCurPos stays unchanged.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            TiktokAdapter.ViewHolder viewHolder = (TiktokAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                // The player is stopped and detached from its previous page before it gets a new
                // URL and a new parent, since a view can have only one parent.
                mVideoView.release();
                Utils.removeViewFromParent(mVideoView);

                TiktokBean tiktokBean = mVideoList.get(position);
                //设置视频地址的时候，先查询是否有预加载缓存
                String playUrl = mPreloadManager.getPlayUrl(tiktokBean.videoDownloadUrl);
                L.i("startPlay: " + "position: " + position + "  url: " + playUrl);
                mVideoView.setUrl(playUrl);
                mController.addControlComponent(viewHolder.mTikTokView, true);
                // Index 0 puts the player beneath the page's other children, which are drawn after
                // it.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                mVideoView.start();

                // Set only after playback starts, so onPageSelected and the preload calls use the
                // page that is actually playing.
                mCurPos = position;
                break;
            }
        }
    }

    /**
     * 分页加载视频
     */
    public void addData(View v){
        //当前经纬度
        Object location= SharedPreferencesUtils.getParam("location","");
        // Both coordinates default to "0" when no location is stored; a stored value is split as
        // longitude then latitude, e.g. "120.1,30.2" gives pLong 120.1 and pLat 30.2.
        String pLong="0";
        String pLat="0";
        if (location!=""){
            pLong=location.toString().split(",")[0];
            pLat=location.toString().split(",")[1];
        }
        // Page size is fixed at 10; e.g. page 2, no location, relationType "1" and a null uId give
        // /webapp/product/videoList/2/10?pLong=0&pLat=0&relationType=1&uId=.
        String url="/webapp/product/videoList/"+page+"/10"+"?pLong="+pLong+"&pLat="+pLat+"&relationType="+relationType+"&uId="+(uId!=null?uId:"");
        XHttp.get(url).execute(new SimpleCallBack<JsonObject>() {
            @Override
            public void onError(ApiException e) {
                // A next page that did not arrive is asked for again by the next page selected.
                if (page > 1) page--;
                XToastUtils.error(e);
            }
            @Override
            public void onSuccess(JsonObject result) throws Throwable {
                //解析
                if(result.get("count").getAsInt()<mTiktokAdapter.getCount()){
                    // A response whose count is below the number of items the adapter already
                    // holds adds nothing, e.g. count 8 against 12 items; page is left as it was.
                    return;
                }
                JsonArray jsonArray = result.getAsJsonArray("list");
                // An empty list leaves mVideoList and the adapter untouched.
                if (jsonArray.size()>0){
                    List<TiktokBean> data = new ArrayList<>();
                    for (int i=0;i<jsonArray.size();i++){

                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();

                        // An entry is dropped when its pid equals firstPid, or, when pid is JSON
                        // null, when its videoId does; with firstPid 42, both {pid: null, videoId:
                        // 42} and {pid: 42} are skipped.
                        if (jsonObject.get("pid").isJsonNull()&&jsonObject.get("videoId").getAsInt()==firstPid||
                                !(jsonObject.get("pid").isJsonNull())&&jsonObject.get("pid").getAsInt()==firstPid
                        ){
                            continue;
                        }

                        // Every key read below must be present in the entry; JSON null falls back
                        // to 0 or an empty string, except that collectVideo, collectVideoNum,
                        // mphone and coverPath must be non-null.
                        TiktokBean tiktokBean=new TiktokBean();
                        tiktokBean.pId=jsonObject.get("pid").isJsonNull()?0 :jsonObject.get("pid").getAsInt();
                        tiktokBean.mId=jsonObject.get("mid").isJsonNull()?0:jsonObject.get("mid").getAsInt();
                        tiktokBean.relationType=jsonObject.get("relationType").isJsonNull()?0:jsonObject.get("relationType").getAsInt();
                        tiktokBean.coverImgUrl=jsonObject.get("imgUrl").isJsonNull()?"":jsonObject.get("imgUrl").getAsString();
                        tiktokBean.title=jsonObject.get("name").isJsonNull()?"":jsonObject.get("name").getAsString();
                        tiktokBean.videoDownloadUrl=jsonObject.get("videoInfoAddress").isJsonNull()?"":jsonObject.get("videoInfoAddress").getAsString();
                        tiktokBean.distance=jsonObject.get("distance").isJsonNull()?0:jsonObject.get("distance").getAsDouble();
                        tiktokBean.address=jsonObject.get("address").isJsonNull()?"":jsonObject.get("address").getAsString();
                        tiktokBean.dynamicCover=jsonObject.get("merchantHeadImg").isJsonNull()?"":jsonObject.get("merchantHeadImg").getAsString();
                        tiktokBean.price=jsonObject.get("price").isJsonNull()?0:jsonObject.get("price").getAsDouble();
                        tiktokBean.merchantHeadImg=jsonObject.get("merchantHeadImg").isJsonNull()?"":jsonObject.get("merchantHeadImg").getAsString();
                        tiktokBean.userHeadImageUrl=jsonObject.get("userHeadImageUrl").isJsonNull()?"":jsonObject.get("userHeadImageUrl").getAsString();
                        tiktokBean.videoId=jsonObject.get("videoId").isJsonNull()?0:jsonObject.get("videoId").getAsInt();
                        tiktokBean.relationId=jsonObject.get("relationId").isJsonNull()?0:jsonObject.get("relationId").getAsInt();
                        tiktokBean.collectVideo=jsonObject.get("collectVideo").getAsBoolean();
                        tiktokBean.uId=uId;
                        tiktokBean.collectVideoNum=jsonObject.get("collectVideoNum").getAsInt();
                        tiktokBean.mPhone=jsonObject.get("mphone").getAsString();
                        tiktokBean.coverPath=jsonObject.get("coverPath").getAsString();
                        data.add(tiktokBean);
                    }
                    // Entries are appended in response order; the adapter is notified so the pager
                    // learns the new count and can create the extra pages.
                    mVideoList.addAll(data);
                    mTiktokAdapter.notifyDataSetChanged();
                }

            }
        });
    }


    /**
     * 播放视频器暂停播放
     */
    public void pauseVideo(){
        // Pauses only while something is playing, leaving the same video in place for startVideo
        // to resume.
        if (mVideoView.isPlaying()){
            mVideoView.pause();
        }
    }

    /**
     * 播放视频器开始播放
     */
    public void startVideo(){
        // Calls resume on the current video rather than start, and does nothing while playback is
        // running.
        if (!mVideoView.isPlaying()){
            mVideoView.resume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The player is created in onCreateView, so these null checks guard lifecycle calls for a
        // fragment that has no view.
        if (mVideoView!=null)mVideoView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mVideoView!=null)mVideoView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared player when the fragment is destroyed.
        if (mVideoView!=null)mVideoView.release();
    }
}

/*
 * Hosts two swipeable pages for a video list passed in the intent: page 0 is a PlayFragment given
 * that list, page 1 a MchVideoFragment for the same user id. onCreate reads the list, derives the
 * first id and the user id from its first item, then builds the pager. Selecting a page restyles
 * the two tab labels and underlines and starts or pauses playback.
 */
package com.zendanor.videolibrary;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zendanor.app.utils.Utils;
import com.zendanor.videolibrary.adapter.MyFragmentPageAdapter;
import com.zendanor.videolibrary.bean.TiktokBean;

import java.util.ArrayList;
import java.util.List;

public class PlayActivity extends AppCompatActivity {

    private List<TiktokBean> mVideoList = new ArrayList<>();
    private List<Fragment> fragmentList;
    private ViewPager viewPager;
    private TextView play_nav_recommended;
    private TextView play_nav_merchants;
    private View recommendedUnderline;
    private View merchantsUnderline;

    private Integer firstPid = 0;
    private Integer uId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setBarTranslucent(this);
        setContentView(R.layout.activity_play);
        // Any failure reading the "videoList" extra, such as absent extras, is printed and
        // skipped, leaving the list empty, firstPid 0 and uId null.
        try {
            Bundle b = getIntent().getExtras();
            mVideoList.addAll((ArrayList<TiktokBean>) b.getSerializable("videoList"));
            if (mVideoList.size() > 0) {
                // Falls back to videoId when the first item's pId is 0: pId 0 with videoId 57
                // gives 57, while pId 12 gives 12.
                firstPid = mVideoList.get(0).pId == 0?mVideoList.get(0).videoId:mVideoList.get(0).pId;
                uId = mVideoList.get(0).uId;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager = findViewById(R.id.view_pager);
        play_nav_recommended = findViewById(R.id.play_nav_recommended);
        play_nav_merchants = findViewById(R.id.play_nav_merchants);
        recommendedUnderline = findViewById(R.id.play_view_1);
        merchantsUnderline = findViewById(R.id.play_view_2);
        initViewPager();
    }

    /**
     * 初始化页面
     */
    private void initViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new PlayFragment(mVideoList, firstPid, uId,""));
        // Both fragments receive the same uId, so page 1 lists videos for the user of the first
        // item in the list.
        fragmentList.add(new MchVideoFragment(this,uId));
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(),
                fragmentList));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {// 页面滚动时
            }

            @Override
            public void onPageSelected(int position) {// 页面被选中时
                // Positions follow the order of fragmentList: 0 is the PlayFragment, 1 the
                // MchVideoFragment. The selected tab gets white text and a visible underline, the
                // other #D8DCE4 text and a hidden one.
                switch (position) {
                    case 0:
                        play_nav_recommended.setTextColor(Color.WHITE);
                        play_nav_merchants.setTextColor(Color.parseColor("#D8DCE4"));
                        recommendedUnderline.setVisibility(View.VISIBLE);
                        merchantsUnderline.setVisibility(View.GONE);
                        // Returning to page 0 resumes playback through PlayFragment.getInstance(),
                        // and moving to page 1 pauses it below.
                        PlayFragment.getInstance().startVideo();
                        break;
                    case 1:
                        play_nav_recommended.setTextColor(Color.parseColor("#D8DCE4"));
                        play_nav_merchants.setTextColor(Color.WHITE);
                        recommendedUnderline.setVisibility(View.GONE);
                        merchantsUnderline.setVisibility(View.VISIBLE);

                        PlayFragment.getInstance().pauseVideo();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {// 页面滚动状态改变时
            }
        });
    }


}

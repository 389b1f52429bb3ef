package com.xuexiang.xui.widget.imageview.preview.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Stand-in for XUI's image PreviewActivity (not served by any registry): a black screen with a
 * swipeable ViewPager of the given images (loaded with Glide) and an "n/total" indicator.
 * Started by PreviewBuilder with the extras below.
 */
public class PreviewActivity extends AppCompatActivity {
    public static final String KEY_URLS = "com.xuexiang.xui.preview.URLS";
    public static final String KEY_INDEX = "com.xuexiang.xui.preview.INDEX";
    public static final String KEY_SINGLE_FLING = "com.xuexiang.xui.preview.SINGLE_FLING";
    public static final String KEY_NUMBER = "com.xuexiang.xui.preview.NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> found = getIntent().getStringArrayListExtra(KEY_URLS);
        final ArrayList<String> urls = found != null ? found : new ArrayList<String>();
        final boolean tapCloses = getIntent().getBooleanExtra(KEY_SINGLE_FLING, false);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setPadding(0, 0, 0, 48);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Dot mode shows no indicator at all, whereas XUI draws dots; only Number mode shows the
        // n/total text.
        indicator.setVisibility(getIntent().getBooleanExtra(KEY_NUMBER, false) ? View.VISIBLE : View.GONE);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A plain ImageView, so there is no pinch zoom and no drag to close as in XUI's
                // preview, and video URLs are never played.
                ImageView iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(iv).load(urls.get(position)).into(iv);
                if (tapCloses) iv.setOnClickListener(v -> finish());
                container.addView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return iv;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setText((position + 1) + "/" + urls.size());
            }
        });
        int index = Math.max(0, Math.min(getIntent().getIntExtra(KEY_INDEX, 0), urls.size() - 1));
        pager.setCurrentItem(index, false);
        indicator.setText((index + 1) + "/" + urls.size());
        setContentView(root);
    }
}

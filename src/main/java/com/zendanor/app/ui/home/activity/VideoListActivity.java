/*
 * Video list screen that only inflates activity_video_list and has no data loading or listeners of
 * its own.
 */
package com.zendanor.app.ui.home.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.app.R;

/**
 * 视频列表
 */
public class VideoListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
    }
}

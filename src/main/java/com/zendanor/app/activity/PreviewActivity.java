package com.zendanor.app.activity;

/**
 * The app's image preview screen: XUI's swipeable preview of the images it is given.
 */
public class PreviewActivity extends com.xuexiang.xui.widget.imageview.preview.ui.PreviewActivity {
}

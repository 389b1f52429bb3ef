/*
 * Shows a map centered on the coordinates passed in the "mlat" and "mlong" intent extras, with a
 * marker there and the "address" extra as text. Missing coordinates default to 0. The navigation
 * button lists only the supported navigation apps that are installed and opens the chosen one
 * through its URI scheme. The MapView's lifecycle is forwarded from the activity's callbacks,
 * which the map widget needs to create, pause, resume, save and release its state.
 */
package com.zendanor.app.ui.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zendanor.app.utils.Utils;
import com.zendanor.app.utils.XToastUtils;
import com.zendanor.app.R;
import com.xuexiang.xui.utils.ResUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.dialog.bottomsheet.BottomSheet;
import com.xuexiang.xui.widget.shadow.ShadowButton;

public class MapActivity extends AppCompatActivity {
    private MapView mMapView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        TitleBar titleBar = findViewById(R.id.map_titlebar);
        // The back icon is wrapped so tinting it white does not change the shared drawable.
        Drawable mDrawable = DrawableCompat.wrap(ResUtils.getDrawable(this, R.drawable.xui_ic_navigation_back_white));
        DrawableCompat.setTint(mDrawable, Color.WHITE);
        titleBar.setLeftImageDrawable(mDrawable);
        titleBar.setLeftClickListener(v -> finish());
        ShadowButton map_nav_btn = findViewById(R.id.map_nav_btn);
        TextView map_address = findViewById(R.id.map_address);
        Intent intent = getIntent();
        // The extras are read again when the button is clicked. The fixed "这里" is passed as the
        // destination name.
        map_nav_btn.setOnClickListener(v -> showSimpleBottomSheetList(intent.getDoubleExtra("mlat", 0), intent.getDoubleExtra("mlong", 0), "这里"));
        map_address.setText(intent.getStringExtra("address"));
        mMapView = findViewById(R.id.map);
        LatLng latLng = new LatLng(intent.getDoubleExtra("mlat", 0), intent.getDoubleExtra("mlong", 0));
        AMapOptions aMapOptions = new AMapOptions().camera(new CameraPosition(latLng, 10f, 0, 0));
        // Forwarding onCreate with the saved state pairs with the onSaveInstanceState forwarding
        // below, so the map can restore its state.
        mMapView.onCreate(savedInstanceState);
        AMap aMap = mMapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(true);//指南针显示
        uiSettings.setScaleControlsEnabled(true);//比例尺显示
        uiSettings.setMyLocationButtonEnabled(true);//回到当前位置按钮显示
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.addMarker(new MarkerOptions().position(latLng).title("地址").snippet("详细地址"));
        // The camera ends centered on the marker at zoom 15.
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15f, 0, 0)));
    }

    /**
     * Each app is detected by its package name. When none are installed, only an error toast
     * appears. Otherwise a sheet lists the installed ones in a fixed order.
     */
    private void showSimpleBottomSheetList(double lat, double lng, String title) {
        Context context = getApplicationContext();
        Boolean hasGaode = Utils.isAppInstalled(context, "com.autonavi.minimap");
        Boolean hasBaidu = Utils.isAppInstalled(context, "com.baidu.BaiduMap");
        Boolean hasTencent = Utils.isAppInstalled(context, "com.tencent.map");
        if (hasGaode == false && hasBaidu == false && hasTencent == false) {
            XToastUtils.error("手机中暂未安装地图");
        } else {
            BottomSheet.BottomListSheetBuilder builder = new BottomSheet.BottomListSheetBuilder(this);
            builder.setTitle("导航");
            builder.setIsCenter(true);
            if (hasGaode == true) {
                builder.addItem("高德地图");
            }
            if (hasBaidu == true) {
                builder.addItem("百度地图");
            }
            if (hasTencent == true) {
                builder.addItem("腾讯地图");
            }
            // The switch matches on the tag, so each case string must equal the text passed to
            // addItem above.
            builder.setOnSheetItemClickListener((dialog, itemView, position, tag) -> {
                dialog.dismiss();
                switch (tag) {
                    case "高德地图":
                        try {
                            // Coordinates are appended in Java's default decimal form. Each launch
                            // sits in a try block, so a missing handler is logged instead of
                            // crashing the screen.
                            Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("androidamap://route?sourceApplication=示例应用" + "&dlat=" + lat + "&dlon=" + lng + "&dname=" + title + "&dev=" + 0 + "&m=" + 0 + "&t=" + 0));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("intentError", e.getMessage());
                        }
                        break;
                    case "百度地图":
                        try {
                            // The coord_type parameter is set to gcj02 for this app's geocoder
                            // link.
                            Uri uri = Uri.parse("baidumap://map/geocoder?location=" + lat + "," + lng + "&name=" + title + "&coord_type=gcj02");
                            Intent intent = new Intent();
                            intent.setPackage("com.baidu.BaiduMap");
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("intentError", e.getMessage());
                        }
                        break;
                    case "腾讯地图":
                        try {
                            // No package is set on this intent, so Android resolves the target app
                            // from the URI scheme alone.
                            Uri uri = Uri.parse("qqmap://map/routeplan?type=drive&to=" + title + "&tocoord=" + lat + "," + lng + "&referer=呼唤");
                            Intent intent = new Intent();
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            Log.e("intentError", e.getMessage());
                        }
                        break;
                }
            });
            builder.build().show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources together with the activity.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause keep the map's rendering in step with the screen's visibility.
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}

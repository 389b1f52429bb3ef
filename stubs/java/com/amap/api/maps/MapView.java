/**
 * Stand-in for Amap's MapView (the served SDK draws with native GL, which renders nothing here): a
 * TextView that shows the camera target and zoom and each marker's title, snippet and position.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.model.MarkerOptions;

public class MapView extends TextView {
    private final AMap map = new AMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFE8EEF2);
        render();
    }

    public AMap getMap() {
        return map;
    }

    void render() {
        StringBuilder text = new StringBuilder("地图");
        if (map.camera != null) {
            text.append("\n中心: ").append(map.camera.target).append("  缩放: ").append(map.camera.zoom);
        }
        for (MarkerOptions m : map.markers) {
            text.append("\n• ").append(m.getTitle());
            if (m.getSnippet() != null) text.append(" — ").append(m.getSnippet());
            if (m.getPosition() != null) text.append(" (").append(m.getPosition()).append(")");
        }
        setText(text);
    }

    // Lifecycle calls the activity forwards; this renderer has nothing to create, pause or save.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}

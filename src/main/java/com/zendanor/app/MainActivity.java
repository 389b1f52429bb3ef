/*
 * Hosts five tab fragments under a bottom navigation bar and stores the device's last known place
 * in preferences. onCreate tries storeLocation first. If coarse location is not granted, it asks
 * for both location permissions, and onRequestPermissionsResult tries again whatever the answer.
 * showTab keeps one fragment visible at a time by hiding the current one and showing or adding the
 * chosen one, so each tab keeps its state once added.
 */
package com.zendanor.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zendanor.app.ui.chat.ChatFragment;
import com.zendanor.app.ui.home.HomeFragment;
import com.zendanor.app.ui.mine.MineFragment;
import com.zendanor.app.ui.shop.ShopFragment;
import com.zendanor.app.ui.shopList.ShopListFragment;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SharedPreferencesUtils;

/**
 * The launcher: a bottom navigation over the five tabs (home, shops, cart, chat, mine). It stores where
 * the device is as the "location" preference ("longitude,latitude") that the lists' distances use.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both permissions are requested together, but storeLocation checks only the coarse one.
     */
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Indexed by the menu item's order, so the menu's order values must run 0 to 4 in this
     * sequence; an order of 5 would throw ArrayIndexOutOfBoundsException in showTab.
     */
    private final Fragment[] fragments = {new HomeFragment(), new ShopFragment(), new ShopListFragment(),
            new ChatFragment(), new MineFragment()};
    /**
     * The fragment on screen; null only before the first showTab.
     */
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // When the permission is already held, the place is stored at once and no request is made.
        // Request code 1 is never checked afterwards.
        if (!storeLocation()) {
            ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, 1);
        }
        BottomNavigationView navigation = findViewById(R.id.main_navigation);
        navigation.setOnNavigationItemSelectedListener(item -> {
            // Returning true marks the tapped item as selected in the bar.
            showTab(item.getOrder());
            return true;
        });
        showTab(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever was answered; if coarse location was refused, storeLocation returns false,
        // nothing is stored and no second request follows.
        storeLocation();
    }

    /**
     * Stores the device's last known place (network, else GPS) when the app may read it; nothing is
     * stored without one. Returns whether the app may.
     */
    @SuppressLint("MissingPermission")
    private boolean storeLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Network first, GPS as fallback; both are null when no fix is cached, and then the
        // earlier preference value stays.
        Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location != null) {
            // Longitude comes first: 116.4 and 39.9 give "116.4,39.9".
            SharedPreferencesUtils.setParam(Contents.LOCATION, location.getLongitude() + "," + location.getLatitude());
        }
        return true;
    }

    private void showTab(int index) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding instead of removing keeps each fragment's views and state alive.
        if (current != null) {
            transaction.hide(current);
        }
        // A fragment is added once; later selections only show it again.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_container, fragment);
        }
        // commitNow applies the change at once, so current matches the screen before the next tap.
        transaction.commitNow();
        current = fragment;
    }
}

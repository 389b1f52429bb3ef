/*
 * Drives the shops tab, a shop's own page and the map screen against the server's merchant and
 * goods data. Each test opens screens through the app's real activities, waits for data to arrive,
 * then reads the bound rows and the activities that taps start. The private list helper finds the
 * filled RecyclerView on a ViewPager's current page, and the other helpers are built around it:
 * row scrolls that list and waits for a bound row, and pullUp and pullDown drag the refresh layout
 * around it. Tests change the server's store or stop the server to set up paging, following and
 * failure cases.
 */
package com.zendanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.xuexiang.xui.widget.tabbar.TabSegment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShopsTest extends ServerTest {
    /** Where the app is, as the "location" preference holds it: "lng,lat" (about 1.23 km from shop 1). */
    private static final String HERE = "113.95,22.55";

    /** Opens the shops tab from the app's start and returns the shown category's list. */
    private RecyclerView openShopsTab() {
        // setupActivity runs MainActivity up to resumed, and clicking the shop item in the bottom
        // navigation then switches to the shops tab.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_navigation).findViewById(R.id.navigation_shop).performClick();
        // Categories and shops arrive asynchronously, so the wait lasts until the current page's
        // list has at least one item.
        waitFor(() -> list(main.findViewById(R.id.shop_contentViewPager)) != null);
        return list(main.findViewById(R.id.shop_contentViewPager));
    }

    /** The filled list (shops or goods) on the pager's current page, or null (pages lie a pager's width apart). */
    private static RecyclerView list(ViewPager pager) {
        // A pager keeps neighbouring pages laid out beside the current one, so a filled list alone
        // is not enough. A page counts only when its left edge equals the current index times the
        // pager width; with item 1 selected in a 1080 px pager, that is a left edge of 1080.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A shop page holds the goods list, and a category page of the shops tab holds the
            // shop list, so the goods id is tried first.
            RecyclerView list = page.findViewById(R.id.recy_ns_goods);
            if (list == null) list = page.findViewById(R.id.shop_info_recy);
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                    && page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return list;
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Rows far down have no view holder until the list has scrolled to them and laid them out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // This consumes the started intent from the queue, so a second call looks at the next
        // start, not the same one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void shopsTabListsShopsOfEachCategoryAndOpensShopOnlyWhenLoggedIn() {
        // The distance to each shop is worked out from this "lng,lat" preference, which is set
        // before the tab opens.
        SharedPreferencesUtils.setParam("location", HERE);
        RecyclerView list = openShopsTab();
        TabSegment tabs = ((View) list.getParent()).getRootView().findViewById(R.id.shop_tabSegment);
        // The tab bar's first child holds one view per category, so two children means two
        // categories.
        assertEquals(2, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
        assertEquals("数码", ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getText().toString());

        assertEquals(1, list.getAdapter().getItemCount());
        View shop = row(list, 0);
        assertEquals("星辰数码店", text(shop, R.id.near_shop_item_title));
        assertEquals("已售44件", text(shop, R.id.near_shop_item_sell)); // 12 + 30 + 2 sold of its goods
        assertEquals("深圳市南山区科技园一路8号", text(shop, R.id.near_shop_item_address));
        assertEquals("1.23km", text(shop, R.id.near_shop_item_distance));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.near_shop_item_good).getVisibility());
        assertEquals("星辰手机 X1", text(shop, R.id.near_shop_item_good_title_1));

        // The second tab lists the clothes shop.
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        ViewPager pager = ((View) tabs.getParent()).getRootView().findViewById(R.id.shop_contentViewPager);
        waitFor(() -> list(pager) != null && list(pager) != list);
        assertEquals("简衣服饰", text(row(list(pager), 0), R.id.near_shop_item_title));

        row(list(pager), 0).performClick();
        // While signed out, tapping a shop row starts the login screen and not the shop page.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        signIn(1);
        row(list(pager), 0).performClick();
        Intent open = nextStarted();
        assertEquals(ShopActivity.class.getName(), open.getComponent().getClassName());
        // The shop id goes to ShopActivity under "mId"; 2 is the clothes shop that was tapped.
        assertEquals(2, open.getIntExtra("mId", 0));
    }

    /** Pulls the list up from its end, as a finger does. */
    private static void pullUp(RecyclerView list) {
        // Binding the last row first makes sure the list has reached its end before the drag, and
        // the list's parent is the SmartRefreshLayout that receives it.
        row(list, list.getAdapter().getItemCount() - 1);
        pullUp((ViewGroup) list.getParent());
    }

    @Test
    public void nearShopsComeTenAPageNearestFirstUntilAllAreShown() {
        for (int i = 1; i <= 10; i++) {
            // Each copy starts from shop 1's record, so the copies differ only in their name and
            // their latitude.
            JsonObject m = server.store.byId("merchants", "mid", 1).deepCopy();
            m.addProperty("mname", "分店" + i);
            // Latitudes run from 22.65 up to 23.55 in 0.1 degree steps north of HERE, so the
            // copies sort after shop 1 in order of i.
            m.addProperty("mlat", 22.55 + i / 10.0); // shop 1 is the nearest, 分店10 the farthest
            server.store.add("merchants", "mid", m);
        }
        // The app reads where the device is (HERE) at its start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLongitude(113.95);
        here.setLatitude(22.55);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        RecyclerView list = openShopsTab();
        assertEquals(HERE, SharedPreferencesUtils.getParam("location", ""));
        // Eleven shops exist, and the first page holds only ten of them.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("星辰数码店", text(row(list, 0), R.id.near_shop_item_title));
        assertEquals("1.23km", text(row(list, 0), R.id.near_shop_item_distance));
        // 11.14km is the first copy, 0.1 degree of latitude farther north than shop 1.
        assertEquals("11.14km", text(row(list, 1), R.id.near_shop_item_distance));
        RecyclerView goods = list.getRootView().findViewById(R.id.recy_home_goods);
        // The home goods list on the same screen also shows distances worked out from the same
        // location.
        assertEquals("1.24km", text(row(goods, 0), R.id.goods_item_distance));

        pullUp(list);
        // The second page brings the eleventh shop, the farthest copy, at position 10.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        assertEquals("分店10", text(row(list, 10), R.id.near_shop_item_title));

        pullUp(list);
        SmartRefreshLayout layout = (SmartRefreshLayout) list.getParent();
        // A pull past the last page adds no rows, and the footer shows the no-more-data text.
        waitFor(() -> findText(layout, "没有更多数据了") != null);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    private ShopActivity openShop(int mId) {
        return Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("mId", mId)).setup().get();
    }

    /** The follow action in the shop's title bar once the shop's info has come. */
    private static TextView followAction(ShopActivity shop) {
        // findText matches substrings, so this finds the action in both of its states, "+ 关注" and
        // "已关注", once the shop's info has been bound.
        waitFor(() -> findText(shop.findViewById(R.id.shop_titlebar), "关注") != null);
        return findText(shop.findViewById(R.id.shop_titlebar), "关注");
    }

    private static TextView findText(View view, String part) {
        // Unlike the base class's find, this matches part of the text and does not check isShown,
        // so hidden views can match too.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void shopShowsItsNameTabsAndGoodsAndShareAsksForWeChat() {
        signIn(1);
        ShopActivity shop = openShop(1);
        // User 1 starts out not following shop 1.
        assertEquals("+ 关注", followAction(shop).getText().toString());
        assertTrue(findText(shop.findViewById(R.id.shop_titlebar), "星辰数码店") != null);
        TabSegment tabs = shop.findViewById(R.id.shop_tabSegment);
        ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
        waitFor(() -> tabRow.getChildCount() > 0);
        // Three tabs appear: the first lists all of the shop's goods, and the others are the
        // shop's categories.
        assertEquals(3, tabRow.getChildCount());
        assertEquals("推荐", ((TextView) tabRow.getChildAt(0)).getText().toString());
        ViewPager pager = shop.findViewById(R.id.shop_contentViewPager);
        waitFor(() -> list(pager) != null);
        assertEquals(3, list(pager).getAdapter().getItemCount()); // all of the shop's goods

        assertEquals("配件", ((TextView) tabRow.getChildAt(2)).getText().toString());
        RecyclerView first = list(pager);
        tabRow.getChildAt(2).performClick();
        // Tapping the third tab changes the current page, and the wait lasts until its list is
        // filled and is not the first tab's list.
        waitFor(() -> list(pager) != null && list(pager) != first);
        RecyclerView parts = list(pager);
        assertEquals(2, parts.getAdapter().getItemCount()); // goods of the shop's category 配件
        View goods = row(parts, 0);
        assertEquals("声浪蓝牙耳机", text(goods, R.id.goods_item_title));
        goods.performClick();
        Intent detail = nextStarted();
        assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The goods id goes to the detail screen under "pId"; 2 is the first goods row of that
        // category.
        assertEquals(2, detail.getIntExtra("pId", 0));

        shop.findViewById(R.id.shop_share_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((View) findText(sheet.getWindow().getDecorView(), "分享到微信").getParent()).performClick(); // the item around its label
        waitForToast("您还没有安装微信");
    }

    @Test
    public void followToggleIsStoredPerUserAndShownOnReopening() {
        signIn(1);
        ShopActivity shop = openShop(1);
        followAction(shop).performClick();
        // The toast shows at once after the tap, while the stored record appears on the server
        // only once the request has finished.
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已关注", followAction(shop).getText().toString());
        waitFor(() -> server.store.find("merchantFollows", "uId", "1") != null);
        // Follows are kept on the server with uId as a string and the shop's id under mid.
        assertEquals(1, server.store.find("merchantFollows", "uId", "1").get("mid").getAsInt());

        // Freshly opened shops read the follow state from the server, so it holds for shop 1 only
        // and only for the user who followed.
        assertEquals("已关注", followAction(openShop(1)).getText().toString());
        assertEquals("+ 关注", followAction(openShop(2)).getText().toString());
        signIn(2);
        assertEquals("+ 关注", followAction(openShop(1)).getText().toString());
        // Signing in again as user 1 gives a new token for the same user, so the first shop page
        // still acts for user 1.
        signIn(1);

        // The shop opened at the start of the test still shows followed, so this second tap on it
        // unfollows.
        followAction(shop).performClick();
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals("+ 关注", followAction(shop).getText().toString());
        waitFor(() -> server.store.find("merchantFollows", "uId", "1") == null);
        assertEquals("+ 关注", followAction(openShop(1)).getText().toString());
    }

    @Test
    public void mapFromShopRowShowsMarkerAndAddressAndListsInstalledMapApps() {
        RecyclerView list = openShopsTab();
        // No location preference is set in this test, so the distance is computed as zero.
        assertEquals("0.00km", text(row(list, 0), R.id.near_shop_item_distance)); // no location was sent
        row(list, 0).findViewById(R.id.near_shop_item_nav).performClick();
        Intent intent = nextStarted();
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
        // The map screen shows the province and the street address together on one line.
        assertEquals("广东省 深圳市南山区科技园一路8号", text(map, R.id.map_address));
        String shown = text(map, R.id.map);
        // The map view's text carries the address label and the shop's coordinates to three
        // decimals, latitude first.
        assertTrue(shown, shown.contains("地址") && shown.contains("22.541, 113.943"));

        map.findViewById(R.id.map_nav_btn).performClick();
        // With no map app installed, the tap shows only a toast, and no chooser dialog is opened.
        assertEquals("手机中暂未安装地图", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // Once this one package is installed, the sheet lists that app alone and leaves out the
        // other map app.
        shadowOf(map.getPackageManager()).installPackage(amap);
        map.findViewById(R.id.map_nav_btn).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findText(sheet, "导航") != null && findText(sheet, "高德地图") != null);
        assertNull(findText(sheet, "百度地图"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Pulls the SmartRefreshLayout around the list down from its top and lets go: the part it moves. */
    private static View pullDown(RecyclerView list) {
        View content = list;
        // The SmartRefreshLayout moves its direct content child, not the list, so the walk climbs
        // to that child so that its translation can be checked.
        while (!(content.getParent() instanceof SmartRefreshLayout)) {
            content = (View) content.getParent();
        }
        ViewGroup refresh = (ViewGroup) content.getParent();
        float d = refresh.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // At density 1 this drags 290 px downward, from 10 to 300, with events 20 ms apart, enough
        // to start a refresh.
        float[] ys = {10 * d, 60 * d, 300 * d, 300 * d};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 50 * d, ys[i], 0);
            refresh.dispatchTouchEvent(e);
            e.recycle();
        }
        return content;
    }

    @Test
    public void aFailedRefreshOfShopsOrOfAShopsGoodsEndsAndTellsSo() throws Exception {
        RecyclerView shops = openShopsTab();
        signIn(1);
        ViewPager pager = openShop(1).findViewById(R.id.shop_contentViewPager);
        waitFor(() -> list(pager) != null);
        RecyclerView goods = list(pager);
        // The shops tab and the shop page were both loaded before this, so only the refreshes are
        // left to fail.
        server.stop(); // the server cannot be reached
        View pulled = pullDown(shops);
        // The content is still shifted down while the refresh is in progress, and returns to zero
        // only once the failed request has ended.
        assertTrue(pulled.getTranslationY() > 0);
        waitFor(() -> pulled.getTranslationY() == 0);

        // Clearing earlier toasts means the wait below is satisfied only by a toast that comes
        // from the goods refresh failing.
        ShadowToast.reset();
        View pulledGoods = pullDown(goods);
        assertTrue(pulledGoods.getTranslationY() > 0);
        waitFor(() -> pulledGoods.getTranslationY() == 0 && ShadowToast.getLatestToast() != null);
    }

    @Test
    public void shopRebuiltByTheSystemShowsItsGoodsAgain() {
        signIn(1);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("mId", 1)).setup();
        waitFor(() -> list(shop.get().findViewById(R.id.shop_contentViewPager)) != null);
        // recreate tears the activity down and builds a new one, as the system does on a
        // configuration change. The pager is therefore looked up again on the new instance,
        // because the old views are gone.
        shop.recreate();
        ViewPager pager = shop.get().findViewById(R.id.shop_contentViewPager);
        waitFor(() -> list(pager) != null);
        // The rebuilt first tab again lists all three of shop 1's goods.
        assertEquals(3, list(pager).getAdapter().getItemCount());
    }
}

/*
 * Walks bargain and zero-price purchases through the app's screens against the local server,
 * checking the server's store after each step. Setup goes two ways. call, startBargain and cut
 * talk to the server directly, as other users' devices do, while signIn and the screen helpers act
 * as the signed-in user. startBargain returns the store's own order object, so fields read from it
 * later show the server's updates. The figures used throughout are config 1, the headphones at 299
 * in 3 cuts, and config 2, the T-shirt at 59 in 2 cuts. A cut takes price divided by count,
 * rounded up to the cent.
 */
package com.zendanor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xuexiang.xui.widget.imageview.preview.ui.PreviewActivity;
import com.zendanor.app.ui.bargain.activity.BargainActivity;
import com.zendanor.app.ui.bargain.activity.BargainCreateOrderActivity;
import com.zendanor.app.ui.bargain.activity.BargainDetailActivity;
import com.zendanor.app.ui.bargain.activity.BargainListActivity;
import com.zendanor.app.ui.bargain.activity.BargainOrderActivity;
import com.zendanor.app.ui.bargain.activity.BargainUndoneActivity;
import com.zendanor.app.ui.bargain.activity.ZeroBuyActivity;
import com.zendanor.app.ui.bargain.activity.ZeroBuyDetailActivity;
import com.zendanor.app.ui.bargain.activity.ZeroOrderListActivity;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.widget.BargainBottomDialog;
import com.zendanor.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A screen taller than the default, so more of each list and page is laid out and can be found and
 * tapped.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class BargainTest extends ServerTest {

    // ---- helpers ----

    private static View dialog() {
        // Always the most recent dialog, so a call must come after the tap that opened the dialog.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for a dialog that shows the text. */
    private static void dialogShows(String text) {
        // The dialog may not exist yet, hence the null check inside the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && find(dialog(), text) != null);
    }

    private static View row(View list, int i) {
        // The child index follows the rows laid out on screen. It matches the adapter position
        // only while the list has not scrolled.
        return ((ViewGroup) list).getChildAt(i);
    }

    private static Intent intent(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    /** Taps the brand of that name in the home tab's brand grid. */
    private static void brand(MainActivity main, String name) {
        // The grid loads from the server, so the method waits until the grid exists and shows the
        // name.
        waitFor(() -> main.findViewById(R.id.brand_grid) != null && find(main.findViewById(R.id.brand_grid), name) != null);
        AdapterView<?> grid = main.findViewById(R.id.brand_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (find(grid.getChildAt(i), name) != null) {
                // Taps every child that contains the name, passing the child index as both
                // position and id.
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
    }

    /** Chooses user 1's address (小明) through the address row of the screen, as a person does. */
    private static void chooseAddress(ActivityController<? extends Activity> screen, int addressRow) {
        tap(screen.get().findViewById(addressRow));
        // Opened from the intent the tap started, so the address screen gets whatever extras the
        // calling screen passed.
        AddressActivity addresses = open(AddressActivity.class, started(AddressActivity.class));
        View list = addresses.findViewById(R.id.address_recy);
        waitFor(() -> find(list, "小明") != null);
        // The first row is the address of 小明. The orders later show it as aId 1.
        tap(row(list, 0).findViewById(R.id.item_address_layout));
        // Pausing and resuming puts the screen through the resume it gets when returning from the
        // address screen.
        screen.pause().resume();
    }

    /** The list of the bargain order tab the pager shows. */
    private static View tabList(BargainOrderActivity orders) {
        ViewPager pager = orders.findViewById(R.id.order_view_pager);
        // Relies on getItem handing back the fragment already shown. A new fragment would have no
        // view, and this line would throw.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView()
                .findViewById(R.id.fragment_order_recy);
    }

    /** A call to the server as another user's device makes it (the uId parameter names the user). */
    private static JsonObject call(String pathAndQuery, JsonObject body) throws IOException {
        // Same host as the app's base URL, but without the app's session. Only the uId parameter
        // names the user.
        Request.Builder request = new Request.Builder().url("http://127.0.0.1:8090" + pathAndQuery);
        if (body != null) {
            // A body makes the request a POST of JSON; without one it is a GET.
            request.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // The answer must be a JSON object; any other body throws here.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The user starts a bargain on the config's spec, as the bargain dialog does; answers the order. */
    private JsonObject startBargain(int uId, int cfgId) throws IOException {
        JsonObject cfg = server.store.byId("bargainCfgs", "cfgId", cfgId);
        JsonObject params = new JsonObject();
        params.addProperty("uId", uId);
        params.addProperty("cfgId", cfgId);
        // Product and spec come from the config, so the order is for exactly the spec the config
        // covers.
        params.add("pId", cfg.get("pid"));
        params.add("specId", cfg.get("specId"));
        params.addProperty("pNum", "1");
        params.addProperty("message", "");
        JsonObject reply = call("/webapp/order/generateOrderImmediately", params);
        // The whole reply serves as the failure message, so a refused start shows why.
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        // Looks the order up in the store by the returned code, rather than keeping the reply's
        // copy.
        return server.store.find("orders", "orderCode", reply.getAsJsonObject("data").get("orderCode").getAsString());
    }

    /** The user cuts the bargain: the answer's envelope. */
    private static JsonObject cut(int uId, int shId) throws IOException {
        // No body, so this is a GET. The reply's data holds the success text, and msg holds the
        // refusal.
        return call("/webapp/bargain?shId=" + shId + "&uId=" + uId, null);
    }

    private static JsonObject line(JsonObject order) {
        // Every order started here has exactly one product line.
        return order.getAsJsonArray("productStructList").get(0).getAsJsonObject();
    }

    // ---- jobs ----

    @Test
    public void zeroPriceListFromHomeOpensTheProductPageAndItsBargainDialog() {
        signIn(1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        brand(main, "0元购");
        ZeroBuyActivity zero = open(ZeroBuyActivity.class, started(ZeroBuyActivity.class));
        View list = zero.findViewById(R.id.zero_buy_recy);
        waitFor(() -> rows(list).size() == 1); // only the goods with a zero-price config
        // Only the headphones have a zero-price config. The shop, the name, and the original price
        // and sales line must all show.
        assertTrue(rows(list).get(0).containsAll(asList("星辰数码店", "声浪蓝牙耳机", "原价:￥299.0 已售:30件")));

        tap(row(list, 0).findViewById(R.id.item_zero_buy));
        Intent intent = started(BargainActivity.class);
        // The zero-price row opens the bargain page of product 2.
        assertEquals(2, intent.getIntExtra("pId", 0));
        BargainActivity page = open(BargainActivity.class, intent);
        waitFor(() -> ((TextView) page.findViewById(R.id.goods_detail_title)).length() > 0);
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(asList("声浪蓝牙耳机", "主动降噪", "299.0~319.0", "剩余:70")));
        ViewGroup banner = page.findViewById(R.id.sib_simple_usage);
        ViewPager pictures = null;
        for (int i = 0; i < banner.getChildCount(); i++) {
            // Looks through the banner's children for its pager; if there were several ViewPagers,
            // the last one would win.
            pictures = banner.getChildAt(i) instanceof ViewPager ? (ViewPager) banner.getChildAt(i) : pictures;
        }
        tap(pictures.getChildAt(0));
        // Tapping the first picture opens the preview with the product's single picture URL on the
        // local server.
        assertEquals(asList("http://127.0.0.1:8090/files/p2.png"),
                started(PreviewActivity.class).getStringArrayListExtra(PreviewActivity.KEY_URLS));

        tap(page.findViewById(R.id.goods_detail_xin_layout));
        waitFor(() -> server.store.list("collects").size() == 1);
        // The collect tap stores exactly one collect, for product 2.
        assertEquals(2, server.store.list("collects").get(0).getAsJsonObject().get("pid").getAsInt());
        tap(page.findViewById(R.id.goods_detail_shop_layout));
        // The shop tap passes shop 1, and the navigation tap passes the shop's longitude, compared
        // within 1e-9.
        assertEquals(1, started(ShopActivity.class).getIntExtra("mId", 0));
        tap(page.findViewById(R.id.goods_detail_nav));
        assertEquals(113.943, started(MapActivity.class).getDoubleExtra("mlong", 0), 1e-9);

        tap(page.findViewById(R.id.goods_detail_btn_add_cart)); // "发起砍价"
        // The button only opens the bargain dialog; no order exists yet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BargainBottomDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bargainDialogTellsTheCutsOfASpecAndStartsTheBargainOrder() {
        signIn(1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("pId", 3));
        waitFor(() -> detail.findViewById(R.id.bargain_view).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.goods_detail_title)).length() > 0);
        tap(detail.findViewById(R.id.bargain_btn));
        TextView config = ShadowDialog.getLatestDialog().findViewById(R.id.txt_bargain_config);
        // The black M combination has no bargain config. The dialog says so, and confirming only
        // repeats it as a toast without creating an order.
        tapText(dialog(), "黑色");
        tapText(dialog(), "M");
        assertEquals("该规格暂未参与砍价", config.getText().toString());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        assertEquals("该规格暂未参与砍价", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.list("orders").size());

        tapText(dialog(), "白色");
        // White M is config 2: 59.0 in 2 cuts, so one cut is 59/2 = 29.50, shown to two decimals.
        assertEquals("砍价金额：59.0元砍2刀，一刀29.50元", config.getText().toString());
        // Confirming creates the order and then offers a WeChat share, which toasts because WeChat
        // is not installed here.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        waitForToast("您还没有安装微信"); // the WeChat share it offers
        JsonObject order = server.store.list("orders").get(0).getAsJsonObject();
        // The order belongs to user 1, has type 1 and status 1, and has aId 0 because no address
        // has been chosen yet.
        assertEquals(asList(1, 1, 1, 0), asList(order.get("uId").getAsInt(), order.get("orderType").getAsInt(),
                order.get("status").getAsInt(), order.get("aId").getAsInt()));
        assertEquals(59.0, order.get("price").getAsDouble(), 1e-9);
        // The order's line is spec 301 under config 2, with no cuts yet.
        assertEquals(asList(301, 2, 0), asList(line(order).get("specId").getAsInt(),
                line(order).getAsJsonObject("bargainCfg").get("cfgId").getAsInt(), line(order).get("alreadyBargainCount").getAsInt()));
        JsonObject bargain = server.store.byId("bargains", "shId", order.get("shId").getAsInt());
        // The bargain record is tied to the order by its order code.
        assertEquals(order.get("orderCode"), bargain.get("orderCode"));

        // The confirm screen that nothing starts works with the cart_list the dialog left.
        ActivityController<BargainCreateOrderActivity> confirm = Robolectric.buildActivity(BargainCreateOrderActivity.class).setup();
        // The confirm screen totals the single 59.0 bargain item.
        assertEquals("合计：￥59.0", ((TextView) confirm.get().findViewById(R.id.create_order_all_price)).getText().toString());
        chooseAddress(confirm, R.id.create_order_address);
        tap(confirm.get().findViewById(R.id.create_order_submit_btn));
        assertEquals(1, started(BargainOrderActivity.class).getIntExtra("status", 0));
        // Submitting the confirm screen adds a second bargain record next to the one the dialog
        // created.
        assertEquals(2, server.store.list("bargains").size());
    }

    @Test
    public void helpingFriendsListsTheirBargainsAndCutsOnce() throws IOException {
        startBargain(2, 1); // user 2's zero-price bargain on the headphones
        startBargain(1, 2); // the user's own: not among those to help
        signIn(1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        brand(main, "帮砍价");
        // The brand grid is still shown after the brand tap.
        assertTrue(texts(main.findViewById(R.id.brand_grid)).contains("0元购"));
        ActivityController<BargainListActivity> help = Robolectric.buildActivity(BargainListActivity.class,
                started(BargainListActivity.class)).setup();
        View list = help.get().findViewById(R.id.bargain_list_recy);
        // Only user 2's bargain is listed for user 1; a user's own bargain is not offered for
        // help.
        waitFor(() -> rows(list).size() == 1);
        // Nothing has been cut yet, so all 3 cuts remain and 3 friends are still needed.
        assertTrue(rows(list).get(0).containsAll(asList("原价:￥299.0元；砍价后:￥0.0元", "属性值/规格尺寸:白色；库存:49",
                "砍价金额:￥299元；已砍:￥0.0元；共砍:3刀", "朋友0次已砍,还差3个朋友")));

        tap(row(list, 0).findViewById(R.id.item_bargain_btn));
        assertTrue(texts(dialog()).contains("是否要砍一刀？"));
        tapText(dialog(), "是");
        // 299/3 = 99.666…, which rounds up to 99.67.
        waitForToast("砍价成功，砍掉99.67元");
        tap(row(list, 0).findViewById(R.id.item_bargain_btn));
        tapText(dialog(), "是");
        // A second cut by the same user is refused.
        waitForToast("您已经砍过一刀了");

        // A fresh screen reloads from the server and shows the cut counted.
        View again = open(BargainListActivity.class, intent(BargainListActivity.class)).findViewById(R.id.bargain_list_recy);
        waitFor(() -> rows(again).size() == 1);
        assertTrue(rows(again).get(0).containsAll(asList("砍价金额:￥299元；已砍:￥99.67元；共砍:3刀", "朋友1次已砍,还差2个朋友")));
    }

    @Test
    public void myBargainAndItsOrderShowWhatRemainsAndTheDetailPaysIt() throws IOException {
        JsonObject order = startBargain(1, 2); // the T-shirt: 59 in 2 cuts
        // User 2's cut takes 59/2 = 29.50 and leaves 29.50 to pay.
        cut(2, order.get("shId").getAsInt());
        signIn(1);
        BargainUndoneActivity mine = Robolectric.setupActivity(BargainUndoneActivity.class);
        View list = mine.findViewById(R.id.bargain_order_recy);
        waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).containsAll(asList("砍价金额:￥59元；已砍:￥29.5元；共砍:2刀", "朋友1次已砍,还差1个朋友")));
        // The buy button opens the bargain order list.
        tap(row(list, 0).findViewById(R.id.item_bargain_buy_btn));

        BargainOrderActivity orders = open(BargainOrderActivity.class, started(BargainOrderActivity.class));
        waitFor(() -> rows(tabList(orders)).size() == 1);
        // The row shows the order code, the number of cuts and the amount cut, with the remaining
        // 29.50 as the price.
        assertTrue(rows(tabList(orders)).get(0).containsAll(asList("砍价中", "订单号：" + order.get("orderCode").getAsString()
                + "\n已砍次数：1\n已砍价格：29.50", "￥29.50", "去支付")));
        tap(row(tabList(orders), 0).findViewById(R.id.item_order_btn_pay));

        ActivityController<BargainDetailActivity> detail = Robolectric.buildActivity(BargainDetailActivity.class,
                started(BargainDetailActivity.class)).setup();
        // The detail screen waits for payment of the remaining 29.50.
        assertTrue(texts(detail.get().getWindow().getDecorView()).containsAll(asList("等待您付款", "纯棉短袖T恤", "已砍1刀\n已砍29.50元", "￥29.50")));
        tap(detail.get().findViewById(R.id.order_detail_cancel_btn)); // "直接支付"
        // Paying needs an address first.
        assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
        chooseAddress(detail, R.id.bargain_detail_address_layout);
        // Switches the payment to Alipay instead of the default WeChat.
        tap(detail.get().findViewById(R.id.order_detail_ali_pay));
        tap(detail.get().findViewById(R.id.order_detail_cancel_btn));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // The payment ends in the failure dialog, yet the server has already recorded the payment
        // request.
        assertEquals("支付失败", shadowOf(answer).getMessage().toString());
        JsonObject payment = server.store.list("payments").get(0).getAsJsonObject();
        assertEquals(asList("alipay", order.get("orderCode").getAsString()), asList(payment.get("channel").getAsString(), payment.get("payNo").getAsString()));
        // The amount is what remains after the cut: 59 - 29.5.
        assertEquals(29.5, payment.get("amount").getAsDouble(), 1e-9);
        // The status stays 1 after the failed payment. The address chosen before paying is stored
        // on the order.
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(1, order.get("aId").getAsInt()); // the address chosen comes with the payment
    }

    @Test
    public void zeroPriceOrderShowsItsCutsIsCutAndWhenCompleteIsTakenForNothing() throws IOException {
        JsonObject order = startBargain(1, 1); // the headphones: 299 in 3 cuts
        // Users 2 and 3 each cut 99.67, which makes 199.34 with 1 cut left.
        cut(2, order.get("shId").getAsInt());
        cut(3, order.get("shId").getAsInt());
        signIn(1);
        ZeroOrderListActivity zero = open(ZeroOrderListActivity.class, intent(ZeroOrderListActivity.class).putExtra("status", 1));
        View list = zero.findViewById(R.id.zero_buy_order_recy);
        waitFor(() -> rows(list).size() == 1);
        assertTrue(rows(list).get(0).containsAll(asList("星辰数码店", "声浪蓝牙耳机", "原价:￥299.0")));

        tap(row(list, 0).findViewById(R.id.item_zero_buy));
        // The dialog states the cuts made and the cuts still missing.
        dialogShows("已砍2刀：199.34元；\n还差：1刀。");
        // Buying outright opens the zero-price detail.
        tapText(dialog(), "直接购买");
        started(ZeroBuyDetailActivity.class);
        tap(row(list, 0).findViewById(R.id.item_zero_buy));
        dialogShows("已砍2刀：199.34元；\n还差：1刀。");
        // User 1 makes the third cut on their own order.
        tapText(dialog(), "立即砍价");
        waitForToast("砍价成功，砍掉99.67元");

        tap(row(list, 0).findViewById(R.id.item_zero_buy));
        // 3 x 99.67 = 299.01, slightly more than the 299 price.
        dialogShows("已砍3刀：299.01元；\n还差：0刀。");
        tapText(dialog(), "0元免拿");
        ActivityController<ZeroBuyDetailActivity> detail = Robolectric.buildActivity(ZeroBuyDetailActivity.class,
                started(ZeroBuyDetailActivity.class)).setup();
        TextView submit = detail.get().findViewById(R.id.order_detail_submit_btn);
        // The submit label changes to the free-take text once the detail has loaded the completed
        // bargain.
        waitFor(() -> "0元免拿".equals(submit.getText().toString()));
        assertTrue(texts(detail.get().getWindow().getDecorView()).containsAll(asList("0元购详情", "已砍3刀\n已砍299.01元")));
        chooseAddress(detail, R.id.bargain_detail_address_layout);
        tap(submit);
        waitForToast("0元购成功");
        // Success opens the order list at status 3.
        assertEquals(3, started(OrderActivity.class).getIntExtra("status", 0));
        // Status 2, address 1 and no payment record together show that the order was taken for
        // nothing.
        assertEquals(asList(2, 1), asList(order.get("status").getAsInt(), order.get("aId").getAsInt()));
        assertEquals(0, server.store.list("payments").size());
    }

    // ---- rules ----

    @Test
    public void aCutTakesAShareRoundedUpOncePerUserTheBargainEndsAtItsCountAndNeverCostsLessThanACent() throws IOException {
        JsonObject cfg = new JsonObject(); // the jacket: 199 in 3 cuts, a bargain (not zero-price)
        cfg.addProperty("cfgId", 3);
        cfg.addProperty("pid", 4);
        cfg.addProperty("specId", 401);
        cfg.addProperty("bargainPrice", 199.0);
        cfg.addProperty("bargainCount", 3);
        cfg.addProperty("type", 2);
        server.store.list("bargainCfgs").add(cfg);
        // deepCopy keeps user 1's own record unchanged when the copy becomes user 4.
        JsonObject fourth = server.store.byId("users", "userId", 1).deepCopy();
        fourth.addProperty("userId", 4);
        server.store.list("users").add(fourth);
        JsonObject order = startBargain(1, 3);
        int shId = order.get("shId").getAsInt();

        // 199/3 = 66.333…, which rounds up to 66.34.
        assertEquals("砍价成功，砍掉66.34元", cut(2, shId).get("data").getAsString());
        assertEquals("您已经砍过一刀了", cut(2, shId).get("msg").getAsString());
        cut(3, shId);
        cut(1, shId);
        // After the third cut the bargain is complete, so a fourth user is refused.
        assertEquals("砍价已完成", cut(4, shId).get("msg").getAsString());
        // The refused cut leaves the count at 3.
        assertEquals(3, line(order).get("alreadyBargainCount").getAsInt());
        JsonObject free = new JsonObject(); // a zero-price order is free only once complete
        // A fresh zero-price order with no cuts at all.
        free.add("list", JsonParser.parseString("[{\"orderCode\":\"" + startBargain(1, 1).get("orderCode").getAsString() + "\",\"aId\":1}]"));
        free.addProperty("amount", 0);
        // Paying 0 for an incomplete zero-price order is refused.
        assertEquals("砍价未完成，不能0元购", call("/webapp/order/zeroBuyPay?uId=1", free).get("msg").getAsString());

        // 3 cuts of 66.34 pass the 199: what remains is shown and paid as a cent.
        signIn(1);
        BargainOrderActivity orders = open(BargainOrderActivity.class, intent(BargainOrderActivity.class).putExtra("status", 1));
        waitFor(() -> rows(tabList(orders)).size() == 1);
        // 3 x 66.34 = 199.02, which is 0.02 more than 199, yet the price shown is the minimum of
        // 0.01.
        assertTrue(rows(tabList(orders)).get(0).containsAll(asList("订单号：" + order.get("orderCode").getAsString()
                + "\n已砍次数：3\n已砍价格：199.02", "￥0.01")));
        tap(row(tabList(orders), 0).findViewById(R.id.item_order_btn_pay));
        ActivityController<BargainDetailActivity> detail = Robolectric.buildActivity(BargainDetailActivity.class,
                started(BargainDetailActivity.class)).setup();
        assertTrue(texts(detail.get().getWindow().getDecorView()).contains("￥0.01"));
        chooseAddress(detail, R.id.bargain_detail_address_layout);
        tap(detail.get().findViewById(R.id.order_detail_cancel_btn)); // WeChat, the default
        waitFor(() -> server.store.list("payments").size() == 1);
        JsonObject payment = server.store.list("payments").get(0).getAsJsonObject();
        assertEquals("wechat", payment.get("channel").getAsString());
        assertEquals(0.01, payment.get("amount").getAsDouble(), 1e-9);
        // The WeChat SDK logs a failed signature check, which shows the app handed the payment
        // request to sendReq.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
    }

    @Test
    public void bargainDialogWithMoreSizesThanSkusSendsNoStaleConfigNorCrashesOnACombinationWithoutGoods() {
        JsonObject tee = server.store.byId("products", "pid", 3); // only 白色,M (the bargain one) and 黑色,M are left
        // Removed from the highest index down, so each removal leaves the lower indices where they
        // were.
        tee.getAsJsonArray("skus").remove(5);
        tee.getAsJsonArray("skus").remove(4);
        tee.getAsJsonArray("skus").remove(2);
        tee.getAsJsonArray("skus").remove(1);
        signIn(1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("pId", 3));
        waitFor(() -> detail.findViewById(R.id.bargain_view).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.goods_detail_title)).length() > 0);
        tap(detail.findViewById(R.id.bargain_btn));
        BargainBottomDialog dialog = (BargainBottomDialog) ShadowDialog.getLatestDialog();
        tapText(dialog(), "白色");
        tapText(dialog(), "M");
        assertEquals("砍价金额：59.0元砍2刀，一刀29.50元", ((TextView) dialog.findViewById(R.id.txt_bargain_config)).getText().toString());
        tapText(dialog(), "L"); // 白色,L is no SKU
        tap(dialog.findViewById(R.id.ok));
        // The M config shown earlier is not reused for the new combination.
        assertEquals("该规格暂未参与砍价", ShadowToast.getTextOfLatestToast());
        tap(dialog.findViewById(R.id.add_to_cart));
        // Adding a combination that has no SKU toasts instead of crashing.
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
        tapText(dialog(), "M");
        tapText(dialog(), "黑色"); // 黑色,M has no bargain config
        tap(dialog.findViewById(R.id.ok));
        assertEquals("该规格暂未参与砍价", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusals, and no order is made.
        assertTrue(dialog.isShowing());
        assertEquals(0, server.store.list("orders").size());
    }

    @Test
    public void shareOfAProductThatFailedToLoadAndZeroPriceSubmitWithoutBargainInfoOnlyTellSo() throws IOException {
        signIn(1);
        // Product 99 does not exist, so the page never loads its product.
        BargainActivity page = open(BargainActivity.class, intent(BargainActivity.class).putExtra("pId", 99));
        ViewGroup bar = page.findViewById(R.id.goods_detail_titlebar);
        // The title bar's last child holds the share button as its first child.
        tap(((ViewGroup) bar.getChildAt(bar.getChildCount() - 1)).getChildAt(0));
        // The parent of the label is the clickable share item.
        tap((View) find(dialog(), "分享到微信").getParent());
        waitForToast("商品不存在");

        startBargain(1, 1);
        // Reads the order as the list answer gives it, which is the form the detail screen takes
        // from order_detail.
        JsonObject listed = call("/webapp/order/getList?uId=1&orderType=2", null).getAsJsonObject("data")
                .getAsJsonArray("orderStructList").get(0).getAsJsonObject();
        server.store.list("bargains").remove(0); // its bargain info now fails
        SharedPreferencesUtils.setParam("order_detail", listed.toString());
        // ZeroBuyDetailActivity is built without an intent and reads the order from the preference
        // set above.
        ActivityController<ZeroBuyDetailActivity> detail = Robolectric.buildActivity(ZeroBuyDetailActivity.class).setup();
        chooseAddress(detail, R.id.bargain_detail_address_layout);
        tap(detail.get().findViewById(R.id.order_detail_submit_btn));
        waitForToast("请求失败，请稍后重试");
        // The order is still at status 1; the failed submit changed nothing.
        assertEquals(1, server.store.list("orders").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void bargainOrderTabLoadsItsSecondPageAfterAResume() throws Exception {
        // 12 orders: a first page of 10 and 2 more on the second page.
        for (int i = 0; i < 12; i++) {
            startBargain(1, 2);
        }
        signIn(1);
        ActivityController<BargainOrderActivity> screen = Robolectric.buildActivity(BargainOrderActivity.class,
                intent(BargainOrderActivity.class).putExtra("status", 1)).setup();
        RecyclerView list = (RecyclerView) tabList(screen.get());
        // The first page holds 10 orders.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        screen.pause().resume(); // the tab loads page 1 again
        for (int i = 0; i < 10; i++) { // its answers are in
            Thread.sleep(100);
            waitFor(() -> true);
        }
        // The reload replaced page 1 instead of adding it again, which would have made 20.
        assertEquals(10, list.getAdapter().getItemCount());
        pullUp((ViewGroup) list.getParent());
        // Pulling up must then ask for page 2, which brings the count to 12.
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void theConfirmScreenSendsTheNoteAndSaysWhenTheOrderFails() throws Exception {
        signIn(1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class).putExtra("pId", 3));
        waitFor(() -> detail.findViewById(R.id.bargain_view).getVisibility() == View.VISIBLE
                && ((TextView) detail.findViewById(R.id.goods_detail_title)).length() > 0);
        tap(detail.findViewById(R.id.bargain_btn));
        tapText(dialog(), "白色");
        tapText(dialog(), "M");
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        // The dialog's order is the first one in the store.
        waitFor(() -> server.store.list("orders").size() == 1);
        ActivityController<BargainCreateOrderActivity> confirm = Robolectric.buildActivity(BargainCreateOrderActivity.class).setup();
        chooseAddress(confirm, R.id.create_order_address);
        ((EditText) ((ViewGroup) confirm.get().findViewById(R.id.create_order_message)).getChildAt(0)).setText("请用纸箱包装");
        tap(confirm.get().findViewById(R.id.create_order_submit_btn));
        started(BargainOrderActivity.class);
        // The submitted order is the second in the store. It carries the note typed into the first
        // child of the message row.
        assertEquals("请用纸箱包装", server.store.list("orders").get(1).getAsJsonObject().get("message").getAsString());

        // Counting toasts rather than matching text accepts any failure message.
        int toasts = ShadowToast.shownToastCount();
        server.stop();
        tap(confirm.get().findViewById(R.id.create_order_submit_btn));
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void bargainListsThatFailToLoadOrCutSaySoAndLoadMoreOnceTheServerIsBack() throws Exception {
        // One bargain to help and one of user 1's own, so each list shows one row.
        startBargain(2, 1);
        startBargain(1, 2);
        signIn(1);
        View help = open(BargainListActivity.class, intent(BargainListActivity.class)).findViewById(R.id.bargain_list_recy);
        waitFor(() -> rows(help).size() == 1);
        View mine = Robolectric.setupActivity(BargainUndoneActivity.class).findViewById(R.id.bargain_order_recy);
        waitFor(() -> rows(mine).size() == 1);
        server.stop();
        // With the server down, the cut button in each list must produce a toast other than
        // success.
        for (View list : asList(help, mine)) {
            int toasts = ShadowToast.shownToastCount();
            tap(row(list, 0).findViewById(R.id.item_bargain_btn));
            tapText(dialog(), "是");
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertNotEquals("砍价成功", ShadowToast.getTextOfLatestToast());
        }
        int toasts = ShadowToast.shownToastCount();
        Robolectric.setupActivity(BargainUndoneActivity.class);
        // A list screen that fails to load shows exactly one toast.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        ZeroOrderListActivity zero = open(ZeroOrderListActivity.class, intent(ZeroOrderListActivity.class).putExtra("status", 1));
        // The zero-price list, opened while the server is down, adds exactly one more toast.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);

        // The field now points at a new server, so the sign-in and a bargain are made again
        // against it.
        server = new StubServer().start();
        startBargain(1, 1);
        signIn(1);
        // Pulling the zero-price list reloads it from the new server.
        pullUp(zero.findViewById(R.id.zero_buy_order_refreshLayout));
        waitFor(() -> rows(zero.findViewById(R.id.zero_buy_order_recy)).size() == 1);
    }
}

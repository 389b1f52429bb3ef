/*
 * Drives ordering under Robolectric end to end: address upkeep, buying now from a product's spec
 * dialog, ordering from the cart, paying with Alipay or WeChat, the order lists by status, order
 * detail and refunds. Each test seeds carts, orders or prices into server.store and signs in. It
 * then moves through screens by tapping views and building each next activity from the intent the
 * tap started, and checks the screens' texts and the orders, payments and refunds the server
 * stored. seedOrder writes orders directly in a given status, since no test pays an order through.
 * Routes replaced with server.route make the server refuse requests, to check how the app handles
 * failures.
 */
package com.zendanor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.brimetec.chat.kit.conversation.ConversationActivity;
import cn.wildfirechat.model.Conversation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.home.activity.AddressEditActivity;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.zendanor.app.ui.mine.activity.OrderDetailActivity;
import com.zendanor.app.ui.mine.activity.RefundActivity;
import com.zendanor.app.ui.mine.activity.RefundListActivity;
import com.zendanor.app.ui.mine.activity.SettingActivity;
import com.zendanor.app.wxapi.WXPayEntryActivity;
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

import java.util.ArrayList;
import java.util.List;

/**
 * A 1000dp-tall screen lets several order rows lay out at once; the status-tab test raises it to
 * 4000dp so all five rows exist as child views.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class OrdersTest extends ServerTest {

    // ---- helpers ----

    private static String dialogText() {
        // Joins every text of the latest dialog with spaces, so assertions can look for a phrase
        // whatever view holds it.
        return String.join(" ", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The list of the order tab the pager shows. */
    private static ViewGroup tabList(OrderActivity orders) {
        ViewPager pager = orders.findViewById(R.id.order_view_pager);
        // The fragment comes from the pager's adapter at the current item, so after the indicator
        // switches tabs this reads the newly shown tab.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return f.getView().findViewById(R.id.fragment_order_recy);
    }

    /** How many orders the tab's list holds. */
    private static int count(OrderActivity orders) {
        RecyclerView list = (RecyclerView) tabList(orders);
        // Before the first load the list has no adapter, which counts as zero orders.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Buys the SKU of product 1 with these values now ("立即购买" in the spec dialog): the checkout screen. */
    private ActivityController<CreateOrderActivity> buyNow(int taps, String... values) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("pId", 1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        // The spec dialog needs the loaded product, so the title is awaited before the add-cart
        // button is tapped.
        waitFor(() -> ((TextView) detail.findViewById(R.id.goods_detail_title)).length() > 0);
        tap(detail.findViewById(R.id.goods_detail_btn_add_cart));
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String value : values) {
            tapText(dialog.getWindow().getDecorView(), value);
        }
        // Each tap on jia adds one to the quantity of 1: buyNow(1, ...) orders two units, which is
        // why checkout shows x2 and 3998.0 for a 1999.0 SKU.
        for (int i = 0; i < taps; i++) {
            tap(dialog.findViewById(R.id.jia));
        }
        tap(dialog.findViewById(R.id.ok));
        return Robolectric.buildActivity(CreateOrderActivity.class, started(CreateOrderActivity.class)).setup();
    }

    /** Chooses the address of that name on the checkout screen, as a person does through the address list. */
    private static void chooseAddress(ActivityController<CreateOrderActivity> checkout, String name) {
        tap(checkout.get().findViewById(R.id.create_order_address));
        Intent intent = started(AddressActivity.class);
        // Opened from checkout the address list is in choosing mode, in which a tap on a row picks
        // it and finishes the list.
        assertTrue(intent.getBooleanExtra("isChoose", false));
        AddressActivity addresses = open(AddressActivity.class, intent);
        View list = addresses.findViewById(R.id.address_recy);
        tap(addressRow(list, name));
        assertTrue(addresses.isFinishing());
        // Pausing and resuming the checkout stands for the return from the address list, before
        // its address is read.
        checkout.pause().resume();
    }

    /** The part of the address row that shows the name (a tap there chooses it). */
    private static View addressRow(View list, String name) {
        // The row is found by a visible name, so the list's rows must be awaited first; null means
        // no laid-out row showed the name.
        waitFor(() -> find(list, name) != null);
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            if (find(((ViewGroup) list).getChildAt(i), name) != null) {
                return ((ViewGroup) list).getChildAt(i).findViewById(R.id.item_address_layout);
            }
        }
        return null;
    }

    /** The cart row (group or product) that shows the text. */
    private static View cartRow(ViewGroup list, String text) {
        // A shop name matches its group row and a product name its product row; the first row that
        // shows the text is returned.
        waitFor(() -> find(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void inCart(int pid, int specId, int num) {
        JsonObject c = new JsonObject();
        c.addProperty("uId", 1);
        c.addProperty("pid", pid);
        c.addProperty("specId", specId);
        c.addProperty("num", num);
        // The store assigns cId in the order of these calls, which is how a later test reads the
        // second line added as cId 2.
        server.store.add("carts", "cId", c);
    }

    /** The app from its start with the cart tab shown. */
    private static MainActivity cartTab() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_cart);
        return main;
    }

    /** Orders the cart lines of these shops from the cart tab: the checkout screen. */
    private ActivityController<CreateOrderActivity> orderFromCart(String... shops) {
        MainActivity main = cartTab();
        ViewGroup list = main.findViewById(R.id.elv_shopping_car);
        TextView total = main.findViewById(R.id.tv_total_price);
        for (String shop : shops) {
            // Each shop's group is tapped only after the total has changed from the last tap, so
            // every selection has registered before the next and before ordering.
            String before = total.getText().toString();
            tap(cartRow(list, shop));
            waitFor(() -> !before.equals(total.getText().toString()));
        }
        tap(main.findViewById(R.id.btn_order));
        return Robolectric.buildActivity(CreateOrderActivity.class, started(CreateOrderActivity.class)).setup();
    }

    /**
     * An order of user 1 in the given status, as payment and the shop would leave it (nothing here
     * pays an order), with one line per {pid, specId, num[, refund state]}.
     */
    private JsonObject seedOrder(int status, int[]... skus) {
        JsonObject order = new JsonObject();
        JsonArray lines = new JsonArray();
        double price = 0;
        // Line ids start at 100 times the order's 1-based position and are pre-incremented, so the
        // first order's lines are 101, 102 and the second order's 201, 202.
        int oiId = 100 * (server.store.list("orders").size() + 1);
        for (int[] s : skus) {
            JsonObject p = server.store.byId("products", "pid", s[0]);
            for (JsonElement e : p.getAsJsonArray("skus")) {
                // Only the SKU whose id equals specId makes a line; a pair that matches no SKU
                // adds nothing, and an order with no lines then fails at orderName.
                if (e.getAsJsonObject().get("id").getAsInt() == s[1]) {
                    JsonObject line = new JsonObject();
                    line.addProperty("oiId", ++oiId);
                    line.addProperty("pid", s[0]);
                    line.addProperty("specId", s[1]);
                    line.add("name", p.get("title"));
                    line.add("imgUrl", p.get("imgUrl"));
                    line.add("specJson", e.getAsJsonObject().get("difference"));
                    line.add("price", e.getAsJsonObject().get("price"));
                    line.addProperty("num", s[2]);
                    // The optional fourth value is the line's refund state and defaults to 0, no
                    // refund.
                    line.addProperty("status", s.length > 3 ? s[3] : 0);
                    lines.add(line);
                    // The order price is the sum of SKU price times quantity; twelve units at 59.0
                    // give the 708.0 the unpaid-order test expects.
                    price += e.getAsJsonObject().get("price").getAsDouble() * s[2];
                    // mid is rewritten for every matching line, so the order belongs to the shop
                    // of its last line.
                    order.add("mid", p.get("mid"));
                }
            }
        }
        // The code is a fixed prefix followed by the order's 1-based position padded to four
        // digits, so the twelfth order ends in 0012.
        order.addProperty("orderCode", "2024010100" + String.format("%04d", server.store.list("orders").size() + 1));
        order.addProperty("uId", 1);
        order.addProperty("aId", 1);
        order.addProperty("orderType", 0);
        order.addProperty("status", status);
        order.addProperty("price", price);
        order.addProperty("createTime", "2024-01-01 10:00:00");
        order.addProperty("message", "");
        order.addProperty("orderName", "在店里购买" + lines.get(0).getAsJsonObject().get("name").getAsString());
        order.add("productStructList", lines);
        server.store.list("orders").add(order);
        return order;
    }

    private static JsonObject line(JsonObject order, int i) {
        return order.getAsJsonArray("productStructList").get(i).getAsJsonObject();
    }

    private static ActivityController<OrderActivity> orders(int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("status", status);
        return Robolectric.buildActivity(OrderActivity.class, intent).setup();
    }

    /** Delivers a WeChat pay response to the app the way the WeChat app does. */
    private WXPayEntryActivity weChatPayReply(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The response is serialised into a Bundle and sent through the WeChat SDK's MMessageActV2
        // to this app's WXPayEntryActivity, the path a real reply takes.
        resp.prepayId = "wx-prepay";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The SDK's send starts an activity; the intent it queued is taken and built into the
        // entry activity so its reply handler runs.
        Intent intent = started(WXPayEntryActivity.class);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    // ---- jobs ----

    @Test
    public void addressesFromSettingsAddAndEditAndOneIsChosenForTheOrder() {
        signIn(1);
        tap(Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.setting_address));
        Intent intent = started(AddressActivity.class);
        // From settings the list manages addresses, so the row tap below must leave the list open.
        assertFalse(intent.getBooleanExtra("isChoose", true));
        ActivityController<AddressActivity> listing = Robolectric.buildActivity(AddressActivity.class, intent).setup();
        View list = listing.get().findViewById(R.id.address_recy);
        waitFor(() -> rows(list).size() == 1);
        // A row's texts in order: avatar initial, name, phone, default mark, area and detail with
        // postcode, and the edit link.
        assertEquals(asList("小", "小明", "13800000001", "默认", "广东省-深圳市-南山区 科技园二路6号 518000", "编辑"), rows(list).get(0));
        tap(addressRow(list, "小明"));
        assertFalse(listing.get().isFinishing());

        // Adding: each missing field or a bad phone stops the save with its message.
        tap(listing.get().findViewById(R.id.address_add));
        AddressEditActivity add = open(AddressEditActivity.class, started(AddressEditActivity.class));
        assertTrue(texts(add.findViewById(R.id.address_edit_titlebar)).contains("新增地址"));
        EditText phone = add.findViewById(R.id.address_edit_phone);
        View save = add.findViewById(R.id.address_save);
        // A seven-digit phone fails first, as an error on the phone field; after that each save
        // reports the next empty field in turn: name, area, detail, postcode.
        phone.setText("1380000");
        tap(save);
        assertEquals("请输入正确的手机号", phone.getError().toString());
        phone.setText("13900000009");
        tap(save);
        assertEquals("输入收件人", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.address_edit_name)).setText("小红");
        tap(save);
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        tap(add.findViewById(R.id.address_edit_btn));
        // Confirming the area picker without scrolling takes its first entries.
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertEquals("北京市-北京市-东城区", ((EditText) add.findViewById(R.id.address_edit_area)).getText().toString());
        tap(save);
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.address_edit_detail)).setText("长安街1号");
        tap(save);
        assertEquals("请输入邮政编码", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.address_edit_code)).setText("100000");
        tap(save);
        waitFor(add::isFinishing);
        // The list reloads on resume, which is how the newly saved address appears as row 2.
        listing.pause().resume();
        waitFor(() -> rows(list).size() == 2);
        assertEquals(asList("小", "小红", "13900000009", "北京市-北京市-东城区 长安街1号 100000", "编辑"), rows(list).get(1));

        // Editing the new one into the default moves the mark.
        tap(((ViewGroup) list).getChildAt(1).findViewById(R.id.item_address_edit));
        AddressEditActivity edit = open(AddressEditActivity.class, started(AddressEditActivity.class));
        assertTrue(texts(edit.findViewById(R.id.address_edit_titlebar)).contains("编辑地址"));
        assertEquals("长安街1号", ((EditText) edit.findViewById(R.id.address_edit_detail)).getText().toString());
        ((EditText) edit.findViewById(R.id.address_edit_detail)).setText("长安街2号");
        // Marking the edited address as default must move the mark off the first address, while
        // the store still holds exactly two addresses.
        tap(edit.findViewById(R.id.address_edit_default));
        tap(edit.findViewById(R.id.address_save));
        waitFor(edit::isFinishing);
        listing.pause().resume();
        waitFor(() -> rows(list).get(1).contains("默认"));
        assertFalse(rows(list).get(0).contains("默认"));
        assertEquals("北京市-北京市-东城区 长安街2号 100000", rows(list).get(1).get(4));
        assertEquals(2, server.store.list("addresses").size());

        // At checkout the chosen address is the order's.
        ActivityController<CreateOrderActivity> checkout = buyNow(0, "黑色", "128G");
        chooseAddress(checkout, "小明");
        assertEquals("小明 13800000001", ((TextView) checkout.get().findViewById(R.id.create_order_user)).getText().toString());
        tap(checkout.get().findViewById(R.id.create_order_submit_btn));
        waitFor(() -> server.store.list("orders").size() == 1);
        // The order must carry aId 1, the address chosen at checkout, not the newer default.
        assertEquals(1, server.store.list("orders").get(0).getAsJsonObject().get("aId").getAsInt());
    }

    @Test
    public void buyNowNeedsAnAddressThenOrdersAndAlipayAnswersUnpaid() {
        signIn(1);
        ActivityController<CreateOrderActivity> checkout = buyNow(1, "黑色", "128G");
        CreateOrderActivity screen = checkout.get();
        waitFor(() -> find(screen.findViewById(R.id.create_order_goods_list), "星辰手机 X1") != null);
        assertTrue(texts(screen.findViewById(R.id.create_order_goods_list)).containsAll(asList("￥1999.0", "x2", "黑色,128G")));
        assertEquals("合计：￥3998.0", ((TextView) screen.findViewById(R.id.create_order_all_price)).getText().toString());

        tap(screen.findViewById(R.id.create_order_submit_btn));
        // Submitting without an address creates no order.
        assertEquals("请先登录或选择地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.store.list("orders").size());

        chooseAddress(checkout, "小明");
        tap(screen.findViewById(R.id.create_order_ali_pay));
        tap(screen.findViewById(R.id.create_order_submit_btn));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // Under the tests the Alipay request ends in the failure dialog, yet the order was already
        // created in status 1 with the full price of 3998.0.
        assertEquals("支付失败", shadowOf(answer).getMessage().toString());
        JsonObject order = server.store.list("orders").get(0).getAsJsonObject();
        assertEquals(asList(1, 1, 1), asList(order.get("uId").getAsInt(), order.get("aId").getAsInt(), order.get("status").getAsInt()));
        assertEquals(3998.0, order.get("price").getAsDouble(), 1e-9);
        assertEquals(asList(101, 2), asList(line(order, 0).get("specId").getAsInt(), line(order, 0).get("num").getAsInt()));
        JsonObject payment = server.store.list("payments").get(0).getAsJsonObject();
        // The Alipay payment record uses the order code as its payNo.
        assertEquals(asList("alipay", order.get("orderCode").getAsString()), asList(payment.get("channel").getAsString(), payment.get("payNo").getAsString()));

        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        // Confirming the dialog closes checkout and opens the order list on the all-orders tab,
        // status 0.
        assertEquals(0, started(OrderActivity.class).getIntExtra("status", -1));
    }

    @Test
    public void cartOrdersOnePerShopEmptyTheCartAndAskWeChatToPay() {
        inCart(1, 101, 2);
        inCart(2, 201, 1);
        inCart(3, 301, 3);
        inCart(4, 401, 1);
        signIn(1);
        // ＋ on the earphones (×1) stores ×2, which the cart shows when the app comes back to it.
        tap(cartRow(cartTab().findViewById(R.id.elv_shopping_car), "声浪蓝牙耳机").findViewById(R.id.iv_edit_add));
        // The earphones line was the second cart line added, read here as cId 2; the plus tap must
        // store two units.
        waitFor(() -> server.store.byId("carts", "cId", 2).get("num").getAsInt() == 2);
        ActivityController<CreateOrderActivity> checkout = orderFromCart("星辰数码店", "简衣服饰");
        CreateOrderActivity screen = checkout.get();
        // One cart order covers both shops, and the total is the sum of the two orders the server
        // creates: 4596.0 + 376.0 = 4972.0.
        assertEquals("合计：￥4972.0", ((TextView) screen.findViewById(R.id.create_order_all_price)).getText().toString());
        chooseAddress(checkout, "小明");
        tap(screen.findViewById(R.id.create_order_submit_btn));
        waitFor(() -> server.store.list("payments").size() == 1);

        // Ordering removes every cart line, and each new order starts in status 1.
        assertEquals(0, server.store.list("carts").size());
        List<Double> prices = new ArrayList<>();
        for (JsonElement o : server.store.list("orders")) {
            prices.add(o.getAsJsonObject().get("price").getAsDouble());
            assertEquals(1, o.getAsJsonObject().get("status").getAsInt());
        }
        assertEquals(asList(4596.0, 376.0), prices);
        JsonObject payment = server.store.list("payments").get(0).getAsJsonObject();
        assertEquals("wechat", payment.get("channel").getAsString());
        // A single WeChat payment covers both orders, listing both codes and the summed amount.
        assertEquals(2, payment.getAsJsonArray("orderCodes").size());
        assertEquals(4972.0, payment.get("amount").getAsDouble(), 1e-9);
        // The test waits until the WeChat SDK logs that the request failed its signature check,
        // which shows the app reached the pay request.
        waitFor(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
    }

    @Test
    public void weChatPayReplyShowsItsOutcomeAndClosesTheCheckout() {
        signIn(1);
        CreateOrderActivity checkout = buyNow(0, "黑色", "128G").get();

        WXPayEntryActivity cancelled = weChatPayReply(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancelled reply already finishes the checkout while its dialog is shown; confirming
        // the dialog then finishes the entry activity.
        assertTrue(dialogText().contains("用户取消支付"));
        assertTrue(checkout.isFinishing());
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(cancelled.isFinishing());

        weChatPayReply(BaseResp.ErrCode.ERR_COMM);
        assertTrue(dialogText().contains("支付失败"));

        WXPayEntryActivity paid = weChatPayReply(BaseResp.ErrCode.ERR_OK);
        assertTrue(dialogText().contains("支付成功"));
        tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(paid.isFinishing());
    }

    @Test
    public void unpaidOrdersPageAndTheirDetailPaysWhatIsDue() {
        for (int i = 0; i < 12; i++) {
            // Order i holds 1 + i units of SKU 301, so the newest, the twelfth, holds twelve units
            // and is the first row listed.
            seedOrder(1, new int[]{3, 301, 1 + i});
        }
        signIn(1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_mine);
        tap(main.findViewById(R.id.mine_menu_1));
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, started(OrderActivity.class)).setup();
        OrderActivity orders = controller.get();
        // The first page holds ten orders, though twelve exist.
        waitFor(() -> count(orders) == 10);
        assertTrue(rows(tabList(orders)).get(0).containsAll(asList("待付款", "订单号：20240101000012", "x12", "￥708.0", "取消订单", "去支付")));

        tap(tabList(orders).getChildAt(0).findViewById(R.id.item_order_btn_pay));
        OrderDetailActivity detail = open(OrderDetailActivity.class, started(OrderDetailActivity.class));
        View root = detail.getWindow().getDecorView();
        waitFor(() -> find(root, "小明") != null);
        assertTrue(texts(root).containsAll(asList("等待您付款", "纯棉短袖T恤", "x12", "还需支付", "￥708.0", "20240101000012", "13800000001",
                "广东省-深圳市-南山区 科技园二路6号")));
        tap(detail.findViewById(R.id.order_detail_ali_pay));
        tap(detail.findViewById(R.id.order_detail_submit_btn));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("支付"));
        // The dialog text without its confirm button must be exactly the failure message.
        assertEquals("支付失败", dialogText().replace("确认", "").trim());
        // The payment asks for the order's 708.0, and the order stays in status 1 because the
        // payment did not succeed.
        assertEquals(708.0, server.store.list("payments").get(0).getAsJsonObject().get("amount").getAsDouble(), 1e-9);
        assertEquals(1, server.store.list("orders").get(11).getAsJsonObject().get("status").getAsInt());

        // Back from the detail, the list reloads and pages on to its end.
        controller.pause().resume();
        waitFor(() -> count(orders) == 10);
        ViewGroup refresh = (ViewGroup) tabList(orders).getParent();
        // A pull-up loads the remaining two; scrolling to the oldest row and pulling again reaches
        // the end, and the count stays at twelve.
        pullUp(refresh);
        waitFor(() -> count(orders) == 12);
        ((RecyclerView) tabList(orders)).scrollToPosition(11);
        waitFor(() -> find(tabList(orders), "订单号：20240101000001") != null);
        pullUp(refresh);
        waitFor(() -> atEnd(refresh));
        assertEquals(12, count(orders));
    }

    @Test
    public void refundOfALineChangesItsStateAndIsListed() {
        // One order in status 2 with two lines of product 3; the second line, SKU 304, is the one
        // refunded.
        JsonObject order = seedOrder(2, new int[]{3, 301, 2}, new int[]{3, 304, 1});
        signIn(1);
        OrderActivity orders = orders(2).get();
        waitFor(() -> tabList(orders).getChildCount() == 1);
        View lines = tabList(orders).getChildAt(0).findViewById(R.id.item_order_list_item);
        assertEquals(asList("申请退款", "申请退款"), asList(texts(((ViewGroup) lines).getChildAt(0)).get(4), texts(((ViewGroup) lines).getChildAt(1)).get(4)));
        tap(((ViewGroup) lines).getChildAt(1).findViewById(R.id.item_order_btn_refund));
        Intent intent = started(RefundActivity.class);
        assertEquals(order.get("orderCode").getAsString(), intent.getStringExtra("orderCode"));
        RefundActivity refund = open(RefundActivity.class, intent);
        tap(refund.findViewById(R.id.super_cb_tv_3));
        tap(refund.findViewById(R.id.refund_submit_btn));
        waitForToast("提交成功");
        assertTrue(refund.isFinishing());
        // Only the refunded line moves to refund state 1; the other stays at 0.
        assertEquals(asList(0, 1), asList(line(order, 0).get("status").getAsInt(), line(order, 1).get("status").getAsInt()));
        JsonObject request = server.store.list("refunds").get(0).getAsJsonObject();
        assertEquals("商品与描述不符", request.get("msg").getAsString());
        // The refund request is keyed by the line's oiId, not by the order.
        assertEquals(line(order, 1).get("oiId").getAsInt(), request.get("oiId").getAsInt());

        RefundListActivity refunds = open(RefundListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RefundListActivity.class));
        View list = refunds.findViewById(R.id.fragment_order_recy);
        waitFor(() -> rows(list).size() == 1);
        // The refund list shows the order with only its refunded line, so the other line's spec is
        // absent.
        assertTrue(rows(list).get(0).containsAll(asList("待发货", "订单号：" + order.get("orderCode").getAsString(), "黑色,M", "退款中")));
        assertFalse(rows(list).get(0).contains("白色,M"));
    }

    // ---- rules ----

    @Test
    public void orderTakesTheServersPriceAndAStaleTotalIsNotPaid() {
        inCart(2, 201, 2);
        signIn(1);
        ActivityController<CreateOrderActivity> checkout = orderFromCart("星辰数码店");
        // Checkout shows two units at the old price, 598.0, before the server's SKU price changes
        // to 289.5.
        assertEquals("合计：￥598.0", ((TextView) checkout.get().findViewById(R.id.create_order_all_price)).getText().toString());
        server.store.byId("products", "pid", 2).getAsJsonArray("skus").get(0).getAsJsonObject().addProperty("price", 289.5);
        chooseAddress(checkout, "小明");
        tap(checkout.get().findViewById(R.id.create_order_submit_btn));
        waitForToast("支付金额与订单不符");
        // The server prices the order itself, 2 × 289.5 = 579.0, so the client's stale total does
        // not match and no payment is stored.
        assertEquals(579.0, server.store.list("orders").get(0).getAsJsonObject().get("price").getAsDouble(), 1e-9);
        assertEquals(0, server.store.list("payments").size());
        assertEquals(48, server.store.byId("products", "pid", 2).getAsJsonArray("skus").get(0).getAsJsonObject().get("stock").getAsInt());
    }

    @Test
    @Config(qualifiers = "w360dp-h4000dp")
    public void eachStatusTabListsItsOrdersWithTheirButtons() {
        for (int status = 1; status <= 5; status++) {
            // Statuses 1 to 5 get one order each; status 2 uses product 1, whose shop has a chat
            // account, and the rest use product 3.
            seedOrder(status, new int[]{status == 2 ? 1 : 3, status == 2 ? 101 : 301, 1});
        }
        signIn(1);
        OrderActivity orders = orders(0).get();
        waitFor(() -> count(orders) == 5 && tabList(orders).getChildCount() == 5);
        // The all-orders tab lists newest first, so status 5 is row 0 and status 1 is row 4.
        List<List<String>> all = rows(tabList(orders));
        assertEquals(asList("已取消", "已完成", "待收货", "待发货", "待付款"), asList(all.get(0).get(1), all.get(1).get(1),
                all.get(2).get(1), all.get(3).get(1), all.get(4).get(1)));
        assertFalse(all.get(0).contains("申请退款"));
        assertTrue(all.get(1).containsAll(asList("申请退款", "去评价")));
        assertTrue(all.get(2).containsAll(asList("申请退款", "确认收货")));
        assertTrue(all.get(3).containsAll(asList("申请退款", "查看详情")));
        assertTrue(all.get(4).containsAll(asList("取消订单", "去支付")));
        assertFalse(all.get(4).contains("申请退款"));
        tap(find(tabList(orders).getChildAt(3), "查看详情"));
        View paid = open(OrderDetailActivity.class, started(OrderDetailActivity.class)).getWindow().getDecorView();
        assertTrue(texts(paid).contains("付款成功") && !texts(paid).contains("还需支付"));

        // Each pair is a tab and the status label its one row must show; the fourth tab lists the
        // order whose label is that of status 4.
        String[][] tabsAndLabels = {{"待付款", "待付款"}, {"待发货", "待发货"}, {"待收货", "待收货"}, {"待评价", "已完成"}};
        for (String[] tab : tabsAndLabels) {
            tapText(orders.findViewById(R.id.easy_indicator), tab[0]);
            // The list is awaited to hold the expected label, since a switch first shows the rows
            // of the tab before it.
            waitFor(() -> count(orders) == 1 && tabList(orders).getChildCount() == 1
                    && rows(tabList(orders)).get(0).get(1).equals(tab[1]));
        }

        // The order's shop (星辰数码店 has a chat account) is reached through the chat kit.
        tapText(orders.findViewById(R.id.easy_indicator), "待发货");
        waitFor(() -> count(orders) == 1 && tabList(orders).getChildCount() == 1);
        tap(tabList(orders).getChildAt(0).findViewById(R.id.item_order_btn_contact));
        // The conversation screen starts after the shop's chat account has loaded, so the test
        // waits for an intent before taking it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Conversation chat = started(ConversationActivity.class).getParcelableExtra("conversation");
        assertEquals("im-13800000002_mch", chat.target);
    }

    @Test
    public void refundStatesShowTheirStepAndOnlyReturningGoodsIsTheBuyers() {
        // Six lines hold refund states 0 to 5 in order; the last line comes from product 4.
        JsonObject order = seedOrder(3, new int[]{3, 301, 1, 0}, new int[]{3, 302, 1, 1}, new int[]{3, 303, 1, 2},
                new int[]{3, 304, 1, 3}, new int[]{3, 306, 1, 4}, new int[]{4, 401, 1, 5});
        signIn(1);
        OrderActivity orders = orders(3).get();
        waitFor(() -> tabList(orders).getChildCount() == 1);
        ViewGroup lines = tabList(orders).getChildAt(0).findViewById(R.id.item_order_list_item);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < lines.getChildCount(); i++) {
            buttons.add(((TextView) lines.getChildAt(i).findViewById(R.id.item_order_btn_refund)).getText().toString());
        }
        // Each refund state shows its own button label on its line.
        assertEquals(asList("申请退款", "退款中", "退款成功", "退款失败", "退回商品", "商品已退回"), buttons);

        // Goods the shop asked back are marked sent back by the buyer.
        tap(lines.getChildAt(4).findViewById(R.id.item_order_btn_refund));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("请输入快递单号"));
        ((MaterialDialog) dialog).getInputEditText().setText("SF1234567890");
        tapText(dialog.getWindow().getDecorView(), "确定");
        waitForToast("成功");
        assertEquals(5, line(order, 4).get("status").getAsInt());

        // A line already in refund is not refunded again.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)
                .putExtra("orderCode", order.get("orderCode").getAsString()).putExtra("oiId", line(order, 1).get("oiId").getAsInt());
        tap(open(RefundActivity.class, intent).findViewById(R.id.refund_submit_btn));
        waitForToast("该商品已申请退款");
        assertEquals(0, server.store.list("refunds").size());
    }

    @Test
    public void anAddressDetailWithSpacesKeepsItsWordsAndCode() {
        server.store.byId("addresses", "aId", 1).addProperty("aDesc", "科技园 二路6号");
        signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class);
        View list = open(AddressActivity.class, intent).findViewById(R.id.address_recy);
        waitFor(() -> rows(list).size() == 1);
        // The detail's inner space is kept, and the postcode still follows the whole detail.
        assertTrue(rows(list).get(0).contains("广东省-深圳市-南山区 科技园 二路6号 518000"));
    }

    @Test
    public void refusedPaymentRequestEndsTheLoadingDialog() {
        // Both payment-order routes fail, so whichever channel a checkout uses, the server refuses
        // its payment request.
        server.route("POST /webapp/wechat/order", req -> { throw new StubServer.ApiError(1, "下单失败"); });
        server.route("POST /webapp/alipay/order", req -> { throw new StubServer.ApiError(1, "下单失败"); });
        signIn(1);
        ActivityController<CreateOrderActivity> checkout = buyNow(0, "黑色", "128G");
        chooseAddress(checkout, "小明");
        tap(checkout.get().findViewById(R.id.create_order_submit_btn));
        // The loading dialog must close after a refusal from a buy-now checkout and, below, from a
        // cart checkout paying with Alipay.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        inCart(2, 201, 1);
        ActivityController<CreateOrderActivity> cart = orderFromCart("星辰数码店");
        chooseAddress(cart, "小明");
        tap(cart.get().findViewById(R.id.create_order_ali_pay));
        tap(cart.get().findViewById(R.id.create_order_submit_btn));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refundReasonIsOneChoiceAndAnAnswerThatIsNoReplySaysTheRequestFailed() {
        JsonObject order = seedOrder(2, new int[]{3, 301, 1});
        signIn(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)
                .putExtra("orderCode", order.get("orderCode").getAsString()).putExtra("oiId", line(order, 0).get("oiId").getAsInt());
        RefundActivity refund = open(RefundActivity.class, intent);
        int[] rows = {R.id.super_cb_tv, R.id.super_cb_tv_2, R.id.super_cb_tv_3, R.id.super_cb_tv_4, R.id.super_cb_tv_5,
                R.id.super_cb_tv_6, R.id.super_cb_tv_7};
        tap(refund.findViewById(R.id.super_cb_tv_3));
        tap(checkBox(refund.findViewById(R.id.super_cb_tv_5)));
        // The second tap tries to untick the reason just chosen; it stays ticked, and of the seven
        // reasons only the fifth is.
        tap(checkBox(refund.findViewById(R.id.super_cb_tv_5))); // unticking the chosen reason keeps it
        List<Boolean> checked = new ArrayList<>();
        for (int row : rows) {
            checked.add(checkBox(refund.findViewById(row)).isChecked());
        }
        assertEquals(asList(false, false, false, false, true, false, false), checked);

        // The route throws an unexpected exception rather than an ApiError, so the app gets no
        // usable reply and the refund screen must stay open.
        server.route("POST /webapp/order/refund", req -> {
            throw new IllegalStateException("down");
        });
        tap(refund.findViewById(R.id.refund_submit_btn));
        waitForToast("请求失败");
        assertFalse(refund.isFinishing());
    }

    private static CheckBox checkBox(View root) {
        if (root instanceof CheckBox) {
            return (CheckBox) root;
        }
        // Depth-first search that returns the first CheckBox in the tree, or null when there is
        // none.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            CheckBox box = checkBox(((ViewGroup) root).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void loadMoreOfOrdersAndRefundsKeepsTheListWhereItWas() {
        for (int i = 0; i < 12; i++) {
            // Every order has its line in refund state 1, so all twelve show both in the order
            // list and in the refund list.
            seedOrder(2, new int[]{3, 301, 1, 1});
        }
        signIn(1);
        OrderActivity orders = orders(0).get();
        waitFor(() -> count(orders) == 10);
        RecyclerView list = (RecyclerView) tabList(orders);
        pullUp((ViewGroup) list.getParent());
        waitFor(() -> count(orders) == 12);
        // After loading more, the first visible row is past 0, so the list kept its place instead
        // of jumping back to the top.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        RefundListActivity refunds = open(RefundListActivity.class, new Intent(RuntimeEnvironment.getApplication(), RefundListActivity.class));
        RecyclerView refunded = refunds.findViewById(R.id.fragment_order_recy);
        waitFor(() -> refunded.getAdapter() != null && refunded.getAdapter().getItemCount() == 10);
        pullUp((ViewGroup) refunded.getParent());
        waitFor(() -> refunded.getAdapter().getItemCount() == 12);
        assertTrue(((LinearLayoutManager) refunded.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void orderTabRebuiltByTheSystemListsItsOwnStatus() {
        seedOrder(2, new int[]{3, 301, 1});
        seedOrder(3, new int[]{3, 302, 1});
        signIn(1);
        ActivityController<OrderActivity> controller = orders(2);
        waitFor(() -> count(controller.get()) == 1);
        // recreate() rebuilds the activity as the system would, and the tab fragment is then found
        // by the tag FragmentPagerAdapter gives position 2 of this pager.
        controller.recreate();
        Fragment tab = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.order_view_pager + ":2");
        RecyclerView list = tab.getView().findViewById(R.id.fragment_order_recy);
        waitFor(() -> list.getChildCount() == 1);
        // The rebuilt tab must still list only the status 2 order, not the status 3 one.
        assertEquals("待发货", rows(list).get(0).get(1));
    }
}

/*
 * Drives the mine tab of MainActivity and the screens it leads to under Robolectric, against
 * records held in server.store. Each test seeds users, orders, collects or merchant rows into the
 * store, signs in, builds the activity, then clicks views. It then checks the text shown, the
 * intent the click started, the arguments handed to DCUniMPSDK, or what the store holds
 * afterwards. Started intents are taken off Robolectric's queue one at a time, so each click
 * helper reads exactly the intent its own click produced. Data that loads asynchronously is
 * awaited with waitFor before any assertion that depends on it.
 */
package com.zendanor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xui.widget.textview.badge.BadgeView;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.activity.WebViewActivity;
import com.zendanor.app.ui.bargain.activity.BargainOrderActivity;
import com.zendanor.app.ui.bargain.activity.BargainUndoneActivity;
import com.zendanor.app.ui.bargain.activity.ZeroOrderListActivity;
import com.zendanor.app.ui.home.activity.AddressActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.mine.MineFragment;
import com.zendanor.app.ui.mine.activity.AboutActivity;
import com.zendanor.app.ui.mine.activity.CollectMchActivity;
import com.zendanor.app.ui.mine.activity.CollectProductActivity;
import com.zendanor.app.ui.mine.activity.MessageActivity;
import com.zendanor.app.ui.mine.activity.MyVideoActivity;
import com.zendanor.app.ui.mine.activity.OrderActivity;
import com.zendanor.app.ui.mine.activity.RefundListActivity;
import com.zendanor.app.ui.mine.activity.SettingActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

public class MineTest extends ServerTest {

    // ---- helpers ----

    /** The app from its start with the mine tab (the fifth) shown. */
    private static ActivityController<MainActivity> startOnMineTab() {
        // setup() takes the activity through create, start and resume, so the bottom navigation
        // exists before its mine item is clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_navigation).findViewById(R.id.navigation_mine).performClick();
        return main;
    }

    private static MineFragment mine(ActivityController<MainActivity> main) {
        // The mine fragment is only added once its navigation item has been clicked, so this
        // search must follow startOnMineTab.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        // Fails the test with a readable message instead of a null fragment further on.
        throw new AssertionError("no mine tab");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns from the queue and returns null
        // when nothing was started; assertOpens then fails on the null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the class name of the intent's component, so an intent without a component
        // fails here with a NullPointerException.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Clicks the view and returns the screen it started. */
    private static Intent click(View root, int id) {
        root.findViewById(id).performClick();
        return nextStarted();
    }

    private static Intent click(android.app.Activity screen, int id) {
        return click(screen.getWindow().getDecorView(), id);
    }

    private static int badge(MineFragment mine, int n) {
        // Reads the private field named badgeView followed by n, so renaming those fields in
        // MineFragment breaks these tests; n = 1, 2 and 3 are the badges of order statuses 1, 2
        // and 3.
        return ((BadgeView) ReflectionHelpers.getField(mine, "badgeView" + n)).getBadgeNumber();
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals the given text,
     * or null when no view in the tree matches.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the button of the latest dialog that reads the given text. */
    private static void pressInDialog(String button) {
        // A dialog without a view of that exact text makes findText return null, and the click
        // then throws.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    private static View row(RecyclerView list, int position) {
        // The adapter must hold more than position items before scrolling; for position 0 that
        // means at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        // scrollToPosition only asks for a layout, so the view holder is awaited separately before
        // its itemView is read.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** An order of the user in the shared "orders" shape. */
    private void addOrder(int uId, int orderType, int status) {
        JsonObject order = new JsonObject();
        // The code is T plus the number of orders already stored, so successive calls give T0, T1,
        // T2 and codes stay unique.
        order.addProperty("orderCode", "T" + server.store.list("orders").size());
        order.addProperty("uId", uId);
        order.addProperty("mid", 1);
        order.addProperty("aId", 1);
        order.addProperty("orderType", orderType);
        order.addProperty("status", status);
        order.addProperty("price", 1999.0);
        order.addProperty("createTime", "2024-01-01 10:00:00");
        order.addProperty("message", "");
        order.add("productStructList", new JsonArray());
        server.store.list("orders").add(order);
    }

    private void collect(String list, String field, int id) {
        JsonObject c = new JsonObject();
        // The owner is always user 1, and uId is stored as the string "1", which is also the form
        // the deletion test searches for.
        c.addProperty("uId", "1");
        c.addProperty(field, id);
        server.store.list(list).add(c);
    }

    private SettingActivity openSettings() {
        // Builds a fresh SettingActivity on each call, so it shows whatever the sign-in state is
        // at that moment.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    // ---- jobs ----

    @Test
    public void mineTabSignedOutSaysSoAndItsMenusOpenLogin() {
        // No signIn here, so the tab is in its signed-out state.
        View mine = mine(startOnMineTab()).getView();
        assertEquals("未登录", text(mine, R.id.mine_user_info_phone));
        assertEquals("0", text(mine, R.id.mine_collect_product_text));
        assertEquals(View.GONE, mine.findViewById(R.id.mine_shop_info).getVisibility());
        // Every entry that needs an account must open LoginActivity instead of its own screen.
        for (int id : new int[]{R.id.mine_user_info_head_img, R.id.mine_user_info_btn, R.id.mine_menu_1, R.id.mine_menu_2,
                R.id.mine_menu_3, R.id.mine_menu_4, R.id.mine_menu_5, R.id.mine_collect_product, R.id.mine_collect_mch}) {
            assertOpens(LoginActivity.class, click(mine, id));
        }
    }

    @Test
    public void mineTabSignedInShowsAvatarBadgesCountsAndGoodsAndMenusOpenTheirScreens() throws Exception {
        // The head image is set on the stored user before signing in, so the profile the app loads
        // carries it.
        server.store.byId("users", "userId", 1).addProperty("headImage", "http://127.0.0.1:8090/files/p1.png");
        signIn(1);
        addOrder(1, 0, 1);
        addOrder(1, 0, 1);
        addOrder(1, 0, 3);
        addOrder(1, 1, 1); // a bargain order: not in the normal order badges
        addOrder(2, 0, 2); // another user's
        collect("collects", "pid", 1);
        collect("collects", "pid", 3);
        collect("merchantFollows", "mid", 2);

        MineFragment fragment = mine(startOnMineTab());
        View mine = fragment.getView();
        // The follow count (one shop) and the collect count (two products) arrive from the server
        // after the tab is shown, so both are awaited together.
        waitFor(() -> text(mine, R.id.mine_collect_mch_text).equals("1")
                && text(mine, R.id.mine_collect_product_text).equals("2"));
        // Of user 1's normal orders, two are in status 1, none in status 2 and one in status 3.
        waitFor(() -> badge(fragment, 1) == 2);
        assertEquals(0, badge(fragment, 2));
        assertEquals(1, badge(fragment, 3));
        waitFor(() -> ((ImageView) mine.findViewById(R.id.mine_user_info_head_img)).getDrawable() != null);
        // Not a merchant: the open-a-shop banner instead of a shop.
        waitFor(() -> mine.findViewById(R.id.woyaokaidian).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mine.findViewById(R.id.mine_shop_group).getVisibility());
        assertEquals("申请业务员", text(mine, R.id.mine_salesman));
        mine.findViewById(R.id.zhaoshangruzhu).performClick();
        // The open-a-shop banner hands DCUniMPSDK an apply page carrying the user's id.
        assertEquals("/pages/apply/apply?uId=1", DCUniMPSDK.getInstance().getLastArguments().getString("to"));

        RecyclerView goods = mine.findViewById(R.id.mine_goods);
        View first = row(goods, 0);
        // Counted after row 0 is bound, so the list has finished loading; the first row opens the
        // goods detail with pId 1.
        assertEquals(3, goods.getAdapter().getItemCount()); // the recommended ones
        first.performClick();
        Intent detail = nextStarted();
        assertOpens(GoodsDetailActivity.class, detail);
        assertEquals(1, detail.getIntExtra("pId", 0));

        // The index in this array is the status extra expected: the all-orders entry gives 0 and
        // menus 1 to 4 give statuses 1 to 4.
        int[] menus = {R.id.mine_order_all, R.id.mine_menu_1, R.id.mine_menu_2, R.id.mine_menu_3, R.id.mine_menu_4};
        for (int status = 0; status < menus.length; status++) {
            Intent orders = click(mine, menus[status]);
            assertOpens(OrderActivity.class, orders);
            assertEquals(status, orders.getIntExtra("status", -1));
        }
        assertOpens(RefundListActivity.class, click(mine, R.id.mine_menu_5));
        assertOpens(CollectProductActivity.class, click(mine, R.id.mine_collect_product));
        assertOpens(CollectMchActivity.class, click(mine, R.id.mine_collect_mch));
        assertOpens(SettingActivity.class, click(mine, R.id.mine_user_info_btn));
    }

    @Test
    public void bargainEntriesFollowIsShowBargain() {
        signIn(1);
        // The served config shows them all.
        View all = mine(startOnMineTab()).getView();
        assertEquals(View.VISIBLE, all.findViewById(R.id.mine_tool_menu).getVisibility());
        // The bargain-orders and zero-price entries carry different status extras, 2 and 1.
        Intent bargains = click(all, R.id.mine_tool_menu_3);
        assertOpens(BargainOrderActivity.class, bargains);
        assertEquals(2, bargains.getIntExtra("status", 0));
        Intent zero = click(all, R.id.mine_tool_menu_2);
        assertOpens(ZeroOrderListActivity.class, zero);
        assertEquals(1, zero.getIntExtra("status", 0));
        assertEquals(2, click(all, R.id.mine_tool_menu_4).getIntExtra("status", 0));

        // After each setting change a new MainActivity is started, so the mine tab is built again
        // under that setting.
        SettingSPUtils.getInstance().setIsShowBargain(1);
        View some = mine(startOnMineTab()).getView();
        // Value 1 hides tool menus 2 and 4 but keeps menu 1; value 0 hides the whole tool menu.
        assertEquals(View.GONE, some.findViewById(R.id.mine_tool_menu_2).getVisibility());
        assertEquals(View.GONE, some.findViewById(R.id.mine_tool_menu_4).getVisibility());
        assertOpens(BargainUndoneActivity.class, click(some, R.id.mine_tool_menu_1));

        SettingSPUtils.getInstance().setIsShowBargain(0);
        View none = mine(startOnMineTab()).getView();
        assertEquals(View.GONE, none.findViewById(R.id.mine_tool_menu).getVisibility());
    }

    @Test
    public void merchantAndSalesmanEntriesStartTheMiniAppWithTheirIds() throws Exception {
        // User 2 is given a salesman id 7 and an sAccount of "3", which the tab shows as the
        // salesman count.
        JsonObject keeper = server.store.byId("users", "userId", 2);
        keeper.addProperty("sId", 7); // also a salesman
        keeper.addProperty("sAccount", "3");
        server.store.byId("merchants", "mid", 1).addProperty("paidCertification", true); // the fee paid
        signIn(2); // keeper of shop 1, certified
        View certified = mine(startOnMineTab()).getView();
        View shop = certified.findViewById(R.id.mine_shop_group);
        // Both visibility and a click listener are awaited, because the shop group becomes
        // clickable only once the merchant data has loaded.
        waitFor(() -> shop.getVisibility() == View.VISIBLE && shop.hasOnClickListeners());
        assertEquals(View.GONE, certified.findViewById(R.id.woyaokaidian).getVisibility());
        assertEquals("xingchen01", text(certified, R.id.mine_m_account));
        shop.performClick();
        // A certified shop opens the mini app by its app id and passes the shop id 1 as mId.
        assertEquals("__UNI__XXXXXXX", DCUniMPSDK.getInstance().getLastAppId());
        assertEquals(1, DCUniMPSDK.getInstance().getLastArguments().getInt("mId"));
        assertEquals("我的业务", text(certified, R.id.mine_salesman));
        assertEquals("3", text(certified, R.id.mine_salesman_count));
        certified.findViewById(R.id.mine_salesman_group).performClick();
        // The salesman entry passes the salesman id 7 in the page path.
        assertEquals("/pages/salesman/salesman?sId=7", DCUniMPSDK.getInstance().getLastArguments().getString("to"));

        signIn(3); // keeper of shop 2, not certified yet
        // An uncertified shop still shows the group, but its click leads to the apply page with
        // both the user id and the shop id.
        View unpaid = mine(startOnMineTab()).getView().findViewById(R.id.mine_shop_group);
        waitFor(() -> unpaid.getVisibility() == View.VISIBLE && unpaid.hasOnClickListeners());
        unpaid.performClick();
        assertEquals("/pages/apply/apply?uId=3&mId=2", DCUniMPSDK.getInstance().getLastArguments().getString("to"));
    }

    @Test
    public void settingsChangeNicknameAndUploadPickedAvatar() throws Exception {
        signIn(1);
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_account).performClick();
        // MaterialDialogInput captures the latest dialog when it is constructed, so it must be
        // created after the account row has opened the dialog.
        MaterialDialogInput dialog = new MaterialDialogInput();
        dialog.input.setText("小明同学");
        pressInDialog("确定");
        waitForToast("更新成功");
        // The new nickname must reach three places: the stored user, the cached user info and the
        // settings row.
        assertEquals("小明同学", server.store.byId("users", "userId", 1).get("nickname").getAsString());
        assertEquals("小明同学", BeanData.getUserInfo().getNickname());
        assertTrue(findText(settings.findViewById(R.id.setting_account), "小明同学") != null);

        assertOpens(PictureSelectorActivity.class, click(settings, R.id.setting_image));
        // The picker is not driven. The test writes a real PNG from the test resources to the
        // cache directory and hands it to the picker's static result listener, as the picker would
        // on a pick.
        File photo = new File(settings.getCacheDir(), "me.png");
        byte[] bytes = getClass().getResourceAsStream("/files/p1.png").readAllBytes();
        Files.write(photo.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getPath());
        media.setRealPath(photo.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        PictureSelectionConfig.listener.onResult(picked);
        // The upload finishes asynchronously; the head image becomes a URL under the server's
        // files path once the server has stored the file.
        waitFor(() -> BeanData.getUserInfo().getHeadImage().startsWith("http://127.0.0.1:8090/files/"));
        String src = BeanData.getUserInfo().getHeadImage();
        // The file name is the last path segment of the URL, and the bytes stored under it must
        // equal the picked file's bytes exactly.
        assertArrayEquals(bytes, server.files.get(src.substring(src.lastIndexOf('/') + 1)));
        waitFor(() -> ((ImageView) settings.findViewById(R.id.riv_head_pic)).getDrawable() != null);
    }

    /** The input of the latest dialog with its positive button and counter. */
    private static class MaterialDialogInput {
        /**
         * Both fields are read once at construction from whichever dialog is latest at that
         * moment.
         */
        final Dialog dialog = ShadowDialog.getLatestDialog();
        final EditText input = ((com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog) dialog).getInputEditText();

        View positive() {
            return findText(dialog.getWindow().getDecorView(), "确定");
        }

        /**
         * The counter is found by its exact text, such as 2/10, so callers pass the length they
         * expect it to show.
         */
        TextView counter(String text) {
            return findText(dialog.getWindow().getDecorView(), text);
        }
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        signIn(1);
        SettingActivity settings = openSettings();
        Intent address = click(settings, R.id.setting_address);
        assertOpens(AddressActivity.class, address);
        // Opened from settings the address list is for managing, not choosing, so isChoose must be
        // false.
        assertFalse(address.getBooleanExtra("isChoose", true));
        // The agreement and privacy rows both open WebViewActivity; only the URL extra tells them
        // apart.
        assertEquals("https://shop.example/agreement.html", click(settings, R.id.setting_yonghuxieyi).getStringExtra(WebViewActivity.KEY_URL));
        assertEquals("https://shop.example/privacy.html", click(settings, R.id.setting_yinsizhengce).getStringExtra(WebViewActivity.KEY_URL));
        assertOpens(MessageActivity.class, click(settings, R.id.setting_message));
        Intent videos = click(settings, R.id.setting_my_video);
        assertOpens(MyVideoActivity.class, videos);
        // The video screen gets the user id as the string "1", not as an int.
        assertEquals("1", videos.getStringExtra("uId"));

        Intent about = click(settings, R.id.setting_about_us);
        assertOpens(AboutActivity.class, about);
        // The About screen is built from the captured intent so its version text can be read.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("Zendanor 1.0", text(aboutScreen.getWindow().getDecorView(), R.id.about_version));
    }

    @Test
    public void logOutAndAccountDeletionLeaveTheAppSignedOut() {
        signIn(1);
        ActivityController<MainActivity> main = startOnMineTab();
        View mine = mine(main).getView();
        // The head image opens settings when signed in, instead of login.
        assertOpens(SettingActivity.class, click(mine, R.id.mine_user_info_head_img));
        // The main activity is paused here and resumed after logging out, so the tab reloads and
        // shows the signed-out label.
        main.pause();
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_exit).performClick();
        pressInDialog("是");
        assertTrue(settings.isFinishing());
        assertFalse(SettingSPUtils.getInstance().isLogin());
        assertNull(BeanData.getUserInfo());
        // Logging out must also drop the Authorization header from XHttp's common headers, or
        // later requests would still carry the old token.
        assertNull(XHttp.getCommonHeaders().toMap().get("Authorization"));
        main.resume();
        assertEquals("未登录", text(mine, R.id.mine_user_info_phone));
        assertTrue(server.store.byId("users", "userId", 1) != null); // logging out keeps the account

        // A collect is added before signing in again, so the deletion below is shown to remove the
        // user's collects as well as the account.
        collect("collects", "pid", 1);
        signIn(1);
        SettingActivity again = openSettings();
        again.findViewById(R.id.setting_log_off).performClick();
        pressInDialog("是");
        waitForToast("提交成功");
        assertTrue(again.isFinishing());
        assertFalse(SettingSPUtils.getInstance().isLogin());
        assertNull(BeanData.getUserInfo());
        // Account deletion, unlike logout, removes the user, their collects and addresses, and
        // every token on the server.
        assertNull(server.store.byId("users", "userId", 1));
        assertNull(server.store.find("collects", "uId", "1"));
        assertNull(server.store.find("addresses", "uId", "1"));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void collectedProductsOpenTheirGoodsAndCollectedShopsTheirShop() {
        signIn(1);
        collect("collects", "pid", 5);
        collect("collects", "pid", 2);
        collect("merchantFollows", "mid", 1);
        // Product 5 is removed from the store, so of the two collected products only product 2 is
        // listed.
        server.store.remove("products", server.store.byId("products", "pid", 5)); // no longer sold: not listed

        CollectProductActivity products = Robolectric.setupActivity(CollectProductActivity.class);
        RecyclerView productList = products.findViewById(R.id.collect_product_recy);
        View product = row(productList, 0);
        assertEquals(1, productList.getAdapter().getItemCount());
        assertEquals("声浪蓝牙耳机", text(product, R.id.item_collect_product_good_name));
        assertEquals("星辰数码店", text(product, R.id.item_collect_product_mch_name));
        // A tap on the row opens the goods detail for product 2, while the row's button opens that
        // product's shop, mId 1.
        product.findViewById(R.id.item_collect_product).performClick();
        Intent detail = nextStarted();
        assertOpens(GoodsDetailActivity.class, detail);
        assertEquals(2, detail.getIntExtra("pId", 0));
        Intent ofProduct = click(product, R.id.item_collect_product_btn);
        assertOpens(ShopActivity.class, ofProduct);
        assertEquals(1, ofProduct.getIntExtra("mId", 0));

        CollectMchActivity shops = Robolectric.setupActivity(CollectMchActivity.class);
        View shop = row(shops.findViewById(R.id.collect_mch_recy), 0);
        assertEquals("星辰数码店", text(shop, R.id.item_collect_mch_name));
        assertEquals("手机与配件，正品行货", text(shop, R.id.item_collect_mch_desc));
        Intent open = click(shop, R.id.item_collect_mch);
        assertOpens(ShopActivity.class, open);
        assertEquals(1, open.getIntExtra("mId", 0));
    }

    @Test
    public void feedbackSendsTheTextAndRefusesAnEmptyOne() {
        signIn(1);
        MessageActivity feedback = Robolectric.setupActivity(MessageActivity.class);
        // The feedback input is the first child of the stv_name view.
        EditText text = (EditText) ((ViewGroup) feedback.findViewById(R.id.stv_name)).getChildAt(0);
        // Text made only of spaces counts as empty: the toast appears and the screen stays open.
        text.setText("   ");
        feedback.findViewById(R.id.message_btn).performClick();
        waitForToast("请输入内容");
        assertFalse(feedback.isFinishing());

        text.setText("希望增加夜间模式");
        feedback.findViewById(R.id.message_btn).performClick();
        waitForToast("提交成功,感谢您的反馈");
        assertTrue(feedback.isFinishing());
        // The suggestion is stored under the uId string "1" with exactly the text typed.
        JsonObject sent = server.store.find("suggestions", "uId", "1");
        assertEquals("希望增加夜间模式", sent.get("content").getAsString());
    }

    // ---- rules ----

    @Test
    public void phoneIsShownMaskedInMineTabAndSettings() {
        signIn(1); // 13800000001
        View mine = mine(startOnMineTab()).getView();
        // The mask keeps the first three and last four digits: 13800000001 becomes 138****0001.
        assertEquals("138****0001", text(mine, R.id.mine_user_info_phone));
        assertTrue(findText(openSettings().findViewById(R.id.setting_phone_text), "138****0001") != null);
    }

    @Test
    public void nicknameTakesTwoToTenCharactersElseTheCounterTurnsRed() {
        signIn(1);
        openSettings().findViewById(R.id.setting_account).performClick();
        MaterialDialogInput dialog = new MaterialDialogInput();
        // Lengths 0, 1 and 11 are outside two to ten, so each disables the positive button and
        // shows the counter in 0xFFFF5722.
        for (String name : new String[]{"", "小", "一二三四五六七八九十一"}) {
            dialog.input.setText(name);
            assertFalse(name, dialog.positive().isEnabled());
            TextView counter = dialog.counter(name.length() + "/10");
            assertEquals(0xFFFF5722, counter.getCurrentTextColor());
        }
        // The bounds themselves, 2 and 10 characters, are accepted and show the counter in
        // 0xFF999999.
        for (String name : new String[]{"小明", "一二三四五六七八九十"}) {
            dialog.input.setText(name);
            assertTrue(name, dialog.positive().isEnabled());
            assertEquals(0xFF999999, dialog.counter(name.length() + "/10").getCurrentTextColor());
        }
    }

    @Test
    public void mineTabOfAProfileWithoutPhoneShowsTheNicknameAndStillLoadsTheCounts() {
        // The user returned by signIn is deep-copied before the phone is removed, so only the
        // cached USER_INFO lacks it and the stored user keeps it.
        JsonObject user = signIn(1).deepCopy();
        user.remove("phone");
        SharedPreferencesUtils.setParam(Contents.USER_INFO, new Gson().toJson(user));
        collect("merchantFollows", "mid", 2);
        View mine = mine(startOnMineTab()).getView();
        // Without a phone the slot shows the nickname, and the follow count still loads.
        assertEquals("小明", text(mine, R.id.mine_user_info_phone));
        waitFor(() -> text(mine, R.id.mine_collect_mch_text).equals("1"));
    }
}

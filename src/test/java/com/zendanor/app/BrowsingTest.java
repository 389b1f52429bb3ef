/*
 * Drives the shop app's browsing screens under Robolectric against a test server whose JSON store
 * each test seeds or edits before it opens a screen. The helpers open screens and read lists by
 * walking the child views a list has laid out, so checks see only rows that are on screen. Most
 * checks poll with waitFor because the screens load their data over the network. The tests first
 * run whole jobs (home, category lists, search history, goods detail, spec dialog, cart and order
 * draft), then rules such as paging stops, quantity bounds and state kept over recreation. Started
 * screens are checked through the intents the application records, then opened from those intents.
 */
package com.zendanor.app;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.ui.home.HomeFragment;
import com.zendanor.app.ui.home.activity.ClassifyActivity;
import com.zendanor.app.ui.home.activity.ClassifyGoodsActivity;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.zendanor.app.ui.home.activity.GoodsDetailActivity;
import com.zendanor.app.ui.home.activity.MapActivity;
import com.zendanor.app.ui.home.activity.SearchActivity;
import com.zendanor.app.ui.home.activity.SearchDetailActivity;
import com.zendanor.app.ui.shop.activity.ShopActivity;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.widget.BottomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Several tests share the numbers of product 1: black 128G costs 1999.0 with 10 in stock, black
 * 256G costs 2299.0 with 5, white 256G costs 2299.0 with 3, and white 128G has no stock. So its
 * total stock reads 18 and its price range runs from 1999.0 to 2299.0.
 */
public class BrowsingTest extends ServerTest {

    // ---- helpers ----

    /** The goods titles a goods list shows. */
    private static List<String> titles(View list) {
        // Reads only the children the list has laid out, so a long list yields just its visible
        // rows; each row must hold a goods_item_title view.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
            out.add(((TextView) ((ViewGroup) list).getChildAt(i).findViewById(R.id.goods_item_title)).getText().toString());
        }
        return out;
    }

    /**
     * Waits until the text shows somewhere in the grid, then clicks the first direct child that
     * contains it, passing that child's index as both position and id; if no child holds the text,
     * nothing is clicked.
     */
    private static void clickItem(View grid, String text) {
        AdapterView<?> g = (AdapterView<?>) grid;
        waitFor(() -> find(g, text) != null);
        for (int i = 0; i < g.getChildCount(); i++) {
            if (find(g.getChildAt(i), text) != null) {
                g.performItemClick(g.getChildAt(i), i, i);
                return;
            }
        }
    }

    /** The view of the page the pager shows. */
    private static View page(ViewPager pager) {
        // Asks the adapter for the fragment at the current page and returns that fragment's view,
        // which the checks then search for the page's lists.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return f.getView();
    }

    /**
     * Runs the main screen through create, start and resume, and returns once the home goods list
     * has laid out at least one row, so the first page of goods has arrived.
     */
    private MainActivity home() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> main.findViewById(R.id.recy_home_goods) != null
                && ((ViewGroup) main.findViewById(R.id.recy_home_goods)).getChildCount() > 0);
        // Emptying the started-activity queue means later checks of started screens see only what
        // the test itself starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the location permission request
        return main;
    }

    /**
     * Clones product 2 count times, giving each copy a new pid, the category, and the title plus
     * its index. The pid is 100 plus the current list size, and the list grows after each add.
     * With 5 products stored, three copies get pids 105, 106 and 107 and titles ending in 0, 1 and
     * 2.
     */
    private void addProducts(int count, int categoryId, String title) {
        JsonObject base = server.store.byId("products", "pid", 2);
        for (int i = 0; i < count; i++) {
            JsonObject p = base.deepCopy();
            p.addProperty("pid", 100 + server.store.list("products").size());
            p.addProperty("categoryId", categoryId);
            p.addProperty("title", title + i);
            server.store.list("products").add(p);
        }
    }

    /**
     * Opens the goods detail for a product id and returns only once its title text is filled,
     * which marks the product as loaded; the spec dialog is then opened on loaded data.
     */
    private GoodsDetailActivity detail(int pId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("pId", pId);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        waitFor(() -> ((TextView) detail.findViewById(R.id.goods_detail_title)).length() > 0);
        return detail;
    }

    /**
     * Taps the add-to-cart button and returns the latest dialog Robolectric has seen, which is the
     * spec dialog when the tap opens one.
     */
    private static Dialog specDialog(GoodsDetailActivity detail) {
        tap(detail.findViewById(R.id.goods_detail_btn_add_cart));
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // ---- jobs ----

    @Test
    public void homeShowsCategoryTabsSlidesBrandsAndPagesGoodsToTheEnd() {
        // Ten extra products under category 12, titled 耳机0 to 耳机9, are appended after the stored
        // ones, so the home goods list needs a second page.
        addProducts(10, 12, "耳机");
        MainActivity main = home();
        assertEquals(asList("推荐", "数码", "服饰"), texts(main.findViewById(R.id.tabSegment)));
        assertTrue(texts(main.findViewById(R.id.banner)).contains("1/2"));
        assertEquals(asList("短视频", "活动", "帮砍价", "0元购", "数码好物", "潮流服饰"), texts(main.findViewById(R.id.brand_grid)));
        View goods = main.findViewById(R.id.recy_home_goods);
        assertEquals(10, ((ViewGroup) goods).getChildCount());

        ViewGroup refresh = main.findViewById(R.id.refreshLayout);
        // The first pull loads one more page: 10 rows grow to 15, and the last row is 耳机9, the
        // last product appended, so the list keeps the store's order.
        pullUp(refresh);
        waitFor(() -> ((ViewGroup) goods).getChildCount() == 15);
        assertEquals("耳机9", titles(goods).get(14));
        // A second pull finds no more goods; the refresh layout reports the end and the row count
        // stays 15.
        pullUp(refresh);
        waitFor(() -> atEnd(refresh));
        assertEquals(15, ((ViewGroup) goods).getChildCount());
    }

    @Test
    public void categoryTabShowsSubcategoriesAndGoodsAndOpensTheirLists() {
        // A subcategory 111 under category 11 becomes a second tab of that category's list screen,
        // after the tab for all of its goods.
        JsonObject sub = new JsonObject();
        sub.addProperty("cId", 111);
        sub.addProperty("cName", "旗舰机");
        sub.addProperty("upId", 11);
        server.store.list("categories").add(sub);
        MainActivity main = home();
        tapText(main.findViewById(R.id.tabSegment), "数码");
        View category = page(main.findViewById(R.id.contentViewPager));
        waitFor(() -> ((ViewGroup) category.findViewById(R.id.recy_cf_goods)).getChildCount() == 2);
        assertEquals(asList("星辰手机 X1", "声浪蓝牙耳机"), titles(category.findViewById(R.id.recy_cf_goods)));
        assertEquals(asList("手机", "耳机"), texts(category.findViewById(R.id.cf_brand_grid)));

        // Clicking the subcategory entry starts the list screen with that entry's id, 11, as upId.
        clickItem(category.findViewById(R.id.cf_brand_grid), "手机");
        Intent intent = started(ClassifyGoodsActivity.class);
        assertEquals(11, intent.getIntExtra("upId", 0));
        ClassifyGoodsActivity phones = open(ClassifyGoodsActivity.class, intent);
        waitFor(() -> texts(phones.findViewById(R.id.classify_tabSegment)).size() == 2);
        assertEquals(asList("全部", "旗舰机"), texts(phones.findViewById(R.id.classify_tabSegment)));
        // The first tab lists all goods under category 11, which here is one product.
        View all = page(phones.findViewById(R.id.classify_contentViewPager));
        waitFor(() -> titles(all.findViewById(R.id.recy_cf_goods)).equals(asList("星辰手机 X1")));

        // A brand of the home grid lists its brands' goods.
        tapText(main.findViewById(R.id.tabSegment), "推荐");
        // The brand grid entry starts the brand screen with parentId 70; its tabs are the two
        // brands, and the first tab lists two products.
        clickItem(main.findViewById(R.id.brand_grid), "数码好物");
        intent = started(ClassifyActivity.class);
        assertEquals(70, intent.getIntExtra("parentId", 0));
        ClassifyActivity brands = open(ClassifyActivity.class, intent);
        waitFor(() -> texts(brands.findViewById(R.id.classify_tabSegment)).equals(asList("星辰", "声浪")));
        View first = page(brands.findViewById(R.id.classify_contentViewPager));
        waitFor(() -> titles(first.findViewById(R.id.recy_cf_goods)).equals(asList("星辰手机 X1", "电动自行车 轻享版")));
    }

    @Test
    public void searchKeepsHistoryAndOpensMatchingGoods() {
        MainActivity main = home();
        tap(main.findViewById(R.id.edt_search));
        Intent intent = started(SearchActivity.class);
        // The search box starts the search screen with index 0.
        assertEquals(0, intent.getIntExtra("index", -1));
        SearchActivity search = open(SearchActivity.class, intent);
        EditText query = search.findViewById(R.id.edit_query);
        View records = search.findViewById(R.id.fl_search_records);

        // With an empty query, a search tap starts no screen.
        tap(search.findViewById(R.id.iv_search));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        query.setText("耳机");
        tap(search.findViewById(R.id.iv_search));
        assertEquals("耳机", started(SearchDetailActivity.class).getStringExtra("keyword"));
        // Each search is recorded; emptying the query lets the test read the record list, which
        // puts the newest search first.
        query.setText("");
        waitFor(() -> texts(records).equals(asList("耳机")));
        query.setText("T恤");
        tap(search.findViewById(R.id.iv_search));
        // This results intent is kept and opened only after the history is cleared, so the results
        // screen depends only on its keyword extra.
        Intent results = started(SearchDetailActivity.class);
        query.setText("");
        waitFor(() -> texts(records).equals(asList("T恤", "耳机")));

        // A long click on one record followed by a confirm deletes just that record; the clear-all
        // button followed by a confirm empties the list.
        find(records, "耳机").performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(records).equals(asList("T恤")));
        tap(search.findViewById(R.id.clear_all_records));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(records).isEmpty());

        SearchDetailActivity found = open(SearchDetailActivity.class, results);
        // Only one stored product matches T恤.
        waitFor(() -> titles(found.findViewById(R.id.search_detail_recy)).equals(asList("纯棉短袖T恤")));
    }

    @Test
    public void goodsDetailShowsTheProductCollectsAndOpensShopAndMap() {
        MainActivity main = home();
        View goods = main.findViewById(R.id.recy_home_goods);
        ((ViewGroup) goods).getChildAt(titles(goods).indexOf("星辰手机 X1")).performClick();
        Intent intent = started(GoodsDetailActivity.class);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, intent);
        // Waits for the four info texts, two name and value pairs, which arrive with the product.
        waitFor(() -> texts(detail.findViewById(R.id.goods_info)).size() == 4);
        assertEquals(asList("品牌", "星辰", "屏幕", "6.5英寸"), texts(detail.findViewById(R.id.goods_info)));
        assertEquals("星辰手机 X1", ((TextView) detail.findViewById(R.id.goods_detail_title)).getText().toString());
        // The price shows the lowest and highest SKU prices joined by a tilde, and the remaining
        // count is their summed stock: 10 + 5 + 3 + 0 = 18.
        assertEquals("1999.0~2299.0", ((TextView) detail.findViewById(R.id.goods_detail_price)).getText().toString());
        assertEquals("剩余:18", ((TextView) detail.findViewById(R.id.goods_detail_remain)).getText().toString());
        assertTrue(detail.findViewById(R.id.goods_detail_isbaoyou).isShown());
        assertFalse(detail.findViewById(R.id.goods_detail_isjisutuikuan).isShown());
        // The banner holds one image and the detail list holds one item.
        assertTrue(texts(detail.findViewById(R.id.sib_simple_usage)).contains("1/1"));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.goods_detail_recy)).getAdapter().getItemCount());

        View collect = detail.findViewById(R.id.goods_detail_xin_layout);
        TextView collectText = detail.findViewById(R.id.goods_detail_xin_text);
        // Collecting while signed out starts the login screen.
        tap(collect);
        started(LoginActivity.class);
        signIn(1);
        // Once signed in as user 1, the label switches to 已收藏 at once, and the server's collects
        // list then gains one record for uId 1.
        tap(collect);
        assertEquals("已收藏", collectText.getText().toString());
        waitFor(() -> server.store.list("collects").size() == 1);
        assertEquals("1", server.store.list("collects").get(0).getAsJsonObject().get("uId").getAsString());
        // A freshly opened detail of the same product reads its collected state back from the
        // server.
        assertEquals("已收藏", ((TextView) detail(1).findViewById(R.id.goods_detail_xin_text)).getText().toString());
        // Tapping again turns the label back and removes the server record.
        tap(collect);
        assertEquals("收藏", collectText.getText().toString());
        waitFor(() -> server.store.list("collects").size() == 0);

        // The shop row starts the shop screen with mId 1, and the navigation button starts the map
        // screen with the mlong extra 113.943.
        tap(detail.findViewById(R.id.goods_detail_shop_layout));
        assertEquals(1, started(ShopActivity.class).getIntExtra("mId", 0));
        tap(detail.findViewById(R.id.goods_detail_nav));
        assertEquals(113.943, started(MapActivity.class).getDoubleExtra("mlong", 0), 1e-9);

        // A pid missing from the store ends in the not-found toast rather than a filled detail.
        open(GoodsDetailActivity.class, new Intent().putExtra("pId", 99));
        waitForToast("商品不存在");
    }

    @Test
    public void addToCartNeedsLoginAndBuyNowWritesTheOrderDraft() {
        // Spec picks are made before sign-in, so adding to the cart only starts the login screen.
        GoodsDetailActivity detail = detail(1);
        Dialog dialog = specDialog(detail);
        tapText(dialog.getWindow().getDecorView(), "黑色");
        tapText(dialog.getWindow().getDecorView(), "256G");
        tap(dialog.findViewById(R.id.add_to_cart));
        started(LoginActivity.class);

        signIn(1);
        // The dialog is opened again after sign-in, and one tap on jia raises the quantity from 1
        // to 2. Black 256G is spec 102, so the cart record reads user 1, product 1, spec 102,
        // number 2.
        dialog = specDialog(detail);
        tapText(dialog.getWindow().getDecorView(), "黑色");
        tapText(dialog.getWindow().getDecorView(), "256G");
        tap(dialog.findViewById(R.id.jia));
        tap(dialog.findViewById(R.id.add_to_cart));
        waitForToast("添加成功");
        JsonObject cart = server.store.list("carts").get(0).getAsJsonObject();
        assertEquals(asList(1, 1, 102, 2), asList(cart.get("uId").getAsInt(), cart.get("pid").getAsInt(),
                cart.get("specId").getAsInt(), cart.get("num").getAsInt()));

        // Buy now with white 256G (spec 104, 2299.0) writes a draft under cart_list: type 1, a
        // single item of quantity 1, and a total of 1 × 2299.0.
        dialog = specDialog(detail);
        tapText(dialog.getWindow().getDecorView(), "白色");
        tapText(dialog.getWindow().getDecorView(), "256G");
        tap(dialog.findViewById(R.id.ok));
        started(CreateOrderActivity.class);
        JsonObject draft = JsonParser.parseString((String) SharedPreferencesUtils.getParam("cart_list", "")).getAsJsonObject();
        assertEquals(1, draft.get("type").getAsInt());
        JsonObject item = draft.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("productList").get(0).getAsJsonObject();
        assertEquals(104, item.get("specId").getAsInt());
        assertEquals("1", item.get("num").getAsString());
        assertEquals(2299.0, draft.get("allPrice").getAsDouble(), 1e-9);
    }

    /**
     * Seeds a cart record for user 1 before the cart tab loads. store.add files it under the key
     * cId, and the order test expects the first two seeded records to carry cIds 1 and 2.
     */
    private void inCart(int pid, int specId, int num) {
        JsonObject c = new JsonObject();
        c.addProperty("uId", 1);
        c.addProperty("pid", pid);
        c.addProperty("specId", specId);
        c.addProperty("num", num);
        server.store.add("carts", "cId", c);
    }

    /** The cart row (group or product) that shows the text. */
    private static View row(ViewGroup list, String text) {
        // Waits for the text, then returns the first direct child that holds it, or null when no
        // direct child does.
        waitFor(() -> find(list, text) != null);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The tall screen lets the expandable cart list lay out every group and product row at once,
     * which row and texts need because they read only laid-out children.
     */
    @Test
    @Config(qualifiers = "w360dp-h1000dp")
    public void cartTabSelectsTotalsDeletesAndOrders() {
        // Three cart rows for user 1: product 1 with spec 101 ×2, product 2 with spec 201 ×1, and
        // product 3 with spec 301 ×3. The first two fall under one shop and the third under
        // another.
        inCart(1, 101, 2);
        inCart(2, 201, 1);
        inCart(3, 301, 3);
        signIn(1);
        MainActivity main = home();
        ((BottomNavigationView) main.findViewById(R.id.main_navigation)).setSelectedItemId(R.id.navigation_cart);
        // Selecting the cart item in the bottom navigation shows the cart tab, whose list holds
        // shop groups and their product rows.
        ViewGroup list = main.findViewById(R.id.elv_shopping_car);
        TextView total = main.findViewById(R.id.tv_total_price);
        waitFor(() -> texts(list).containsAll(asList("星辰数码店", "简衣服饰", "星辰手机 X1", "声浪蓝牙耳机", "纯棉短袖T恤")));

        // Ordering with nothing selected only shows a toast.
        tap(main.findViewById(R.id.btn_order));
        assertEquals("请选择要购买的商品", ShadowToast.getTextOfLatestToast());
        // Selecting the T恤 row totals ¥177.00, three items at 59 each. Delete then removes the
        // row, its now empty shop group and its server record, leaving 2.
        tap(row(list, "纯棉短袖T恤").findViewById(R.id.iv_select));
        waitFor(() -> "¥177.00".equals(total.getText().toString()));
        tap(main.findViewById(R.id.btn_delete));
        waitFor(() -> !texts(list).contains("简衣服饰"));
        assertEquals(2, server.store.list("carts").size());

        // Tapping the shop group selects both of its products: 2 × 1999 + 1 × 299 = 4297, shown as
        // ¥4297.00.
        tap(row(list, "星辰数码店"));
        waitFor(() -> "¥4297.00".equals(total.getText().toString()));
        // Ordering from the cart writes a type 2 draft whose first shop carries both cart ids in
        // list order.
        tap(main.findViewById(R.id.btn_order));
        started(CreateOrderActivity.class);
        JsonObject draft = JsonParser.parseString((String) SharedPreferencesUtils.getParam("cart_list", "")).getAsJsonObject();
        assertEquals(2, draft.get("type").getAsInt());
        assertEquals(4297.0, draft.get("allPrice").getAsDouble(), 1e-9);
        List<Integer> cIds = new ArrayList<>();
        for (JsonElement e : draft.getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("productList")) {
            cIds.add(e.getAsJsonObject().get("cId").getAsInt());
        }
        assertEquals(asList(1, 2), cIds);
    }

    // ---- rules ----

    @Test
    public void chosenValuesPickTheSkuAndQuantityStaysWithinStock() {
        // Before any pick, the dialog shows the price range joined by a hyphen and the total
        // stock, and jia asks for a choice.
        Dialog dialog = specDialog(detail(1));
        View root = dialog.getWindow().getDecorView();
        assertEquals("1999.0-2299.0", text(dialog, R.id.txt_price));
        assertEquals("18", text(dialog, R.id.txt_kc));
        tap(dialog.findViewById(R.id.jia));
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        // Values picked in any order find their SKU.
        tapText(root, "256G");
        // One value alone matches no single SKU, so the total of 18 stays.
        assertEquals("18", text(dialog, R.id.txt_kc));
        // Adding black fixes black 256G at 2299.0 with 5 left; picking white then replaces the
        // colour, giving white 256G with 3.
        tapText(root, "黑色");
        assertEquals(asList("2299.0", "5"), asList(text(dialog, R.id.txt_price), text(dialog, R.id.txt_kc)));
        tapText(root, "白色");
        assertEquals(asList("2299.0", "3"), asList(text(dialog, R.id.txt_price), text(dialog, R.id.txt_kc)));
        // White 128G has no stock, so a toast shows and both buttons turn off until a stocked
        // combination is picked; black 128G then gives 1999.0 with 10.
        tapText(root, "128G");
        assertEquals("该商品没有库存了", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.findViewById(R.id.add_to_cart).isEnabled());
        assertFalse(dialog.findViewById(R.id.ok).isEnabled());
        tapText(root, "黑色");
        assertEquals(asList("1999.0", "10"), asList(text(dialog, R.id.txt_price), text(dialog, R.id.txt_kc)));
        assertTrue(dialog.findViewById(R.id.add_to_cart).isEnabled());

        // The quantity stays between 1 and the stock.
        tap(dialog.findViewById(R.id.jian));
        // jian at 1 keeps the quantity at 1.
        assertEquals("1", text(dialog, R.id.input));
        // Starting at 1, nine taps reach the stock of 10, and the tenth is refused with a toast
        // naming the 0 pieces already in the cart.
        for (int i = 0; i < 10; i++) {
            tap(dialog.findViewById(R.id.jia));
        }
        assertEquals("10", text(dialog, R.id.input));
        assertEquals("库存不足,您的购物车已有0件", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.input)).setText("11");
        // Typed text above the stock resets the quantity to 1.
        assertEquals("1", text(dialog, R.id.input));
    }

    @Test
    public void countedListsStopWhenAllGoodsAreShown() {
        // Twelve T恤 copies plus the one stored T恤 make 13 matches: a first page of 10 and a second
        // page of 3.
        addProducts(12, 21, "T恤");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class).putExtra("keyword", "T恤");
        SearchDetailActivity found = open(SearchDetailActivity.class, intent);
        RecyclerView goods = found.findViewById(R.id.search_detail_recy);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0);
        assertEquals(10, goods.getAdapter().getItemCount());
        ViewGroup refresh = found.findViewById(R.id.search_detail_refreshLayout);
        pullUp(refresh);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 13);
        // Waits until the first visible row is no longer row 0 after the second page arrives,
        // before pulling again.
        waitFor(() -> ((LinearLayoutManager) goods.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // The next pull finds nothing more, and the count stays 13.
        pullUp(refresh);
        waitFor(() -> atEnd(refresh));
        assertEquals(13, goods.getAdapter().getItemCount());
    }

    @Test
    public void searchSendsTheWholePhrase() {
        // The phrase holds an ampersand; exactly the three copies titled with the whole phrase
        // must match, so the part after & has to reach the server along with the rest.
        addProducts(3, 21, "耳机&套");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchDetailActivity.class).putExtra("keyword", "耳机&套");
        SearchDetailActivity found = open(SearchDetailActivity.class, intent);
        RecyclerView goods = found.findViewById(R.id.search_detail_recy);
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0);
        assertEquals(3, goods.getAdapter().getItemCount());
    }

    @Test
    public void aCategoryWithGoodsButNoSubcategoriesShowsItsGoods() {
        // A new top-level category 5, with no subcategories and one product, becomes a home tab.
        JsonObject top = new JsonObject();
        top.addProperty("cId", 5);
        top.addProperty("cName", "运动");
        top.addProperty("upId", 0);
        server.store.list("categories").add(top);
        addProducts(1, 5, "跑鞋");
        MainActivity main = home();
        tapText(main.findViewById(R.id.tabSegment), "运动");
        View category = page(main.findViewById(R.id.contentViewPager));
        RecyclerView goods = category.findViewById(R.id.recy_cf_goods);
        // Waits for the subcategory grid to get its adapter and for the goods list to hold one
        // item, then requires the goods list to be visible.
        waitFor(() -> ((AdapterView<?>) category.findViewById(R.id.cf_brand_grid)).getAdapter() != null
                && goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        assertTrue(goods.isShown());
    }

    @Test
    public void recreatedListsKeepTheirCategoryAndBrand() {
        // Three screens are built and fully set up: main, the category list with upId 11, and the
        // brand list with parentId 70.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<ClassifyGoodsActivity> phones = Robolectric.buildActivity(ClassifyGoodsActivity.class,
                new Intent().putExtra("upId", 11).putExtra("title", "手机")).setup();
        ActivityController<ClassifyActivity> brands = Robolectric.buildActivity(ClassifyActivity.class,
                new Intent().putExtra("parentId", 70).putExtra("title", "数码好物")).setup();
        // Recreation starts only after each pager has a page fragment with a view, so there is
        // loaded state to rebuild.
        waitFor(() -> pageFragment(phones.get(), R.id.classify_contentViewPager) != null
                && pageFragment(brands.get(), R.id.classify_contentViewPager) != null
                && ((ViewPager) main.get().findViewById(R.id.contentViewPager)).getAdapter() != null);
        // After recreation, each screen must show the same data again: the category list keeps its
        // one product, the brand list its two, and home's second tab its two subcategories.
        main.recreate();
        phones.recreate();
        brands.recreate();
        waitFor(() -> titles(pageFragment(phones.get(), R.id.classify_contentViewPager).getView().findViewById(R.id.recy_cf_goods))
                .equals(asList("星辰手机 X1")));
        waitFor(() -> titles(pageFragment(brands.get(), R.id.classify_contentViewPager).getView().findViewById(R.id.recy_cf_goods))
                .equals(asList("星辰手机 X1", "电动自行车 轻享版")));
        waitFor(() -> {
            // Looks at each HomeFragment among main's fragments, and finds its category page in
            // that fragment's own child manager.
            for (Fragment home : main.get().getSupportFragmentManager().getFragments()) {
                if (!(home instanceof HomeFragment)) {
                    continue;
                }
                Fragment digital = pageFragment(home.getChildFragmentManager(), R.id.contentViewPager);
                if (digital == null || !texts(digital.getView().findViewById(R.id.cf_brand_grid)).equals(asList("手机", "耳机"))) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The fragment of the pager's second page (the first for the classify screens) that the manager holds with a view. */
    private static Fragment pageFragment(FragmentManager fm, int pagerId) {
        // FragmentPagerAdapter tags its fragments with "android:switcher:" plus the pager id and
        // the position. The home pager's position 1 is the first category tab after the recommend
        // tab, and the classify pagers use position 0. A fragment without a view counts as absent.
        Fragment f = fm.findFragmentByTag("android:switcher:" + pagerId + ":" + (pagerId == R.id.contentViewPager ? 1 : 0));
        return f == null || f.getView() == null ? null : f;
    }

    /**
     * Runs the same lookup through the activity's fragment manager.
     */
    private static Fragment pageFragment(FragmentActivity activity, int pagerId) {
        return pageFragment(activity.getSupportFragmentManager(), pagerId);
    }

    @Test
    public void bargainBeforeTheDetailLoadsShowsTheError() {
        // A bargain config refers to pid 99, which has no product, so the bargain view shows while
        // the detail fails to load.
        JsonObject cfg = new JsonObject();
        cfg.addProperty("cfgId", 9);
        cfg.addProperty("pid", 99);
        cfg.addProperty("specId", 101);
        cfg.addProperty("bargainPrice", 999.0);
        cfg.addProperty("bargainCount", 3);
        cfg.addProperty("type", 1);
        server.store.list("bargainCfgs").add(cfg);
        signIn(1);
        GoodsDetailActivity detail = open(GoodsDetailActivity.class, new Intent().putExtra("pId", 99));
        waitFor(() -> detail.findViewById(R.id.bargain_view).isShown());
        // The bargain button then opens no dialog and shows the not-found toast.
        tap(detail.findViewById(R.id.bargain_btn));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specDialogKeepsItsButtonsAndBearsMissingSkus() {
        // A combination without a SKU is not bought.
        JsonObject product = server.store.byId("products", "pid", 1);
        // Removing one SKU from product 1 leaves a colour and size combination without any SKU.
        product.getAsJsonArray("skus").remove(2);
        Dialog dialog = specDialog(detail(1));
        View root = dialog.getWindow().getDecorView();
        tapText(root, "黑色");
        tapText(root, "128G");
        tapText(root, "白色");
        // Tapping ok on that combination shows the no-stock toast and starts no screen.
        tap(dialog.findViewById(R.id.ok));
        assertEquals("该商品没有库存了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Adding to the cart leaves both buttons usable, also after an empty quantity.
        signIn(1);
        dialog = specDialog(detail(1));
        root = dialog.getWindow().getDecorView();
        tapText(root, "黑色");
        tapText(root, "256G");
        ((EditText) dialog.findViewById(R.id.input)).setText("");
        tap(dialog.findViewById(R.id.add_to_cart));
        assertEquals("请输入有效数量", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.input)).setText("1");
        tap(dialog.findViewById(R.id.add_to_cart));
        waitForToast("添加成功");
        assertTrue(dialog.findViewById(R.id.add_to_cart).isEnabled() && dialog.findViewById(R.id.ok).isEnabled());
        // Waits until no thread is running code from BottomDialog, so work the dialog started has
        // ended before product 2 is changed.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> Arrays.stream(trace)
                .anyMatch(f -> f.getClassName().startsWith(BottomDialog.class.getName()))));

        // A product without SKUs opens its dialog.
        server.store.byId("products", "pid", 2).getAsJsonArray("skus").remove(1);
        // Removing index 1 before index 0 keeps index 0 on the original first entry; with two
        // SKUs, the array ends empty.
        server.store.byId("products", "pid", 2).getAsJsonArray("skus").remove(0);
        // Without SKUs the dialog still opens, and picking a value shows the not-found toast.
        dialog = specDialog(detail(2));
        tapText(dialog.getWindow().getDecorView(), "灰色");
        assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
    }
}

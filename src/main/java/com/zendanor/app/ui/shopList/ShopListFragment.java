/*
 * Shows the cart as an ExpandableListView of shops and their products. The whole cart is reloaded
 * from the server each time the tab resumes or becomes visible again. The adapter owns the footer
 * views and reports back through two listeners. A count change is sent to the server for each
 * matching cart line. A delete removes one cart line or every selected line, and each successful
 * delete reloads the cart. data holds the last loaded cart, and both listeners search it.
 */
package com.zendanor.app.ui.shopList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.zendanor.app.R;
import com.zendanor.app.bean.ShoppingCarDataBean;
import com.zendanor.app.ui.shopList.adapter.ShoppingCarAdapter;
import com.zendanor.app.utils.SettingSPUtils;
import com.zendanor.app.utils.XToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart tab: the signed-in user's cart grouped by shop; ordering and deleting go through the
 * adapter's footer controls, and a count changed with ＋/－ is stored on the server.
 */
public class ShopListFragment extends Fragment implements ShoppingCarAdapter.OnChangeCountListener {

    /**
     * The ViewModel is built directly rather than from a provider. getShopList is called
     * statically, while updates and deletes go through this instance.
     */
    private final ShopListViewModel viewModel = new ShopListViewModel();
    private ShoppingCarAdapter adapter;
    private ExpandableListView listView;
    /**
     * Replaced as a whole on every load, and the adapter is handed that same list object.
     */
    private List<ShoppingCarDataBean> data = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_list, container, false);
        listView = view.findViewById(R.id.elv_shopping_car);
        adapter = new ShoppingCarAdapter(getContext(), view.findViewById(R.id.ll_select_all),
                view.findViewById(R.id.iv_select_all), view.findViewById(R.id.btn_order),
                view.findViewById(R.id.btn_delete), view.findViewById(R.id.rl_total_price),
                view.findViewById(R.id.tv_total_price));
        listView.setAdapter(adapter);
        adapter.setOnChangeCountListener(this);
        // 0 comes from the footer's delete button: every selected product goes.
        adapter.setOnDeleteListener(cartId -> {
            // A non-zero id is a delete for a single cart line.
            if (cartId != 0) {
                delete(cartId);
                return;
            }
            // Each selected line is deleted with its own request, and each success reloads the
            // cart, so n selected lines lead to n reloads.
            for (ShoppingCarDataBean shop : data) {
                for (ShoppingCarDataBean.DatasBean goods : shop.getProductList()) {
                    if (goods.isSelect()) {
                        delete(goods.getCid());
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadCart();
        }
    }

    private void loadCart() {
        // When signed out, the cart is emptied locally and no request is made.
        if (!SettingSPUtils.getInstance().isLogin()) {
            data = new ArrayList<>();
            adapter.setData(data);
            return;
        }
        ShopListViewModel.getShopList(new SimpleCallBack<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                data = new Gson().fromJson(response.get("list"), new TypeToken<List<ShoppingCarDataBean>>() {
                }.getType());
                adapter.setData(data);
                // Every shop group is expanded, so products show without a tap on their shop.
                for (int i = 0; i < data.size(); i++) {
                    listView.expandGroup(i);
                }
            }

            @Override
            public void onError(ApiException e) {
                XToastUtils.error(e.getMessage());
            }
        });
    }

    @Override
    public void onChangeCount(int pid) {
        // Every line whose product id matches sends its own update, with its cart id and the count
        // its bean now holds.
        for (ShoppingCarDataBean shop : data) {
            for (ShoppingCarDataBean.DatasBean goods : shop.getProductList()) {
                if (goods.getPid() == pid) {
                    viewModel.updateShopList(goods.getCid(), goods.getNum(), new SimpleCallBack<Object>() {
                        @Override
                        public void onSuccess(Object response) {
                        }

                        @Override
                        public void onError(ApiException e) {
                            XToastUtils.error(e.getMessage());
                            // On failure the cart is reloaded, so the shown count returns to the
                            // server's value.
                            loadCart();
                        }
                    });
                }
            }
        }
    }

    private void delete(int cartId) {
        viewModel.delShopList(cartId, new SimpleCallBack<Object>() {
            @Override
            public void onSuccess(Object response) {
                loadCart();
            }

            @Override
            public void onError(ApiException e) {
                XToastUtils.error(e.getMessage());
            }
        });
    }
}

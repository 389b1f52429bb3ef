/*
 * Shows a full-width bottom dialog where a shopper picks one value per specification row, sets a
 * quantity, and then buys now or adds the item to the cart. The five-argument constructor stores
 * the goods data and inflates the layout. onCreate then builds one title and one FlowLayout of
 * value chips per specification, and every chip shares clickListener. Selection state lives only
 * in the chips' selected flags. The tags of the selected chips, joined by commas in row order,
 * form the key matched against each SKU's difference string. That match sets the shown price, the
 * stock limit kucun, the image, and the SKU sent on purchase.
 */
package com.zendanor.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.GoodsDetail;
import com.zendanor.app.bean.GoodsDetailBean;
import com.zendanor.app.bean.ImageViewInfo;
import com.zendanor.app.utils.BeanData;
import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.zendanor.app.activity.LoginActivity;
import com.zendanor.app.activity.PreviewActivity;
import com.zendanor.app.ui.home.activity.CreateOrderActivity;
import com.zendanor.app.utils.DensityUtil;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xui.widget.imageview.preview.PreviewBuilder;
import com.xuexiang.xutil.app.ActivityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BottomDialog extends Dialog {
    private boolean isLiJIGouMai;
    private ImageView pic;
    private ViewGroup guigeContainer;
    private View close;
    private View ok;
    private View jian;
    private View jia;
    private EditText input;
    private ViewGroup container;
    private FlowLayout flowLayout;
    private TextView txt_price;
    private TextView txt_kc;
    private View add_to_cart;
    /**
     * URL the full-screen preview opens when the picture is tapped. It follows the image of the
     * matched SKU or the default image, and stays null if the default image is null or empty at
     * start.
     */
    private String imgUrl;
    private  GoodsDetail goodsDetail;
    private  GoodsDetailBean goodsDetailBeans;
    /**
     * Upper bound for the quantity. It is the sum of every SKU's stock until a chip combination
     * equals a SKU key, and then it is that SKU's own stock.
     */
    private int kucun;
    /**
     * Comma-separated value names. When this is non-null, createFlowLayout preselects each chip
     * whose tag equals one of them.
     */
    private String tempSkuId = null;
    /**
     * Set to the matched SKU's price once every row has a selection. Deselecting a chip does not
     * reset it.
     */
    protected String price;
    /**
     * Used for Glide and, cast to Activity, for the image preview, so the dialog must be built
     * with an Activity context before the picture is tapped.
     */
    private Context context;
    /** The cart request answers on an OkHttp thread; its toasts and buttons are handled here. */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * gouwunum is only read into the stock-limit toast, where an empty value shows as 0. The
     * watcher caps typed quantities: any non-empty text whose number exceeds kucun is replaced
     * with 1. For example, typing 9 with kucun 5 leaves 1. Its own setText call fires the watcher
     * again, this time with "1".
     */
    private String gouwunum= "";    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().equals("")){
                if(Integer.parseInt(s.toString())> kucun) {
                    input.setText("1");
                }
            }

        }
    };
    public BottomDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Only this constructor sets context, goodsDetail and goodsDetailBeans. onCreate and the chip
     * listener read all three, so the other two constructors leave a dialog whose onCreate would
     * hit null goods data.
     */
    public BottomDialog(Context context, GoodsDetail goodsDetail, int theme, GoodsDetailBean goodsDetailBeans, boolean isLiJIGouMai) {
        super(context, theme);
        this.context = context;
        this.goodsDetail = goodsDetail;
        this.goodsDetailBeans= goodsDetailBeans;
        this.isLiJIGouMai=isLiJIGouMai;
        View view = getLayoutInflater().inflate(R.layout.dialog_bottomfull, null);
        // Android throws if a window feature is requested after content has been added, so the
        // title bar is removed before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(view);
    }

    protected BottomDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Shared by every value chip. A second tap on a selected chip clears it and restores the
     * product-wide view. Any other tap selects this chip in its row, rebuilds the combination key,
     * and refreshes price, stock and button state if a SKU has exactly that key. Once every row
     * has a selection, it also updates price and the picture.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deselect branch: the picture, price range and summed stock return to their
            // product-wide values. The buttons keep whatever enabled state the last match gave
            // them.
            if (v.isSelected()) { // 已经被选中的设置没被选中
                v.setSelected(false);
                ((TextView) v).setTextColor(Color.BLACK);
                // imgUrl is assigned even when the default image is null or empty, but Glide only
                // loads a non-empty one, so the old picture can stay visible while the preview
                // points elsewhere.
                imgUrl=goodsDetailBeans.getDefaultImg();
                if (goodsDetailBeans.getDefaultImg() != null && !goodsDetailBeans.getDefaultImg().equals("")){
                    Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
                    Log.d("XImageLoader",""+goodsDetailBeans.getDefaultImg());
                }
                txt_price.setText(String.valueOf(goodsDetailBeans.getLowPrice())+"-"+ String.valueOf(goodsDetailBeans.getHighPrice()));
                // Stock is summed over all SKUs. For example, stocks 3, 0 and 5 give kucun 8.
                int k=0;
                for (int i=0;i<goodsDetailBeans.getDifference().size();i++){
                    k=k+ goodsDetailBeans.getDifference().get(i).getStock();
                }
                kucun=k;
                txt_kc.setText(String.valueOf(kucun));
                return;
            }
            // Builds the key from every row in container order. The tapped chip's tag stands for
            // its own row, even though it is not selected yet. The first selected chip stands for
            // each other row, and rows with nothing selected are left out. So the key can be
            // partial until every row is chosen.
            StringBuilder title = new StringBuilder();
            FlowLayout useItem = null;
            for (int i = 0; i < guigeContainer.getChildCount(); i++) {
                View view = guigeContainer.getChildAt(i);
                if (view instanceof FlowLayout) {
                    FlowLayout item = (FlowLayout) view;
                    // useItem records the tapped chip's row so that row's old selection can be
                    // cleared below.
                    if (v.getParent() == item) { // 当前点击view所在的item
                        title.append(v.getTag()+",");
                        useItem = item;
                    }else {
                        for (int j = 0; j < item.getChildCount(); j++) {
                            View sku = item.getChildAt(j);
                            if(sku.isSelected()) {
                                title.append(sku.getTag()+",");
                                break;
                            }
                        }
                    }
                }
            }

            List<GoodsDetailBean.SkuList> difference = goodsDetailBeans.getDifference();
            // Drops the trailing comma; "Red,M," becomes "Red,M". The tapped chip's tag always
            // contributes, so title is never empty here.
            String diff = title.toString().substring(0, title.length()-1);
            // With no SKUs the chip is not selected and nothing else changes.
            if(difference.size()==0) {
                XToastUtils.error("商品不存在");
                return;
            }

            // Scans SKUs from last to first and stops at the first exact key match. The
            // deselect/select steps run on every pass, so the tapped chip becomes the row's only
            // selection even when nothing matches. A partial key leaves price, stock and buttons
            // unchanged.
            for (int i = difference.size()-1; i>=0 ; i--) {
                String key = difference.get(i).getDifference();
                Integer inventory = difference.get(i).getStock() ;
                for (int j = 0; j < useItem.getChildCount(); j++) {
                    if (useItem.getChildAt(j).isSelected()) {
                        useItem.getChildAt(j).setSelected(false);
                        ((TextView)useItem.getChildAt(j)).setTextColor(Color.BLACK);
                        break;
                    }
                }
                v.setSelected(true);
                ((TextView)v).setTextColor(Color.WHITE);
                if(key.equals(diff)) {

                    // A matched SKU with zero stock disables both purchase buttons. A later match
                    // with stock enables them again.
                    if(inventory==0){
                        XToastUtils.toast("该商品没有库存了");
                        ok.setEnabled(false);
                        add_to_cart.setEnabled(false);
                    } else {
                        ok.setEnabled(true);
                        add_to_cart.setEnabled(true);
                    }
                    txt_price.setText(""+difference.get(i).getPrice());
                    kucun=goodsDetailBeans.getDifference().get(i).getStock();
                    txt_kc.setText(""+kucun);
                    break;
                }
            }

            // The picture and price field only change once each row has a selected chip;
            // isAllFenLeiSelected returns null otherwise.
            String allSelect = isAllFenLeiSelected();
            if(allSelect==null) {
                return ;
            }
            List<GoodsDetailBean.SkuList> skuList = goodsDetailBeans.getDifference();
            for (int i = skuList.size()-1; i>=0 ; i--) {
                GoodsDetailBean.SkuList skuBean = skuList.get(i);
                if(skuBean.getDifference().equals(allSelect)) {
                    price = String.valueOf(skuBean.getPrice());
                    // A SKU without its own image falls back to the product's default image for
                    // both the view and the preview URL.
                    if(TextUtils.isEmpty(skuBean.getImgUrl())) {
                        Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
                        imgUrl=goodsDetailBeans.getDefaultImg();
                    } else {
                        Glide.with(context).load(skuBean.getImgUrl()).into(pic);
                        imgUrl=skuBean.getImgUrl();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // View lookups need the content view set by the constructor, and every listener below uses
        // these fields.
        super.onCreate(savedInstanceState);
        close = findViewById(R.id.close);
        pic = findViewById(R.id.pic);
        guigeContainer = findViewById(R.id.guigeContainer);
        ok = findViewById(R.id.ok);
        jian = findViewById(R.id.jian);
        jia = findViewById(R.id.jia);
        input = findViewById(R.id.input);
        container = findViewById(R.id.container);
        txt_price = findViewById(R.id.txt_price);
        txt_kc = findViewById(R.id.txt_kc);
        add_to_cart = findViewById(R.id.add_to_cart);

        getWindow().setGravity(Gravity.BOTTOM); //可以设置显示的位置
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参值
        // Makes the dialog as wide as the screen in pixels, and the BOTTOM gravity above pins it
        // to the screen's lower edge.
        p.width = d.getWidth(); //宽度设置为屏幕
        getWindow().setAttributes(p); //设置生效
        // Until a SKU is matched, the price shows as "low-high", for example "9.9-19.9", from the
        // product's price bounds.
        txt_price.setText(String.valueOf(goodsDetailBeans.getLowPrice())+"-"+ String.valueOf(goodsDetailBeans.getHighPrice()));
        if(goodsDetailBeans.getDefaultImg()!=null && !goodsDetailBeans.getDefaultImg().isEmpty()) {
            Glide.with(context).load(goodsDetailBeans.getDefaultImg()).into(pic);
            imgUrl=goodsDetailBeans.getDefaultImg();
        }
        // Opens a one-image preview of whatever imgUrl holds at the moment of the tap.
        pic.setOnClickListener(v -> PreviewBuilder.from((Activity) context)
                .setImg(new ImageViewInfo(imgUrl))
                .setCurrentIndex(0)
                .setSingleFling(true)
                .setType(PreviewBuilder.IndicatorType.Number)
                .to(PreviewActivity.class)
                .start());
        int k=0;
        for (int i=0;i<goodsDetailBeans.getDifference().size();i++){
            k=k+ goodsDetailBeans.getDifference().get(i).getStock();
        }
        kucun=k;
        txt_kc.setText(""+kucun);

        goodsDetailBeans.getDifference().size();
        // Chip rows must exist before any button handler runs, because the handlers read the
        // selection from guigeContainer's children.
        addGuiGe();

        jia.setOnClickListener(new View.OnClickListener() { //+ 号点击事件
            @Override
            public void onClick(View v) {

                // The quantity can only change once every row has a selection;
                // checkGuiGeSelectedState shows the prompt itself.
                final String text = checkGuiGeSelectedState();
                if(text == null) {
                    return;
                }
                String s;
                int index;
                s = input.getText().toString();
                // An empty field counts as 0, so the first tap gives 1.
                if(s.equals("")) {
                    index = 0;
                }else {

                    index = Integer.parseInt(s);
                }
                // Stops at the stock limit. For example, with kucun 3, "2" becomes "3", and a
                // further tap only shows the toast.
                if (index>=kucun){
                    XToastUtils.toast("库存不足,您的购物车已有"+(gouwunum.equals("")?"0":gouwunum)+"件");
                    return;
                }

                try {
                    index++;
                    input.setText(""+index);
                } catch( NumberFormatException e) {
                    input.setText("1");
                }
                // Keeps the cursor after the last digit so typing continues at the end.
                input.setSelection(input.getText().length());//光标移至最后面
            }
        });

        jian.setOnClickListener(new View.OnClickListener() {//-号点击事件
            @Override
            public void onClick(View v) {
                final String text = checkGuiGeSelectedState();
                if(text == null)
                    return;

                String s;
                int index;
                s = input.getText().toString();

                // Never goes below 1. "1" stays "1", and text that does not parse, such as an
                // empty field, becomes "1".
                try {
                    // 大于1时才减一
                    index = Integer.parseInt(s);
                    if(index > 1) {
                        index--;
                    }
                    input.setText(""+index);
                } catch( NumberFormatException e) {
                    input.setText("1");
                }
                input.setSelection(input.getText().length());//光标移至最后面
            }
        });
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Buy now: it resolves the SKU from the selected chips, stores a one-item order as JSON
        // under "cart_list", and opens the order screen. No network call is made here.
        ok.setOnClickListener(new View.OnClickListener() {
                                  Integer pskuId ;

                                  @Override
                                  public void onClick(View v) {
                                      //立即购买
                                      String text = checkGuiGeSelectedState();
                                      if(text == null)
                                          return;
                                      final List<GoodsDetailBean.SkuList> skuList =goodsDetailBeans.getDifference();
                                      for(GoodsDetailBean.SkuList s : skuList) {
                                          if(text.equals(s.getDifference())) {
                                              pskuId = s.getId();
                                              break;
                                          }
                                      }

                                      // 封装数据
                                      // A quantity of "" or "0" is rejected with a toast.
                                      if(!input.getText().toString().equals("")&&!input.getText().toString().equals("0")) {
                                          // Joins the selected tags with commas, which gives the
                                          // same key format as checkGuiGeSelectedState, for
                                          // example "Red,M". selectedGuige always returns a list,
                                          // so the null check never skips the join.
                                          List<String> list = selectedGuige();
                                          StringBuffer a=new StringBuffer();
                                          if(list != null){
                                              for (String s : list) {
                                                  a.append(s+",");
                                              }
                                              a.deleteCharAt(a.length()-1);
                                          }
                                          GoodsDetailBean.SkuList matchedSku =null;
                                          // The loop has no break, so if several SKUs share the
                                          // key, the last one wins.
                                          for (int i=0;i<goodsDetailBeans.getDifference().size();i++){
                                              if (goodsDetailBeans.getDifference().get(i).getDifference().equals(a.toString())){
                                                  matchedSku= goodsDetailBeans.getDifference().get(i);
                                              }
                                          }
                                          // The picked values may make no SKU at all.
                                          if (matchedSku == null) {
                                              XToastUtils.toast("该商品没有库存了");
                                              return;
                                          }
                                          // Both buttons are disabled as the dialog is about to be
                                          // dismissed. Nothing on this path enables them again.
                                          ok.setEnabled(false);
                                          add_to_cart.setEnabled(false);

                                          double  price =matchedSku.getPrice();
                                          int  num =Integer.parseInt(input.getText().toString());
                                          // Line total is unit price times quantity. For example,
                                          // 12.5 × 3 gives 37.5, which is written both at the top
                                          // level and on the product.
                                          double allPrice = price*num;

                                          // Shape stored: {allPrice, list:[{merchantName,
                                          // productList:[{imgUrl, name, specJson, specId, price,
                                          // pid, mid, num, allPrice}]}], type:1}. num is kept as
                                          // the raw input string, not the parsed int.
                                          JsonObject jsonObject=new JsonObject();
                                          jsonObject.addProperty("allPrice",allPrice);
                                          JsonArray merchantList= new JsonArray();
                                          JsonArray productList= new JsonArray();

                                          JsonObject merchantJson= new JsonObject();
                                          JsonObject goodsJsonObject= new JsonObject();
                                          merchantJson.addProperty("merchantName",goodsDetail.getMerchantName());
                                          goodsJsonObject.addProperty("imgUrl",matchedSku.getImgUrl());
                                          goodsJsonObject.addProperty("name",goodsDetail.getTitle());
                                          goodsJsonObject.addProperty("specJson",matchedSku.getDifference());
                                          goodsJsonObject.addProperty("specId",matchedSku.getId());
                                          goodsJsonObject.addProperty("price",matchedSku.getPrice());
                                          goodsJsonObject.addProperty("pid",goodsDetail.getPid());
                                          goodsJsonObject.addProperty("mid",goodsDetail.getMid());
                                          goodsJsonObject.addProperty("num",input.getText().toString());
                                          goodsJsonObject.addProperty("allPrice",price*num);
                                          productList.add(goodsJsonObject);
                                          merchantJson.add("productList",productList);
                                          merchantList.add(merchantJson);
                                          jsonObject.add("list",merchantList);
                                          jsonObject.addProperty("type",1);

                                          // The order screen is started without extras, so this
                                          // stored entry is how the order data is handed to it.
                                          SharedPreferencesUtils.setParam("cart_list",new Gson().toJson(jsonObject));

                                          ActivityUtils.startActivity(CreateOrderActivity.class);
                                          dismiss();
                                      }else {
                                          XToastUtils.toast("请输入有效数量");
                                      }
                                      return;
                                  }
                              });

        // Add to cart: it needs a full selection, a non-empty, non-"0" quantity, a matching SKU
        // and a logged-in user. It then posts the SKU and quantity to the server and reports the
        // answer.
        add_to_cart.setOnClickListener(new View.OnClickListener() {
            Integer pskuId ;

            @Override
            public void onClick(View v) {
                String text = checkGuiGeSelectedState();
                if(text == null) {
// 在checkGuiGe 函数里处理了
                    return;
                }

                final List<GoodsDetailBean.SkuList> skuList =goodsDetailBeans.getDifference();
                for(GoodsDetailBean.SkuList s : skuList) {
                    if(text.equals(s.getDifference())) {
                        pskuId = s.getId();
                        break;
                    }
                }

                // 封装数据
                if(!input.getText().toString().equals("")&&!input.getText().toString().equals("0")) {
                    GoodsDetailBean.SkuList matchedSku =null;
                    List<String> list = selectedGuige();

                    StringBuffer a=new StringBuffer();
                    if(list != null){
                        for (String s : list) {
                            a.append(s+",");
                        }
                        a.deleteCharAt(a.length()-1);
                    }

                    for (int i=0;i<goodsDetailBeans.getDifference().size();i++){
                        if (goodsDetailBeans.getDifference().get(i).getDifference().equals(a.toString())){
                           matchedSku= goodsDetailBeans.getDifference().get(i);
                        }
                    }
                    // The picked values may make no SKU at all.
                    if (matchedSku == null) {
                        XToastUtils.toast("该商品没有库存了");
                        return;
                    }

                    // Without user info, the login screen opens and the dialog stays open, with
                    // nothing sent and the buttons untouched.
                    if(BeanData.getUserInfo() == null) {

                        ActivityUtils.startActivity(LoginActivity.class);
                        return ;
                    }

                    // Request body: cNum is the quantity text, pId the product, specId the matched
                    // SKU, and uId the current user.
                    JsonObject jsonObject=new JsonObject();
                    jsonObject.addProperty("cNum",input.getText().toString());
                    jsonObject.addProperty("pId",goodsDetail.getPid());
                    jsonObject.addProperty("specId",matchedSku.getId());
                    jsonObject.addProperty("uId",BeanData.getUserInfo().getUserId());
                    // Both buttons wait for the answer, which enables them again.
                    ok.setEnabled(false);
                    add_to_cart.setEnabled(false);
                    // A new client is built for each tap. The request goes to the XHttp base URL
                    // joined with the cart-insert path.
                    OkHttpClient client = new OkHttpClient();

// 请求数据
                    String json = new Gson().toJson(jsonObject);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json);
                    Request request = new Request.Builder()
                            .url(XHttp.getBaseUrl() + "/webapp/car/insert")
                            .post(requestBody)
                            .build();

// 发送请求
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // 请求失败的处理
                            mainHandler.post(() -> {
                                ok.setEnabled(true);
                                add_to_cart.setEnabled(true);
                                XToastUtils.error("请求失败");
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // 请求成功的处理
                            JsonParser parser = new JsonParser();
                            // The body is read here on the worker thread, because network reads
                            // are not allowed on the main thread. It is read only once and then
                            // passed into the posted lambda. It is parsed whatever the HTTP status
                            // is.
                            String body = response.body().string();
                            mainHandler.post(() -> {
                                ok.setEnabled(true);
                                add_to_cart.setEnabled(true);
                                // A code of 0 means the item was added. For any other code, the
                                // server's msg is shown; an answer without code or msg, or that
                                // is no JSON, shows that the request failed.
                                try {
                                    JsonObject result = parser.parse(body).getAsJsonObject();
                                    if (result.get("code").getAsInt() == Contents.SUCCESS_CODE){
                                        XToastUtils.success("添加成功");

                                    }else {
                                        XToastUtils.error(result.get("msg").getAsString());
                                    }
                                } catch (RuntimeException e) {
                                    XToastUtils.error("请求失败");
                                }
                            });
                        }
                    });

                }else {
                    XToastUtils.toast("请输入有效数量");
                }

            }
        });


        input.addTextChangedListener(watcher);

    }

    /**
     * 检查规格选中的状态
     */
    protected String checkGuiGeSelectedState() { //检查下面弹出框里面的东西
        // Returns the comma-joined tag of the first selected chip in each row, in row order, for
        // example "Red,M" for Color [Red*, Blue] and Size [S, M*]. If any row has no selection, it
        // shows a prompt toast and returns null. The purchase and quantity handlers rely on that
        // toast and simply return.
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout item = (FlowLayout) view;
                int j;
                for (j = 0; j < item.getChildCount(); j++) {
                    TextView sku = (TextView) item.getChildAt(j);
                    if(sku.isSelected()) { //选中了
                        title.append(sku.getTag()+",");
                        break;
                    }
                }
                // The inner loop only reaches getChildCount() without a break when no chip in the
                // row is selected.
                if(j == item.getChildCount()) {
                    //未选中
                    XToastUtils.toast("请选择商品");
                    return null;
                }
            }
        }

        return title.toString().substring(0, title.length()-1);
    }

    /**
     * Adds a title followed by a FlowLayout of value chips for each specification, in list order.
     * That order is the order the keys are built in, so SKU difference strings must list values
     * the same way to match. The flowLayout field ends up holding only the last row.
     */
    private void addGuiGe() {
        List<GoodsDetailBean.SkuInfo> skuList = goodsDetailBeans.getSpecifications();
        for (int i = 0; i < skuList.size(); i++) {
            // 遍历出有多少规格
             GoodsDetailBean.SkuInfo sku = skuList.get(i);
            TextView title = createTitle(sku.getName());
            guigeContainer.addView(title);
            // 下面是分类item
                flowLayout = createFlowLayout(sku.getName(),goodsDetailBeans.getSpecifications().get(i).getItem(),
                        ""
                        );
                guigeContainer.addView(flowLayout);
        }
        /*
         * 刚加载时布局还没有测量，getHeight得到的是0，
         * 所以改成全局监听式的，在布局全部走完后再获取值
         */
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //在这里请求view的高度是正确的
            try {
                // Removed first so the check runs once. Otherwise the layout pass caused by moving
                // guigeContainer would call it again and wrap the rows a second time.
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } catch( Throwable e) {
            }
            // Only a container taller than 70% of the screen gets scrolling. For example, on a
            // 2000px screen, heights above 1400px are wrapped.
            if(container.getHeight() > DensityUtil.screenHeight()*0.7) {
                // 超过屏幕的百分之70 就需要滑动了
                int height = DensityUtil.screenHeight()-DensityUtil.dip2px(280);

                // The scroll view's height is the screen height minus 280dp, converted to pixels.
                // The rows are moved into it, and it is appended as the last child of their old
                // parent.
                XScrollView scrollView = new XScrollView(getContext());
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

                ViewGroup parent = (ViewGroup)guigeContainer.getParent();
                parent.removeView(guigeContainer);
                scrollView.addView(guigeContainer);
                parent.addView(scrollView);

            }
            }
        });

    }

    /**
     * 是否分类已经全部选中
     */
    private String isAllFenLeiSelected() {
        // Same walk as checkGuiGeSelectedState, but silent. It returns the full key only when
        // every row has a selected chip, and null otherwise.
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout item = (FlowLayout) view;
                int j ;
                for (j = 0; j < item.getChildCount(); j++) {
                    TextView sku = (TextView) item.getChildAt(j);
                    if(sku.isSelected()) {
                        title.append(sku.getTag()+",");
                        break;
                    }
                }
                if(j == item.getChildCount()){
                    return null; //有一个没选中的都返回null
                }
            }
        }

        return title.toString().substring(0, title.length()-1);
    }
    /**
     * 获取选中的规格
     */
    protected List<String> selectedGuige() {
        // Collects the tag of every selected chip across all rows in order. It does not stop at
        // one per row, and it returns an empty list if nothing is selected. Each tag must be a
        // String or the cast throws.
        List<String> selectedGuiGe = new ArrayList<>();
        for (int i = 0; i < guigeContainer.getChildCount(); i++) {
            View view = guigeContainer.getChildAt(i);
            if (view instanceof FlowLayout) {
                FlowLayout item = (FlowLayout) view;
                for (int j = 0; j < item.getChildCount(); j++) {
                    TextView sku = (TextView) (item.getChildAt(j));
                    if(sku.isSelected()) {
                        selectedGuiGe.add((String)sku.getTag());
                    }
                }
            }
        }
        return selectedGuiGe;
    }

    /**
     * 创建标题
     */
    private TextView createTitle(String text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        title.setTextColor(Color.BLACK);
        return title;

    }

    private FlowLayout createFlowLayout(String fenlei, List<GoodsDetailBean.ValueList> tags, String exits) {
        // 5dp is used for the left and bottom margins, and 10dp for the top and right, around each
        // chip.
        int margin = DensityUtil.dip2px(5);

        FlowLayout flowLayout = new FlowLayout(getContext());
        for (int i = 0; i < tags.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundResource(R.drawable.selector_guige);
            tv.setText(tags.get(i).getName());
            // The plain tag is the value name, which the selection methods join into SKU keys.
            tv.setTag(tags.get(i).getName()); // 用于保存，后面选中查询用
            // Pairs the i-th value with the i-th SKU by position, not by name. Values beyond the
            // SKU count get no price tag; for example, 3 values and 2 SKUs leave the third chip
            // without one.
            if (i < goodsDetailBeans.getDifference().size()) {
                tv.setTag(R.id.tag_first, goodsDetailBeans.getDifference().get(i).getPrice()); //用于保存SKU的price
            }

            tv.setOnClickListener(clickListener);
            // A chip is preselected when its name equals any id in tempSkuId. Its text color stays
            // black, unlike a chip selected by tapping.
            if(tempSkuId != null) {
                String[] skuids = tempSkuId.split(",");
                for(String id : skuids) {
                    if(id.equals(tv.getTag().toString())) {
                        tv.setSelected(true);
                    }
                }
            }

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, DensityUtil.dip2px(10), DensityUtil.dip2px(10), margin);
            tv.setLayoutParams(params);
            flowLayout.addView(tv);
        }
        return flowLayout;
    }

}

/*
 * Screen where a user picks one refund reason from seven checkbox rows and submits it for an order
 * passed in through the launching Intent. initView wires the title bar's back action, the submit
 * button and the rows. The rows keep the shared text field in step with the selected label, and
 * submit reads it together with the Intent's oiId and orderCode extras. Submission is a JSON POST
 * made with OkHttp off the main thread. Every outcome hops back with runOnUiThread to dismiss the
 * loading dialog and show a toast, and only a success code closes the screen.
 */
package com.zendanor.app.ui.mine.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.app.utils.Contents;
import com.zendanor.app.utils.XToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zendanor.app.R;
import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.actionbar.TitleBar;
import com.xuexiang.xui.widget.button.roundbutton.RoundButton;
import com.xuexiang.xui.widget.dialog.LoadingDialog;
import com.xuexiang.xui.widget.textview.supertextview.SuperTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds no state beyond its views and the chosen reason; the order's identity is read from the
 * Intent on each submit, not cached in a field.
 */
public class RefundActivity extends AppCompatActivity {

    private SuperTextView superTextView;
    private SuperTextView superTextView2;
    private SuperTextView superTextView3;
    private SuperTextView superTextView4;
    private SuperTextView superTextView5;
    private SuperTextView superTextView6;
    private SuperTextView superTextView7;
    /**
     * Reason sent as msg; only the row listeners change it. If the user submits without touching a
     * row, msg carries this initial string rather than a label read from the layout, even though
     * the first row is shown ticked.
     */
    private String text = "不想要了";
    /**
     * Built in onCreate before initView runs, so it exists by the time the submit handler shows
     * it; each response path dismisses it on the UI thread.
     */
    LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        mLoadingDialog = WidgetUtils.getLoadingDialog(this)
                .setIconScale(0.4F)
                .setLoadingSpeed(8);
        initView();
    }

    private void initView() {
        TitleBar titleBar = findViewById(R.id.refund_titlebar);
        // The back arrow closes the screen without submitting anything.
        titleBar.setLeftClickListener(v -> finish());

        RoundButton roundButton = findViewById(R.id.refund_submit_btn);
        roundButton.setOnClickListener(v -> {
            // Shown before the request is built, and it stays up until one of the callback paths
            // below dismisses it.
            mLoadingDialog.show();
            // Extras are read on each tap: a missing oiId becomes 0, and a missing orderCode is
            // null.
            Intent intent = getIntent();
            Map<String, String> map = new HashMap<>();
            map.put("msg", text);
            map.put("oiId", String.valueOf(intent.getIntExtra("oiId", 0)));
            map.put("orderCode", intent.getStringExtra("orderCode"));
            // Gson turns the map into a flat JSON object with the keys msg, oiId and orderCode,
            // with oiId sent as a string; for example, extra 57 becomes "57".
            String json = new Gson().toJson(map);
            OkHttpClient client = new OkHttpClient();

            // Uses the OkHttp 3 create(MediaType, String) argument order, and the text is encoded
            // as UTF-8 to match the declared charset.
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            // The endpoint path is appended to XHttp's configured base URL, so this call reaches
            // the same server as the XHttp requests even though it is sent with a separate
            // OkHttpClient.
            Request request = new Request.Builder()
                    .url(XHttp.getBaseUrl() + "/webapp/order/refund")
                    .post(body)
                    .build();

            // enqueue returns at once and runs both callbacks on an OkHttp worker thread, which is
            // why every dialog and toast call below is posted with runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                // Called when no HTTP response arrived, such as on a connection failure, a timeout
                // or a cancelled call.
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.dismiss();
                            XToastUtils.error("请求失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The body is read fully as a string and must be a JSON object with an
                        // integer code, or control jumps to the catch below. The HTTP status is
                        // not checked, so an error status that carries a JSON body is judged by
                        // its code alone.
                        JsonObject object = new JsonParser().parse(response.body().string()).getAsJsonObject();
                        int code = object.get("code").getAsInt();
                        // The dismissal is posted before the outcome runnable. Both go to the main
                        // thread's queue in that order, so the dialog is gone before the toast
                        // appears or the screen finishes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.dismiss();
                            }
                        });
                        if (code == Contents.SUCCESS_CODE) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    XToastUtils.success("提交成功");
                                    // Only a success ends the screen; any other code leaves it
                                    // open so the user can submit again.
                                    finish();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's own msg string is shown as it arrives. object
                                    // is effectively final, which is what lets this runnable
                                    // capture it.
                                    XToastUtils.error(object.get("msg").getAsString());
                                }
                            });

                        }
                    } catch (Exception e) {
                        // Reached when the body is not JSON or lacks "code"; the refund was not
                        // submitted, so this fails like a request that never arrived.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoadingDialog.dismiss();
                                XToastUtils.error("请求失败");
                            }
                        });
                        // Printed after the UI work is posted, so logging does not delay the
                        // dismissal.
                        e.printStackTrace();
                    }
                }
            });

        });

        // The seven rows act as one single-choice group: the first row starts checked and text
        // always holds the label of the last row selected. A row unticked while it holds that
        // label is ticked again; one unticked by another row's selection stays off.
        superTextView = findViewById(R.id.super_cb_tv);
        superTextView.setCheckBoxChecked(true);
        superTextView2 = findViewById(R.id.super_cb_tv_2);

        superTextView3 = findViewById(R.id.super_cb_tv_3);

        superTextView4 = findViewById(R.id.super_cb_tv_4);

        superTextView5 = findViewById(R.id.super_cb_tv_5);

        superTextView6 = findViewById(R.id.super_cb_tv_6);

        superTextView7 = findViewById(R.id.super_cb_tv_7);


        // A tap on the row unticks the other six, then ticks this row and stores its label in
        // text. While the others are being unticked, text still holds the old label, so the
        // previously selected row's change listener ticks it again. The later tick of this row
        // then sets text to this label and unticks that row once more, so only this row ends up
        // ticked.
        superTextView.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    // text is set before the other rows are unticked. When their change listeners
                    // run with isChecked false, they compare text against their own labels, find
                    // this row's label and stay off. Reversing the order would let the previous
                    // selection tick itself again.
                    if (isChecked) {
                        text = superTextView.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);

                    } else if (text.equals(superTextView.getLeftTopString())) {
                        // Reached when this row is unticked while it is the selection, for example
                        // by tapping its own ticked checkbox. Ticking it again means the group
                        // never ends up with no row ticked.
                        superTextView.setCheckBoxChecked(true);
                    }
                });
        // Rows 2 to 7 repeat the first row's pair of listeners. Each block names the other six
        // rows by field, so adding or removing a row means editing all seven blocks.
        superTextView2.setOnSuperTextViewClickListener(v -> {
                    superTextView.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView2.getLeftTopString();
                        superTextView.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView2.getLeftTopString())) {
                        superTextView2.setCheckBoxChecked(true);
                    }

                });
        superTextView3.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView3.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView3.getLeftTopString())) {
                        superTextView3.setCheckBoxChecked(true);
                    }
                });
        superTextView4.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView4.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView4.getLeftTopString())) {
                        superTextView4.setCheckBoxChecked(true);
                    }
                });
        superTextView5.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView5.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView5.getLeftTopString())) {
                        superTextView5.setCheckBoxChecked(true);
                    }
                });
        superTextView6.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView.setCheckBoxChecked(false);
                    superTextView7.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView6.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView.setCheckBoxChecked(false);
                        superTextView7.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView6.getLeftTopString())) {
                        superTextView6.setCheckBoxChecked(true);
                    }
                });

        // The last row of the group follows the same pattern, unticking rows 1 to 6.
        superTextView7.setOnSuperTextViewClickListener(v -> {
                    superTextView2.setCheckBoxChecked(false);
                    superTextView3.setCheckBoxChecked(false);
                    superTextView4.setCheckBoxChecked(false);
                    superTextView5.setCheckBoxChecked(false);
                    superTextView6.setCheckBoxChecked(false);
                    superTextView.setCheckBoxChecked(false);
                    v.setCheckBoxChecked(true);
                    text = v.getLeftTopString();
                })
                .setCheckBoxCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        text = superTextView7.getLeftTopString();
                        superTextView2.setCheckBoxChecked(false);
                        superTextView3.setCheckBoxChecked(false);
                        superTextView4.setCheckBoxChecked(false);
                        superTextView5.setCheckBoxChecked(false);
                        superTextView6.setCheckBoxChecked(false);
                        superTextView.setCheckBoxChecked(false);
                    } else if (text.equals(superTextView7.getLeftTopString())) {
                        superTextView7.setCheckBoxChecked(true);
                    }
                });

    }
}

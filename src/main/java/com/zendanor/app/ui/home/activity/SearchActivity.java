/*
 * Lets the user type a search query, shows saved query history as tags while the box is empty, and
 * shows live suggestions from a remote endpoint while text is present. History is kept in a
 * RecordsDao. Its change callback reruns initData, which reads up to ten records on an IO thread
 * and pushes them into the tag adapter on the main thread. A tapped tag, a picked suggestion or
 * the search button all lead to searchData, which opens SearchDetailActivity only while the first
 * tab is selected. onDestroy closes the database and removes the callback.
 */
package com.zendanor.app.ui.home.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zendanor.app.R;
import com.zendanor.app.adapter.StringAdapter;
import com.zendanor.app.utils.db.RecordsDao;
import com.zendanor.app.widget.flowlayout.FlowLayout;
import com.zendanor.app.widget.flowlayout.TagAdapter;
import com.zendanor.app.widget.flowlayout.TagFlowLayout;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.utils.WidgetUtils;
import com.xuexiang.xui.widget.tabbar.EasyIndicator;
import com.xuexiang.xutil.app.ActivityUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    /**
     * Backs the history tag list; initData swaps in each newly loaded list with setData and then
     * redraws the tags.
     */
    private TagAdapter mRecordsAdapter;
    private RecordsDao mRecordsDao;
    private EditText editText;
    private LinearLayout mHistoryContent;
    private RecyclerView recyclerView;
    private EasyIndicator search_indicator;

    /**
     * Upper bound on how many history records initData reads for the tag list.
     */
    private final int DEFAULT_RECORD_NUMBER = 10;

    private List<String> recordList = new ArrayList<>();
    /**
     * Selected tab position, starting from the "index" extra. Tab clicks update it, and searchData
     * opens a results page only when it is 0.
     */
    private int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Falls back to 0, the first tab, when the extra is missing.
        index = getIntent().getIntExtra("index",0);
        // One DAO instance serves the whole screen for adding, deleting and reading history, and
        // onDestroy closes it.
        mRecordsDao = new RecordsDao(this, "007");
        editText = findViewById(R.id.edit_query);
        TagFlowLayout mFlowLayout = findViewById(R.id.fl_search_records);
        ImageView clearAllRecords = findViewById(R.id.clear_all_records);
        ImageView iv_arrow = findViewById(R.id.iv_arrow);
        TextView iv_search = findViewById(R.id.iv_search);
        ImageView iv_clear_search = findViewById(R.id.iv_clear_search);

        mHistoryContent = findViewById(R.id.ll_history_content);
        findViewById(R.id.iv_back).setOnClickListener(v->{
            finish();
        });
        recyclerView = findViewById(R.id.search_recy);
        WidgetUtils.initRecyclerView(recyclerView);

        search_indicator = findViewById(R.id.search_indicator);
        search_indicator.setTabTitles("商品","店铺");
        search_indicator.setOnTabClickListener(new EasyIndicator.OnTabClickListener() {
            @Override
            public void onTabClick(String title, int index) {
                // The parameter shadows the field, so the outer instance is named explicitly to
                // store the tapped tab.
                SearchActivity.this.index = index;
            }
        });

        // Loads history asynchronously. The adapter below starts on the current recordList and
        // later receives the loaded list through setData.
        initData();

        mRecordsAdapter = new TagAdapter<String>(recordList) {
            @Override
            public View getView(FlowLayout parent, int position, String recordStr) {
                // Inflated with attachToRoot false so the view comes back unattached and the flow
                // layout can place it.
                TextView tv = (TextView) LayoutInflater.from(SearchActivity.this).inflate(R.layout.tv_history, mFlowLayout, false);
                tv.setText(recordStr);
                return tv;
            }
        };
        mFlowLayout.setAdapter(mRecordsAdapter);
        mFlowLayout.setOnTagClickListener((view, position, parent) -> {
            editText.setText("");
            // Setting the text fires onTextChanged, which hides history, shows the suggestion list
            // and sends a suggestion request for this record.
            editText.setText(recordList.get(position));
            // Moves the cursor to the end of the inserted text.
            editText.setSelection(editText.length());

            // No addRecords here because the tapped text is already in history.
            searchData(recordList.get(position));
        });
        mFlowLayout.setOnLongClickListener((view, position) -> {
            showDialog("确定要删除该条历史记录？", (dialog, which) -> {
                // Only the stored record is removed here; the tags are reloaded when the DAO fires
                // the change callback registered below.
                mRecordsDao.deleteRecord(recordList.get(position));
            });
        });
        // Runs after every layout pass, so the expand arrow tracks the current tags. It shows only
        // while the layout is limited and its tags overflow that limit.
        mFlowLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean overFlow = mFlowLayout.isOverFlow();
                if (mFlowLayout.isLimit() && overFlow) {
                    iv_arrow.setVisibility(View.VISIBLE);
                } else {
                    iv_arrow.setVisibility(View.GONE);
                }
            }
        });
        iv_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lifting the limit and re-notifying lays out every tag. On the next layout pass
                // isLimit is false, so the arrow hides.
                mFlowLayout.setLimit(false);
                mRecordsAdapter.notifyDataChanged();
            }
        });
        clearAllRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog("确定要删除全部历史记录？", (dialog, which) -> {
                    // Restores limited mode so that a history which overflows again brings the
                    // arrow back.
                    mFlowLayout.setLimit(true);
                    mRecordsDao.deleteUsernameAllRecords();

                });
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String queryText = editText.getText().toString();
                // An empty box does nothing. Any other text, spaces included, is saved to history
                // before the search starts.
                if (!TextUtils.isEmpty(queryText)){
                    mRecordsDao.addRecords(queryText);
                    searchData(queryText);
                }
            }
        });
        iv_clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        mRecordsDao.setNotifyDataChanged(new RecordsDao.NotifyDataChanged() {
            @Override
            public void notifyDataChanged() {
                initData();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows the history block and hides suggestions; any text does the
                // reverse. onResume applies the same rule.
                if (s.length() == 0){
                    recyclerView.setVisibility(View.GONE);
                    mHistoryContent.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    mHistoryContent.setVisibility(View.GONE);
                }

                // A request goes out on every text change, including when the box is cleared.
                // addQueryParameter encodes the text as the q parameter.
                OkHttpClient okHttpClient = new OkHttpClient();
                //根据url构建Request对象，查询词作为参数编码
                HttpUrl url = HttpUrl.parse("https://suggest.taobao.com/sug?code=utf-8").newBuilder()
                        .addQueryParameter("q", s.toString())
                        .build();
                Request request = new Request.Builder().url(url).build();
                //准备一个回调
                okHttpClient.newCall(request).enqueue(new Callback() {
                    //请求失败
                    @Override public void onFailure(Call call, IOException e){

                    }
                    //请求成功
                    @Override public void onResponse(Call call, Response response) throws IOException {
                        //将响应数据转换成字符串
                        String json = response.body().string();
                        try {
                            // Expects a "result" array whose entries are arrays with the
                            // suggestion text first. For example,
                            // {"result":[["abc","x"],["abd","y"]]} yields ["abc","abd"].
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray result = jsonObject.getJSONArray("result");
                            List<String> suggestions = new ArrayList<>();
                            for (int i=0;i<result.length();i++){
                                JSONArray resultElement = result.getJSONArray(i);
                                suggestions.add(resultElement.getString(0));
                            }
                            // onResponse runs on OkHttp's background thread, so the adapter and
                            // RecyclerView work is posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each response gets a new adapter, so the previous
                                    // suggestions are replaced rather than merged.
                                    StringAdapter adapter = new StringAdapter();
                                    adapter.refresh(suggestions);
                                    adapter.setOnItemClickListener(new RecyclerViewHolder.OnItemClickListener<String>() {
                                        @Override
                                        public void onItemClick(View itemView, String item, int position) {
                                            // A picked suggestion is saved to history and
                                            // searched, the same as pressing the search button.
                                            mRecordsDao.addRecords(item);
                                            searchData(item);
                                        }
                                    });
                                    recyclerView.setAdapter(adapter);
                                }
                            });
                        } catch (JSONException e) {
                            // Malformed JSON is only logged, and the suggestions already on screen
                            // stay.
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Only tab 0 acts: it starts SearchDetailActivity with the label as the "keyword" extra. Any
     * other index does nothing.
     */
    private void searchData(String label) {
        if (index == 0){
            ActivityUtils.startActivity(SearchDetailActivity.class,"keyword",label);
        }
    }

    /**
     * The positive button runs the given callback. The negative button has a null listener, so it
     * only dismisses the dialog.
     */
    private void showDialog(String title, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
        builder.setMessage(title);
        builder.setPositiveButton("确定", onClickListener);
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }


    private void initData() {
        // The DAO read runs on an IO scheduler, and the result is delivered on the main thread
        // where the views and adapter are touched.
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                // This local list shadows the field; only the main-thread consumer assigns the
                // field.
                List<String> recordList = mRecordsDao.getRecordsByNumber(DEFAULT_RECORD_NUMBER);
                emitter.onNext(recordList);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> recordStrList) throws Exception {
                recordList.clear();
                // The field now refers to the freshly loaded list, which the tag click handlers
                // read by position.
                recordList = recordStrList;
                // Guards a delivery that arrives before the adapter has been assigned in onCreate.
                if (mRecordsAdapter != null) {
                    mRecordsAdapter.setData(recordList);
                    mRecordsAdapter.notifyDataChanged();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the database and the change callback that were set up in onCreate.
        mRecordsDao.closeDatabase();
        mRecordsDao.removeNotifyDataChanged();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the onTextChanged visibility rule when the screen returns, for example from
        // the results page.
        if (editText.getText().length() == 0){
            recyclerView.setVisibility(View.GONE);
            mHistoryContent.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            mHistoryContent.setVisibility(View.GONE);
        }
    }
}

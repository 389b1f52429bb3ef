/*
 * Binds each chat contact row. The avatar and name come from the Chat item. The last message, its
 * relative time and the unread badge come from a JSON list of ChatMessage cached under "chat_msg"
 * in shared preferences and matched by mId. The cache is read and parsed again every time a row is
 * bound.
 */
package com.zendanor.app.ui.chat.adapter;

import android.view.View;

import com.bumptech.glide.Glide;
import com.zendanor.app.bean.Chat;
import com.zendanor.app.bean.ChatMessage;
import com.zendanor.app.utils.SharedPreferencesUtils;
import com.zendanor.app.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.zendanor.app.R;
import com.zendanor.app.utils.TimeUtil;
import com.xuexiang.xui.adapter.recyclerview.BaseRecyclerAdapter;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;
import com.xuexiang.xui.widget.imageview.RadiusImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatAdapter extends BaseRecyclerAdapter<Chat> {
    @Override
    protected void bindData(RecyclerViewHolder holder, int position, Chat item) {

        RadiusImageView radiusImageView = holder.findViewById(R.id.chat_item_head_img);
        // mPic and mName are used first; headImage and userName are used only when those are null
        // or empty.
        String headImage = item.getmPic();
        String name = item.getmName();
        if (headImage == null || headImage.isEmpty()) {
            headImage = item.getHeadImage();
        }
        if (name == null || name.isEmpty()) {
            name = item.getUserName();
        }
        Glide.with(radiusImageView.getContext()).load(headImage).into(radiusImageView);

        holder.text(R.id.chat_item_name, name);

        // The empty-string default means nothing is cached. chat_messages then stays empty and
        // only the name and avatar are bound, with the message, time and badge left blank.
        Object cached = SharedPreferencesUtils.getParam("chat_msg", "");
        List<ChatMessage> chat_messages = new ArrayList<>();
        if (cached != "") {
            // The cached value is parsed as a JSON array and then converted into a list of
            // ChatMessage.
            JsonParser parser = new JsonParser();  //创建json解析器
            JsonElement jsonElement = parser.parse(cached.toString());  //创建jsonElement对象
            JsonArray jsonArray = jsonElement.getAsJsonArray();

            Gson gson = new Gson();
            // The TypeToken keeps the generic element type, so Gson builds ChatMessage objects
            // rather than generic maps.
            Type listType = new TypeToken<List<ChatMessage>>() {
            }.getType();

            chat_messages = gson.fromJson(jsonArray,listType);
        }

        // A recycled row may still show another chat's message, time and badge.
        holder.text(R.id.chat_item_desc, "");
        holder.text(R.id.chat_item_time, "");
        holder.findViewById(R.id.chat_item_count).setVisibility(View.GONE);
        // Every cached message with this mId is applied in list order, so the last match decides
        // the text, time and badge.
        for (int i = 0; i < chat_messages.size(); i++) {
            if (chat_messages.get(i).getmId().equals(item.getmId())){
                holder.text(R.id.chat_item_desc, chat_messages.get(i).getMessage());
                // Adds eight hours (8 * 3600 * 1000 = 28,800,000 ms) to the stored millisecond
                // timestamp before finding its day. The same shift is applied when formatting the
                // time below.
                Date d = new Date(chat_messages.get(i).getCreateDate() + 8 * 3600 * 1000);
                Date dayStartTime = TimeUtil.getDayStartTime(d);
                Date today = TimeUtil.getDayBegin();
                // The day difference chooses the label. 0 shows the shifted time as HH:mm, 1 and 2
                // show fixed words for the previous two days, and any other value shows the count,
                // for example 5 gives "5天前".
                int diffDays = TimeUtil.getDiffDays(dayStartTime, today);
                switch (diffDays) {
                    case 0:
                        holder.text(R.id.chat_item_time,
                                Utils.stampToDate(chat_messages.get(i).getCreateDate() + 8 * 3600 * 1000, "HH:mm"));
                        break;
                    case 1:
                        holder.text(R.id.chat_item_time, "昨天");
                        break;
                    case 2:
                        holder.text(R.id.chat_item_time, "前天");
                        break;
                    default:
                        holder.text(R.id.chat_item_time, diffDays + "天前");
                }
                // A null or zero count leaves the badge hidden.
                if (chat_messages.get(i).getCount() != null && chat_messages.get(i).getCount() > 0){
                    holder.findViewById(R.id.chat_item_count).setVisibility(View.VISIBLE);
                    holder.text(R.id.chat_item_count,String.valueOf(chat_messages.get(i).getCount()));
                }
            }
        }

    }

    @Override
    protected int getItemLayoutId(int viewType) {
        // Every row uses the same layout, whatever the view type.
        return R.layout.item_chat_layout;
    }
}

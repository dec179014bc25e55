/*
 * Lists the messages of one conversation that contain the search keyword. The conversation key
 * comes from targetUserId and message_type. Matching rows are read from the local database
 * synchronously in onCreate, turned into message bodies and handed to the adapter together with
 * the keyword. The title shows targetUserName.
 */
package com.neusoft.snap.activities.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.snap.adapter.ChatRecordAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;

/**
 * 一个会话中含关键字的聊天记录, 点击一条打开该会话并定位到该时间
 */
public class SearchChatRecordShowActivity extends NmafFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_chat_record);
        Intent intent = getIntent();
        String keyword = intent.getStringExtra("searchStr");
        // The database search selects the conversation by this key, so it must be built from the
        // same user id and message type that the chat used when storing.
        String bothId = MessageUtils.getChatKeyByType(intent.getStringExtra("targetUserId"), intent.getStringExtra("message_type"));
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(intent.getStringExtra("targetUserName"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ListView) findViewById(R.id.chat_record_list)).setAdapter(new ChatRecordAdapter(this,
                MessageUtils.getMessageBodies(SnapDBManager.getInstance(this).searchMessages(bothId, keyword)), keyword));
    }
}

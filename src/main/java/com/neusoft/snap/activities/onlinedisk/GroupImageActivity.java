/*
 * Collects the image messages of one chat from the local database and shows them grouped by
 * calendar day. onCreate picks the conversation key and message types from the intent and merges
 * the rows for each type. It turns the rows into message bodies, sorts them and splits them into
 * per-day lists of ImageVO for GroupImageAdapter.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.adapter.GroupImageAdapter;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.vo.MessageVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天图片: 单聊(type=user, targetUserId, personalId)或群(type=group, groupId)里的图片消息, 按天分组, 新的在前
 */
public class GroupImageActivity extends NmafFragmentActivity {

    /**
     * Immutable pair of an image file id and its formatted send time, one per image message.
     */
    public static class ImageVO {
        private final String id;
        private final String date;

        ImageVO(String id, String date) {
            this.id = id;
            this.date = date;
        }

        public String getId() {
            return id;
        }

        /** yyyy-MM-dd HH:mm */
        public String getDate() {
            return date;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_image);
        ((SnapTitleBar) findViewById(R.id.title_bar)).setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        boolean user = "user".equals(intent.getStringExtra("type"));
        // A one-to-one chat builds its key from both user ids through MessageUtils.makeChatKey,
        // and a group chat uses the groupId directly.
        String bothId = user ? MessageUtils.makeChatKey(intent.getStringExtra("personalId"), intent.getStringExtra("targetUserId"))
                : intent.getStringExtra("groupId");
        List<MessageVO> rows = new ArrayList<>();
        // A group is queried under five group type strings and the rows are merged; a user chat
        // queries only user.
        for (String type : user ? new String[]{"user"} : new String[]{"group", "teamGroup", "groupMeeting", "groupActivity", "groupCourse"}) {
            rows.addAll(SnapDBManager.getInstance(this).getMessagesByMediaType(bothId, type, "image"));
        }
        List<ReceivedMessageBodyBean> images = MessageUtils.getMessageBodies(rows);
        // Sorting uses the reverse of the beans' natural order. The grouping below depends on it,
        // because each image is compared only with the last group.
        Collections.sort(images, Collections.<ReceivedMessageBodyBean>reverseOrder());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        ArrayList<ArrayList<ImageVO>> days = new ArrayList<>();
        for (ReceivedMessageBodyBean image : images) {
            ImageVO vo = new ImageVO(image.getMessage().getFmfb().getId(), format.format(new Date(image.getTime())));
            // A new group starts when the first 10 characters, the yyyy-MM-dd part, differ from
            // those of the current group's first item. Example: images at 18:40 and 09:15 on one
            // day share that prefix and go into one group, and an image from the day before opens
            // a second group.
            if (days.isEmpty() || !days.get(days.size() - 1).get(0).getDate().startsWith(vo.getDate().substring(0, 10))) {
                days.add(new ArrayList<ImageVO>());
            }
            days.get(days.size() - 1).add(vo);
        }
        ((ListView) findViewById(R.id.group_image_list)).setAdapter(new GroupImageAdapter(days, this));
    }
}

/*
 * Keeps the app's local SQLite store for chat messages, the recent-conversation list, contacts and
 * upload tasks behind one shared instance. Database operations first call openDatabase and usually
 * end with closeDatabase; these count holders in openCount, so nested calls share one connection
 * and the close that brings the count to zero closes it. The handle lives in the shared database
 * field, which most methods reassign on entry. Rows become objects through the cursorTo helpers,
 * and several writes parse and rebuild a message's JSON body as a ReceivedMessageBodyBean. Most
 * errors are caught and logged, so callers get false, zero, empty or null results instead of
 * exceptions.
 */
package com.neusoft.snap.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class SnapDBManager {
    private static final String TAG = "SnapDBManager";
    /**
     * The single shared manager. getInstance creates it, and release clears it so that the next
     * getInstance builds a new one with a fresh open count.
     */
    private static SnapDBManager instance;

    /**
     * Context from the first getInstance call. It is kept so openDatabase can fetch the helper
     * again if dbHelper is ever null.
     */
    private Context context;
    /**
     * Helper that supplies the writable database. openDatabase recreates it lazily if it is null.
     */
    private ImDbHelper dbHelper;
    /**
     * Current connection, shared by every method. openDatabase sets it, and closeDatabase nulls it
     * when it closes the connection, so the next open has to fetch a new one.
     */
    private SQLiteDatabase database = null;
    private ContactDbHelperCache cache;

    /**
     * Number of callers that currently hold the connection. The connection is opened when the
     * count steps from 0 to 1 and closed when it steps from 1 to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Only looks up the helper. No connection is opened until the first database call.
     */
    private SnapDBManager(Context context) {
        this.context = context;
        dbHelper = ImDbHelper.getInstance(context);
    }

    /**
     * The whole method is synchronized, so callers are serialised and the instance is created at
     * most once. Only the first caller's context is stored, and later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized SnapDBManager getInstance(Context context){
        if(instance == null) {
            synchronized(SnapDBManager.class) {
                if (instance == null) {
                    instance = new SnapDBManager(context);
                }
            }
        }
        return instance;
    }

    // Reference-counted open: only the first caller actually opens the database.
    private synchronized SQLiteDatabase openDatabase() {
        // Re-fetches the helper if it has been cleared, so opening can still proceed.
        if (dbHelper == null) {
            dbHelper = ImDbHelper.getInstance(context);
        }
        try {
            // The count is raised before the open is attempted. Only the step to 1 may open a
            // connection, and even then only when the handle is null or closed. Example: an outer
            // method raises the count to 1 and opens, then a nested hasMessage raises it to 2 and
            // gets the same handle back unchanged.
            if (openCount.incrementAndGet() == 1) {
                if (database == null || !database.isOpen()) {
                    database = dbHelper.getWritableDatabase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return database;
    }

    // Closes the database once the last caller has released it.
    private synchronized void closeDatabase() {
        // Example: with two holders the count falls from 2 to 1 and the connection stays open for
        // the outer caller. The last holder's close takes it from 1 to 0, closes the connection
        // and nulls the field.
        if (openCount.decrementAndGet() == 0) {
            try {
                if (database != null && database.isOpen()) {
                    database.close();
                    database = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (openCount.get() < 0) {
            // A close with no matching open would leave the count negative. Resetting it to 0 lets
            // the next open reach 1 again and reopen the connection.
            openCount.set(0);
        }
    }

    /**
     * Shuts down through the helper and the contact cache, then drops the singleton. It does not
     * reset this instance's openCount or database field; a later getInstance returns a fresh
     * object instead.
     */
    public synchronized void release() {
        if(dbHelper != null){
            dbHelper.closeDatabase();
        }
        if(cache != null){
            cache.close();
        }
        if(instance != null){
            instance = null;
        }
    }

    /**
     * Returns true only when execSQL completes without throwing. Its own close balances its own
     * open. When saveMessage calls it, saveMessage's earlier open keeps the count above zero, so
     * this close does not shut the connection saveMessage is still using.
     */
    private synchronized boolean executeSql(String sql, Object[] params) {
        boolean flag = false;

        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.execSQL(sql, params);

                flag = true;
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally{
                closeDatabase();
            }
        }

        return flag;
    }

    /**
     * True when at least one messages row has this mid. moveToFirst returns false on an empty
     * result, so an unknown mid gives false.
     */
    public boolean hasMessage(String mid) {
        boolean flag = false;
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from messages where mid=?";
            String[] bindArgs = new String[]{mid};
            Cursor cursor = database.rawQuery(sql, bindArgs);

            try {
                flag = cursor.moveToFirst();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    /**
     * Upsert keyed on mid. An unseen mid is inserted as a full row through executeSql. A known mid
     * is updated in every column, but only where bothid also matches. So a mid stored under a
     * different bothid updates zero rows and the method returns false.
     */
    public synchronized boolean saveMessage(MessageVO message) {
        boolean flag = false;
        database = openDatabase();
        if (database.isOpen()) {
            if (!hasMessage(message.getMid())) {
                // The leading null fills the first column, which cursorToMessage reads back as the
                // row id. The fourteen placeholders are filled by position from toBindArgs, so
                // they must follow the table's column order.
                String sql = "INSERT INTO messages VALUES (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = toBindArgs(message);
                flag = executeSql(sql, bindArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put("mid", message.getMid());
                values.put("bothid", message.getBothId());
                values.put("read_state", message.getReadState());
                values.put("send_state", message.getSendState());
                values.put("record_state", message.getRecordState());
                values.put("date", message.getDate());
                values.put("body", message.getBody());
                values.put("data", message.getData());
                values.put("ttl", message.getTtl());
                values.put("end_date", message.getEndDate());
                values.put("media_type", message.getMediaType());
                values.put("live_state", message.getLiveState());
                values.put("msg_type", message.getMsgType());
                values.put("msg", message.getMsg());
                // Both bothid and mid must match, so a message can only be updated in the
                // conversation it was first saved in.
                String[] whereArgs = {message.getBothId(), message.getMid()};
                int arg = database.update("messages", values, "bothid = ? AND mid = ? ", whereArgs);
                if (arg > 0) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * The order is positional and must match the messages table. record_state sits after msg_type
     * here, unlike its place in the update branch above. A null message gives null arguments
     * rather than an array.
     */
    private Object[] toBindArgs(MessageVO message) {
        return message != null
            ? new Object[] { message.getMid(), message.getBothId(),
            message.getReadState(), message.getSendState(),
            message.getDate(), message.getBody(),
            message.getData(), message.getTtl(),
            message.getEndDate(), message.getMediaType(),
            message.getLiveState(), message.getMsgType(),message.getRecordState(), message.getMsg() } : null;
    }

    /**
     * Returns an empty MessageVO, never null, when no row matches, so callers must check its
     * fields. If several rows share the mid, the last one read wins.
     */
    public synchronized MessageVO getMessageByMid(String mid) {
        MessageVO messageVO =new MessageVO();
        database = openDatabase();
        if(database.isOpen()){
            String sql = "SELECT * from messages where mid = ?";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { mid });
                while (cursor.moveToNext()) {
                    messageVO = cursorToMessage(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return messageVO;
    }
    /**
     * Same lookup narrowed by conversation and type. It also falls back to an empty MessageVO, and
     * the last row read wins.
     */
    public synchronized MessageVO getMessageByBothIdTypeMid(String bothId,String msgType,String mid) {
        MessageVO messageVO =new MessageVO();
        database = openDatabase();
        if(database.isOpen()){
            String sql = "SELECT * from messages where bothid = ? and msg_type = ? and mid = ?";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { bothId, msgType, mid });
                while (cursor.moveToNext()) {
                    messageVO = cursorToMessage(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return messageVO;
    }

    /**
     * Standard page of 20 messages. See getMessagesWithLimit for how maxDate pages backwards.
     */
    public synchronized List<MessageVO> getMessages(String bothId, String msgType, long maxDate) {
        return getMessagesWithLimit(bothId,msgType,maxDate,20);
    }
    /**
     * A maxDate of 0 starts from the newest message. Any other value returns messages strictly
     * older than it, so passing the oldest date already shown gets the next older page. Example:
     * dates 10, 20, 30, 40 with maxDate 35 and numbers 2 select 30 and 20, which are then reversed
     * to 20, 30.
     */
    public synchronized List<MessageVO> getMessagesWithLimit(String bothId, String msgType, long maxDate, int numbers) {
        List<MessageVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "";
            if(maxDate == 0){
                // numbers and maxDate are appended as numeric text instead of being bound. Only
                // bothId and msgType go through the placeholders.
                sql = "SELECT * from messages where bothid = ? and msg_type = ? ORDER BY date DESC LIMIT " + numbers;
            }else {
                sql = "SELECT * from messages where bothid = ? and msg_type = ? and date < " + maxDate
                        + " ORDER BY date DESC LIMIT " + numbers;
            }
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { bothId, msgType });
                while (cursor.moveToNext()) {
                    MessageVO message = cursorToMessage(cursor);
                    list.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        // The query reads newest first so that LIMIT keeps the most recent rows. Reversing turns
        // the page into oldest-first order.
        Collections.reverse(list);
        return list;
    }

    /**
     * Returns every message at or after miniDate, with no limit. Rows are read in ascending date
     * order and then reversed, so the result is newest first, the opposite of
     * getMessagesWithLimit. Example: dates 5, 10, 15 with miniDate 10 give 15, 10.
     */
    public synchronized List<MessageVO> getMessagesAfter(String bothId,String msgType,long miniDate){
        List<MessageVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "";

            sql = "SELECT * from messages where bothid = ? and msg_type = ? and date >= " + miniDate
                    + " ORDER BY date ";

            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { bothId, msgType });
                while (cursor.moveToNext()) {
                    MessageVO message = cursorToMessage(cursor);
                    list.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * All matching media rows in ascending date order, with no limit and no reversal.
     */
    public synchronized List<MessageVO> getMessagesByMediaType(String bothId, String msgType, String MediaType) {
        List<MessageVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from messages where bothid = ? and msg_type = ? and media_type = ? ORDER BY date ASC";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { bothId, msgType, MediaType });
                while (cursor.moveToNext()) {
                    MessageVO MessagesByMediaType = cursorToMessage(cursor);
                    list.add(MessagesByMediaType);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * Reuses getMessagesWithLimit with maxDate 0 and a limit of 1 to get the single newest
     * message. entity is first turned into the stored bothid through
     * MessageUtils.getChatKeyByType. Returns null when the conversation has no messages.
     */
    public synchronized MessageVO getLatestMessage(String entity, String msgType) {
        List<MessageVO> list = getMessagesWithLimit(MessageUtils.getChatKeyByType(entity, msgType), msgType, 0L, 1);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Deletes group-type messages from every conversation not in groupIds and returns the number
     * of rows removed. A null or empty set deletes nothing and returns 0; it does not clear all
     * group messages.
     */
    public synchronized int deleteGroupMessagesExcept(Set<String> groupIds) {
        int count = 0;
        database = openDatabase();
        if (database.isOpen()) {
            try {
                StringBuilder whereBuilder = new StringBuilder();
                if (groupIds != null && groupIds.size() > 0) {
                    // Example: groupIds {a, b} gives "bothid not in (?,?)" with a and b bound. The
                    // five group message types listed here are the same ones matched in
                    // deleteGroupMessages and saveOrUpdateMessage.
                    StringBuilder whereClause = whereBuilder.append(" bothid not in ("
                            + placeholders(groupIds.size()) + ")" + " and (msg_type = 'group' or msg_type = 'teamGroup' or msg_type = 'groupMeeting' or msg_type = 'groupActivity' or msg_type = 'groupCourse')");
                    count = database.delete("messages", whereClause.toString(), groupIds.toArray(new String[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        return count;
    }

    /**
     * Removes one group conversation's messages across all five group-style message types. The
     * type names are passed as bind arguments instead of being written into the SQL.
     */
    public synchronized void deleteGroupMessages(String groupId) {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                String whereClause = "bothid = ? and (msg_type = ? or msg_type= ? or msg_type= ? or msg_type= ? or msg_type = ? )";
                String[] whereArgs = new String[] { groupId, "group", "teamGroup", "groupActivity", "groupCourse", "groupMeeting" };
                database.delete("messages", whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Only rows of type public_account_1 are removed, so other message types stored under the same
     * bothid stay.
     */
    public synchronized void deletePublicAccountMessages(String publicAccountId) {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                String whereClause = "bothid = ? and (msg_type = ?)";
                String[] whereArgs = new String[] { publicAccountId, "public_account_1" };
                database.delete("messages", whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Substring search in the msg text of one conversation. It only considers rows whose
     * media_type is empty and skips security messages. likeWord is wrapped in % on both sides
     * without escaping, so any % or _ inside it also acts as a wildcard. The row mapping repeats
     * cursorToMessage inline.
     */
    public synchronized List<MessageVO> searchMessages(String bothId, String likeWord) {
        List<MessageVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from messages where msg like ? and media_type = \"\" and bothid=? and msg_type != 'security'";

            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { "%" + likeWord + "%", bothId });
                while (cursor.moveToNext()) {
                    MessageVO message = new MessageVO();
                    message.setOid(cursor.getLong(0));
                    message.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                    message.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
                    message.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
                    message.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                    message.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
                    message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    message.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                    message.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
                    message.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
                    message.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
                    message.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
                    message.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                    list.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        // The query has no ORDER BY, so the list is the reverse of whatever order SQLite returned.
        Collections.reverse(list);
        return list;
    }

    /**
     * Builds one result per conversation whose text messages contain likeWord. setMsgCount carries
     * how many messages in that conversation matched. Because count(*) comes first in the select,
     * every column of messages is shifted by one; that is why the id is read from position 1.
     */
    public synchronized List<MessageVO> getRecentMessagesGrouped(String likeWord) {
        List<MessageVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            // Only user and group-style conversations are searched, and three per-user system chat
            // keys are excluded. Groups are ordered by ascending date and then reversed at the end
            // of the loop.
            String sql = "SELECT count(*),* from messages where msg like ? and media_type = \"\" and (msg_type = 'user' or msg_type = 'group' or msg_type = 'teamGroup' or msg_type = 'groupMeeting' or msg_type = 'groupActivity'or msg_type = 'groupCourse') and (bothid not in (?,?,?)) group by bothid order by date asc";
            String userId = UserProfileManager.getInstance().getUserId();
            // The array order must follow the placeholders: the LIKE pattern first, then the three
            // chat keys for the not-in list. Each key comes from MessageUtils.makeChatKey with the
            // current user id.
            String[] queryArgs = {
                    "%" + likeWord + "%",
                    MessageUtils.makeChatKey(userId,
                            MessageUtils.getMeetingSourceType()),
                    MessageUtils.makeChatKey(userId,
                            MessageUtils.getWorkSourceType()),
                    MessageUtils.makeChatKey(userId,
                            MessageUtils.getMailSourceType()) };
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, queryArgs);
                while (cursor.moveToNext()) {
                    MessageVO message = new MessageVO();
                    message.setMsgCount(cursor.getInt(0));
                    message.setOid(cursor.getLong(1));
                    message.setMid(cursor.getString(cursor.getColumnIndex("mid")));
                    message.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
                    message.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
                    message.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
                    message.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
                    message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                    message.setBody(cursor.getString(cursor.getColumnIndex("body")));
                    message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
                    message.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
                    message.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
                    message.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
                    message.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
                    message.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
                    message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
                    list.add(message);
                }
                Collections.reverse(list);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * Counts the conversation's rows with read_state 0. getCount gives the size without reading
     * any columns.
     */
    public synchronized int getUnreadCount(String bothId, String msgType) {
        int count = 0;
        database = openDatabase();
        if (database.isOpen()) {
            // The 0 is concatenated into a quoted literal, so the SQL compares read_state with
            // '0'.
            String sql = "SELECT * from messages where bothid = ? and msg_type = ? and read_state = '" + 0 + "'";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, new String[] { bothId, msgType });
                count = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return count;
    }

    /**
     * Marks one message's record as done in two places: the record_state column becomes 1, and the
     * body JSON has its voice state set to 1. The message is located by bothid and mid. If Gson
     * returns a null body, only record_state is written.
     */
    public synchronized void updateRecordState(String bothId,String mid){
        String[] whereArgs = {bothId, mid};
        ContentValues values = new ContentValues();
        values.put("record_state", 1);
        database = openDatabase();
        if (database.isOpen()) {
            try {
                MessageVO message = null;
                String sql = "SELECT * from messages where bothid = ? and mid = ?";
                Cursor cursor = database.rawQuery(sql, whereArgs);
                while (cursor.moveToNext()) {
                    message = cursorToMessage(cursor);
                }
                // Gson reads the stored body, and JsonUtils writes it back, so the JSON in the
                // body column is rewritten in full.
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ReceivedMessageBodyBean body = gson.fromJson(message.getBody(),ReceivedMessageBodyBean.class);
                if(null != body){
                    body.getMessage().getFmfb().setVoiceState(1);
                    values.put("body",JsonUtils.toJson(body));
                }
                int count = database.update("messages", values, "bothid = ? AND mid = ? ", whereArgs);
                Log.d("snap_im_db", "updateMessageStatus:" + count);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                closeDatabase();
            }
        }
    }

    /**
     * Acts only if the mid exists. It sets send_state to 1 and stores the new date, and also
     * copies both into the body JSON as its local status and time, so the column and the body
     * agree. The update matches on mid alone, so every row with this mid is changed.
     */
    public synchronized void updateSendStateAndDate(String mid, long date) {
        if (hasMessage(mid)) {
            String[] whereArgs = { mid };
            ContentValues values = new ContentValues();
            values.put("send_state", 1);
            values.put("date", date);
            // The body is read through getMessageByMid before this method opens its own
            // connection. That call opens and closes separately.
            ReceivedMessageBodyBean bean = JsonUtils.fromJson(getMessageByMid(mid).getBody(),ReceivedMessageBodyBean.class);
            if(null != bean){
                bean.setLocalMsgStatus(1);
                bean.setTime(date);
                values.put("body",JsonUtils.toJson(bean));
            }
            database = openDatabase();
            if (database.isOpen()) {
                try {
                    database.update("messages", values, "mid = ? ", whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }
    /**
     * For an unseen mid, a MessageVO is built from the JSON in extra and saved through
     * saveMessage, and the bothId argument is not used. For a known mid, only send_state, date and
     * body are overwritten, in the row matching both bothId and mid.
     */
    public synchronized void saveOrUpdateMessage(int sendstate, String bothId, String mid,long lastMillis, String extra) {
        if(!hasMessage(mid)){
            ReceivedMessageBodyBean body = JsonUtils.fromJson(extra, ReceivedMessageBodyBean.class);
            MessageVO message = new MessageVO(body);
            message.setBody(extra);
            message.setDate(lastMillis);
            message.setSendState(sendstate);
            String msgType = body.getType();
            String chatId = "";
            // The conversation key is derived from the body. User and security messages use
            // MessageUtils.makeChatKey on recipient and sender. The five group types use the group
            // id described below. Any other type leaves chatId as the empty string.
            if (msgType.equals("user")
                    || msgType.equals("security")) {
                chatId = MessageUtils.makeChatKey(body.getRecipient(), body.getSender());
            } else if (msgType.equals("group") || msgType.equals("teamGroup") || "groupMeeting".equals(msgType)
                    || "groupActivity".equals(msgType) || "groupCourse".equals(msgType)) {
                // A non-empty discussionGroupId takes precedence over the recipient. Example: a
                // group message with discussionGroupId "d1" is stored under "d1", and with an
                // empty id it is stored under its recipient.
                chatId = (!body.getDiscussionGroupId().isEmpty()) ? body
                        .getDiscussionGroupId() : body.getRecipient();
            }
            message.setBothId(chatId);
            saveMessage(message);
        }else {
            String[] whereArgs = { bothId, mid };
            ContentValues values = new ContentValues();
            values.put("send_state", sendstate);
            values.put("date", lastMillis);
            values.put("body",extra);
            database = openDatabase();
            if (database.isOpen()) {
                try {
                    database.update("messages", values, "bothid = ? AND mid = ? ", whereArgs);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }

    }

    /**
     * Empties the messages table for every conversation. Recent-chat rows, including their
     * last-message text, are left unchanged.
     */
    public synchronized void clearMessages() {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                String sql = "delete from messages";
                database.execSQL(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Removes every row with this mid, whatever its conversation.
     */
    public synchronized void deleteMessage(String mid) {
        String[] whereArgs = { mid };
        database = openDatabase();
        if (database.isOpen()) {
            database.delete("messages", "mid = ?", whereArgs);
        }
    }

    /**
     * Deletes all messages whose mid appears in the list, in a single statement. Example: three
     * mids produce " mid in ( ?,?,?)" with the three ids bound in list order.
     */
    public synchronized void deleteMessagesByMids(ArrayList<String> mids) {
        try {
            database = openDatabase();
            if (database.isOpen()) {
                String whereClause = " mid in ( " + placeholders(mids.size()) + ")";
                database.delete("messages", whereClause + "", mids.toArray(new String[0]));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Deletes the whole conversation's messages and then blanks the matching recent row's last
     * message. The messages table is keyed by the chat key that getChatKeyByType derives, while
     * clearLastMessage receives the raw bothId, which is how recent rows are stored.
     */
    public synchronized void deleteMessagesByType(String bothId, String msgType) {
        String[] whereArgs = { MessageUtils.getChatKeyByType(bothId, msgType), msgType };
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.delete("messages", "bothid = ?  AND msg_type = ? ", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        // Runs after this method's own close and opens its own connection. The recent row is only
        // touched if it exists.
        clearLastMessage(bothId, msgType);
    }

    /**
     * Deletes messages dated on or before date, inclusive, then clears the recent row's last
     * message. date is bound as a string, so SQLite compares it against the stored date values
     * using its usual type rules.
     */
    public synchronized void deleteMessagesBefore(String bothId, String msgType, String date) {
        String[] whereArgs = { MessageUtils.getChatKeyByType(bothId, msgType), msgType , date};
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.delete("messages", "bothid = ?  AND msg_type = ? AND date<= ?", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        clearLastMessage(bothId, msgType);
    }

    /**
     * Maps the current cursor row to a MessageVO. Column 0 is read by position as the row id, and
     * every other field is looked up by name, so the query must return all these columns. The
     * cursor's position is not changed; callers advance it.
     */
    public MessageVO cursorToMessage(Cursor cursor) {
        MessageVO message = new MessageVO();
        message.setOid(cursor.getLong(0));
        message.setMid(cursor.getString(cursor.getColumnIndex("mid")));
        message.setBothId(cursor.getString(cursor.getColumnIndex("bothid")));
        message.setReadState(cursor.getInt(cursor.getColumnIndex("read_state")));
        message.setSendState(cursor.getInt(cursor.getColumnIndex("send_state")));
        message.setRecordState(cursor.getInt(cursor.getColumnIndex("record_state")));
        message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        message.setBody(cursor.getString(cursor.getColumnIndex("body")));
        message.setData(cursor.getBlob(cursor.getColumnIndex("data")));
        message.setTtl(cursor.getLong(cursor.getColumnIndex("ttl")));
        message.setEndDate(cursor.getLong(cursor.getColumnIndex("end_date")));
        message.setMediaType(cursor.getString(cursor.getColumnIndex("media_type")));
        message.setLiveState(cursor.getInt(cursor.getColumnIndex("live_state")));
        message.setMsgType(cursor.getString(cursor.getColumnIndex("msg_type")));
        message.setMsg(cursor.getString(cursor.getColumnIndex("msg")));

        return message;
    }

    /**
     * offset is a row id, not a date. Only rows with a higher id are returned, so passing the last
     * id already processed fetches just the newer security messages, sorted by date.
     */
    public synchronized List<MessageVO> getSecurityMessages(String chatKey, long offset) {
        List<MessageVO> messages = new ArrayList();
        String sql = "SELECT * FROM messages WHERE id > ? AND bothid = ? AND msg_type = 'security' ORDER BY date asc";
        messages = this.queryMessages(sql, new String[] { Long.toString(offset), chatKey });
        return messages;
    }

    public synchronized List<MessageVO> getUnreadSecurityMessages(String chatKey) {
        List<MessageVO> messages = new ArrayList();
        // AND binds tighter than OR. A row is returned if it is unread, or if it is a file whose
        // record_state is 0, or if it is read but its end_date is still in the future. Example: a
        // read text message whose end_date is later than now is included.
        String sql = "SELECT * FROM messages WHERE "
                + "(read_state = 0  OR record_state = 0 AND media_type = 'file' OR read_state = 1 AND end_date > ?) "
                + "AND bothid = ? AND msg_type = 'security' ORDER BY date asc";
        // The current time in milliseconds is bound as text for the end_date comparison, and the
        // chat key is bound second.
        messages = this.queryMessages(sql, new String[] { Long.toString(new Date().getTime()), chatKey });
        return messages;
    }

    /**
     * Shared runner for the security queries. It executes any SELECT that returns full messages
     * rows and maps each row with cursorToMessage. Errors are logged and give an empty or partial
     * list.
     */
    private synchronized List<MessageVO> queryMessages(String sql, String[] bindArgs) {
        this.database = openDatabase();
        List<MessageVO> list = new ArrayList();
        if (this.database.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, bindArgs);
                while (cursor.moveToNext()) {
                    MessageVO message = cursorToMessage(cursor);
                    list.add(message);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return list;
    }

    /**
     * Writes read_state, date and end_date for every message in one transaction, matching each by
     * mid. The two helper methods are found by reflection using their exact names. Renaming either
     * one makes the lookup throw, which is caught and returns false.
     */
    public synchronized boolean updateMessages(List<MessageVO> messages) {
        String tableName = "messages";
        List<MessageVO> objs = messages;
        String where = "mid = ?";
        boolean success = false;

        try {
            Method argsMethod = this.getClass().getDeclaredMethod("constructUpdateArgs",
                    new Class[] { MessageVO.class });
            Method whereMethod = this.getClass().getDeclaredMethod(
                    "constructUpdateWhere", new Class[] { MessageVO.class });
            success = batchExecute(ClauseType.update, tableName, argsMethod, objs, where, whereMethod);
        } catch (Exception e) {
            success = false;
            Log.e(TAG, "\u66f4\u65b0\u6d88\u606f\u51fa\u9519", e);
        }

        return success;
    }

    /**
     * Only these three columns are changed by updateMessages. The other columns of each row stay
     * as stored.
     */
    private ContentValues constructUpdateArgs(MessageVO message) {
        ContentValues values = new ContentValues();
        values.put("read_state", message.getReadState());
        values.put("date", message.getDate());
        values.put("end_date", message.getEndDate());
        return values;
    }

    /**
     * Gives the bind argument for the "mid = ?" clause that updateMessages passes in.
     */
    private String[] constructUpdateWhere(MessageVO message) {
        return new String[] { message.getMid() };
    }

    /**
     * Runs one insert or update per element inside a single transaction. argsMethod must return
     * ContentValues for an element, and for updates whereMethod must return the String[] that
     * fills the where clause. Any exception skips setTransactionSuccessful, so endTransaction
     * rolls the whole batch back and the method returns false.
     */
    public synchronized <T> boolean batchExecute(ClauseType clauseType, String tbName,
            Method argsMethod, List<T> objs, String where, Method whereMethod) {

        boolean success = false;
        this.database = openDatabase();

        try {
            database.beginTransaction();
            if (this.database.isOpen()) {
                for (T obj : objs) {
                    // Both methods are invoked on this instance, so they must be members of this
                    // class that take one element as their argument.
                    ContentValues values = (ContentValues) argsMethod.invoke(this, obj);
                    switch (clauseType) {
                        case insert:
                            database.insert(tbName, null, values);
                            break;
                        case update:
                            String[] whereArgs = (String[]) whereMethod.invoke(this, obj);
                            database.update(tbName, values, where, whereArgs);
                            break;
                    }
                }
                database.setTransactionSuccessful();
                success = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        } finally {
            if (database != null) {
                // endTransaction commits only if setTransactionSuccessful was reached; otherwise
                // it discards every row written in the loop.
                database.endTransaction();
                closeDatabase();
            }
        }
        return success;
    }

    /**
     * Selects the statement batchExecute runs for each element. Only insert and update have
     * branches in its switch.
     */
    private static enum ClauseType {
        insert, update, delete;
    }

    /**
     * Builds a comma-separated run of ? marks for IN lists. Example: 3 gives "?,?,?", and 0 gives
     * an empty string.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * The key of a recent-chat row is the pair of targetid and msgtype. The same target can have
     * separate rows under different message types.
     */
    public boolean hasRecentChat(String entity, String msgType) {
        boolean flag = false;
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from recent where targetid=? and msgtype=?";
            String[] bindArgs = new String[] { entity, msgType };
            Cursor cursor = database.rawQuery(sql, bindArgs);
            try {
                flag = cursor.moveToFirst();
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return flag;
    }

    /**
     * Returns the saved draft text, or an empty string. If no row exists, moveToNext leaves the
     * cursor before the first row, reading the column throws, and the catch keeps the empty
     * default. A null or empty stored draft also gives an empty string.
     */
    public String getDraft(String targetId, String type) {
        String draft = "";
        Cursor cursor = null;
        database = openDatabase();
        if (database.isOpen()) {
            try {
                cursor = database.rawQuery(
                        "select draft from recent where targetid=?  and msgtype =?", new String[] {
                                targetId,
                                type
                        });
                cursor.moveToNext();
                String draftStr = cursor.getString(cursor.getColumnIndex("draft"));
                if (!TextUtils.isEmpty(draftStr)) {
                    draft = draftStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return draft;
    }

    /**
     * Saves a draft for a chat. An existing row has only draft, and draftTime if the draft is
     * non-empty, updated. If no row was updated, a new row is inserted with the chat's identity
     * fields plus the draft. Clearing the draft writes an empty or null draft but leaves the old
     * draftTime.
     */
    public void saveRecentChat(RecentChatVO vo) {
        String where = "targetid = ? AND msgtype = ? ";
        String[] whereArgs = { vo.getTargetId(), vo.getMsgType() };
        ContentValues values = new ContentValues();
        values.put("draft", vo.getDraft());
        if (!TextUtils.isEmpty(vo.getDraft())) {
            values.put("draftTime", vo.getDraftTime());
        }
        database = openDatabase();
        if (database.isOpen()) {
            try {
                int arg = database.update("recent", values, where, whereArgs);
                // The insert reuses the same ContentValues, so the draft fields already put above
                // are included in the new row.
                if (arg <= 0) {
                    values.put("targetid", vo.getTargetId());
                    values.put("targetname", vo.getTargetName());
                    values.put("msgtype", vo.getMsgType());
                    values.put("avatar", vo.getAvatar());
                    values.put("discussionGroupId", vo.getDiscussionGroupId());
                    values.put("creatorId", vo.getCreatorId());
                    values.put("lastmessage", vo.getMessage());
                    database.insert("recent", null, values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Merges a server list into the stored non-public chats. Chats not found in the snapshot are
     * inserted, and found ones are updated in place. The update matches on targetid and msgtype,
     * while the found check uses RecentChatVO.equals. The whole loop runs in one transaction.
     */
    public synchronized void insertOrUpdateRecentChats(List<RecentChatVO> recentChats) {
        database = openDatabase();
        try {
            if (database.isOpen()) {
                // The snapshot is read before the transaction starts. Its own open and close are
                // nested inside this method's open, so the count never reaches zero and the
                // connection stays open.
                List<RecentChatVO> rcs = getNonPublicRecentChats();
                database.beginTransaction();
                String where = "targetid = ? and msgtype = ? ";
                for (RecentChatVO rc : recentChats) {
                    boolean found = false;
                    ContentValues values = new ContentValues();
                    for (RecentChatVO item : rcs) {
                        if (rc.equals(item)) {
                            // The last-message fields are only overwritten when the stored row's
                            // localSendState is 0. For any other state they keep their local
                            // values, while the name, count, avatar and top fields below are still
                            // updated.
                            if(item.getLocalSendState() == 0) {
                                values.put("lastmessage", rc.getMessage());
                                values.put("lastMessageShow", rc.getMsgShow());
                                values.put("time", rc.getTime());
                                values.put("localSendState", rc.getLocalSendState());
                                values.put("msgSubType", rc.getSubType());
                                values.put("msgLangJson", rc.getLangJson());
                            }
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // insertRecentChat opens and closes again. The outer open keeps the count
                        // above zero, so its insert runs on the same connection inside this
                        // transaction.
                        insertRecentChat(rc);
                    } else {
                        String[] whereArgs = { rc.getTargetId(), rc.getMsgType() };
                        values.put("targetname", rc.getTargetName());
                        values.put("newmsgnum", rc.getNewMsgCount());
                        values.put("discussionGroupId", rc.getDiscussionGroupId());
                        values.put("dept", rc.getDept());
                        values.put("creatorId", rc.getCreatorId());
                        values.put("avatar", rc.getAvatar());
                        values.put("msgUrlType", rc.getMsgUrlType());
                        values.put("topTime", rc.getTopTime());
                        values.put("topFlag", rc.getTopFlag());
                        database.update("recent", values, where, whereArgs);
                    }
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDatabase();
            }
        }
    }

    /**
     * Public-account version of the merge. Incoming chats are compared only with stored
     * public_account_1 rows. Unmatched ones are inserted, and matched ones have all their display
     * and state fields overwritten, with no localSendState check.
     */
    public synchronized void updateRecentChats(List<RecentChatVO> listFromServer) {
        database = openDatabase();
        try {
            if (database.isOpen()) {
                List<RecentChatVO> rcs = getPublicAccountRecentChats();
                database.beginTransaction();
                String where = "targetid = ? and msgtype = ? ";
                for (RecentChatVO rc : listFromServer) {
                    boolean found = false;
                    ContentValues values = new ContentValues();
                    for (RecentChatVO item : rcs) {
                        if (rc.equals(item)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        insertRecentChat(rc);
                    } else {
                        String[] whereArgs = { rc.getTargetId(), rc.getMsgType() };
                        values.put("targetname", rc.getTargetName());
                        values.put("time", rc.getTime());
                        values.put("lastmessage", rc.getMessage());
                        values.put("lastMessageShow", rc.getMsgShow());
                        values.put("newmsgnum", rc.getNewMsgCount());
                        values.put("discussionGroupId", rc.getDiscussionGroupId());
                        values.put("dept", rc.getDept());
                        values.put("creatorId", rc.getCreatorId());
                        values.put("localSendState", rc.getLocalSendState());
                        values.put("avatar", rc.getAvatar());
                        values.put("msgUrlType", rc.getMsgUrlType());
                        values.put("topTime", rc.getTopTime());
                        values.put("topFlag", rc.getTopFlag());

                        database.update("recent", values, where, whereArgs);
                    }
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDatabase();

            }
        }
    }

    /**
     * Plain insert with no existence check, so callers decide whether a row is needed. A chat
     * whose target is the current user is skipped. Every column, including draft and at-me info,
     * is taken from the object.
     */
    public synchronized void insertRecentChat(RecentChatVO recentChat) {
        if (recentChat.getTargetId().equals(UserProfileManager.getInstance().getUserId())) {
            return;
        }
        database = openDatabase();
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("targetid", recentChat.getTargetId());
            values.put("targetname", recentChat.getTargetName());
            values.put("lastmessage", recentChat.getMessage());
            values.put("lastMessageShow", recentChat.getMsgShow());
            values.put("time", recentChat.getTime());
            values.put("msgtype", recentChat.getMsgType());
            values.put("newmsgnum", recentChat.getNewMsgCount());
            values.put("discussionGroupId", recentChat.getDiscussionGroupId());
            values.put("dept", recentChat.getDept());
            values.put("creatorId", recentChat.getCreatorId());
            values.put("localSendState", recentChat.getLocalSendState());
            values.put("recentAtMeInfos", recentChat.getRecentAtMeInfos());
            values.put("avatartime", recentChat.getAvatarUploadTime());
            values.put("avatar", recentChat.getAvatar());
            values.put("topTime", recentChat.getTopTime());
            values.put("topFlag", recentChat.getTopFlag());
            values.put("draft", recentChat.getDraft());
            values.put("draftTime", recentChat.getDraftTime());
            values.put("msgUrlType", recentChat.getMsgUrlType());
            values.put("msgSubType",recentChat.getSubType());
            values.put("msgLangJson",recentChat.getLangJson());

            try {
                database.insert("recent", null, values);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Updates an existing recent row, or creates one if none exists. Empty message, display text
     * or avatar leave the stored values. newmsgnum and recentAtMeInfos are only written when their
     * flags are true. time, type details and send state are always overwritten. Chats with the
     * current user are ignored.
     */
    public synchronized void updateRecentChat(RecentChatVO recentChat, boolean updateNewMsgCount,
            boolean updateRecentAtMe) {
        if (recentChat.getTargetId().equals(UserProfileManager.getInstance().getUserId())) {
            return;
        }
        database = openDatabase();
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("targetname", recentChat.getTargetName());
            if (!TextUtils.isEmpty(recentChat.getMessage())) {
                values.put("lastmessage", recentChat.getMessage());
            }
            if (!TextUtils.isEmpty(recentChat.getMsgShow())) {
                values.put("lastMessageShow", recentChat.getMsgShow());
            }

            values.put("time", recentChat.getTime());
            if (updateNewMsgCount == true) {
                values.put("newmsgnum", recentChat.getNewMsgCount());
            }
            values.put("msgLangJson", recentChat.getLangJson());
            values.put("msgSubType", recentChat.getSubType());
            values.put("discussionGroupId", recentChat.getDiscussionGroupId());
            values.put("dept", recentChat.getDept());
            values.put("creatorId", recentChat.getCreatorId());
            values.put("localSendState", recentChat.getLocalSendState());
            if (!TextUtils.isEmpty(recentChat.getAvatar())) {
                values.put("avatar", recentChat.getAvatar());
            }

            if (updateRecentAtMe == true) {
                values.put("recentAtMeInfos", recentChat.getRecentAtMeInfos());
            }

            values.put("msgUrlType", recentChat.getMsgUrlType());
            try {
                // When no row exists, the chat is inserted through insertRecentChat, built from
                // the object itself rather than from the values prepared above. The recall check
                // keeps a recalled message from creating a new row.
                if (!hasRecentChat(recentChat.getTargetId(), recentChat.getMsgType())) {
                    if(!recentChat.getMessage().contains(StringResources.getString(R.string.msg_recall))) {   //针对撤回消息，不需要插入一条新的聊天记录
                        insertRecentChat(recentChat);
                    }
                } else {
                    // The update matches on targetid and msgtype, the same key that hasRecentChat
                    // checked.
                    String tgSql = "targetid = ? and msgtype = ?";
                    database.update("recent", values, tgSql, new String[] {
                            recentChat.getTargetId(),
                            recentChat.getMsgType()
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Copies each chat's avatar upload time in one transaction. The same ContentValues is reused,
     * and each put replaces the previous avatartime. The match is on targetid alone, so every row
     * for that target is updated whatever its msgtype.
     */
    public synchronized void updateAvatarTimes(List<RecentChatVO> recentChats) {
        database = openDatabase();
        ContentValues values = new ContentValues();
        try {
            if (database.isOpen()) {
                database.beginTransaction();
                for (RecentChatVO rc : recentChats) {
                    String[] whereArgs = { rc.getTargetId() };
                    values.put("avatartime", rc.getAvatarUploadTime());
                    database.update("recent", values, "targetid = ? ", whereArgs);
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDatabase();
            }
        }
    }

    /**
     * Renames the target in all its recent rows, across every message type.
     */
    public synchronized void updateTargetName(String uid, String cuName) {
        try {
            database = openDatabase();
            if (database.isOpen()) {
                String sql = "update recent set targetname=? where targetid=?";
                database.execSQL(sql, new Object[] { cuName, uid });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Increments the unread counter directly in SQL. ifnull treats a missing count as 0, so a NULL
     * becomes 1 and 4 becomes 5. If no row matches, nothing is created.
     */
    public synchronized void addNewMsgCount(String targetId, String msgType) {
        try {
            database = openDatabase();
            if (database.isOpen()) {
                String sql = "update recent set newmsgnum=ifnull(newmsgnum,0)+1 where targetid=? and msgtype=?";
                database.execSQL(sql, new Object[] { targetId, msgType });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Stores the pin flag and pin time together for one chat, so the two fields are never written
     * separately.
     */
    public synchronized void updateTopState(String targetId, String msgType, int topFlag,
            long topTime) {
        try {
            database = openDatabase();
            if (database.isOpen()) {
                String sql = "update recent set topFlag=? , topTime=? where targetid=? and msgtype=?";
                database.execSQL(sql, new Object[] {
                        topFlag, topTime, targetId, msgType
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * Returns the chat's topFlag, or 0 when there is no row or an error occurs. Exceptions are
     * dropped without logging. If several rows match, the last one read wins.
     */
    public synchronized int getTopFlag(String targetId, String msgType) {
        int result = 0;
        database = openDatabase();
        if (database.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT * from recent where targetid=? and msgtype=?",
                        new String[] { targetId, msgType });
                while (cursor.moveToNext()) {
                    RecentChatVO vo = cursorToRecentChat(cursor);
                    result = vo.getTopFlag();
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }

        return result;
    }

    /**
     * Empties the recent table, including public-account rows and drafts.
     */
    public synchronized void deleteAllRecentChats() {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.delete("recent", null, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Removes a single chat, identified by target and message type. Its messages are not touched.
     */
    public synchronized void deleteRecentChat(String entity, String msgType) {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                String tbName = "recent";
                String whereClause = "targetid = ? and msgtype = ? ";
                String[] whereArgs = { entity, msgType };
                database.delete(tbName, whereClause, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Deletes the listed chats in one statement and returns the number of rows removed. Chats that
     * have a draft and all public-account chats are kept even if they are listed. A null or empty
     * list deletes nothing and returns 0.
     */
    public synchronized int deleteRecentChats(List<RecentChatVO> rcs) {
        int count = 0;
        database = openDatabase();
        if (database.isOpen()) {
            try {
                StringBuilder whereBuilder = new StringBuilder();
                List<String> whereArgs = new ArrayList<String>();
                if (rcs != null && rcs.size() > 0) {
                    for (RecentChatVO item : rcs) {
                        whereBuilder.append("(targetid = ? and msgtype = ?) or ");
                        whereArgs.add(item.getTargetId());
                        whereArgs.add(item.getMsgType());
                    }

                    String temp = whereBuilder.toString();
                    if (whereBuilder.toString().endsWith(" or ")) {
                        // The subtraction works out to length minus 4, which removes exactly the
                        // trailing " or ". Example: two chats build "(targetid = ? and msgtype =
                        // ?) or (targetid = ? and msgtype = ?) or ", and trimming leaves the two
                        // groups joined by a single or.
                        temp = whereBuilder.toString().substring(0, whereBuilder.toString().length() - " and ".length() + 1);
                    }

                    StringBuilder whereClause = new StringBuilder();
                    // Arguments were added in pairs, target then type, so their order matches the
                    // placeholders in the trimmed clause.
                    whereClause.append("(" + temp + ") and msgtype != 'public_account_1' and (draft is null or draft = '')");

                    count = database.delete("recent", whereClause.toString(), whereArgs.toArray(new String[0]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }

        return count;
    }

    /**
     * Deletes public-account chats whose target is not in publicIds and returns the number
     * removed. A null or empty collection removes every public_account_1 row. Errors return 0.
     */
    public synchronized int deletePublicAccountChatsExcept(Collection<String> publicIds) {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                StringBuilder whereBuilder = new StringBuilder();
                String[] whereArgs = null;
                if (publicIds != null && publicIds.size() > 0) {
                    whereBuilder.append(" targetid not in (" + placeholders(publicIds.size()) + ")" + " and msgtype = 'public_account_1'");
                    whereArgs = publicIds.toArray(new String[0]);
                } else {
                    whereBuilder.append(" msgtype = 'public_account_1'");
                }
                // The finally block still runs closeDatabase before this count is returned.
                return database.delete("recent", whereBuilder.toString(), whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
        return 0;
    }

    /**
     * Sets read_state to 1 for every message in the conversation. bothId is used exactly as given,
     * not converted to a chat key.
     */
    public synchronized void markMessagesRead(String bothId, String msgType) {
        String[] whereArgs = { bothId, msgType };
        ContentValues values = new ContentValues();
        values.put("read_state", 1);
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.update("messages", values, "bothid = ? AND msg_type = ? ", whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Resets the unread counter to 0 and empties the at-me info for one chat. The last message is
     * left as it is.
     */
    public synchronized void clearAtMeInfo(String targetId, String msgType) {
        String whereStr = "targetid = ? AND msgtype = ? ";
        String[] whereArgs = { targetId, msgType };
        ContentValues values = new ContentValues();
        values.put("newmsgnum", 0);
        values.put("recentAtMeInfos", "");
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.update("recent", values, whereStr, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }

    }

    /**
     * Blanks the last message and the at-me info, but only when the recent row exists.
     * hasRecentChat is checked after this method's open, so it runs on the same connection.
     */
    public synchronized void clearLastMessage(String targetId, String msgType) {
        database = openDatabase();
        ContentValues values = new ContentValues();
        values.put("lastmessage", "");
        values.put("recentAtMeInfos", "");
        if (database.isOpen() && hasRecentChat(targetId, msgType)) {
            try {
                String tbName = "recent";
                String where = "targetid = ? and msgtype = ? ";
                String[] whereArgs = { targetId, msgType };
                database.update(tbName, values, where, whereArgs);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Returns the main chat list, newest first. The four bind values before the message types are
     * target ids that are always excluded. Only user and group-style chats are listed, so
     * public-account chats never appear here.
     */
    public synchronized List<RecentChatVO> getRecentChats() {
        List<RecentChatVO> recentChats = new ArrayList();

        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from recent where targetid not in(?,?,?,?) and msgtype in(?,?,?,?,?,?) ORDER BY time desc";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(
                        sql,
                        new String[] { "work",
                                "meeting", "mail",
                                "activity", "user",
                                "group", "teamGroup",
                                "groupMeeting",
                                "groupActivity",
                                "groupCourse" });

                while (cursor.moveToNext()) {
                    RecentChatVO vo = cursorToRecentChat(cursor);
                    recentChats.add(vo);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return recentChats;
    }

    /**
     * Every chat except public accounts, in no specified order. insertOrUpdateRecentChats uses it
     * as its comparison snapshot.
     */
    public synchronized List<RecentChatVO> getNonPublicRecentChats() {
        List<RecentChatVO> recentChats = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from recent where msgtype != 'public_account_1'";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    RecentChatVO vo = cursorToRecentChat(cursor);
                    recentChats.add(vo);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return recentChats;
    }

    /**
     * Returns the newest public-account chat by time, or null when there is none. The query does
     * not use entity or msgType.
     */
    public RecentChatVO getPublicAccountRecentChat(String entity, String msgType) {
        RecentChatVO vo = null;
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from recent where msgtype = 'public_account_1' order by time desc limit(1)";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    vo = cursorToRecentChat(cursor);

                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return vo;
    }

    /**
     * Every public-account chat in no specified order. updateRecentChats uses it as its comparison
     * snapshot.
     */
    public synchronized List<RecentChatVO> getPublicAccountRecentChats() {
        List<RecentChatVO> recentChats = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "SELECT * from recent where msgtype = 'public_account_1'";
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    RecentChatVO vo = cursorToRecentChat(cursor);
                    recentChats.add(vo);
                }
            } catch (Exception e) {
                Log.e(TAG, "", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return recentChats;
    }

    /**
     * Maps the current row to a RecentChatVO by column name, so the query must include every
     * column read here. The cursor's position is not changed.
     */
    public RecentChatVO cursorToRecentChat(Cursor cursor) {
        RecentChatVO recentChat = new RecentChatVO();
        recentChat.setTargetId(cursor.getString(cursor.getColumnIndex("targetid")));
        recentChat.setTargetName(cursor.getString(cursor.getColumnIndex("targetname")));
        recentChat.setMessage(cursor.getString(cursor.getColumnIndex("lastmessage")));
        recentChat.setMsgShow(cursor.getString(cursor.getColumnIndex("lastMessageShow")));
        recentChat.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        recentChat.setMsgType(cursor.getString(cursor.getColumnIndex("msgtype")));
        recentChat.setNewMsgCount(cursor.getInt(cursor.getColumnIndex("newmsgnum")));
        recentChat.setDiscussionGroupId(cursor.getString(cursor.getColumnIndex("discussionGroupId")));
        recentChat.setDept(cursor.getString(cursor.getColumnIndex("dept")));
        recentChat.setCreatorId(cursor.getString(cursor.getColumnIndex("creatorId")));
        recentChat.setLocalSendState(cursor.getInt(cursor.getColumnIndex("localSendState")));
        recentChat.setRecentAtMeInfos(cursor.getString(cursor.getColumnIndex("recentAtMeInfos")));
        recentChat.setAvatarUploadTime(cursor.getString(cursor.getColumnIndex("avatartime")));
        recentChat.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
        recentChat.setTopTime(cursor.getLong(cursor.getColumnIndex("topTime")));
        recentChat.setTopFlag(cursor.getInt(cursor.getColumnIndex("topFlag")));
        recentChat.setDraft(cursor.getString(cursor.getColumnIndex("draft")));
        recentChat.setDraftTime(cursor.getLong(cursor.getColumnIndex("draftTime")));
        recentChat.setMsgUrlType(cursor.getString(cursor.getColumnIndex("msgUrlType")));
        recentChat.setSubType(cursor.getString(cursor.getColumnIndex("msgSubType")));
        recentChat.setLangJson(cursor.getString(cursor.getColumnIndex("msgLangJson")));
        return recentChat;
    }

    /**
     * Writes all contacts in one transaction. A failure partway through rolls back the contacts
     * already written in this call.
     */
    public synchronized void saveContacts(List<ContactsInfoVO> contacts) {
        database = openDatabase();
        try {
            if (database.isOpen()) {
                database.beginTransaction();
                for (ContactsInfoVO contact : contacts) {
                    // A contact whose sort letters equal "1" followed by the contact_start_friend
                    // string is not stored.
                    if (!TextUtils.equals(contact.getSortLetters(), "1"
                        + StringResources.getString(R.string.contact_start_friend))) {
                        // REPLACE removes any existing row that conflicts on a unique key of the
                        // contact table and then inserts this one, so saving a contact again
                        // refreshes it. The values follow the column list by position.
                        database.execSQL(
                            "replace into contact (userid, username, relation, pos, vp, mobilephone, telephone, email, sortletter, gender, type, workPlace, staffId, hasOuters, region, address, fax, starFriend, mobileContactName,name, introduce, deptInfos, outerDepts, notShowFields, hide, hideMobile, company,adminState,friendSwitch,imPermit,panPermit,education,joinPartyDate,dzbName,djCompany)  values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                            new Object[] {
                                contact.getUserId(),
                                contact.getUserName(), contact.getRelation(),
                                contact.getPos(), contact.getVp(), contact.getMobilephone(),
                                contact.getTelephone(), contact.getEmail(),
                                contact.getSortLetters(), contact.getGender(),
                                contact.getType(), contact.getWorkPlace(), contact.getStaffId(),
                                contact.getHasOuters(), contact.getRegion(), contact.getAddress(),
                                contact.getFax(), contact.getStarFriend(),
                                contact.getMobileContactName(), contact.getName(),
                                contact.getIntroduce(), contact.getDeptInfos(),
                                contact.getOuterDepts(), contact.getNotShowFields(),
                                contact.getHide(), contact.getHideMobile(),
                                contact.getCompany(), contact.getAdminState(),
                                contact.getFriendSwitch(),contact.getImPermit(),contact.getPanPermit(),
                                contact.getEducation(),contact.getJoinPartyDate(),
                                contact.getDzbName(),contact.getDjCompany()
                            });

                    }
                }
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.endTransaction();
                closeDatabase();
            }
        }
    }

    /**
     * Friends are the contacts whose relation is stored as the string "2".
     */
    public synchronized List<ContactsInfoVO> getFriends() {
        List<ContactsInfoVO> list = new ArrayList();
        database = openDatabase();
        if (database.isOpen()) {
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("select * from contact where relation=? ",
                    new String[] { "2" });
                list = cursorToContacts(cursor);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }

        return list;
    }

    /**
     * Reads every remaining row into a list. Integer columns that hold flags become true only when
     * they equal 1. The caller owns the cursor and closes it.
     */
    private List<ContactsInfoVO> cursorToContacts(Cursor cursor) {
        List<ContactsInfoVO> contacts = new ArrayList();
        while (cursor.moveToNext()) {
            ContactsInfoVO contact = new ContactsInfoVO();
            contact.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
            contact.setUserName(cursor.getString(cursor.getColumnIndex("username")));
            contact.setRelation(cursor.getString(cursor.getColumnIndex("relation")));
            contact.setPos(cursor.getString(cursor.getColumnIndex("pos")));
            contact.setVp(cursor.getInt(cursor.getColumnIndex("vp")));
            contact.setMobilephone(cursor.getString(cursor.getColumnIndex("mobilephone")));
            contact.setTelephone(cursor.getString(cursor.getColumnIndex("telephone")));
            contact.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            contact.setSortLetters(cursor.getString(cursor.getColumnIndex("sortletter")));
            contact.setGender(cursor.getString(cursor.getColumnIndex("gender")));
            contact.setType(cursor.getInt(cursor.getColumnIndex("type")));
            contact.setWorkPlace(cursor.getString(cursor.getColumnIndex("workPlace")));
            contact.setStaffId(cursor.getString(cursor.getColumnIndex("staffId")));
            boolean hasOuters = (cursor.getInt(cursor.getColumnIndex("hasOuters")) == 1);
            contact.setHasOuters(hasOuters);
            contact.setRegion(cursor.getString(cursor.getColumnIndex("region")));
            contact.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            contact.setFax(cursor.getString(cursor.getColumnIndex("fax")));
            boolean starFriend = (cursor.getInt(cursor.getColumnIndex("starFriend")) == 1);
            contact.setStarFriend(starFriend);
            contact.setMobileContactName(cursor.getString(cursor.getColumnIndex("mobilecontactname")));

            contact.setName(cursor.getString(cursor.getColumnIndex("name")));
            contact.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
            contact.setDeptInfos(cursor.getString(cursor.getColumnIndex("deptInfos")));
            contact.setOuterDepts(cursor.getString(cursor.getColumnIndex("outerDepts")));
            contact.setNotShowFields(cursor.getString(cursor.getColumnIndex("notShowFields")));
            contact.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
            contact.setHideMobile(cursor.getInt(cursor.getColumnIndex("hideMobile")));
            contact.setCompany(cursor.getString(cursor.getColumnIndex("company")));
            boolean adminState = (cursor.getInt(cursor.getColumnIndex("adminState")) == 1);
            contact.setAdminState(adminState);
            contact.setFriendSwitch(cursor.getInt(cursor.getColumnIndex("friendSwitch")));
            contact.setImPermit(cursor.getString(cursor.getColumnIndex("imPermit")));
            contact.setPanPermit(cursor.getString(cursor.getColumnIndex("panPermit")));
            contact.setEducation(cursor.getString(cursor.getColumnIndex("education")));
            contact.setJoinPartyDate(cursor.getString(cursor.getColumnIndex("joinPartyDate")));
            contact.setDzbName(cursor.getString(cursor.getColumnIndex("dzbName")));
            contact.setDjCompany(cursor.getString(cursor.getColumnIndex("djCompany")));

            contacts.add(contact);
        }
        return contacts;
    }

    /**
     * Returns the first contact with this userId, or null when none exists or the query fails.
     */
    public synchronized ContactsInfoVO getContact(String userId) {
        Cursor cursor = null;
        ContactsInfoVO contactInfoVO = null;
        database = openDatabase();
        if (database.isOpen()) {
            try {
                cursor = database.rawQuery("select * from contact where userid=? ",
                    new String[] { userId });
                List<ContactsInfoVO> contactInfoVOS = cursorToContacts(cursor);
                if (null != contactInfoVOS && contactInfoVOS.size() > 0) {
                    contactInfoVO = contactInfoVOS.get(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                closeDatabase();
            }
        }
        return contactInfoVO;
    }

    /**
     * Changes only the relation column; the rest of the contact stays as stored. Errors are logged
     * and not raised.
     */
    public synchronized void updateContactRelation(String relation, String userid) {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                database.execSQL("update contact set relation=? where userid=?", new Object[] {
                        relation, userid
                });
            } catch (Exception e) {
                Log.e(TAG, "\u66f4\u65b0\u597d\u53cb\u5173\u7cfb\u5f02\u5e38", e);
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Deletes every contact row. Friends, as marked by relation, go too.
     */
    public synchronized void clearContacts() {
        database = openDatabase();
        if (database.isOpen()) {
            try {
                String sql = "delete from contact";
                database.execSQL(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * Inserts a task only if no task with the same id exists, so an existing task's stored fields
     * are never replaced here. updateUploadTask changes state, message and progress afterwards. A
     * null task is ignored.
     */
    public synchronized void saveUploadTask(UploadTaskVO task) {
        if (task == null) {
            return;
        }
        database = openDatabase();
        if (database.isOpen()) {
            ContentValues values = new ContentValues();
            values.put("upload_task_id", task.getUploadTaskID());
            values.put("upload_target_id", task.getUploadTargetID());
            values.put("upload_target_type", task.getUploadTargetType());
            values.put("upload_url", task.getUploadUrl());
            values.put("upload_file_url", task.getUploadFileUrl());
            values.put("upload_file_name", task.getUploadFileName());
            values.put("upload_current_pos", task.getUploadCurrentPos());
            values.put("upload_file_length", task.getUploadFileLength());
            values.put("upload_file_params", task.getUploadParams());
            values.put("upload_progress", task.getUploadProgress());
            values.put("upload_msg", task.getUploadMsg());
            values.put("upload_state", task.getUploadState());
            values.put("upload_path_id", task.getUploadPathID());
            if (!hasUploadTask(task.getUploadTaskID())) {
                try {
                    database.insert("upload_task", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeDatabase();
                }
            }
        }
    }

    /**
     * Changes only the message, state and progress of one task. Its file position, length and
     * other fields stay as stored.
     */
    public synchronized void updateUploadTask(String taskId, int state, String msg, int progress) {
        try {
            database = openDatabase();
            if (this.database.isOpen()) {
                String tbName = "upload_task";
                String where = "upload_task_id = ? ";
                String[] whereArgs = new String[] { taskId };
                ContentValues values = new ContentValues();
                values.put("upload_msg", msg);
                values.put("upload_state", state);
                values.put("upload_progress", progress);
                database.update(tbName, values, where, whereArgs);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeDatabase();
        }
    }

    /**
     * True when any upload_task row has this id. Query errors give false.
     */
    public synchronized boolean hasUploadTask(String taskId) {
        database = openDatabase();
        if (database.isOpen()) {
            String sql = "select * from upload_task where upload_task_id = ?";
            Cursor cursor = database.rawQuery(sql, new String[] { taskId });
            try {
                return cursor.moveToFirst();

            } catch (Exception e) {
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }

    /**
     * Removes the task row for this id.
     */
    public synchronized void deleteUploadTask(String taskId) {
        String[] whereArgs = { taskId };
        database = openDatabase();
        if (database.isOpen()) {
            database.delete("upload_task", "upload_task_id =?", whereArgs);
        }
    }

    /**
     * Lists the tasks for one target, target type and path whose state is not 3. The 3 is bound as
     * the string "3" and compared with upload_state by SQLite.
     */
    public synchronized List<UploadTaskVO> getUploadTasks(String target_id, String target_type,
            String path_id) {
        List<UploadTaskVO> list = new ArrayList();
        Cursor cursor = null;
        try {
            database = openDatabase();
            if (database.isOpen()) {
                String sql = "select * from upload_task where upload_target_id=? and upload_target_type=? and upload_path_id=? and upload_state!=?";
                cursor = database.rawQuery(sql, new String[] {
                        target_id,
                        target_type, path_id,
                        "3"
                });
                list = cursorToUploadTasks(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase();
        }
        return list;
    }

    /**
     * Maps each remaining row to an UploadTaskVO by column name. The caller closes the cursor.
     */
    private List<UploadTaskVO> cursorToUploadTasks(Cursor cursor) {
        List<UploadTaskVO> list = new ArrayList();
        while (cursor.moveToNext()) {
            UploadTaskVO task = new UploadTaskVO();
            task.setUploadTaskID(cursor.getString(cursor.getColumnIndex("upload_task_id")));
            task.setUploadTargetID(cursor.getString(cursor.getColumnIndex("upload_target_id")));
            task.setUploadTargetType(cursor.getString(cursor.getColumnIndex("upload_target_type")));
            task.setUploadState(cursor.getInt(cursor.getColumnIndex("upload_state")));
            task.setUploadParams(cursor.getString(cursor.getColumnIndex("upload_file_params")));
            task.setUploadUrl(cursor.getString(cursor.getColumnIndex("upload_url")));
            task.setUploadFileUrl(cursor.getString(cursor.getColumnIndex("upload_file_url")));
            task.setUploadFileLength(cursor.getInt(cursor.getColumnIndex("upload_file_length")));
            task.setUploadCurrentPos(cursor.getInt(cursor.getColumnIndex("upload_current_pos")));
            task.setUploadProgress(cursor.getInt(cursor.getColumnIndex("upload_progress")));
            task.setUploadMsg(cursor.getString(cursor.getColumnIndex("upload_msg")));
            task.setUploadFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
            task.setUploadPathID(cursor.getString(cursor.getColumnIndex("upload_path_id")));
            list.add(task);
        }
        return list;
    }

    /**
     * Replaces the message type inside the stored body JSON of the row that matches bothid and
     * mid. Only the body column changes; the msg_type column keeps its value.
     */
    public void updateMessageType(String bothId,String change,String mid){
        String[] whereArgs = {bothId, mid};
        ContentValues values = new ContentValues();
        database = openDatabase();
        if (database.isOpen()) {
            try {
                MessageVO message = null;
                String sql = "SELECT * from messages where bothid = ? and mid = ?";
                Cursor cursor = database.rawQuery(sql, whereArgs);
                while (cursor.moveToNext()) {
                    message = cursorToMessage(cursor);
                }
                com.google.gson.Gson gson = new com.google.gson.Gson();
                ReceivedMessageBodyBean body = gson.fromJson(message.getBody(),ReceivedMessageBodyBean.class);
                if(null != body){
                    body.getMessage().setType(change);
                    values.put("body",JsonUtils.toJson(body));
                }
                int count = database.update("messages", values, "bothid = ? AND mid = ? ", whereArgs);
                Log.d("snap_im_db", "updateMessageStatus:" + count);
            } catch (Exception e) {
                e.printStackTrace();
            }finally {
                closeDatabase();
            }
        }

    }
}

/*
 * Tests disk features beyond the basic ones: sort order in the chat file picker, multi-select
 * delete and move with their failure cases, folder sharing into a chat, and downloading a
 * one-to-one chat file. It also covers a group upload and the upload queue's cancel, retry and
 * failure paths. Files are seeded straight into the stub server's stores by key (u:, g:, p:).
 * Results are checked against the server's items, the messages it recorded through sent, and the
 * upload-task rows in the local database through state. Screens are reached with DiskTest's
 * openDisk, groupDisk, more and names, plus ChatTest's chat helpers.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.DiskTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.detail.NetFileDetailActivity;
import com.neusoft.snap.vo.FileVO;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.ImRoutes;

/** Disk jobs beyond the basic ones: sort, pick for chat, multi-select, share, detail screens, upload queue. */
@RunWith(RobolectricTestRunner.class)
public class DiskMoreTest {

    /**
     * Scans the messages the stub server recorded for one whose JSON holds "name":"<name>". An
     * IOException is swallowed and gives null, so a polling caller simply tries again.
     */
    static JsonObject sent(String name) {
        try {
            for (JsonObject m : ImRoutes.messages(AppHarness.server())) if (m.toString().contains("\"name\":\"" + name + "\"")) return m;
        } catch (java.io.IOException e) { }
        return null;
    }

    /**
     * The generator is seeded with n, so the same size always gives the same bytes.
     */
    static byte[] random(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    @Test
    public void sortFlipsOrderThenFilePickedIntoChat() throws Exception {
        server().addFile("u:u1", "早.txt", "0", "u1", "a".getBytes());
        server().addFile("u:u1", "晚.txt", "0", "u1", "b".getBytes());
        // The disk is reached from the chat's disk button, so tapping a file below picks it for u2
        // instead of opening it.
        Activity chat = ChatTest.openChat(login("zhangsan", "123456"), "u2", "李四");
        chat.findViewById(R.id.tv_pan).performClick();
        Activity disk = next();
        assertTrue(waitFor(() -> names(disk).contains("早.txt"), 10000));
        assertTrue(names(disk).indexOf("晚.txt") < names(disk).indexOf("早.txt"));
        disk.findViewById(R.id.iv_file_sort).performClick();
        // One sort click must reverse the two rows' order. After the refresh, the newest file must
        // follow them under the chosen order.
        assertTrue(names(disk).indexOf("晚.txt") > names(disk).indexOf("早.txt"));
        server().addFile("u:u1", "新.txt", "0", "u1", "c".getBytes());
        ((com.neusoft.snap.views.PullToRefreshListViewGai) disk.findViewById(R.id.mListView)).autoRefresh();
        assertTrue(waitFor(() -> names(disk).contains("新.txt"), 10000));
        assertTrue(names(disk).indexOf("晚.txt") > names(disk).indexOf("早.txt") && names(disk).indexOf("新.txt") > names(disk).indexOf("晚.txt"));
        // Picking a file finishes the disk screen and sends a file message whose recipient must be
        // u2.
        tap(disk, "早.txt", 0);
        assertTrue(disk.isFinishing());
        assertTrue(waitFor(() -> sent("早.txt") != null, 10000));
        assertEquals("u2", sent("早.txt").get("recipient").getAsString());
    }

    /**
     * Opens multi-select and checks only the named rows, leaving the others as they are.
     */
    static Activity multi(Activity disk, String... names) throws Exception {
        disk.findViewById(R.id.iv_file_multi).performClick();
        Activity m = next();
        ListView l = m.findViewById(R.id.multi_file_list);
        for (int i = 0; i < l.getCount(); i++) if (asList(names).contains(l.getItemAtPosition(i))) l.setItemChecked(i, true);
        return m;
    }

    @Test
    public void multiSelectDeletesThenMovesIntoFolder() throws Exception {
        JsonObject dir = server().newItem("u:u1", "dir", "收纳", "0", "u1");
        for (String n : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) server().addFile("u:u1", n, "0", "u1", n.getBytes());
        Activity disk = openDisk();
        // the server is down: the delete fails, the multi-select screen stays open and says so; the user goes back
        Activity down = multi(disk, "a.txt", "b.txt");
        // While the server is down, the delete and its confirmation run, and the screen must show
        // the failure toast.
        assertTrue(AppHarness.toastWhileServerDown(() -> {
            down.findViewById(R.id.multi_file_delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        }, "删除失败"));
        assertFalse(down.isFinishing());
        assertNotNull(server().named("u:u1", "a.txt"));
        down.onBackPressed();
        // another device deleted d.txt meanwhile: the server refuses the delete, and the screen says so and stays
        Activity gone = multi(disk, "d.txt");
        // d.txt is deleted directly on the server as u1, so the app's own delete then refers to a
        // file that no longer exists.
        AppHarness.server().call("u1", "/co/pan/mdelete", "ids", server().named("u:u1", "d.txt").get("uid").getAsString());
        gone.findViewById(R.id.multi_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(AccountTest.toast("文件不存在"));
        assertFalse(gone.isFinishing());
        gone.onBackPressed();
        // The third attempt succeeds: a.txt and b.txt leave both the list and the server, while
        // c.txt remains.
        multi(disk, "a.txt", "b.txt").findViewById(R.id.multi_file_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitFor(() -> !names(disk).contains("a.txt") && !names(disk).contains("b.txt") && names(disk).contains("c.txt"), 10000));
        assertNull(server().named("u:u1", "a.txt"));
        multi(disk, "c.txt").findViewById(R.id.multi_file_move).performClick();
        Activity move = next();
        assertTrue(waitFor(() -> shows(move, "收纳"), 10000));
        // The folder is opened inside the move screen and the move is confirmed there; c.txt's
        // parent must become the folder's id.
        DiskTest.confirmMove(DiskTest.openFolder(move, "收纳"));
        assertTrue(waitFor(() -> !names(disk).contains("c.txt"), 10000));
        assertEquals(dir.get("id").getAsString(), server().named("u:u1", "c.txt").get("parent").getAsString());
    }

    /** zhangsan shares a folder with lisi from its "more" sheet; lisi opens it from the chat and sees its files. */
    @Test
    public void sharedFolderListedForOtherSide() throws Exception {
        JsonObject dir = server().newItem("u:u1", "dir", "共享资料", "0", "u1");
        server().addFile("u:u1", "手册.pdf", dir.get("id").getAsString(), "u1", "m".getBytes());
        Activity disk = openDisk();
        // Sharing starts from the folder's "more" sheet and opens the member picker.
        more(disk, "共享资料", R.id.pan_operate_share);
        Activity pick = next();
        assertTrue(pick instanceof com.neusoft.snap.activities.im.SelectMembersActivity);
        com.neusoft.snap.vo.SelectBaseVO lisi = new com.neusoft.snap.vo.SelectBaseVO();
        lisi.setTargetId("u2");
        lisi.setTargetName("李四");
        com.neusoft.snap.activities.im.SelectMembersHelper.notifySelectedSingle(lisi); // what the picker hands back on confirm
        // The share is confirmed in the dialog, after which the server must record a message named
        // after the folder.
        ChatTest.tapDialog("确定");
        assertTrue(waitFor(() -> sent("共享资料") != null, 10000));
        // The same app logs in again as u2, whose chat with u1 must show the shared folder.
        Activity chatB = ChatTest.openChat(ChatTest.relogin(disk, "lisi"), "u1", "张三");
        assertTrue(waitFor(() -> texts(chatB).contains("共享资料"), 10000));
        // The folder's name view may not be clickable itself, so the code climbs to the nearest
        // ancestor with a click listener.
        View v = ChatTest.find(chatB.getWindow().getDecorView(), "共享资料");
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        Activity share = next();
        assertTrue(waitFor(() -> texts(share).contains("手册.pdf"), 10000));
    }

    /** A file of a one-to-one chat: details from the server, a download cancelled while it runs, then done and opened in a viewer. */
    @Test
    public void chatFileDownloadCancelledThenOpenedInViewer() throws Exception {
        // 3 << 20 is 3,145,728 bytes, large enough that the download can still be running when
        // cancel is tapped. The file sits in the one-to-one store of u1 and u2, uploaded by u2.
        byte[] data = random(3 << 20);
        JsonObject f = server().addFile("p:u1,u2", "方案.pdf", "0", "u2", data);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Activity main = login("zhangsan", "123456");
        // The detail screen is started with the file's uid, id, size and name, and the two user
        // ids. It must show the server's upload time and the uploader's name.
        NetFileDetailActivity.start(main, f.get("uid").getAsString(), f.get("id").getAsString(), String.valueOf(data.length), "方案.pdf", "user", "u1", "u2");
        Activity d = next();
        assertTrue(waitFor(() -> texts(d).toString().contains(f.get("uploadTime").getAsString()), 10000));
        assertTrue(texts(d).toString().contains("李四"));
        d.findViewById(R.id.file_detail_download_layout).performClick();
        // The main looper runs one task at a time until the cancel button shows, sleeping 1 ms per
        // pass. Running tasks singly leaves the download unfinished when cancel is tapped. The 10
        // s limit only fails the test when no task is pending.
        for (long end = System.currentTimeMillis() + 10000; d.findViewById(R.id.file_detail_cancel_download_layout).getVisibility() != View.VISIBLE; Thread.sleep(1))
            if (!shadowOf(android.os.Looper.getMainLooper()).isIdle()) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            else assertTrue(System.currentTimeMillis() < end);
        d.findViewById(R.id.file_detail_cancel_download_layout).performClick();
        assertTrue(waitFor(() -> d.findViewById(R.id.file_detail_download_layout).getVisibility() == View.VISIBLE, 10000));
        File local = new File(FileUtils.getLocalFileDir(f.get("id").getAsString()), "方案.pdf");
        // Cancelling must leave no file in the local directory kept for that file id.
        assertFalse(local.exists());
        d.findViewById(R.id.file_detail_download_layout).performClick();
        assertTrue(waitFor(() -> d.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE, 10000));
        // The second download must complete and save exactly the original bytes.
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        d.findViewById(R.id.file_detail_open_layout).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The viewer gets a content URI from an authority ending ".fileprovider".
        assertTrue(view.getData().getAuthority().endsWith(".fileprovider"));
    }

    @Test
    public void groupUploadStoredWithItsFile() throws Exception {
        byte[] data = random(4000);
        login("zhangsan", "123456");
        Activity group = groupDisk();
        // The capacity text shows the group disk has loaded before the pick.
        assertTrue(waitFor(() -> texts(group).toString().contains("/1.0G)"), 10000));
        pick(group, data, "活动.png");
        assertTrue(waitFor(() -> names(group).contains("活动.png"), 10000));
        // The upload must be stored in the group's store with the same bytes that were picked.
        assertArrayEquals(data, server().bytes.get(server().named("g:g1", "活动.png").get("uid").getAsString()));
    }

    /**
     * Builds each upload-queue row through the adapter's getView, not from the screen's children,
     * and matches it by the task's file name. child 0 returns the whole row, any other id a view
     * inside it, and null means no queued task has that name.
     */
    static View uploadRow(Activity disk, String name, int child) {
        ListView up = disk.findViewById(R.id.list_header_upload);
        for (int i = 0; i < up.getCount(); i++) {
            View row = up.getAdapter().getView(i, null, up);
            if (name.equals(((com.neusoft.snap.upload.UploadTaskVO) up.getAdapter().getItem(i)).getUploadFileName())) return child == 0 ? row : row.findViewById(child);
        }
        return null;
    }

    /**
     * Reads u1's upload tasks for the personal disk at folder "0" from the database and returns
     * the named task's state, or -1 when none exists.
     */
    static int state(String name) {
        for (com.neusoft.snap.upload.UploadTaskVO t : SnapDBManager.getInstance(RuntimeEnvironment.getApplication()).getUploadTasks("u1", "psersonalPan", "0"))
            if (name.equals(t.getUploadFileName())) return t.getUploadState();
        return -1;
    }

    /** Two images queued: the waiting one is cancelled, then retried; one whose photo is gone fails and is deleted. */
    @Test
    public void uploadQueueCancelRetryDelete() throws Exception {
        Activity disk = openDisk();
        // Each image is 2 << 20, which is 2,097,152 bytes, so the second is still waiting while
        // the first uploads when its cancel is tapped.
        pick(disk, random(2 << 20), "一.png", "二.png");
        uploadRow(disk, "二.png", R.id.tv_upload_cancle).performClick();
        // Cancelling stores state 5 right away, and the row then offers retry. The server must
        // hold no file under that name.
        assertEquals(5, state("二.png"));
        assertTrue(waitFor(() -> names(disk).contains("一.png") && uploadRow(disk, "二.png", R.id.tv_re_upload).getVisibility() == View.VISIBLE, 10000));
        assertNull(server().named("u:u1", "二.png"));
        uploadRow(disk, "二.png", R.id.tv_re_upload).performClick();
        // After the retry, the file is listed, its queue row is gone and its database task is
        // deleted.
        assertTrue(waitFor(() -> names(disk).contains("二.png") && uploadRow(disk, "二.png", 0) == null, 10000));
        assertEquals(-1, state("二.png"));
        pick(disk, random(100), "三.png");
        // The picked photo's source is deleted before its upload runs, so the task must fail with
        // state 4 and show the not-exist message.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "三.png").delete();
        assertTrue(waitFor(() -> state("三.png") == 4 && uploadRow(disk, "三.png", R.id.tv_delete_upload).getVisibility() == View.VISIBLE, 10000));
        assertEquals(disk.getString(R.string.upload_pic_not_exist), ((android.widget.TextView) uploadRow(disk, "三.png", R.id.tv_upload_msg)).getText().toString());
        uploadRow(disk, "三.png", R.id.tv_delete_upload).performClick();
        // Deleting the failed task removes both its queue row and its database record.
        assertNull(uploadRow(disk, "三.png", 0));
        assertEquals(-1, state("三.png"));
    }
}

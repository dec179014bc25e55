package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.DiskTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.onlinedisk.CreateFolderActivity;
import com.neusoft.snap.activities.onlinedisk.FileDetailActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.grouponlinedisk.GroupOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.rename.ReNameActivity;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import com.neusoft.snap.vo.FileVO;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The MVP disk screens nothing in the tree starts, opened by their intents after logging in. */
@RunWith(RobolectricTestRunner.class)
public class DiskIntentTest {
    static final int LIST = R.id.online_disk_file_list;

    /** The personal disk (or, with a group id, the group's files) opened by PersonalOnlineDiskActivity.start. */
    static Activity open(String type, String chatType, String groupId) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        PersonalOnlineDiskActivity.start(login("zhangsan", "123456"), "0", "网盘", type, false, chatType, groupId, "u1", "u1", null);
        Activity d = next();
        assertTrue(waitFor(() -> texts(d).toString().contains("/1.0G)"), 10000));
        return d;
    }

    static List<String> names(Activity a) {
        ListView l = a.findViewById(LIST);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) if (l.getItemAtPosition(i) instanceof FileVO) out.add(((FileVO) l.getItemAtPosition(i)).getName());
        return out;
    }

    static void menu(Activity d, String name, int action) {
        tapRow(d, LIST, name, R.id.online_disk_file_more_iv);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
    }

    static void pull(Activity d) {
        ((PullToRefreshListViewGai) d.findViewById(LIST)).autoRefresh();
    }

    @Test
    public void personalDiskSortsSearchesUploadsAndOpensImage() throws Exception {
        server().addFile("u:u1", "早.txt", "0", "u1", "a".getBytes());
        server().addFile("u:u1", "晚.txt", "0", "u1", "b".getBytes());
        server().addFile("u:u1", "年度总结.doc", server().newItem("u:u1", "dir", "资料", "0", "u1").get("id").getAsString(), "u1", "x".getBytes());
        Activity d = open("onlineDiskPersonal", null, null);
        assertTrue(waitFor(() -> names(d).containsAll(Arrays.asList("资料", "早.txt", "晚.txt")), 10000));
        d.findViewById(R.id.online_disk_sort_layout).performClick();
        int first = names(d).indexOf("早.txt") - names(d).indexOf("晚.txt");
        d.findViewById(R.id.online_disk_sort_layout).performClick();
        assertEquals(-first, names(d).indexOf("早.txt") - names(d).indexOf("晚.txt"));
        ((EditText) d.findViewById(R.id.search_edt)).setText("总结");
        assertTrue(waitFor(() -> names(d).equals(Collections.singletonList("年度总结.doc")), 10000));
        ((EditText) d.findViewById(R.id.search_edt)).setText("");
        assertTrue(names(d).contains("早.txt"));
        byte[] data = new byte[3000];
        new Random(3).nextBytes(data);
        pick(d, data, "照片.png");
        assertTrue(waitFor(() -> names(d).contains("照片.png"), 10000));
        JsonObject f = server().named("u:u1", "照片.png");
        assertArrayEquals(data, server().bytes.get(f.get("uid").getAsString()));
        tapRow(d, LIST, "照片.png", 0);
        Intent pager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringArrayExtra("image_urls")[0].contains(f.get("uid").getAsString()));
    }

    /** Menu and operate bar: new folder, rename (ReNameActivity), delete; the user pulls to see the list again. */
    @Test
    public void folderCreatedFileRenamedAndDeleted() throws Exception {
        server().addFile("u:u1", "草稿.txt", "0", "u1", "c".getBytes());
        server().addFile("u:u1", "废弃.txt", "0", "u1", "d".getBytes());
        Activity d = open("onlineDiskPersonal", null, null);
        assertTrue(waitFor(() -> names(d).contains("草稿.txt"), 10000));
        d.findViewById(R.id.online_disk_create_tv).performClick();
        Activity create = next();
        assertTrue(create instanceof CreateFolderActivity);
        ((EditText) create.findViewById(R.id.foldername)).setText("新建夹");
        create.findViewById(R.id.finishbtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        menu(d, "草稿.txt", R.id.pan_operate_rename);
        Activity rename = next();
        assertTrue(rename instanceof ReNameActivity);
        ((EditText) rename.findViewById(R.id.foldername)).setText("定稿.txt");
        rename.findViewById(R.id.finishbtn).performClick();
        assertTrue(waitFor(rename::isFinishing, 10000));
        pull(d);
        assertTrue(waitFor(() -> names(d).containsAll(Arrays.asList("新建夹", "定稿.txt")) && !names(d).contains("草稿.txt"), 10000));
        menu(d, "废弃.txt", R.id.pan_operate_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitFor(() -> !names(d).contains("废弃.txt"), 10000));
        assertNull(server().named("u:u1", "废弃.txt"));
    }

    /** Multi-select (MultiSelectActivity) moves two files through MoveFileActivity into a folder. */
    @Test
    public void multiSelectMovesIntoFolder() throws Exception {
        JsonObject dir = server().newItem("u:u1", "dir", "归档", "0", "u1");
        for (String n : new String[] {"a.txt", "b.txt", "c.txt"}) server().addFile("u:u1", n, "0", "u1", n.getBytes());
        Activity d = open("onlineDiskPersonal", null, null);
        assertTrue(waitFor(() -> names(d).contains("a.txt"), 10000));
        d.findViewById(R.id.online_disk_multi_tv).performClick();
        Activity m = next();
        assertTrue(m instanceof MultiSelectActivity);
        ListView l = m.findViewById(R.id.multi_file_list);
        for (int i = 0; i < l.getCount(); i++) if (Arrays.asList("a.txt", "b.txt").contains(l.getItemAtPosition(i))) l.setItemChecked(i, true);
        m.findViewById(R.id.multi_file_move).performClick();
        Activity move = next();
        assertTrue(move instanceof MoveFileActivity);
        assertTrue(waitFor(() -> names(move).contains("归档"), 10000));
        tapRow(move, LIST, "归档", 0);
        Activity inner = next();
        assertTrue(waitFor(() -> texts(inner).contains("归档"), 10000));
        inner.findViewById(R.id.online_disk_move_tv).performClick();
        assertTrue(waitFor(() -> inner.isFinishing() && move.isFinishing(), 10000));
        for (String n : new String[] {"a.txt", "b.txt"}) assertEquals(dir.get("id").getAsString(), server().named("u:u1", n).get("parent").getAsString());
        assertEquals("0", server().named("u:u1", "c.txt").get("parent").getAsString());
    }

    /** The same screen over a group's files (its creator deletes a member's file); GroupOnlineDiskActivity is an empty shell. */
    @Test
    public void groupFileDeletedByCreator() throws Exception {
        server().addFile("g:g1", "群公告.txt", "0", "u2", "g".getBytes());
        Activity d = open("onlineDiskGroup", "group", "g1");
        assertTrue(waitFor(() -> names(d).contains("群公告.txt"), 10000));
        menu(d, "群公告.txt", R.id.pan_operate_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitFor(() -> !names(d).contains("群公告.txt"), 10000));
        assertNull(server().named("g:g1", "群公告.txt"));
        Activity shell = Robolectric.buildActivity(GroupOnlineDiskActivity.class).setup().get();
        assertNotNull(shell.findViewById(LIST));
    }

    /** A document opens activities.onlinedisk.FileDetailActivity: download, then open in a viewer. */
    @Test
    public void documentDownloadedAndOpened() throws Exception {
        byte[] data = new byte[4000];
        new Random(4).nextBytes(data);
        server().addFile("u:u1", "方案.pdf", "0", "u1", data);
        Activity d = open("onlineDiskPersonal", null, null);
        assertTrue(waitFor(() -> names(d).contains("方案.pdf"), 10000));
        tapRow(d, LIST, "方案.pdf", 0);
        Activity detail = next();
        assertTrue(detail instanceof FileDetailActivity);
        assertTrue(texts(detail).contains("方案.pdf"));
        detail.findViewById(R.id.btn_download).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE, 10000));
        assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "snap_im/file/方案.pdf").toPath()));
        detail.findViewById(R.id.btn_open).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
    }
}

/*
 * Opens the disk screens directly by their start methods and intents after logging in, then works
 * them against the stub server's file store. The open helper registers storage stats, starts
 * PersonalOnlineDiskActivity for the personal disk or a group, and waits for both the capacity
 * text and a named row. The tests then drive sort, search, upload, create, rename, delete,
 * multi-select move and download. After each action the server's stored items are checked, not
 * just what the screen shows. The list, row and pick helpers come from DiskTest, and random comes
 * from DiskMoreTest.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.idle;
import static com.neusoft.snap.AppHarness.login;
import static com.neusoft.snap.AppHarness.next;
import static com.neusoft.snap.AppHarness.texts;
import static com.neusoft.snap.AppHarness.waitFor;
import static com.neusoft.snap.DiskMoreTest.random;
import static com.neusoft.snap.DiskTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.*;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.onlinedisk.*;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.grouponlinedisk.GroupOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.move.MoveFileActivity;
import com.neusoft.snap.onlinedisk.multiselect.MultiSelectActivity;
import com.neusoft.snap.onlinedisk.personalonlinedisk.PersonalOnlineDiskActivity;
import com.neusoft.snap.onlinedisk.rename.ReNameActivity;
import com.neusoft.snap.views.PullToRefreshListViewGai;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The MVP disk screens nothing in the tree starts, opened by their intents after logging in. */
@RunWith(RobolectricTestRunner.class)
public class DiskIntentTest {
    /**
     * The file list's view id, shared by the personal, group and shell screens.
     */
    static final int LIST = R.id.online_disk_file_list;

    /** PersonalOnlineDiskActivity.start over my disk (or a group's files), once the row "name" shows. */
    static Activity open(String type, String groupId, String name) throws Exception {
        // Fixed storage stats are registered for external storage, so the capacity text the wait
        // looks for can be computed.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        PersonalOnlineDiskActivity.start(login("zhangsan", "123456"), "0", "网盘", type, false, "group", groupId, "u1", "u1", null);
        Activity d = next();
        // Both the capacity text and the expected row must show before the screen is returned, so
        // the first list load has finished.
        assertTrue(waitFor(() -> texts(d).toString().contains("/1.0G)") && names(d).contains(name), 10000));
        return d;
    }

    static void add(String... names) {
        // Each name becomes a file in u1's disk at parent "0", owned by u1, whose content is the
        // name's own bytes.
        for (String n : names) server().addFile("u:u1", n, "0", "u1", n.getBytes());
    }

    static void ok() {
        // Idling first lets the confirmation dialog appear before the latest one is fetched.
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void personalDiskSortsSearchesUploadsAndOpensImage() throws Exception {
        add("早.txt", "晚.txt");
        // The document is placed inside a new folder, so the search below must find a nested file
        // while hiding the folder that holds it.
        server().addFile("u:u1", "年度总结.doc", server().newItem("u:u1", "dir", "资料", "0", "u1").get("id").getAsString(), "u1", "x".getBytes());
        Activity d = open("onlineDiskPersonal", null, "早.txt");
        d.findViewById(R.id.online_disk_sort_layout).performClick();
        // first is the signed distance between the two rows after one sort click; a second click
        // must negate it. For example, -1 after the first click must become 1.
        int first = names(d).indexOf("早.txt") - names(d).indexOf("晚.txt");
        d.findViewById(R.id.online_disk_sort_layout).performClick();
        assertEquals(-first, names(d).indexOf("早.txt") - names(d).indexOf("晚.txt"));
        ((EditText) d.findViewById(R.id.search_edt)).setText("总结");
        assertTrue(waitFor(() -> names(d).contains("年度总结.doc") && !names(d).contains("资料"), 10000));
        ((EditText) d.findViewById(R.id.search_edt)).setText("");
        // The search is cleared before the pick, so the full list returns. The data is 3000 bytes
        // from a generator seeded by that size, so it repeats from run to run.
        byte[] data = random(3000);
        pick(d, data, "照片.png");
        assertTrue(waitFor(() -> names(d).containsAll(asList("资料", "早.txt", "照片.png")), 10000));
        // The server stores the upload under a uid, and its bytes must equal what was picked.
        String uid = server().named("u:u1", "照片.png").get("uid").getAsString();
        assertArrayEquals(data, server().bytes.get(uid));
        // Tapping an image row opens the image pager, whose first url carries the uploaded file's
        // uid.
        tap(d, "照片.png", 0);
        Intent pager = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertTrue(pager.getStringArrayExtra("image_urls")[0].contains(uid));
    }

    /** New folder, rename (ReNameActivity), delete; the user pulls to see the list again. */
    @Test
    public void folderCreatedFileRenamedAndDeleted() throws Exception {
        add("草稿.txt", "废弃.txt");
        Activity d = open("onlineDiskPersonal", null, "草稿.txt");
        d.findViewById(R.id.online_disk_create_tv).performClick();
        Activity create = next();
        assertTrue(create instanceof CreateFolderActivity);
        ((EditText) create.findViewById(R.id.foldername)).setText("新建夹");
        create.findViewById(R.id.finishbtn).performClick();
        // The dialog shown after finishing the folder form is confirmed with OK.
        ok();
        more(d, "草稿.txt", R.id.pan_operate_rename);
        Activity rename = next();
        assertTrue(rename instanceof ReNameActivity);
        ((EditText) rename.findViewById(R.id.foldername)).setText("定稿.txt");
        rename.findViewById(R.id.finishbtn).performClick();
        // Renaming only finishes ReNameActivity; the list does not reload itself, so autoRefresh
        // stands in for the user's pull.
        assertTrue(waitFor(rename::isFinishing, 10000));
        ((PullToRefreshListViewGai) d.findViewById(LIST)).autoRefresh();
        assertTrue(waitFor(() -> names(d).containsAll(asList("新建夹", "定稿.txt")) && !names(d).contains("草稿.txt"), 10000));
        more(d, "废弃.txt", R.id.pan_operate_delete);
        ok();
        assertTrue(waitFor(() -> !names(d).contains("废弃.txt"), 10000));
        assertNull(server().named("u:u1", "废弃.txt"));
    }

    /** Multi-select (MultiSelectActivity) moves two files through MoveFileActivity into a folder. */
    @Test
    public void multiSelectMovesIntoFolder() throws Exception {
        String dir = server().newItem("u:u1", "dir", "归档", "0", "u1").get("id").getAsString();
        add("a.txt", "b.txt", "c.txt");
        Activity d = open("onlineDiskPersonal", null, "a.txt");
        d.findViewById(R.id.online_disk_multi_tv).performClick();
        Activity m = next();
        assertTrue(m instanceof MultiSelectActivity);
        ListView l = m.findViewById(R.id.multi_file_list);
        // Every row is set explicitly, checking only a.txt and b.txt, so c.txt is left out of the
        // move.
        for (int i = 0; i < l.getCount(); i++) l.setItemChecked(i, asList("a.txt", "b.txt").contains(l.getItemAtPosition(i)));
        m.findViewById(R.id.multi_file_move).performClick();
        Activity move = next();
        assertTrue(move instanceof MoveFileActivity);
        assertTrue(waitFor(() -> names(move).contains("归档"), 10000));
        // Tapping the folder opens another move screen for its inside; the move is confirmed
        // there.
        tap(move, "归档", 0);
        Activity inner = next();
        assertTrue(waitFor(() -> texts(inner).contains("归档"), 10000));
        // the server is down: the move fails and the screen says so
        assertTrue(AppHarness.toastWhileServerDown(() -> inner.findViewById(R.id.online_disk_move_tv).performClick(), "移动失败"));
        // After the failed move, the screen stays open for the retry that follows.
        assertFalse(inner.isFinishing());
        inner.findViewById(R.id.online_disk_move_tv).performClick();
        assertTrue(waitFor(() -> inner.isFinishing() && move.isFinishing(), 10000));
        // c.txt stays at the root "0", while a.txt and b.txt now have the folder as their parent.
        for (String n : asList("a.txt", "b.txt", "c.txt")) assertEquals(n.equals("c.txt") ? "0" : dir, server().named("u:u1", n).get("parent").getAsString());
    }

    /** The same screen over a group's files, uploading into them and deleting; GroupOnlineDiskActivity is an empty shell. */
    @Test
    public void groupFilesListedAndUploaded() throws Exception {
        // The group's file belongs to u2, and the group store key uses "g:" while the personal one
        // uses "u:".
        server().addFile("g:g1", "群公告.txt", "0", "u2", "g".getBytes());
        Activity d = open("onlineDiskGroup", "g1", "群公告.txt");
        pick(d, "png".getBytes(), "合照.png");
        assertTrue(waitFor(() -> names(d).contains("合照.png"), 10000));
        assertEquals("png", new String(server().bytes.get(server().named("g:g1", "合照.png").get("uid").getAsString())));
        more(d, "群公告.txt", R.id.pan_operate_delete);
        ok();
        assertTrue(waitFor(() -> !names(d).contains("群公告.txt"), 10000));
        assertNull(server().named("g:g1", "群公告.txt"));
        // The group shell activity only needs to set up and hold the list view.
        assertNotNull(Robolectric.buildActivity(GroupOnlineDiskActivity.class).setup().get().findViewById(LIST));
    }

    /** A document opens activities.onlinedisk.FileDetailActivity: download, then open in a viewer. */
    @Test
    public void documentDownloadedAndOpened() throws Exception {
        byte[] data = random(4000);
        server().addFile("u:u1", "方案.pdf", "0", "u1", data);
        Activity d = open("onlineDiskPersonal", null, "方案.pdf");
        tap(d, "方案.pdf", 0);
        Activity detail = next();
        assertTrue(detail instanceof FileDetailActivity && texts(detail).contains("方案.pdf"));
        // a failed download leaves no file to open
        assertTrue(AppHarness.toastWhileServerDown(() -> detail.findViewById(R.id.btn_download).performClick(), "下载失败"));
        // Tapping the file again opens a fresh detail screen. It must offer download but not open,
        // showing that the failed download saved nothing.
        tap(d, "方案.pdf", 0);
        Activity again = next();
        assertTrue(again.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE && again.findViewById(R.id.btn_open).getVisibility() != View.VISIBLE);
        // The download is retried on the first detail screen; once it succeeds, the open button
        // shows and the file is saved under snap_im/file.
        detail.findViewById(R.id.btn_download).performClick();
        assertTrue(waitFor(() -> detail.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE, 10000));
        assertArrayEquals(data, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "snap_im/file/方案.pdf").toPath()));
        detail.findViewById(R.id.btn_open).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer is handed a content URI rather than a file path.
        assertEquals("content", view.getData().getScheme());
    }
}

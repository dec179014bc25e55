/*
 * Robolectric tests that drive the online disk screens against a stub server. Each test first
 * seeds files or folders through DiskRoutes, then opens the disk with openDisk or groupDisk and
 * works it through its rows, "more" sheets and dialogs. At the end it checks both what the list
 * shows and what the server stored. The helpers chain together: tap and more find a row by its
 * position in names, next() picks up the activity a click started, and waitFor polls until loads
 * that run off the main flow have settled. Dialog steps read ShadowDialog.getLatestDialog, so each
 * helper has to click the dialog its own click opened before anything opens another one.
 */
package com.neusoft.snap;

import static com.neusoft.snap.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.*;
import android.widget.*;
import com.google.gson.JsonObject;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.activities.onlinedisk.*;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.vo.FileVO;
import com.yongchun.library.view.ImageSelectorActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import stubserver.DiskRoutes;

@RunWith(RobolectricTestRunner.class)
public class DiskTest {

    /** Logs in as zhangsan and opens "my disk" the way the mine tab does; waits for the folder list. */
    static Activity openDisk() throws Exception {
        // Gives StatFs calls on external storage fixed counts: 100000 blocks in total, with 50000
        // free and 50000 available.
        org.robolectric.shadows.ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000); // free space on the device
        Activity main = AppHarness.login("zhangsan", "123456");
        IntentUtils.openOnlineDisk(main);
        Activity disk = next();
        assertTrue(disk instanceof OnlineDiskActivity);
        // The quota text ending in "/1.0G)" is used as the sign that the disk's first load has
        // finished. Row lookups made after this point see the loaded list.
        assertTrue(waitFor(() -> texts(disk).toString().contains("/1.0G)"), 10000));
        return disk;
    }

    static boolean shows(Activity a, String text) {
        return texts(a).contains(text);
    }

    static void createFolder(Activity disk, String name) throws Exception {
        disk.findViewById(R.id.iv_file_create).performClick();
        Activity create = next();
        assertTrue(create instanceof CreateFolderActivity);
        ((EditText) create.findViewById(R.id.foldername)).setText(name);
        create.findViewById(R.id.finishbtn).performClick();
        // Runs the work the finish click posted, so the confirmation dialog exists before
        // getLatestDialog looks for it.
        idle();
        // An empty name gets no dialog click, which leaves its refusal toast as the latest toast
        // for emptyFolderNameRefused to read.
        if (!name.isEmpty()) ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    /** The user picks images (new files of the pictures folder, first name on top) in the selector the title bar opens. */
    static void pick(Activity disk, byte[] data, String... names) throws Exception {
        // Each picked image is written as a real file so the selector can list it.
        File pics = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pics.mkdirs();
        for (int i = 0; i < names.length; i++) {
            Files.write(new File(pics, names[i]).toPath(), data);
            // Modification times step down by one second per index. For three names they are
            // now+100s, now+99s and now+98s, so the first name is the newest.
            new File(pics, names[i]).setLastModified(System.currentTimeMillis() + 100000 - i * 1000);
        }
        disk.findViewById(R.id.right_layout).performClick();
        // Robolectric records the selector launch but does not run it. The recorded intent is used
        // to build the selector here by hand.
        ShadowActivity.IntentForResult req = shadowOf(disk).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(ImageSelectorActivity.class, req.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        // Clicks every row whose item equals one of the names. Rows with other names stay
        // unpicked.
        for (int i = 0; i < list.getCount(); i++) if (java.util.Arrays.asList(names).contains(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        // Feeds the selector's result code and intent back to the disk as its activity result,
        // which starts the upload.
        shadowOf(disk).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Depth-first search that returns the first view of the given type in pre-order, or null when
     * none matches.
     */
    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The names of the rows of the screen's file list (null for its headers). */
    static java.util.List<String> names(Activity a) {
        // The personal disk, the group files and the move screens use different list ids.
        // Whichever id exists on the screen is used, so one helper serves all of them.
        ListView l = (ListView) (a.findViewById(R.id.mListView) != null ? a.findViewById(R.id.mListView) : a.findViewById(R.id.online_disk_file_list));
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) out.add(l.getItemAtPosition(i) instanceof FileVO ? ((FileVO) l.getItemAtPosition(i)).getName() : null);
        return out;
    }

    /** Taps the row of the file list with that name, or the view childId inside it. */
    static void tap(Activity a, String name, int childId) {
        ListView l = (ListView) (a.findViewById(R.id.mListView) != null ? a.findViewById(R.id.mListView) : a.findViewById(R.id.online_disk_file_list));
        // Asks the adapter for a new row view at the name's position instead of using an attached
        // child. This lets rows that are not on screen be tapped, and the row still carries the
        // listeners that getView sets.
        View row = l.getAdapter().getView(names(a).indexOf(name), null, l);
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        idle();
    }

    /** Opens the "more" sheet of a row and taps one of its actions. */
    static void more(Activity disk, String name, int action) {
        // Picks the "more" button id that belongs to the row layout of whichever list the screen
        // has.
        tap(disk, name, disk.findViewById(R.id.mListView) != null ? R.id.iv_filemore : R.id.online_disk_file_more_iv);
        ShadowDialog.getLatestDialog().findViewById(action).performClick();
        idle();
    }

    /** The shared files of group g1, opened the way the group detail screen opens them. */
    static Activity groupDisk() {
        // The extras match what the group detail screen sends: creator u1, group g1, and root path
        // "0".
        Intent in = new Intent(RuntimeEnvironment.getApplication(), GroupFileActivity.class).putExtra(PanManager.creatorIdKey, "u1")
                .putExtra(PanManager.groupIdKey, "g1").putExtra(PanManager.msgTypeKey, "group").putExtra(PanManager.currentPathIdKey, "0")
                .putExtra(PanManager.currentPathNameKey, "群文件");
        return Robolectric.buildActivity(GroupFileActivity.class, in).setup().get();
    }

    static DiskRoutes server() {
        try {
            // The IOException is wrapped as an AssertionError, so server() can be called inside
            // waitFor lambdas, which take no checked exceptions.
            return DiskRoutes.of(AppHarness.server());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void fileRenamed() throws Exception {
        // Seeds a file in the top folder "0" of user u1's space "u:u1", created by u1.
        server().addFile("u:u1", "旧名.png", "0", "u1", "abc".getBytes());
        Activity disk = openDisk();
        more(disk, "旧名.png", R.id.pan_operate_rename);
        Activity rename = next();
        ((EditText) rename.findViewById(R.id.foldername)).setText("新名.txt");
        rename.findViewById(R.id.finishbtn).performClick();
        assertTrue(waitFor(() -> shows(disk, "新名.txt") && !shows(disk, "旧名.png"), 10000));
        // The server's bytes map is keyed by the file's uid. Reading it shows the rename left the
        // content untouched.
        assertEquals("abc", new String(server().bytes.get(server().named("u:u1", "新名.txt").get("uid").getAsString())));
        tap(disk, "新名.txt", 0); // no longer an image: its detail opens, not the image pager
        assertTrue(next() instanceof FileDetailActivity);
    }

    @Test
    public void fileMovedIntoFolder() throws Exception {
        // The folder id is kept to compare against each moved item's parent.
        JsonObject dir = server().newItem("u:u1", "dir", "归档", "0", "u1");
        String into = dir.get("id").getAsString();
        server().addFile("u:u1", "报告.txt", "0", "u1", "r".getBytes());
        server().newItem("u:u1", "dir", "旧档", "0", "u1");
        server().addFile("u:u1", "说明.txt", "0", "u1", "s".getBytes());
        server().newItem("u:u1", "dir", "空档", "0", "u1");
        // The returned item is kept so its uid can be deleted on the server later, behind the
        // app's back.
        JsonObject memo = server().addFile("u:u1", "备忘.txt", "0", "u1", "m".getBytes());
        Activity disk = openDisk();
        more(disk, "报告.txt", R.id.pan_operate_move);
        Activity move = next();
        assertTrue(waitFor(() -> shows(move, "归档"), 10000));
        confirmMove(openFolder(move, "归档"));
        assertTrue(waitFor(() -> !shows(disk, "报告.txt"), 10000));
        assertEquals(into, server().named("u:u1", "报告.txt").get("parent").getAsString());
        // a folder and a file picked in the multi-select list move together; while the server is down the move fails and says so
        Activity batch = batchMove(disk, "旧档", "说明.txt");
        Activity target = openFolder(batch, "归档");
        // The screen must stay open after the failed attempt so the retry on the next lines can
        // run on the same screen.
        assertTrue(AppHarness.toastWhileServerDown(() -> confirmMove(target), "移动失败"));
        assertFalse(target.isFinishing());
        confirmMove(target);
        assertTrue(waitFor(() -> target.isFinishing() && batch.isFinishing() && !names(disk).contains("旧档"), 10000));
        for (String n : new String[] {"旧档", "说明.txt"}) assertEquals(into, server().named("u:u1", n).get("parent").getAsString());
        // a folder picked alone moves, and the move screens close
        Activity alone = openFolder(batchMove(disk, "空档"), "归档");
        confirmMove(alone);
        assertTrue(waitFor(() -> alone.isFinishing() && !names(disk).contains("空档"), 10000));
        assertEquals(into, server().named("u:u1", "空档").get("parent").getAsString());
        // the server refuses the folder step (归档 can't go into itself): the screen says so, and the file stays put
        Activity top = batchMove(disk, "归档", "备忘.txt");
        Activity self = openFolder(top, "归档");
        confirmMove(self);
        assertTrue(AccountTest.toast("不能移动到自身目录下"));
        assertFalse(self.isFinishing());
        assertEquals("0", server().named("u:u1", "备忘.txt").get("parent").getAsString());
        // back at the top, the server refuses the file step (another device deleted the file): the screen says so and stays
        self.onBackPressed();
        // Deleting directly on the server as u1 leaves the app's list unchanged, so the file can
        // still be picked and the server's refusal can be seen.
        AppHarness.server().call("u1", "/co/pan/mdelete", "ids", memo.get("uid").getAsString());
        confirmMove(top);
        assertTrue(AccountTest.toast("文件不存在"));
        assertFalse(top.isFinishing());
    }

    /** Picks these names in the multi-select list and opens the move screen it leads to, at the top of my disk. */
    static Activity batchMove(Activity disk, String... names) throws Exception {
        // The row names are picked in the multi-select mode that DiskMoreTest.multi opens, and its
        // move action is then tapped.
        DiskMoreTest.multi(disk, names).findViewById(R.id.multi_file_move).performClick();
        Activity batch = next();
        assertTrue(waitFor(() -> shows(batch, "归档"), 10000));
        return batch;
    }

    static Activity openFolder(Activity move, String name) throws Exception {
        tap(move, name, 0);
        Activity inner = next();
        // Waits until the inner screen shows the folder's name, which marks that folder's listing
        // as loaded.
        assertTrue(waitFor(() -> texts(inner).contains(name), 10000));
        return inner;
    }

    static void confirmMove(Activity move) {
        // Moving takes two clicks: the move button, then OK on the confirmation dialog it opens.
        move.findViewById(R.id.tvMove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void folderDeleted() throws Exception {
        server().newItem("u:u1", "dir", "临时", "0", "u1");
        Activity disk = openDisk();
        more(disk, "临时", R.id.pan_operate_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(waitFor(() -> !shows(disk, "临时"), 10000));
        // named returns null once no item with that name is left in the space.
        assertEquals(null, server().named("u:u1", "临时"));
    }

    @Test
    public void searchFindsFileInSubfolder() throws Exception {
        JsonObject dir = server().newItem("u:u1", "dir", "资料", "0", "u1");
        server().addFile("u:u1", "年度总结.doc", dir.get("id").getAsString(), "u1", "x".getBytes());
        Activity disk = openDisk();
        // Before the search, the file sits inside a subfolder and so is not listed at the top.
        assertTrue(!shows(disk, "年度总结.doc"));
        ((EditText) disk.findViewById(R.id.onlineDiskSearchEdt)).setText("总结");
        // The search results list only the matching files, so the parent folder's row disappears.
        assertTrue(waitFor(() -> shows(disk, "年度总结.doc") && !shows(disk, "资料"), 10000));
    }

    /** The group's shared files (as the group detail screen opens them); a file saved from there to my disk. */
    @Test
    public void groupFileSavedToMyDisk() throws Exception {
        server().addFile("g:g1", "会议纪要.txt", "0", "u2", "minutes".getBytes());
        AppHarness.login("zhangsan", "123456");
        Activity group = groupDisk();
        assertTrue(waitFor(() -> shows(group, "会议纪要.txt"), 10000));
        tap(group, "会议纪要.txt", 0);
        Activity detail = next();
        assertTrue(detail instanceof FileDetailActivity);
        detail.findViewById(R.id.file_detail_save_personal_layout).performClick();
        assertTrue(waitFor(() -> server().named("u:u1", "会议纪要.txt") != null, 10000));
        // The saved copy in the personal space must hold the same bytes as the group file.
        assertEquals("minutes", new String(server().bytes.get(server().named("u:u1", "会议纪要.txt").get("uid").getAsString())));
    }

    @Test
    public void imageUploadedThenDownloadedWithSameBytes() throws Exception {
        byte[] data = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new java.util.Random(7).nextBytes(data);
        Activity disk = openDisk();
        pick(disk, data, "合影.png");
        assertTrue(waitFor(() -> names(disk).contains("合影.png"), 10000));
        // The FileVO is taken from the list itself, so the detail screen gets the same object a
        // row tap would pass.
        FileVO vo = (FileVO) ((ListView) disk.findViewById(R.id.mListView)).getItemAtPosition(names(disk).indexOf("合影.png"));
        FileDetailActivity.start("onlineDiskPersonal", disk, vo, null);
        Activity detail = next();
        detail.findViewById(R.id.file_detail_download_layout).performClick();
        // The open button becomes visible once the download has finished.
        assertTrue(waitFor(() -> detail.findViewById(R.id.file_detail_open_layout).getVisibility() == View.VISIBLE, 10000));
        // The downloaded copy lives in the local folder that FileUtils derives from the file id,
        // and it must match the uploaded bytes exactly.
        assertArrayEquals(data, Files.readAllBytes(new File(FileUtils.getLocalFileDir(vo.getId()), "合影.png").toPath()));
    }

    @Test
    public void folderCreatedAndListed() throws Exception {
        Activity disk = openDisk();
        createFolder(disk, "学习资料");
        assertTrue(waitFor(() -> shows(disk, "学习资料"), 10000));
    }

    @Test
    public void emptyFolderNameRefused() throws Exception {
        Activity disk = openDisk();
        createFolder(disk, "");
        // An empty name is refused with the toast built from the string resource; no create
        // request is made.
        assertEquals(disk.getString(R.string.online_disl_dir_name), ShadowToast.getTextOfLatestToast());
    }
}

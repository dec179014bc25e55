/*
 * Drives the app's account screens end to end under Robolectric. Each test logs in through
 * AppHarness and moves between screens by clicking views. It then checks both what the screens
 * show and what the AccountRoutes and ImRoutes stubs stored. The helpers stack: mine logs in and
 * opens the settings tab, setting and profile build on mine, and tap clicks and returns the
 * activity that click started. Tests that change passwords, names, gender or lock flags restore
 * them in finally blocks, because later tests log in as the same fixed users with password 123456.
 */
package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.neusoft.snap.AppHarness.*;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Environment;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.*;
import com.neusoft.snap.activities.im.SelectMembersActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.security.screenlock.config.*;
import com.neusoft.snap.security.screenlock.view.*;
import com.neusoft.snap.vo.GroupQRCodeVO;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import stubserver.AccountRoutes;

/** Account jobs: passwords, profile, collections, QR cards, settings, screen lock, fingerprint, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Clicks first, then polls until the application has a started activity queued, and returns it
     * through next(). The wait's result is ignored, so callers check the returned type themselves,
     * as the instanceof asserts do.
     */
    static Activity tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return next();
    }

    /**
     * Passes 10000 as the limit to AppHarness.waitFor and returns its result, true once c holds.
     * Callers wrap it in assertTrue when the condition is what is under test.
     */
    static boolean until(java.util.function.BooleanSupplier c) {
        return AppHarness.waitFor(c, 10000);
    }

    static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Compares against the latest toast only, so a toast replaced by a later one before a poll
     * sees it is never matched.
     */
    static boolean toast(String text) {
        return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first search in child order, first match wins. On a TextView whose text equals
     * exactly, it climbs from that view upward to the nearest view with a click listener and
     * returns that click's result. If no ancestor listens, the search goes on through the
     * remaining children.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.hasOnClickListeners()) return p.performClick();
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static void titleRight(Activity a, int bar) {
        ((SnapTitleBar) a.findViewById(bar)).getRightLayout().performClick();
    }

    /**
     * Searches only the most recently shown dialog, so the wanted option must be in the latest
     * one.
     */
    static boolean dialogTap(String text) {
        return clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Order matters: type, press save on the title bar, wait for the edit screen to finish, and
     * only then pass its result code and intent to the opener. receiveResult runs the opener's
     * onActivityResult, which is how the opener gets the new value here.
     */
    static void edit(Activity edit, String value, Activity opener) {
        type(edit, R.id.edit_info_et, value);
        titleRight(edit, R.id.edit_info_title_bar);
        assertTrue(until(edit::isFinishing));
        shadowOf(opener).receiveResult(new Intent(opener, EditInfoActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /**
     * Logs in with the shared password and opens the account screen from the Mine tab. It waits
     * for the expected name, so callers get a screen whose server data has already arrived.
     */
    static Activity profile(String user, String name) throws Exception {
        Activity info = tap(mine(user, "123456"), R.id.acount_manage);
        assertTrue(until(() -> text(info, R.id.detail_info_name).equals(name)));
        return info;
    }

    /**
     * Decodes the bitmap shown in the QR view with ImageUtils, so assertions compare the encoded
     * text, not pixels.
     */
    static String qr(Activity a) {
        return ImageUtils.decodeQrCode(((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap()).getText();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Activity open(Class<? extends Activity> c, Intent i) { // null: the plain intent
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Two taps: the Mine tab's settings entry, then the given row to reach its sub-screen.
     */
    static Activity setting(String user, int row) throws Exception {
        return tap(tap(mine(user, "123456"), R.id.setting), row);
    }

    /**
     * commit writes the start flag synchronously before launch, so the launched app reads false
     * and next() yields the screen the callers treat as login.
     */
    static Activity loginScreen() throws Exception {
        app().getSharedPreferences("neusoft-start", 0).edit().putBoolean("start", false).commit();
        launch();
        return next();
    }

    /**
     * Expects the verify button to open SetPwdActivity, then enters the same password in both
     * fields. The result toast is left for the caller to check.
     */
    static void setPwd(Activity verify, String code, String pwd) throws Exception {
        type(verify, R.id.verify_code_et, code);
        Activity set = tap(verify, R.id.verify_code_btn);
        assertTrue(set instanceof SetPwdActivity);
        type(set, R.id.set_pwd_one_pwd_et, pwd);
        type(set, R.id.set_pwd_two_pwd_et, pwd);
        click(set, R.id.set_pwd_finish_btn);
    }

    /**
     * idle() runs pending main-looper work so the tab switch has taken effect before callers click
     * its views.
     */
    static MainTabActivity mine(String user, String pwd) throws Exception {
        MainTabActivity main = (MainTabActivity) login(user, pwd);
        click(main, R.id.btn_container_setting);
        idle();
        return main;
    }

    @Test
    public void resetPasswordRefusesWrongSmsCodeThenLogsInWithNewPassword() throws Exception {
        try {
            Activity reg = tap(loginScreen(), R.id.login_forget_pwd);
            assertTrue(reg instanceof PartyBuildingRegisterActivity);
            type(reg, R.id.registe_tele_num, "13800000003");
            Activity verify = tap(reg, R.id.registe_next);
            assertTrue(verify instanceof VerifyCodeActivity);
            String code = AccountRoutes.smsCode("13800000003");
            // Picks a code that is sure to be wrong: if the issued code happens to be 000000, the
            // guess is 111111 instead.
            type(verify, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
            click(verify, R.id.verify_code_btn);
            assertTrue(toast("验证码错误"));
            // The same verify screen then takes the right code, so a wrong attempt must not block
            // the retry.
            setPwd(verify, code, "abc12345");
            assertTrue(toast("重置成功"));
            assertTrue(login("wangwu", "abc12345") instanceof MainTabActivity);
        } finally {
            // Puts back 123456 so other tests logging in as wangwu still succeed.
            AccountRoutes.setPassword("wangwu", "123456");
        }
    }

    @Test
    public void changedPasswordIsUsedToLogIn() throws Exception {
        try {
            Activity setting = tap(mine("lisi", "123456"), R.id.setting);
            Activity change = tap(setting, R.id.change_password_layout);
            assertTrue(change instanceof ChangePasswordActivity);
            type(change, R.id.change_password_original, "123456");
            type(change, R.id.change_password_new, "pass1234");
            type(change, R.id.change_password_new_again, "pass1234");
            click(change, R.id.change_password_modify_btn);
            until(() -> change.isFinishing());
            // Expected null: the message string appears in the failure only if the old password
            // still reached MainTabActivity.
            assertEquals(null, login("lisi", "123456") instanceof MainTabActivity ? "old password accepted" : null);
            assertTrue(login("lisi", "pass1234") instanceof MainTabActivity);
        } finally {
            AccountRoutes.setPassword("lisi", "123456");
        }
    }

    @Test
    public void profileFieldEditedIsShownAgain() throws Exception {
        Activity info = profile("wangwu", "王五");
        Activity edit = tap(info, R.id.detail_info_email_layout);
        assertEquals("wangwu@mail.example", text(edit, R.id.edit_info_et));
        edit(edit, "ww@party.example", info);
        assertEquals("ww@party.example", text(info, R.id.detail_info_email));
        // A fresh instance shows the email was stored and loaded again, not just kept in the open
        // view.
        Activity again = open(info.getClass(), null);
        assertTrue(until(() -> text(again, R.id.detail_info_email).equals("ww@party.example")));
    }


    /**
     * Draws on the latest dialog's 3×3 lock view, cells 0-8 row by row: cell % 3 is the column and
     * cell / 3 the row. A cell is a third of the shorter side and the grid is centred. For a
     * 900×1200 view, size is 300, the vertical offset is 150, and cell 5 is hit at (750, 600).
     * Action codes are ACTION_DOWN 0 for the first point, ACTION_MOVE 2 for the rest, and
     * ACTION_UP 1 added after the last.
     */
    static void draw(int... cells) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d.findViewById(R.id.gesturepwd_unlock_lockview);
        // Runs pending layout first; before that the view's width and height can still be 0.
        idle();
        float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (v.getWidth() - size * 3) / 2 + size * (cells[i] % 3 + 0.5f), y = (v.getHeight() - size * 3) / 2 + size * (cells[i] / 3 + 0.5f);
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? 0 : 2, x, y, 0));
            if (i == cells.length - 1) v.dispatchTouchEvent(MotionEvent.obtain(0, 0, 1, x, y, 0));
        }
        idle();
    }

    @Test
    public void lockPatternSetIsAskedForOnReturn() throws Exception {
        try {
            Activity secure = setting("lisi", R.id.row_finger_print_setting);
            click(secure, R.id.row_screen_lock_management);
            idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof CreateScreenLockDialog);
            // Drawn twice, as the create dialog takes the pattern twice before isScreenLockSet
            // turns true.
            draw(0, 1, 2, 5, 8);
            draw(0, 1, 2, 5, 8);
            assertTrue(FingerPrintUtil.isScreenLockSet());
            // u2 is lisi's user id, so the key file is kept per user under securityConfig.
            assertTrue(new File(app().getFilesDir(), "securityConfig/u2.key").exists());
            assertTrue(on(secure, R.id.screen_lock_management_btn));
            open(MainTabActivity.class, null);
            Dialog lock = ShadowDialog.getLatestDialog();
            assertTrue(lock instanceof ScreenLockDialog && lock.isShowing());
            // A four-cell pattern differs from the stored five-cell one, so the dialog stays up
            // and reports the tries left.
            draw(0, 1, 2, 5);
            assertTrue(lock.isShowing());
            assertEquals("密码错误，还可以输入4次", ((TextView) lock.findViewById(R.id.hint_text)).getText().toString());
            draw(0, 1, 2, 5, 8);
            assertTrue(!lock.isShowing());
        } finally {
            // Clears the flag so later tests opening MainTabActivity are not met by the lock
            // dialog.
            FingerPrintUtil.setScreenLockSet(false);
        }
    }

    @Test
    public void languageChosenIsAppliedAndKept() throws Exception {
        Activity lang = setting("zhangsan", R.id.row_multi_language_setting);
        ListView lv = lang.findViewById(R.id.multi_language_listView);
        // Four rows; index 1 is English, as the checks below confirm.
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        titleRight(lang, R.id.multi_language_title_bar);
        // Moves the clock forward 300 so work posted with a delay after saving runs before the
        // locale is checked.
        advance(300);
        assertEquals(java.util.Locale.ENGLISH, app().getResources().getConfiguration().locale);
        assertTrue(lang.isFinishing());
        Activity main = next();
        assertTrue(main instanceof MainTabActivity);
        assertEquals("Messages", text(main, R.id.btn_conversation));
        // A new instance built from stored state must still mark the English row as selected.
        Activity again = open(lang.getClass(), null);
        ListView lv2 = again.findViewById(R.id.multi_language_listView);
        View row = lv2.getAdapter().getView(1, null, lv2);
        assertEquals("English", ((TextView) row.findViewById(R.id.multi_language_language_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.multi_language_selected_icon).getVisibility());
    }

    /**
     * A switch counts as on when its inner open icon is visible.
     */
    static boolean on(Activity a, int switchId) {
        return a.findViewById(switchId).findViewById(R.id.iv_switch_open).getVisibility() == View.VISIBLE;
    }

    @Test
    public void privacyHidingInfoAlsoHidesPhone() throws Exception {
        Activity p = setting("wangwu", R.id.row_privacy_setting);
        CheckBox hide = p.findViewById(R.id.privacy_hide_personal_info_chk), tele = p.findViewById(R.id.privacy_hide_tele_chk);
        // A never-true condition makes waitFor a fixed pause of the whole 1000 limit, giving the
        // screen time to load before the first click.
        waitFor(() -> false, 1000);
        click(p, R.id.privacy_hide_personal_info);
        assertTrue(until(() -> hide.isChecked() && tele.isChecked()));
        // u3 is wangwu's user id; hiding personal info must also set hideMobile on the server.
        assertEquals("1", AccountRoutes.userField("u3", "hide"));
        assertEquals("1", AccountRoutes.userField("u3", "hideMobile"));
        assertTrue(AppHarness.server().call("u1", "/snap-app-im/user/obtain", "userId", "u3").contains("\"mobilephone\":\"\"")); // others no longer get it
        // While personal info is hidden, tapping the phone option only shows a tip.
        click(p, R.id.privacy_hide_tele);
        assertTrue(toast(p.getString(R.string.setting_phone_tip)));
        click(p, R.id.privacy_hide_personal_info);
        assertTrue(until(() -> !hide.isChecked()));
        assertEquals("0", AccountRoutes.userField("u3", "hide"));
    }

    @Test
    public void notificationSoundSwitchedOffIsStored() throws Exception {
        AppHarness.server().call("u3", "/snap-app-im/user/msgsetting/vibration/0"); // so the screen shows when the server's settings arrive
        Activity n = setting("wangwu", R.id.row_msgNotify);
        assertTrue(until(() -> on(n, R.id.switchAcceptNewMsgSound) && !on(n, R.id.switchAcceptNewMsgVibrate)));
        click(n, R.id.row_acceptNewMsgSound);
        assertTrue(until(() -> !on(n, R.id.switchAcceptNewMsgSound)));
        // Only sound changes; notificationStatus stays 1.
        assertEquals("0", AccountRoutes.userField("u3", "settings.sound"));
        assertEquals("1", AccountRoutes.userField("u3", "settings.notificationStatus"));
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        // Passes through loginScreen for the start flag before the register screen is opened
        // directly.
        loginScreen();
        Activity reg = open(PartyBuildingRegisterActivity.class, null);
        type(reg, R.id.registe_name, "钱七");
        type(reg, R.id.registe_tele_num, "13900000007");
        Activity verify = tap(reg, R.id.registe_next);
        setPwd(verify, AccountRoutes.smsCode("13900000007"), "qian7777");
        assertTrue(toast("正在登陆,请稍后..."));
        assertTrue(login("13900000007", "qian7777") instanceof MainTabActivity);
    }

    @Test
    public void genderAndAvatarChangedAreStoredAndShown() throws Exception {
        Activity info = profile("wangwu", "王五");
      try {
        click(info, R.id.detail_info_sex_layout);
        ((RadioButton) info.findViewById(R.id.detail_info_sex_woman)).setChecked(true);
        // The test relies on a touch at (10, 10) after checking the radio button to commit the
        // gender choice.
        info.dispatchTouchEvent(MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        assertTrue(until(() -> "女".equals(AccountRoutes.userField("u3", "gender"))));
        assertTrue(until(() -> "女".equals(text(info, R.id.detail_info_sex))));

        File pic = new File(Environment.getExternalStorageDirectory(), "Pictures/me.png");
        pic.getParentFile().mkdirs();
        // Type 1 is BufferedImage.TYPE_INT_RGB.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(1024, 768, 1), "png", pic); // a camera-sized photo
        click(info, R.id.user_info_avatar_layout);
        idle();
        assertTrue(dialogTap("从相册选择"));
        // The gallery pick is answered by hand, with the file's Uri as RESULT_OK data.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(app()).checkActivities(true); // the device has no crop app
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(pic)));
        assertTrue(toast(info.getString(R.string.changephotosuccess)));
        // The server must hold the file's exact bytes, so the upload sends the original image
        // unchanged.
        assertTrue(Arrays.equals(Files.readAllBytes(pic.toPath()), AccountRoutes.avatar("u3")));
        // 1024 / 8 = 128: the image is decoded at one eighth of its size, 128×96.
        assertEquals(1024 / 8, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.detail_info_head_img)).getDrawable()).getBitmap().getWidth()); // decoded near the 56-px view's size

        // Tapping the avatar opens a viewer whose first image_urls entry must serve the same bytes
        // the server stored.
        String url = tap(info, R.id.detail_info_head_img).getIntent().getStringArrayExtra("image_urls")[0];
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(Arrays.equals(AccountRoutes.avatar("u3"), in.readAllBytes()));
        }
      } finally {
        // Restores the fixture gender for other tests.
        AccountRoutes.setUserField("u3", "gender", "男");
      }
    }

    @Test
    public void collectionRemarkEditedForwardOfferedAndRemoved() throws Exception {
        Activity list = tap(mine("zhangsan", "123456"), R.id.more_collection_layout);
        ListView lv = list.findViewById(R.id.collection_listview);
        // Waits for both collections to arrive from the server before relying on row indexes.
        assertTrue(until(() -> lv.getAdapter().getCount() == 2));
        assertTrue(clickText(lv.getAdapter().getView(1, null, lv), "明天上午九点开支部会"));
        Activity detail = next();
        edit(tap(detail, R.id.collect_detail_remark), "带笔记本", detail);
        assertEquals("备注：带笔记本", text(detail, R.id.collect_detail_remark));
        titleRight(detail, R.id.collection_detail_title_bar);
        assertTrue(dialogTap("发送给好友"));
        assertTrue(next() instanceof SelectMembersActivity);
        // Fixed pause before going back to the list.
        waitFor(() -> false, 500);
        assertTrue(clickText(lv.getAdapter().getView(0, null, lv), "学习材料已上传"));
        Activity other = next();
        assertEquals("学习材料已上传", text(other, R.id.collect_detail_text_content));
        titleRight(other, R.id.collection_detail_title_bar);
        assertTrue(dialogTap("删除"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(until(other::isFinishing) && toast("已取消收藏"));
        // u1 is zhangsan's id; only collection c1 may remain on the server.
        assertEquals(java.util.Collections.singletonList("c1"), AccountRoutes.collectionIds("u1"));
        assertTrue(until(() -> lv.getAdapter().getCount() == 1));
        assertTrue(clickText(lv.getAdapter().getView(0, null, lv), "明天上午九点开支部会"));
        // The remaining item keeps the remark set earlier, so deleting one collection leaves the
        // other untouched.
        assertEquals("备注：带笔记本", text(next(), R.id.collect_detail_remark));
    }

    @Test
    public void qrCardsOfUserAndOfGroupSaved() throws Exception {
        Activity info = profile("zhangsan", "张三");
        Activity me = tap(info, R.id.detail_info_qrcode_layout);
        assertEquals("张三", text(me, R.id.qrcode_name));
        assertEquals("QRCard,u1,djpt", qr(me));
        // Gson's lenient parsing accepts the unquoted keys; groupType is given as the string '1'.
        GroupQRCodeVO g = new Gson().fromJson("{groupId:g1,groupName:第一党支部群,groupType:'1',groupMemberCount:3}", GroupQRCodeVO.class);
        Activity qr = open(QRCodeActivity.class, new Intent()
                .putExtra("QR_CODE_IS_PERSONAL", false).putExtra("QR_CODE_GROUP_INFO", g));
        assertEquals("第一党支部群", text(qr, R.id.qrcode_second_line));
        // The group card encodes only groupId and groupType, the type as the number 1.
        assertEquals("GroupQRCard,{\"groupId\":\"g1\",\"groupType\":1},djpt", qr(qr));
        advance(100);
        click(qr, R.id.qrcode_save_btn);
        assertTrue(toast(qr.getString(R.string.qrcode_save_picture_path, AppConfig.getImageSaveDir().getAbsolutePath())));
        // Exactly one file is expected, so the save directory must be empty when the test starts.
        assertEquals(1, AppConfig.getImageSaveDir().listFiles().length);
    }

    @Test
    public void fingerprintUnlocksOrTellsThatNoneIsEnrolled() throws Exception {
        // Hardware and one enrolled finger are faked through the shadow before any screen opens.
        ShadowFingerprintManager fp = Shadow.extract(app().getSystemService(FingerprintManager.class));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        try {
            Activity secure = setting("lisi", R.id.row_finger_print_setting);
            click(secure, R.id.row_finger_print_management);
            assertTrue(on(secure, R.id.finger_print_management_btn));
            assertTrue(FingerPrintUtil.isFingerPrintEnabled());
            open(MainTabActivity.class, null);
            // Reached through the dialog's static instance rather than ShadowDialog.
            Dialog d = FingerPrintUnlockDialog.getInstance();
            assertTrue(d != null && d.isShowing());
            fp.authenticationSucceeds();
            idle();
            assertTrue(!d.isShowing());
            // With no finger enrolled, a new main screen must show the no-fingerprint text among
            // the texts AppHarness.shown(false) returns.
            fp.setDefaultFingerprints(0);
            open(MainTabActivity.class, null);
            assertTrue(shown(false).contains(secure.getString(R.string.finger_print_check_no_finger_print_text)));
        } finally {
            FingerPrintUtil.setFingerPrintEnabled(false);
        }
    }

    @Test
    public void cacheClearedAndNewNameShownOnMineTab() throws Exception {
        File junk = new File(app().getCacheDir(), "junk.bin");
        // 3 MiB of zeros makes the size label start with "3.".
        Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        MainTabActivity main = mine("lisi", "123456");
        assertTrue(until(() -> text(main, R.id.cache_size).startsWith("3.")));
        click(main, R.id.clear_cache);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // The label reads 0B right after confirming; the file itself is only awaited afterwards.
        assertEquals("0B", text(main, R.id.cache_size));
        assertTrue(until(() -> !junk.exists()));
        try {
            Activity info = tap(main, R.id.acount_manage);
            until(() -> text(info, R.id.detail_info_name).equals("李四"));
            Activity edit = tap(info, R.id.detail_info_name_layout);
            edit(edit, "李思", info);
            // The new name must reach the account label of the main screen that is still open.
            assertEquals("李思", text(main, R.id.tv_account));
        } finally {
            AccountRoutes.setUserField("u2", "userName", "李四");
        }
    }

    @Test
    public void groupApplyRejectedWithReason() throws Exception {
        login("zhangsan", "123456");
        // The checks below read the refusal back from this same object.
        JsonObject ap = stubserver.ImRoutes.apply("u2", "g1");
        Activity e = open(EditInfoActivity.class, new Intent().putExtra("APPLY_GROUP_REFUSE_INFO", new Gson().fromJson(ap, ApplyGroupResponse.class)));
        type(e, R.id.edit_info_et, "请先联系支部书记");
        titleRight(e, R.id.edit_info_title_bar);
        assertTrue(until(e::isFinishing));
        // After the refusal is sent, status reads 2 and the reason is stored.
        assertEquals("2", ap.get("status").getAsString());
        assertEquals("请先联系支部书记", ap.get("rejectMessage").getAsString());
        // Opened again with a fresh copy of the response, the screen shows the stored reason with
        // the field disabled.
        Activity seen = open(e.getClass(), new Intent().putExtra("APPLY_GROUP_REFUSE_INFO", new Gson().fromJson(ap, ApplyGroupResponse.class)));
        assertEquals("请先联系支部书记", text(seen, R.id.edit_info_et));
        assertTrue(!seen.findViewById(R.id.edit_info_et).isEnabled());
    }
}

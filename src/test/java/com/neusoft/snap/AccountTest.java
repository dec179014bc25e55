package com.neusoft.snap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.MainTabActivity;
import com.neusoft.snap.activities.account.ChangePasswordActivity;
import com.neusoft.snap.activities.account.PartyBuildingRegisterActivity;
import com.neusoft.snap.activities.account.SetPwdActivity;
import com.neusoft.snap.activities.account.VerifyCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountRoutes;

/** Account jobs: password reset and change, profile, collections, screen lock, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    static Activity tap(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        return AppHarness.next();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static boolean toast(String text) {
        return AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Taps the view that shows the text (or the nearest clickable parent of it) in a window. */
    static boolean clickText(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            for (android.view.View p = v; p != null; p = p.getParent() instanceof android.view.View ? (android.view.View) p.getParent() : null)
                if (p.hasOnClickListeners()) return p.performClick();
        }
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (clickText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /** Mine tab of a logged-in user. */
    static MainTabActivity mine(String user, String pwd) throws Exception {
        MainTabActivity main = (MainTabActivity) AppHarness.login(user, pwd);
        main.findViewById(R.id.btn_container_setting).performClick();
        AppHarness.idle();
        return main;
    }

    @Test
    public void resetPasswordRefusesWrongSmsCodeThenLogsInWithNewPassword() throws Exception {
        try {
            RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", 0).edit().putBoolean("start", false).commit();
            AppHarness.launch();
            Activity reg = tap(AppHarness.next(), R.id.login_forget_pwd);
            assertTrue(reg instanceof PartyBuildingRegisterActivity);
            type(reg, R.id.registe_tele_num, "13800000003");
            Activity verify = tap(reg, R.id.registe_next);
            assertTrue(verify instanceof VerifyCodeActivity);
            String code = AccountRoutes.smsCode("13800000003");
            type(verify, R.id.verify_code_et, code.equals("000000") ? "111111" : "000000");
            verify.findViewById(R.id.verify_code_btn).performClick();
            assertTrue(toast("验证码错误"));
            type(verify, R.id.verify_code_et, code);
            Activity set = tap(verify, R.id.verify_code_btn);
            assertTrue(set instanceof SetPwdActivity);
            type(set, R.id.set_pwd_one_pwd_et, "abc12345");
            type(set, R.id.set_pwd_two_pwd_et, "abc12345");
            set.findViewById(R.id.set_pwd_finish_btn).performClick();
            assertTrue(toast("重置成功"));
            assertTrue(AppHarness.login("wangwu", "abc12345") instanceof MainTabActivity);
        } finally {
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
            change.findViewById(R.id.change_password_modify_btn).performClick();
            AppHarness.waitFor(() -> change.isFinishing(), 10000);
            assertEquals(null, AppHarness.login("lisi", "123456") instanceof MainTabActivity ? "old password accepted" : null);
            assertTrue(AppHarness.login("lisi", "pass1234") instanceof MainTabActivity);
        } finally {
            AccountRoutes.setPassword("lisi", "123456");
        }
    }

    @Test
    public void profileFieldEditedIsShownAgain() throws Exception {
        Activity info = tap(mine("wangwu", "123456"), R.id.acount_manage);
        AppHarness.waitFor(() -> text(info, R.id.detail_info_name).equals("王五"), 10000);
        assertEquals("王五", text(info, R.id.detail_info_name));
        Activity edit = tap(info, R.id.detail_info_email_layout);
        assertEquals("wangwu@mail.example", text(edit, R.id.edit_info_et));
        type(edit, R.id.edit_info_et, "ww@party.example");
        ((com.neusoft.libuicustom.SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        assertTrue(AppHarness.waitFor(edit::isFinishing, 10000));
        shadowOf(info).receiveResult(new android.content.Intent(info, com.neusoft.snap.activities.account.EditInfoActivity.class),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("ww@party.example", text(info, R.id.detail_info_email));
        Activity again = org.robolectric.Robolectric.buildActivity(info.getClass()).setup().get();
        assertTrue(AppHarness.waitFor(() -> text(again, R.id.detail_info_email).equals("ww@party.example"), 10000));
    }

    @Test
    public void collectionRemovedLeavesTheList() throws Exception {
        Activity list = tap(mine("zhangsan", "123456"), R.id.more_collection_layout);
        android.widget.ListView lv = list.findViewById(R.id.collection_listview);
        assertTrue(AppHarness.waitFor(() -> lv.getAdapter().getCount() == 2, 10000));
        android.view.View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(clickText(row, "学习材料已上传"));
        Activity detail = AppHarness.next();
        assertEquals("学习材料已上传", text(detail, R.id.collect_detail_text_content));
        ((com.neusoft.libuicustom.SnapTitleBar) detail.findViewById(R.id.collection_detail_title_bar)).getRightLayout().performClick();
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(AppHarness.waitFor(detail::isFinishing, 10000));
        assertEquals(java.util.Collections.singletonList("c1"), AccountRoutes.collectionIds("u1"));
        assertTrue(AppHarness.waitFor(() -> lv.getAdapter().getCount() == 1, 10000));
    }

    /** Draws a pattern through the given cells (0..8) on the pattern view of the dialog shown last. */
    static void draw(int... cells) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View v = d.findViewById(R.id.gesturepwd_unlock_lockview);
        AppHarness.idle();
        float size = Math.min(v.getWidth(), v.getHeight()) / 3f;
        for (int i = 0; i < cells.length; i++) {
            float x = (v.getWidth() - size * 3) / 2 + size * (cells[i] % 3 + 0.5f), y = (v.getHeight() - size * 3) / 2 + size * (cells[i] / 3 + 0.5f);
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, i == 0 ? 0 : 2, x, y, 0));
            if (i == cells.length - 1) v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, x, y, 0));
        }
        AppHarness.idle();
    }

    @Test
    public void lockPatternSetIsAskedForOnReturn() throws Exception {
        try {
            Activity secure = tap(tap(mine("lisi", "123456"), R.id.setting), R.id.row_finger_print_setting);
            secure.findViewById(R.id.row_screen_lock_management).performClick();
            AppHarness.idle();
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog);
            draw(0, 1, 2, 5, 8);
            draw(0, 1, 2, 5, 8);
            assertTrue(com.neusoft.snap.security.screenlock.config.FingerPrintUtil.isScreenLockSet());
            assertEquals(android.view.View.VISIBLE, secure.findViewById(R.id.screen_lock_management_btn).findViewById(R.id.iv_switch_open).getVisibility());
            org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup();
            android.app.Dialog lock = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(lock instanceof com.neusoft.snap.security.screenlock.view.ScreenLockDialog && lock.isShowing());
            draw(0, 1, 2, 5);
            assertTrue(lock.isShowing());
            assertEquals("密码错误，还可以输入4次", ((android.widget.TextView) lock.findViewById(R.id.hint_text)).getText().toString());
            draw(0, 1, 2, 5, 8);
            assertTrue(!lock.isShowing());
        } finally {
            com.neusoft.snap.security.screenlock.config.FingerPrintUtil.setScreenLockSet(false);
        }
    }

    @Test
    public void languageChosenIsAppliedAndKept() throws Exception {
        Activity lang = tap(tap(mine("zhangsan", "123456"), R.id.setting), R.id.row_multi_language_setting);
        android.widget.ListView lv = lang.findViewById(R.id.multi_language_listView);
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        ((com.neusoft.libuicustom.SnapTitleBar) lang.findViewById(R.id.multi_language_title_bar)).getRightLayout().performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(java.util.Locale.ENGLISH, RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
        assertTrue(lang.isFinishing());
        assertTrue(AppHarness.next() instanceof MainTabActivity);
        Activity again = org.robolectric.Robolectric.buildActivity(lang.getClass()).setup().get();
        android.widget.ListView lv2 = again.findViewById(R.id.multi_language_listView);
        android.view.View row = lv2.getAdapter().getView(1, null, lv2);
        assertEquals("English", ((android.widget.TextView) row.findViewById(R.id.multi_language_language_name)).getText().toString());
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.multi_language_selected_icon).getVisibility());
    }

    static boolean on(Activity a, int switchId) {
        return a.findViewById(switchId).findViewById(R.id.iv_switch_open).getVisibility() == android.view.View.VISIBLE;
    }

    @Test
    public void privacyHidingInfoAlsoHidesPhone() throws Exception {
        Activity p = tap(tap(mine("wangwu", "123456"), R.id.setting), R.id.row_privacy_setting);
        android.widget.CheckBox hide = p.findViewById(R.id.privacy_hide_personal_info_chk), tele = p.findViewById(R.id.privacy_hide_tele_chk);
        AppHarness.waitFor(() -> false, 1000);
        p.findViewById(R.id.privacy_hide_personal_info).performClick();
        assertTrue(AppHarness.waitFor(() -> hide.isChecked() && tele.isChecked(), 10000));
        assertEquals("1", AccountRoutes.userField("u3", "hide"));
        assertEquals("1", AccountRoutes.userField("u3", "hideMobile"));
        p.findViewById(R.id.privacy_hide_tele).performClick();
        assertTrue(toast(p.getString(R.string.setting_phone_tip)));
        p.findViewById(R.id.privacy_hide_personal_info).performClick();
        assertTrue(AppHarness.waitFor(() -> !hide.isChecked(), 10000));
        assertEquals("0", AccountRoutes.userField("u3", "hide"));
    }

    @Test
    public void notificationSoundSwitchedOffIsStored() throws Exception {
        Activity n = tap(tap(mine("wangwu", "123456"), R.id.setting), R.id.row_msgNotify);
        assertTrue(AppHarness.waitFor(() -> on(n, R.id.switchAcceptNewMsgSound), 10000));
        n.findViewById(R.id.row_acceptNewMsgSound).performClick();
        assertTrue(AppHarness.waitFor(() -> !on(n, R.id.switchAcceptNewMsgSound), 10000));
        assertEquals("0", AccountRoutes.userField("u3", "settings.sound"));
        assertEquals("1", AccountRoutes.userField("u3", "settings.notificationStatus"));
    }

    @Test
    public void personalQrCardCarriesUserAndTenant() throws Exception {
        Activity info = tap(mine("zhangsan", "123456"), R.id.acount_manage);
        AppHarness.waitFor(() -> text(info, R.id.detail_info_name).equals("张三"), 10000);
        Activity qr = tap(info, R.id.detail_info_qrcode_layout);
        assertEquals("张三", text(qr, R.id.qrcode_name));
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap();
        assertEquals("QRCard,u1,djpt", com.neusoft.nmaf.contact.ImageUtils.decodeQrCode(b).getText());
    }

    @Test
    public void registeredAccountLogsIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("neusoft-start", 0).edit().putBoolean("start", false).commit();
        AppHarness.launch();
        Activity reg = org.robolectric.Robolectric.buildActivity(PartyBuildingRegisterActivity.class).setup().get();
        AppHarness.next();
        type(reg, R.id.registe_name, "钱七");
        type(reg, R.id.registe_tele_num, "13900000007");
        Activity verify = tap(reg, R.id.registe_next);
        type(verify, R.id.verify_code_et, AccountRoutes.smsCode("13900000007"));
        Activity set = tap(verify, R.id.verify_code_btn);
        type(set, R.id.set_pwd_one_pwd_et, "qian7777");
        type(set, R.id.set_pwd_two_pwd_et, "qian7777");
        set.findViewById(R.id.set_pwd_finish_btn).performClick();
        assertTrue(toast("正在登陆,请稍后..."));
        assertTrue(AppHarness.login("13900000007", "qian7777") instanceof MainTabActivity);
    }

    @Test
    public void genderAndAvatarChangedAreStoredAndShown() throws Exception {
      try {
        Activity info = tap(mine("wangwu", "123456"), R.id.acount_manage);
        AppHarness.waitFor(() -> text(info, R.id.detail_info_name).equals("王五"), 10000);
        info.findViewById(R.id.detail_info_sex_layout).performClick();
        ((android.widget.RadioButton) info.findViewById(R.id.detail_info_sex_woman)).setChecked(true);
        info.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        assertTrue(AppHarness.waitFor(() -> "女".equals(AccountRoutes.userField("u3", "gender")), 10000));
        assertEquals("女", text(info, R.id.detail_info_sex));

        java.io.File pic = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Pictures/me.png");
        pic.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", pic);
        info.findViewById(R.id.user_info_avatar_layout).performClick();
        AppHarness.idle();
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        android.content.Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // the device has no crop app
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(pic)));
        assertTrue(toast(info.getString(R.string.changephotosuccess)));
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(pic.toPath()), AccountRoutes.avatar("u3")));
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) info.findViewById(R.id.detail_info_head_img)).getDrawable()).getBitmap().getWidth());

        android.content.Intent view = tap(info, R.id.detail_info_head_img).getIntent();
        String url = view.getStringArrayExtra("image_urls")[0];
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(java.util.Arrays.equals(AccountRoutes.avatar("u3"), in.readAllBytes()));
        }
      } finally {
        AccountRoutes.setUserField("u3", "gender", "男");
      }
    }

    @Test
    public void collectionRemarkEditedAndForwardOffered() throws Exception {
        Activity list = tap(mine("zhangsan", "123456"), R.id.more_collection_layout);
        android.widget.ListView lv = list.findViewById(R.id.collection_listview);
        assertTrue(AppHarness.waitFor(() -> lv.getAdapter().getCount() == 2, 10000));
        assertTrue(clickText(lv.getAdapter().getView(1, null, lv), "明天上午九点开支部会"));
        Activity detail = AppHarness.next();
        Activity edit = tap(detail, R.id.collect_detail_remark);
        type(edit, R.id.edit_info_et, "带笔记本");
        ((com.neusoft.libuicustom.SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        assertTrue(AppHarness.waitFor(edit::isFinishing, 10000));
        shadowOf(detail).receiveResult(new android.content.Intent(detail, com.neusoft.snap.activities.account.EditInfoActivity.class),
                shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("备注：带笔记本", text(detail, R.id.collect_detail_remark));
        AppHarness.waitFor(() -> false, 500);
        assertTrue(clickText(lv.getAdapter().getView(1, null, lv), "明天上午九点开支部会"));
        assertEquals("备注：带笔记本", text(AppHarness.next(), R.id.collect_detail_remark));
        ((com.neusoft.libuicustom.SnapTitleBar) detail.findViewById(R.id.collection_detail_title_bar)).getRightLayout().performClick();
        assertTrue(clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "发送给好友"));
        assertTrue(AppHarness.next() instanceof com.neusoft.snap.activities.im.SelectMembersActivity);
    }

    @Test
    public void groupQrCardCarriesGroupAndIsSaved() throws Exception {
        AppHarness.login("zhangsan", "123456");
        com.neusoft.snap.vo.GroupQRCodeVO g = new com.neusoft.snap.vo.GroupQRCodeVO();
        g.groupId = "g1";
        g.groupName = "第一党支部群";
        g.groupType = "1";
        g.groupMemberCount = 3;
        Activity qr = org.robolectric.Robolectric.buildActivity(com.neusoft.snap.activities.account.QRCodeActivity.class, new android.content.Intent()
                .putExtra("QR_CODE_IS_PERSONAL", false).putExtra("QR_CODE_GROUP_INFO", g)).setup().get();
        assertEquals("第一党支部群", text(qr, R.id.qrcode_second_line));
        android.graphics.Bitmap b = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.qrcode_qrcode)).getDrawable()).getBitmap();
        assertEquals("GroupQRCard,{\"groupId\":\"g1\",\"groupType\":1},djpt", com.neusoft.nmaf.contact.ImageUtils.decodeQrCode(b).getText());
        AppHarness.advance(100);
        qr.findViewById(R.id.qrcode_save_btn).performClick();
        assertTrue(toast(qr.getString(R.string.qrcode_save_picture_path, com.neusoft.snap.config.AppConfig.getImageSaveDir().getAbsolutePath())));
        assertEquals(1, com.neusoft.snap.config.AppConfig.getImageSaveDir().listFiles().length);
    }

    @Test
    public void fingerprintUnlocksOrTellsThatNoneIsEnrolled() throws Exception {
        org.robolectric.shadows.ShadowFingerprintManager fp = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.hardware.fingerprint.FingerprintManager.class));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_FINGERPRINT, true);
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        try {
            Activity secure = tap(tap(mine("lisi", "123456"), R.id.setting), R.id.row_finger_print_setting);
            secure.findViewById(R.id.row_finger_print_management).performClick();
            assertTrue(on(secure, R.id.finger_print_management_btn));
            assertTrue(com.neusoft.snap.security.screenlock.config.FingerPrintUtil.isFingerPrintEnabled());
            org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup();
            android.app.Dialog d = com.neusoft.snap.security.screenlock.config.FingerPrintUnlockDialog.getInstance();
            assertTrue(d != null && d.isShowing());
            fp.authenticationSucceeds();
            AppHarness.idle();
            assertTrue(!d.isShowing());
            fp.setDefaultFingerprints(0);
            org.robolectric.Robolectric.buildActivity(MainTabActivity.class).setup();
            assertTrue(AppHarness.shown(false).contains(secure.getString(R.string.finger_print_check_no_finger_print_text)));
        } finally {
            com.neusoft.snap.security.screenlock.config.FingerPrintUtil.setFingerPrintEnabled(false);
        }
    }

    @Test
    public void cacheClearedAndNewNameShownOnMineTab() throws Exception {
        java.io.File junk = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        java.nio.file.Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        MainTabActivity main = mine("lisi", "123456");
        assertTrue(AppHarness.waitFor(() -> text(main, R.id.cache_size).startsWith("3."), 10000));
        main.findViewById(R.id.clear_cache).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals("0B", text(main, R.id.cache_size));
        assertTrue(AppHarness.waitFor(() -> !junk.exists(), 10000));
        try {
            Activity info = tap(main, R.id.acount_manage);
            AppHarness.waitFor(() -> text(info, R.id.detail_info_name).equals("李四"), 10000);
            Activity edit = tap(info, R.id.detail_info_name_layout);
            type(edit, R.id.edit_info_et, "李思");
            ((com.neusoft.libuicustom.SnapTitleBar) edit.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
            assertTrue(AppHarness.waitFor(edit::isFinishing, 10000));
            shadowOf(info).receiveResult(new android.content.Intent(info, com.neusoft.snap.activities.account.EditInfoActivity.class),
                    shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
            assertEquals("李思", text(main, R.id.tv_account));
        } finally {
            AccountRoutes.setUserField("u2", "userName", "李四");
        }
    }

    @Test
    public void groupApplyRejectedWithReason() throws Exception {
        AppHarness.login("zhangsan", "123456");
        com.google.gson.JsonObject ap = stubserver.ImRoutes.apply("u2", "g1");
        com.neusoft.snap.reponse.ApplyGroupResponse r = new com.google.gson.Gson().fromJson(ap, com.neusoft.snap.reponse.ApplyGroupResponse.class);
        Activity e = org.robolectric.Robolectric.buildActivity(com.neusoft.snap.activities.account.EditInfoActivity.class,
                new android.content.Intent().putExtra("APPLY_GROUP_REFUSE_INFO", r)).setup().get();
        type(e, R.id.edit_info_et, "请先联系支部书记");
        ((com.neusoft.libuicustom.SnapTitleBar) e.findViewById(R.id.edit_info_title_bar)).getRightLayout().performClick();
        assertTrue(AppHarness.waitFor(e::isFinishing, 10000));
        assertEquals("2", ap.get("status").getAsString());
        assertEquals("请先联系支部书记", ap.get("rejectMessage").getAsString());
        Activity seen = org.robolectric.Robolectric.buildActivity(e.getClass(), new android.content.Intent().putExtra("APPLY_GROUP_REFUSE_INFO",
                new com.google.gson.Gson().fromJson(ap, r.getClass()))).setup().get();
        assertEquals("请先联系支部书记", text(seen, R.id.edit_info_et));
        assertTrue(!seen.findViewById(R.id.edit_info_et).isEnabled());
    }
}

/*
 * Sets up the app process: MultiDex is installed first, then every process registers with
 * NeuSdkApplication and the crash handler. Only the main process goes on to start the map SDK,
 * screen-lock prefs, push registration, the RTC event forwarder, a screen on/off receiver and the
 * sound player. Static contact lists are shared across the process for any code to read and
 * change. The RTC engine is created lazily by initRtcEngine around the single forwarder, and
 * bindActivity points that forwarder at an activity, so both need onCreate to have run in the main
 * process first.
 */
package com.neusoft.snap;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.huawei.android.pushagent.api.PushManager;
import com.neusoft.libuicustom.utils.ConfigUtils;
import com.neusoft.nmaf.base.NMafApplication;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.CrashHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.sdk.NeuSdkApplication;
import com.neusoft.snap.activities.teleconfrence.BaseEngineEventHandlerActivity;
import com.neusoft.snap.activities.teleconfrence.RtcEventForwarder;
import com.neusoft.snap.receivers.ScreenOnOffReceiver;
import com.neusoft.snap.security.screenlock.lock.ScreenLockPrefs;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.SoundPlayer;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.List;

public class SnapApplication extends NMafApplication {

    public static float screenDensity;

    public static Context appContext;/* 获取context */
    /**
     * Returned as-is by getContacts, so callers see and change the live list, not a copy.
     */
    public static List<ContactsInfoVO> contacts = new ArrayList<>();
    ScreenOnOffReceiver screenReceiver = null;
    public static List<ContactsInfoVO> getContacts() {
        return contacts;
    }

    /**
     * Appends without checking for duplicates, so adding the same contact twice leaves two
     * entries.
     */
    public static void addContacts(List<ContactsInfoVO> addContacts){
        contacts.addAll(addContacts);
    }
    public static void removeContactByUserId(String userId){
        for(int i=0;i<contacts.size();i++){
            ContactsInfoVO contact = contacts.get(i);
            if (contact.getUserId().equals(userId)){
                contacts.remove(contact);
                // Steps back after a removal so the element that shifted into slot i is checked
                // too; with matches at indexes 2 and 3, the second would otherwise be skipped.
                i--;
            }
        }
    }

    public static List<ContactsInfoVO> selectedContacts=new ArrayList<ContactsInfoVO>();

    public static List<ContactsInfoVO> otherContacts =new ArrayList<ContactsInfoVO>();



    private  RtcEngine rtcEngine;
    private RtcEventForwarder eventHandler = null;


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex is installed here, right after super and before onCreate, so classes from the
        // secondary dex files can be loaded before any app code runs.
        super.attachBaseContext(base);
        //解决一个方法数超过65535次错误
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        NeuSdkApplication.onRegister(this);
        //异常处理
        CrashHandler.getInstance().init(getApplicationContext());
        String curProcessName = SnapUtils.getProcessNameByPid(
                getApplicationContext(), Process.myPid());
        // Other processes also start this Application; only the process named after the package
        // does the full setup below, the rest just log.
        if (curProcessName != null && (curProcessName.equalsIgnoreCase(getApplicationContext().getPackageName()))) {
            UIEventManager.getInstance();
            SDKInitializer.initialize(SnapApplication.this);
            // 初始化锁屏密码
            ScreenLockPrefs.init(appContext);

            /**
             * 注册华为推送信息
             */
            if (CommonUtils.isEqual(Build.MANUFACTURER, "")) {
                PushManager.requestToken(this);
            } else {// 小米
                MiPushClient.registerPush(this, ConfigUtils.getString(this,""), ConfigUtils.getString(this,""));
            }

            // 视频会议的实现
            eventHandler = new RtcEventForwarder();

            screenReceiver = new ScreenOnOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SCREEN_ON");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("android.intent.action.USER_PRESENT");
            // Screen on and off broadcasts only reach receivers registered in code, which is why
            // this receiver is registered here and not in the manifest.
            registerReceiver(screenReceiver, filter);

            try {
                SoundPlayer.getInstance(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Log.e("snap_im", "enter the service process!");
        }
    }

    public void initRtcEngine(String meetingId){
        // Created once, so later calls keep the first engine and ignore their meetingId; if create
        // throws, rtcEngine stays null and the next call tries again.
        if(rtcEngine==null) {
            try {
                rtcEngine = RtcEngine.create(getApplicationContext(), meetingId, eventHandler);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public RtcEngine getRtcEngine(){
        return rtcEngine;
    }

    public void bindActivity(BaseEngineEventHandlerActivity activity) {
        // eventHandler is only assigned in the main-process branch of onCreate, so this must not
        // run before that.
        eventHandler.setActivity(activity);
    }

}

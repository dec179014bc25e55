/*
 * Base activity for the video live screens. It creates and starts a LiveHelper in onCreate and
 * calls the subclass's onLayoutReady once after the first global layout pass. 500 ms after
 * onPostCreate it asks for the microphone, camera and storage permissions one at a time.
 * Permission results form a chain: granting audio (code 2) asks for camera (3), and granting
 * camera asks for storage (4) and makes sure the helper is started. Any denial finishes the
 * activity. Subclasses free their resources in releaseResources, which runs before the framework's
 * onDestroy, and the accessors expose the helper's RTC engine, session and status.
 */
package com.neusoft.snap.videolive;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.videolive.core.LiveHelper;
import com.neusoft.videolive.core.LiveSession;
import com.neusoft.videolive.core.LiveStatus;

import io.agora.rtc.RtcEngine;

/**
 * 视频直播基类Activity
 */
public abstract class LiveBaseActivity extends NmafFragmentActivity {

    /**
     * Null until startLiveHelper runs; then shared by all accessors below.
     */
    protected LiveHelper liveHelper;

    /**
     * Synchronized with getLiveHelper. Only the first call creates the helper; later calls from
     * checkPermission and onRequestPermissionsResult see a non-null field and do nothing.
     */
    public synchronized void startLiveHelper() {
        if (liveHelper == null) {
            liveHelper = new LiveHelper(getApplicationContext());
            liveHelper.start();
            liveHelper.waitForReady();
        }
    }

    public synchronized LiveHelper getLiveHelper() {
        return liveHelper;
    }

    /**
     * 初始化布局监听器.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLiveHelper();

        // Listens on the content root, so onLayoutReady runs only after the subclass's content
        // view has been laid out.
        final View rootView = findViewById(android.R.id.content);
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // The listener removes itself so onLayoutReady fires only once;
                                // the method name before API 16 differs, hence the branch.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }

                                onLayoutReady();
                            }
                        });
       }

    /** 初始化，需要确保布局已经就绪. */
    protected abstract void onLayoutReady();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs 500 ms later on the main thread's handler; skipped if the activity is already
        // finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing())
                    return;
                checkPermissions();
                int version = Build.VERSION.SDK_INT;
            }
        }, 500);
    }
    private boolean checkPermissions() {
        // && short-circuits, so only the first missing permission is requested here; the rest are
        // requested from onRequestPermissionsResult as each grant arrives. Example: audio granted
        // and camera missing gives request code 3, and storage is not checked yet.
        if(checkPermission(android.Manifest.permission.RECORD_AUDIO,2) && checkPermission(android.Manifest.permission.CAMERA,3) && checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,4)) {
            return  true;
        } else {
            return false;
       }
   }
    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the framework's own teardown.
        releaseResources();

        super.onDestroy();
    }

    /** 释放资源. */
    protected abstract void releaseResources();

    /** 关闭IME. */
    public final void closeIME(View v) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The token comes from the view's window, so the view must be attached; clearFocus then
        // drops focus, unlike closeIMEWithoutFocus.
        IBinder token = v.getWindowToken();
        imm.hideSoftInputFromWindow(token, 0);
        v.clearFocus();
    }

    /** 关闭IME，目标控件保留焦点. */
    public final void closeIMEWithoutFocus(View v) {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        IBinder token = v.getWindowToken();
        imm.hideSoftInputFromWindow(token, 0);
    }
 
    /**
     * Returns true only when the permission is already granted; otherwise it starts an
     * asynchronous request using type as the request code and returns false. An already-granted
     * camera permission also makes sure the helper is started.
     */
    public boolean checkPermission(String permission,int type){
        if(ContextCompat.checkSelfPermission(this,permission)  !=  PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[] {permission}, type);
            return false;
        } else {
            if(Manifest.permission.CAMERA.equals(permission)){
                startLiveHelper();
            }
            return true;
        }
	}

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // Codes match the type arguments used in checkPermissions: 2 audio, 3 camera, 4 storage.
        // An empty grantResults counts as a denial and finishes the activity.
        switch(requestCode){
            case 2:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    checkPermission(Manifest.permission.CAMERA, 3);
                }else{
                    finish();
                }
                break;
            case 3:
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    // The storage request above is asynchronous, so the helper start does not wait
                    // for its answer.
                    startLiveHelper();
                }else{
                   finish();
                }
                break;
            case 4:
                if(!(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED)){
                   finish();
                }
                break;
       default :
           break;
       }
    }
    /**
     * Gets rtc engine.
     *
     * @return the rtc engine
     */
    protected RtcEngine getRtcEngine() {
        // Delegates to the helper created by startLiveHelper.
        return getLiveHelper().getRtcEngine();
    }

    protected final LiveHelper getHelper() {
        return getLiveHelper();
    }

    /**
     * Gets live session.
     *
     * @return the live session
     */
    protected final LiveSession getLiveSession() {
        return getLiveHelper().getLiveSession();
    }

    /**
     * Gets live status.
     *
     * @return the live status
     */
    protected final LiveStatus getLiveStatus() {
        return getLiveHelper().getLiveStatus();
    }
}

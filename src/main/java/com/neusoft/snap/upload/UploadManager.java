/*
 * Runs queued file uploads one at a time and reports their progress. Tasks enter a shared
 * synchronized list through enqueue. When the static uploading flag is clear, a task is posted to
 * uploadHandler, whose handleMessage calls doUpload. doUpload posts the task's request, and its
 * callbacks update the task, record the state through sendUploadEvent (database write plus UIEvent
 * broadcast), clear the flag and call startNextUpload. startNextUpload posts the first waiting
 * task in list order. cancelUpload, retryUpload and removeTask find tasks by id and change their
 * state or remove them.
 */
package com.neusoft.snap.upload;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传处理管理器
 * 上传状态 2：上传中 3：上传完成 4：上传失败 5：已取消 6：等待上传
 */
public class UploadManager {

    /**
     * Created lazily by getInstance; every other member here except eventOnUploadMsg is static.
     */
    private static UploadManager instance = null;


    /**
     * Set when a task is posted to uploadHandler and cleared when doUpload or one of its callbacks
     * ends the task. enqueue and retryUpload post only while it is false, so tasks start one after
     * another rather than together.
     */
    private static boolean uploading = false;

    /**
     * 单例方法
     *
     * @return 单例
     */
    public synchronized static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 上传任务队列
     */
    private static List<UploadTaskVO> uploadQueue = Collections
            .synchronizedList(new ArrayList<UploadTaskVO>());

    /**
     * 将信息加入队列
     *
     * @param obj 上传任务
     */
    public static synchronized void enqueue(UploadTaskVO obj) {
        if (uploadQueue == null) {
            uploadQueue = Collections
                    .synchronizedList(new ArrayList<UploadTaskVO>());
        }
        // contains uses UploadTaskVO.equals, which compares task ids, so a task whose id is
        // already queued is ignored.
        if (obj != null && !uploadQueue.contains(obj)) {
            // 如果加入队列时任务为正在上传,则改为等待上传
            if (2 == obj.getUploadState()) {
                obj.setUploadState(6);
            }
            uploadQueue.add(obj);
            // Only a waiting task (6) is started here. A task added in state 4 or 5 stays in the
            // queue until retryUpload marks it 6. While another upload runs, a waiting task is
            // left for startNextUpload.
            if (6 == obj.getUploadState() && !uploading) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = obj;
                uploadHandler.sendMessage(msg);
                uploading = true;
            }

        }
    }

    /**
     * 根据uuid从队列里移除对象
     *
     * @param uuid 上传任务id
     */
    public static synchronized void removeTask(String uuid) {
        // Removes only the first entry with a matching id and returns; null entries are skipped
        // and an unknown id changes nothing.
        if (uploadQueue == null || uploadQueue.size() <= 0) {
            return;
        }
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadTaskVO utv = uploadQueue.get(i);
            if (utv == null) {
                continue;
            }
            if (TextUtils.equals(utv.getUploadTaskID(), uuid)) {
                uploadQueue.remove(i);
                return;
            }
        }
    }

    /**
     * 上传消息处理器
     */
    static Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                UploadTaskVO uploadTaskVO = (UploadTaskVO) msg.obj;
                doUpload(uploadTaskVO);
            }
        }
    };

    /**
     * 更新数据库并通过UIEventManager广播上传消息
     *
     * @param uploadId 上传任务id
     */
    public static void sendUploadEvent(String uploadId, int uploadMsgType, String uploadMsg, int uploadProgress) {
        // Persists the state before broadcasting it. Listeners read the values under the four keys
        // set below, as eventOnUploadMsg does. The type follows the state codes: 2 progress, 3
        // done, 4 failed with uploadMsg as the reason, 5 cancelled.
        SnapDBManager.getInstance(SnapApplication.getInstance()).updateUploadTask(uploadId, uploadMsgType, uploadMsg,
                uploadProgress);
        UIEvent event = new UIEvent();
        event.setType(UIEventType.UploadMsg);
        event.putData("uploadMsgType", uploadMsgType);
        event.putData("uploadId", uploadId);
        event.putData("uploadMsg", uploadMsg);
        event.putData("uploadProgress", uploadProgress);
        UIEventManager.getInstance().broadcast(event);
    }

    /**
     * 取消正处于上传中的任务
     *
     * @param uuid 上传任务id
     */
    public static synchronized void cancelUpload(String uuid) {
        // State 5 makes doUpload and startNextUpload skip a task that is waiting or already
        // posted. A running request is also aborted through its stored handle.
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadTaskVO utv = uploadQueue.get(i);
            if (utv == null) {
                continue;
            }
            if (TextUtils.equals(utv.getUploadTaskID(), uuid)) {
                utv.setUploadState(5);
                RequestHandle requestHandle = utv.getRequestHandle();
                if (requestHandle != null) {
                    requestHandle.cancel(true);
                }
                return;
            }
        }
    }

    /**
     * 重新上传
     *
     * @param uuid 上传任务id
     */
    public static synchronized void retryUpload(String uuid) {
        // Puts the task back to 6 and posts it only if nothing is uploading. Otherwise it waits
        // until startNextUpload, which scans from the front of the queue, reaches it. An unknown
        // id changes nothing.
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadTaskVO utv = uploadQueue.get(i);
            if (utv == null) {
                continue;
            }
            if (TextUtils.equals(utv.getUploadTaskID(), uuid)) {
                utv.setUploadState(6);
                if (!uploading) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = utv;
                    uploadHandler.sendMessage(msg);
                    uploading = true;
                }
                return;
            }
        }
    }

    /**
     * 处理取消上传的事件
     */
    @UIEventHandler(UIEventType.UploadMsg)
    public synchronized void eventOnUploadMsg(UIEvent event) {
        // Only type 5 acts, cancelling the matching task as cancelUpload does. The uploadProgress
        // cast unboxes, so the event must carry an Integer under that key, as sendUploadEvent
        // always does.
        int uploadMsgType = event.getInt("uploadMsgType");
        String uploadId = (String) event.getData("uploadId");
        String uploadMsg = (String) event.getData("uploadMsg");
        int uploadProgress = (Integer) event.getData("uploadProgress");
        if (5 == uploadMsgType) {
            for (int i = 0; i < uploadQueue.size(); i++) {
                UploadTaskVO utv = uploadQueue.get(i);
                if (utv == null) {
                    continue;
                }
                if (TextUtils.equals(utv.getUploadTaskID(), uploadId)) {
                    utv.setUploadState(5);
                    RequestHandle requestHandle = utv.getRequestHandle();
                    if (requestHandle != null) {
                        requestHandle.cancel(true);
                    }
                    return;
                }
            }
        }
    }

    /**
     * 上传完成或者失败后开始下一个上传任务
     */
    private static void startNextUpload(UploadTaskVO uploadTaskVO) {
        // Posts the first task in queue order whose state is 6 and sets uploading again. If none
        // is waiting the flag stays false, so the next enqueue or retryUpload starts its task
        // directly.
        if (uploadQueue == null || uploadQueue.size() <= 0) {
            return;
        }
        for (int i = 0; i < uploadQueue.size(); i++) {
            UploadTaskVO utv = uploadQueue.get(i);
            if (utv == null) {
                continue;
            }
            if (6 == utv.getUploadState()) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = utv;
                uploadHandler.sendMessage(msg);
                uploading = true;
                return;
            }
        }
    }

    /**
     * 文件上传处理方法
     *
     * @param uploadTaskVO 上传任务数据实体类
     */
    private static void doUpload(final UploadTaskVO uploadTaskVO) {
        if (uploadTaskVO == null) {
            return;
        }
        // A task cancelled after it was posted is skipped, and the queue moves on.
        if (5 == uploadTaskVO.getUploadState()) {
            uploading = false;
            startNextUpload(uploadTaskVO);
            return;
        }
        // A missing file fails at once with state 4 and progress 0, with no network call, and the
        // queue moves on.
        File mFile = new File(uploadTaskVO.getUploadFileUrl());
        if (!mFile.exists()) {
            sendUploadEvent(uploadTaskVO.getUploadTaskID(),
                    4,
                    StringResources.getString(R.string.upload_pic_not_exist), 0);
            uploadTaskVO.setUploadState(4);
            uploading = false;
            // 开始下一个上传任务
            startNextUpload(uploadTaskVO);
            return;
        }
        // 获取参数param
        Gson gson = new Gson();
        // uploadParams holds the RequestParams that the UploadTaskVO constructor serialized to
        // JSON, so it is read back into the same type.
        RequestParams param = gson.fromJson(uploadTaskVO.getUploadParams(), RequestParams.class);
        RequestHandle mRequestHandle = RequestHelper
                .postWithTenantParam(uploadTaskVO.getUploadUrl(), param, new JsonResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                        //接口返回信息
                        String errcode = JsonUtils.getString(response, "errcode");
                        String errmsg = JsonUtils.getString(response, "errmsg");
                        if (TextUtils.equals("0", errcode)) {
                            // 删除数据库对应条目
                            SnapDBManager.getInstance(SnapApplication.getInstance())
                                    .deleteUploadTask(uploadTaskVO.getUploadTaskID());
                            // 删除队列中此对象
                            removeTask(uploadTaskVO.getUploadTaskID());
                            uploadTaskVO.setUploadState(3);
                            uploadTaskVO.setUploadProgress(100);

                            sendUploadEvent(uploadTaskVO.getUploadTaskID(),
                                    3, "", 100);
                        } else {
                            SnapDBManager.getInstance(SnapApplication.getInstance())
                                    .updateUploadTask(uploadTaskVO.getUploadTaskID(),
                                            4,
                                            errmsg, 0);
                            uploadTaskVO.setUploadState(4);
                            uploadTaskVO.setUploadProgress(0);
                            uploadTaskVO.setUploadMsg(errmsg);
                            sendUploadEvent(uploadTaskVO.getUploadTaskID(),
                                    4,
                                    errmsg, 0);
                        }
                        uploading = false;
                        // 开始下一个上传任务
                        startNextUpload(uploadTaskVO);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        super.onProgress(bytesWritten, totalSize);
                        // Reports beyond the total are dropped. Percent truncates: 512 of 2048
                        // bytes gives 25.0, so progress is 25; 999 of 1000 gives 99.9, so progress
                        // is 99. Progress reaches 100 only when every byte is written.
                        if (bytesWritten > totalSize) {
                            return;
                        }
                        // 获取上传的进度数据
                        double percent = bytesWritten * 1.0 / totalSize * 100;
                        int progress = (int) percent;
                        uploadTaskVO.setUploadProgress(progress);
                        uploadTaskVO.setUploadState(2);
                        sendUploadEvent(uploadTaskVO.getUploadTaskID(), 2, "", progress);
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled task stays in the queue at progress 0, so retryUpload can
                        // find it later; the queue then moves on as it does after a failure.
                        uploadTaskVO.setUploadState(5);
                        uploadTaskVO.setUploadProgress(0);
                        sendUploadEvent(uploadTaskVO.getUploadTaskID(), 5, "", 0);
                        uploading = false;
                        // 开始下一个上传任务
                        startNextUpload(uploadTaskVO);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        String errMsg = StringResources.getString(R.string.upload_failed);
                        uploadTaskVO.setUploadState(4);
                        uploadTaskVO.setUploadProgress(0);
                        uploadTaskVO.setUploadMsg(errMsg);
                        sendUploadEvent(uploadTaskVO.getUploadTaskID(), 4, errMsg, 0);
                        SnapDBManager.getInstance(SnapApplication.getInstance())
                                .updateUploadTask(uploadTaskVO.getUploadTaskID(), 4,
                                        errMsg, 0);
                        uploading = false;
                        // 开始下一个上传任务
                        startNextUpload(uploadTaskVO);
                    }
                });
        // The handle is stored only after postWithTenantParam returns. A cancel before then finds no
        // handle and only changes the state.
        uploadTaskVO.setRequestHandle(mRequestHandle);
    }
}

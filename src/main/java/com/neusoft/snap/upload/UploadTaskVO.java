package com.neusoft.snap.upload;

import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;

import java.io.Serializable;
import java.util.UUID;

/**
 * 上传任务实体类
 */
public class UploadTaskVO implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = -7995717179024306707L;

    /**
     * 上传任务id
     */
    private String uploadTaskID;

    /**
     * 上传目的id
     */
    private String uploadTargetID;

    /**
     * 上传类型
     */
    private String uploadTargetType;

    /**
     * 上传路径id
     */
    private String uploadPathID;

    /**
     * 上传接口路径
     */
    private String uploadUrl;

    /**
     * 上传参数
     */
    private String uploadParams;

    /**
     * 上传状态 2：上传中
     * 3：上传完成
     * 4：上传失败
     * 5：已取消
     * 6：等待上传
     */
    private int uploadState;

    /**
     * 文件路径
     */
    private String uploadFileUrl;

    /**
     * 文件名
     */
    private String uploadFileName;

    /**
     * 文件总大小
     */
    private long uploadFileLength;

    /**
     * 上传进度
     */
    private int uploadProgress;

    /**
     * 上传的当前位置
     */
    private long uploadCurrentPos;

    /**
     * 上传失败信息
     */
    private String uploadMsg;

    /**
     * 请求句柄
     */
    private RequestHandle requestHandle;

    /**
     * 表id
     */
    private Long id;


    /**
     * 有参构造方法
     *
     * @param uploadTargetID   上传目的id
     * @param uploadTargetType 上传类型
     * @param uploadUrl        接口路径
     * @param params           参数
     * @param fileUri          文件路径
     * @param fileName         文件名
     * @param uploadPathId     上传路径id
     */
    public UploadTaskVO(String uploadTargetID, String uploadTargetType,
                        String uploadUrl, RequestParams params, String fileUri,
                        String fileName, String uploadPathId) {
        // Each new task gets a random UUID. equals compares only this id, so the queue and the
        // adapter use it to tell when the same task is added twice.
        this.uploadTaskID = UUID.randomUUID().toString();
        this.uploadTargetID = uploadTargetID;
        this.uploadTargetType = uploadTargetType;
        this.uploadUrl = uploadUrl;
        // Parameters are kept as a JSON string so the object holds only plain values. doUpload
        // turns the string back into RequestParams with Gson before sending.
        this.uploadParams = JsonUtils.toJson(params);
        // UploadManager.enqueue starts a task at once only when its state is 6 and nothing else is
        // uploading.
        this.uploadState = 6;//加入队列时状态为等待中
        this.uploadFileUrl = fileUri;
        // Length and position start at 0. This constructor never reads the file, so nothing here
        // checks that fileUri exists.
        this.uploadFileLength = 0L;
        this.uploadProgress = 0;
        this.uploadFileName = fileName;
        this.uploadCurrentPos = 0;
        // The message starts empty rather than null, because the adapter puts it straight into a
        // TextView.
        this.uploadMsg = "";
        this.uploadPathID = uploadPathId;
    }

    /**
     * 有参构造方法
     *
     * @param id               id
     * @param uploadTaskID     上传任务id
     * @param uploadTargetID   上传目的id
     * @param uploadPathID     上传路径id
     * @param uploadTargetType 上传类型
     * @param uploadUrl        接口路径
     * @param uploadParams     参数
     * @param uploadState      上传状态
     * @param uploadFileUrl    文件路径
     * @param uploadFileLength 文件总大小
     * @param uploadProgress   上传进度
     * @param uploadCurrentPos 上传的当前位置
     * @param uploadFileName   文件名
     * @param uploadMsg        上传失败信息
     */
    public UploadTaskVO(Long id, String uploadTaskID, String uploadTargetID,
                        String uploadPathID, String uploadTargetType,
                        String uploadUrl, String uploadFileName,
                        String uploadParams, int uploadState, String uploadFileUrl,
                        long uploadFileLength, int uploadProgress,
                        long uploadCurrentPos, String uploadMsg) {
        // Rebuilds a task from stored values. Every field is taken as given, state included, and
        // requestHandle stays null until doUpload sets it. In the signature, uploadFileName comes
        // before uploadParams, unlike the parameter list above.
        super();
        this.id = id;
        this.uploadTaskID = uploadTaskID;
        this.uploadTargetID = uploadTargetID;
        this.uploadPathID = uploadPathID;
        this.uploadTargetType = uploadTargetType;
        this.uploadUrl = uploadUrl;
        this.uploadFileName = uploadFileName;
        this.uploadParams = uploadParams;
        this.uploadState = uploadState;
        this.uploadFileUrl = uploadFileUrl;
        this.uploadFileLength = uploadFileLength;
        this.uploadProgress = uploadProgress;
        this.uploadCurrentPos = uploadCurrentPos;
        this.uploadMsg = uploadMsg;
    }

    /**
     * 无参构造
     */
    public UploadTaskVO() {

    }

    /**
     * 重写equals()方法 根据上传任务id判断是否相等
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadTaskVO) {
            UploadTaskVO vo = (UploadTaskVO) o;
            // Equality rests only on uploadTaskID, and this task's id must be set. A task built
            // with the no-arg constructor and given no id throws NullPointerException here.
            return this.getUploadTaskID().equals(vo.getUploadTaskID());
        }
        // For null or any other type this is always false, because Object.equals compares
        // identity.
        return super.equals(o);
    }

    /**
     * @return 获取uploadTaskID
     */
    public String getUploadTaskID() {
        return uploadTaskID;
    }

    /**
     * @param uploadTaskID
     *            设置uploadTaskID
     */
    public void setUploadTaskID(String uploadTaskID) {
        this.uploadTaskID = uploadTaskID;
    }

    /**
     * @return 获取uploadTargetID
     */
    public String getUploadTargetID() {
        return uploadTargetID;
    }

    /**
     * @param uploadTargetID
     *            设置uploadTargetID
     */
    public void setUploadTargetID(String uploadTargetID) {
        this.uploadTargetID = uploadTargetID;
    }

    /**
     * @return 获取uploadTargetType
     */
    public String getUploadTargetType() {
        return uploadTargetType;
    }

    /**
     * @param uploadTargetType
     *            设置uploadTargetType
     */
    public void setUploadTargetType(String uploadTargetType) {
        this.uploadTargetType = uploadTargetType;
    }

    /**
     * @return 获取uploadUrl
     */
    public String getUploadUrl() {
        return uploadUrl;
    }

    /**
     * @param uploadUrl
     *            设置uploadUrl
     */
    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    /**
     * @return 获取uploadParams
     */
    public String getUploadParams() {
        return uploadParams;
    }

    /**
     * @param uploadParams
     *            设置uploadParams
     */
    public void setUploadParams(String uploadParams) {
        this.uploadParams = uploadParams;
    }

    /**
     * @return 获取uploadState
     */
    public int getUploadState() {
        return uploadState;
    }

    /**
     * @param uploadState
     *            设置uploadState
     */
    public void setUploadState(int uploadState) {
        // Any int is stored without a check. UploadManager and the adapter act only on the state
        // codes they test for.
        this.uploadState = uploadState;
    }

    /**
     * @return 获取uploadFileUrl
     */
    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    /**
     * @param uploadFileUrl
     *            设置uploadFileUrl
     */
    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    /**
     * @return 获取uploadFileLength
     */
    public long getUploadFileLength() {
        return uploadFileLength;
    }

    /**
     * @param uploadFileLength
     *            设置uploadFileLength
     */
    public void setUploadFileLength(long uploadFileLength) {
        this.uploadFileLength = uploadFileLength;
    }

    /**
     * @return 获取uploadProgress
     */
    public int getUploadProgress() {
        return uploadProgress;
    }

    /**
     * @param uploadProgress
     *            设置uploadProgress
     */
    public void setUploadProgress(int uploadProgress) {
        // Holds a whole percentage. onProgress in UploadManager keeps it between 0 and 100.
        this.uploadProgress = uploadProgress;
    }

    /**
     * @return 获取uploadCurrentPos
     */
    public long getUploadCurrentPos() {
        return uploadCurrentPos;
    }

    /**
     * @param uploadCurrentPos
     *            设置uploadCurrentPos
     */
    public void setUploadCurrentPos(long uploadCurrentPos) {
        this.uploadCurrentPos = uploadCurrentPos;
    }

    /**
     * @return 获取uploadFileName
     */
    public String getUploadFileName() {
        return uploadFileName;
    }

    /**
     * @param uploadFileName
     *            设置uploadFileName
     */
    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    /**
     * @return 获取uploadMsg
     */
    public String getUploadMsg() {
        return uploadMsg;
    }

    /**
     * @param uploadMsg
     *            设置uploadMsg
     */
    public void setUploadMsg(String uploadMsg) {
        this.uploadMsg = uploadMsg;
    }

    /**
     * @return 获取请求句柄
     */
    public RequestHandle getRequestHandle() {
        return requestHandle;
    }

    /**
     * @param requestHandle 设置请求句柄
     */
    public void setRequestHandle(RequestHandle requestHandle) {
        // doUpload sets the handle once the request has started. cancelUpload and eventOnUploadMsg
        // use it to abort that request.
        this.requestHandle = requestHandle;
    }

    /**
     * @return 获取id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id 设置id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return 获取uploadPathID
     */
    public String getUploadPathID() {
        return uploadPathID;
    }

    /**
     * @param uploadPathID 设置uploadPathID
     */
    public void setUploadPathID(String uploadPathID) {
        this.uploadPathID = uploadPathID;
    }
}

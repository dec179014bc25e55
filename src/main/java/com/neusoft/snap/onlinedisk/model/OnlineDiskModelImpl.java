/*
 * Implements the online-disk operations against the server: listing, searching, deleting, moving,
 * renaming, existence checks, downloads, preview downloads, saving to the personal disk and
 * queuing uploads. Most public methods check connectivity, choose a personal or group endpoint
 * from the module string ("onlineDiskPersonal", "onlineDiskGroup" or "shareMode"), fill
 * RequestParams and pass an asynchronous handler to RequestHelper, which later reports through the
 * caller's callback. Delete and move chain two requests, directories first and files second, and
 * share refused and lastStepHandler so that a server refusal at either step ends the chain with
 * the server's message. Downloads write a ".tmp" file inside a per-item local directory, checked
 * by isInsideDir, and rename it once the transfer succeeds.
 */
package com.neusoft.snap.onlinedisk.model;

import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.FileResponseHandler;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.aisearch.AiSearchHelper;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.onlinedisk.common.FileUrls;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.common.OnlineDiskConstants;
import com.neusoft.snap.onlinedisk.util.LogUtil;
import com.neusoft.snap.onlinedisk.util.NetworkStorage;
import com.neusoft.snap.upload.UploadManager;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.TokenUtils;
import com.neusoft.snap.vo.FileSaveParamsVO;
import com.neusoft.snap.vo.FileVO;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineDiskModelImpl implements OnlineDiskApi {
    
    /**
     * Lists one folder level. The personal module sends only parentId. Any other module sends
     * parentId plus either the user1/user2 pair (when type is "user") or groupId. On errcode "0"
     * the callback receives parsed entries, the admin ids, the quota (sizeLimit) and the usage
     * (totalUsed).
     */
    @Override
    public void fetchFileList(final String module,
            String parentId,
            final String type,
            String groupId,
            String user1,
            String user2,
            final BatchCallback callback) {
        RequestParams params = new RequestParams();
        // The network check happens before any request is built, so an offline device gets the
        // network_error message right away and no handler is created.
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }

        String url;
        // Only the exact "onlineDiskPersonal" value selects the personal URL. Every other value,
        // including null, falls through to the alternate URL.
        if (TextUtils.equals("onlineDiskPersonal",
            module)) {
            url = FileUrls.FILE_LIST_URL;
            params.put("parentId", parentId);
        } else {
            url = FileUrls.FILE_LIST_ALT_URL;
            params.put("parentId", parentId);
            if (TextUtils.equals("user",
                type)) {
                params.put("user1", user1);
                params.put("user2", user2);
            } else {
                params.put("groupId", groupId);
            }
        }

        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errCode = JsonUtils.getString(response, "errcode");
                    String errMsg = JsonUtils.getString(response, "errmsg");
                    // errcode is compared as a string, so a missing errcode never matches "0" and
                    // the response is treated as a server refusal carrying errmsg.
                    if (TextUtils.equals("0", errCode)) {
                        long sizeLimit = JsonUtils.getLong(response,
                            "sizeLimit");
                        long totalUsed = JsonUtils.getLong(response,
                            "totalUsed");
                        List<String> admins = new ArrayList<String>();
                        // "admins" arrives as a string holding JSON array text, not as a nested
                        // array. When it is empty the admin list stays empty. Otherwise each
                        // element is added through toString.
                        String adminsJson = JsonUtils.getString(response,
                            "admins");
                        if (!TextUtils.isEmpty(adminsJson)) {
                            JSONArray adminArray = new JSONArray(adminsJson);
                            for (int i = 0; i < adminArray.length(); i++) {
                                admins.add(adminArray.get(i).toString());
                            }
                        }
                        // This calls the private parser below, not FileUtils.parseFileList, which
                        // searchFiles uses.
                        List<FileVO> files = parseFileList(response);
                        callback.onSuccess(files,
                            admins,
                            sizeLimit,
                            totalUsed);
                    } else {
                        callback.onFailure(errMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_list_failed));
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_list_failed));
            }
        });
    }
    
    /**
     * 解析云盘的目录与文件
     */
    private List<FileVO> parseFileList(JSONObject response) {
        List<FileVO> files = new ArrayList<FileVO>();
        
        try {
            JSONArray dirs = JsonUtils.getJSONArray(response,
                "dir");
            for (int i = 0; i < dirs.length(); i++) {
                FileVO vo = new FileVO();
                JSONObject object = (JSONObject) dirs.get(i);
                vo.setFileType("dir");
                // The directory fields use getString, which throws when a key is absent. Only
                // "creator" goes through JsonUtils.getString.
                vo.setFileAmount(object.getString("fileAmount"));
                vo.setId(object.getString("id"));
                vo.setName(object.getString("name"));
                vo.setOrderNumber(object.getString("orderNumber"));
                vo.setOwner(object.getString("owner"));
                vo.setCreator(JsonUtils.getString(object, "creator"));
                vo.setParent(object.getString("parent"));
                files.add(vo);
            }
            
            JSONArray fs = JsonUtils.getJSONArray(response,
                "file");
            for (int i = 0; i < fs.length(); i++) {
                FileVO vo = new FileVO();
                JSONObject object = (JSONObject) fs.get(i);
                // File entries carry both id and uid. Delete and move pass uid for files but id
                // for directories.
                vo.setFileType("file");
                vo.setCompressed(object.getString("compressed"));
                vo.setDescription(object.getString("description"));
                vo.setId(object.getString("id"));
                vo.setUid(object.getString("uid"));
                vo.setName(object.getString("name"));
                vo.setOwner(object.getString("owner"));
                vo.setPath(object.getString("path"));
                vo.setPreview(object.getString("preview"));
                vo.setPublisherName(object.getString("publisherName"));
                vo.setSizeInBytes(object.getString("sizeInBytes"));
                vo.setType(object.getString("type"));
                vo.setUid(object.getString("uid"));
                vo.setUploadTime(object.getString("uploadTime"));
                vo.setIsImage(object.getString("isImage"));
                files.add(vo);
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return files;
    }
    
    /**
     * Deletes a mixed selection in two server calls: first the directory ids as "pathIds", then,
     * only after the server accepts that, the file uids as "ids". The personal and group modules
     * differ only in their URLs. Any other module sends no request and never calls the callback.
     */
    public void deleteFiles(String module,
            List<FileVO> files,
            final SimpleCallback callback) {
        
        final ArrayList<String> dirIds = new ArrayList<String>();
        final ArrayList<String> fileIds = new ArrayList<String>();
        
        // Both parameter sets are final so the anonymous handler can fill and send paramsFile once
        // the first response arrives.
        final RequestParams params = new RequestParams();
        final RequestParams paramsFile = new RequestParams();
        
        // A null list returns without calling the callback, and this happens before the network
        // check.
        if (files == null) {
            return;
        }
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        
        // Directories are identified by id and files by uid. An entry with any other file type is
        // skipped and is not sent in either request.
        for (FileVO vo : files) {
            if (TextUtils.equals("dir",
                vo.getFileType())) {
                dirIds.add(vo.getId());
            } else if (TextUtils.equals("file",
                vo.getFileType())) {
                fileIds.add(vo.getUid());
            }
        }
        
        if (TextUtils.equals("onlineDiskPersonal",
            module)) {
            // CommonUtils.join builds the comma-separated id list for this request. Example:
            // directory ids a and b become "a,b".
            params.put("pathIds",
                CommonUtils.join(dirIds,
                    ",",
                    ""));
            RequestHelper.getHandle(FileUrls.DELETE_DIR_URL,
                params,
                new JsonResponseHandler() {
                
                @Override
                public void onSuccess(final int statusCode, final JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // A refused directory step already reported errmsg, so returning here means
                    // the file request is never sent.
                    if (refused(response, callback)) {
                        return;
                    }
                    
                    // The file step is built inside the success handler, so files are removed only
                    // after their directories are handled. Its outcome, through lastStepHandler,
                    // is the single result the caller sees.
                    paramsFile.put("ids",
                        CommonUtils.join(fileIds,
                            ",",
                            ""));
                    RequestHelper.getHandle(FileUrls.DELETE_URL,
                        paramsFile,
                        lastStepHandler(callback, StringResources.getString(R.string.deletetaskunsuccess)));
                }
                
                @Override
                public void onFailure(Throwable error, String content) {
                    // A transport failure on the directory step reports the fixed delete-failure
                    // text, and the file step is never sent.
                    callback.onFailure(StringResources.getString(R.string.deletetaskunsuccess));
                }
            });
        } else if (TextUtils.equals("onlineDiskGroup",
            module)) {
            // Same two-step sequence as the personal branch, pointed at the alternate directory
            // and file delete URLs.
            params.put("pathIds",
                CommonUtils.join(dirIds,
                    ",",
                    ""));
            RequestHelper.getHandle(FileUrls.DELETE_DIR_ALT_URL,
                params,
                new JsonResponseHandler() {
                
                @Override
                public void onSuccess(final int statusCode, final JSONObject response) {
                    super.onSuccess(statusCode, response);
                    if (refused(response, callback)) {
                        return;
                    }
                    
                    paramsFile.put("ids",
                        CommonUtils.join(fileIds,
                            ",",
                            ""));
                    RequestHelper.getHandle(FileUrls.DELETE_ALT_URL,
                        paramsFile,
                        lastStepHandler(callback, StringResources.getString(R.string.deletetaskunsuccess)));
                }
                
                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFailure(StringResources.getString(R.string.deletetaskunsuccess));
                }
            });
        }
        
    }
    
    /**
     * Searches by keyword "k". Parameters are chosen the same way as in fetchFileList: the
     * personal module sends only the keyword, and other modules add user1/user2 or groupId
     * depending on type.
     */
    public void searchFiles(String module,
            String keyword,
            String type,
            String groupId,
            String user1,
            String user2,
            final ListCallback callback) {
        RequestParams params = new RequestParams();
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }

        String url;
        if (TextUtils.equals("onlineDiskPersonal",
            module)) {
            url = FileUrls.SEARCH_URL;
            params.put("k",
                keyword);
        } else {
            url = FileUrls.SEARCH_ALT_URL;
            params.put("k",
                keyword);
            if (TextUtils.equals("user",
                type)) {
                params.put("user1", user1);
                params.put("user2", user2);
            } else {
                params.put("groupId", groupId);
            }
        }
            
        RequestHelper.getHandle(url, params, new JsonResponseHandler() {
            
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                super.onSuccess(statusCode, response);
                try {
                    String errCode = JsonUtils.getString(response,
                        "errcode");
                    String errMsg = JsonUtils.getString(response,
                        "errmsg");
                    if (TextUtils.equals("0", errCode)) {
                        // Unlike fetchFileList, this uses FileUtils.parseFileList, and the
                        // callback receives only the list, with no quota or admin data.
                        List<FileVO> files = FileUtils.parseFileList(response);
                        callback.onSuccess(files);
                    } else {
                        callback.onFailure(errMsg);
                    }
                } catch (Exception e) {
                    // Parsing exceptions and transport failures both report the list-failure text.
                    e.printStackTrace();
                    callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_list_failed));
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_list_failed));
            }
        });
    }
    
    /**
     * Moves a mixed selection into parentId with the same two-step chain as deleteFiles.
     * Directories go as "pathIds" with "parentId", then files go as "ids" with "pathId" set to the
     * same target. A null list or an unknown module ends without calling the callback.
     */
    @Override
    public void batchMove(String module,
            String parentId,
            List<FileVO> files,
            final SimpleCallback callback) {
        final ArrayList<String> dirIds = new ArrayList<String>();
        final ArrayList<String> fileIds = new ArrayList<String>();
        
        final RequestParams params = new RequestParams();
        final RequestParams paramsFile = new RequestParams();
        if (files == null) {
            return;
        }
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        
        // The split matches deleteFiles: directories by id, files by uid, and unmarked entries are
        // ignored.
        for (FileVO vo : files) {
            if (TextUtils.equals("dir",
                vo.getFileType())) {
                dirIds.add(vo.getId());
            } else if (TextUtils.equals("file",
                vo.getFileType())) {
                fileIds.add(vo.getUid());
            }
        }
        
        if (TextUtils.equals("onlineDiskPersonal",
            module)) {
            params.put("pathIds",
                CommonUtils.join(dirIds,
                    ",",
                    ""));
            params.put("parentId", parentId);
            RequestHelper.getHandle(FileUrls.MOVE_DIR_URL,
                params,
                new JsonResponseHandler() {
                
                @Override
                public void onSuccess(final int statusCode, final JSONObject response) {
                    super.onSuccess(statusCode, response);
                    // Stopping here keeps files in place when the server refuses the directory
                    // move, so the selection is never left half-moved by a second request.
                    if (refused(response, callback)) {
                        return;
                    }
                    
                    paramsFile.put("ids",
                        CommonUtils.join(fileIds,
                            ",",
                            ""));
                    // parentId is read inside the handler. This compiles because the parameter is
                    // effectively final.
                    paramsFile.put("pathId", parentId);
                    RequestHelper.getHandle(FileUrls.MOVE_URL,
                        paramsFile,
                        lastStepHandler(callback, StringResources.getString(R.string.online_disk_move_folder_failed)));
                }
                
                @Override
                public void onFailure(Throwable error, String content) {
                    callback.onFailure(StringResources.getString(R.string.online_disk_move_folder_failed));
                }
            });
        } else if (TextUtils.equals("onlineDiskGroup",
            module)) {
            params.put("pathIds",
                CommonUtils.join(dirIds,
                    ",",
                    ""));
            params.put("parentId", parentId);
            // The group branch differs only in using the alternate move URLs for both steps.
            RequestHelper.getHandle(FileUrls.MOVE_DIR_ALT_URL,
                params,
                new JsonResponseHandler() {
                
                @Override
                public void onSuccess(final int statusCode, final JSONObject response) {
                    super.onSuccess(statusCode, response);
                    if (refused(response, callback)) {
                        return;
                    }
                    paramsFile.put("ids",
                        CommonUtils.join(fileIds,
                            ",",
                            ""));
                    paramsFile.put("pathId", parentId);
                    RequestHelper.getHandle(FileUrls.MOVE_ALT_URL,
                        paramsFile,
                        lastStepHandler(callback, StringResources.getString(R.string.online_disk_move_folder_failed)));
                }
                
                @Override
                public void onFailure(Throwable error, String content) {
                    // A transport failure on the directory step reports the move-folder failure
                    // text, and files are not attempted.
                    callback.onFailure(StringResources.getString(R.string.online_disk_move_folder_failed));
                }
            });
        }
        
    }
    
    /** True when the answer's errcode is not 0; the callback then gets its errmsg. */
    private static boolean refused(JSONObject response, SimpleCallback callback) {
        if (TextUtils.equals("0", JsonUtils.getString(response, "errcode"))) {
            return false;
        }
        callback.onFailure(JsonUtils.getString(response, "errmsg"));
        return true;
    }

    /** Handler of a batch's file request, its last step: success only when the server accepts it. */
    private static JsonResponseHandler lastStepHandler(final SimpleCallback callback, final String failMsg) {
        return new JsonResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                // The callback receives exactly one call here, either onSuccess or the refusal
                // message.
                if (!refused(response, callback)) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure(failMsg);
            }
        };
    }
    
    /**
     * Asks the server whether the file with the item's uid still exists and passes the server's
     * integer "exist" code to onErrorCode, leaving the caller to interpret it. Network loss, a
     * null item, a missing "exist" key and transport failures all go to onErrorMessage instead.
     */
    @Override
    public void checkFileExist(String module, final FileVO vo, final FailureCallback callback) {
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onErrorMessage(StringResources.getString(R.string.network_error));
            return;
        }
        
        if (vo == null) {
            callback.onErrorMessage("");
            return;
        }
        String uid = vo.getUid();
        String userId = vo.getOwner();
        // The mobile URL is the default. The personal and share modules switch to the other
        // existence URL, so the group module keeps the mobile one.
        String url = ImUrls.getMobileFileExistUrl();
        if (TextUtils.equals("onlineDiskPersonal",
            module)
            || TextUtils.equals("shareMode",
                module)) {
            url = ImUrls.getFileExistUrl();
        }
        RequestParams params = new RequestParams();
        params.put("id",
            uid);
        // Only share mode adds the owner as "userId". The personal module sends the uid alone.
        if (TextUtils.equals("shareMode",
            module)) {
            params.put("userId",
                userId);
        }
        RequestHelper.postWithTenantParam(url,
            params,
            new JsonResponseHandler() {
            
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    int exist = response.getInt("exist");
                    // 此状态码时清除本地的云盘权限
                    if (PanManager.ErrorCodes.errorCode4020 == exist) {
                        UserProfileManager.getInstance().setPanPermit("0");
                    }
                    callback.onErrorCode(exist);
                } catch (JSONException e) {
                    callback.onErrorMessage("");
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(final Throwable error, final String content) {
                callback.onErrorMessage("");
            }
        });
        
    }
    
    /**
     * Downloads an item into FileUtils.getLocalFileDir(id) and returns the request handle so the
     * caller can cancel it. Every early exit returns null, and all but the null-item case call the
     * callback first. Share mode adds shareId to the request. The group module uses the alternate
     * download URL.
     */
    @Override
    public RequestHandle downloadFile(String module,
            FileVO vo,
            String shareId,
            final TransferCallback callback) {
        if (vo == null) {
            return null;
        }
        final String savePathId = vo.getId();
        String uid = vo.getUid();
        final String fileName = vo.getName();
        RequestParams params = new RequestParams();
        params.put("id",
            uid);
        if (TextUtils.equals("shareMode",
            module)) {
            params.put("shareId", shareId);
        }
        File localDir = FileUtils.getLocalFileDir(savePathId);
        // Both the final name and the ".tmp" name must resolve inside the item's directory. A name
        // such as "../x" is rejected before any file is touched.
        if (!isInsideDir(localDir, fileName) || !isInsideDir(localDir, fileName + ".tmp")) {
            callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
            return null;
        }
        // Data is written to a ".tmp" file and renamed only on success, so an interrupted transfer
        // never leaves a file under the real name.
        File file = new File(FileUtils.getLocalFileDir(savePathId),
                fileName + ".tmp");
        try {
            long freeSize = NetworkStorage.getAvailableStorage();
            long fsize = CommonUtils.toLong(vo.getSizeInBytes());
            // The check requires free space of at least half the file size. Example: with 100
            // units free, a 150-unit file passes because 200 is not below 150, while a 250-unit
            // file fails.
            if (freeSize * 2 < fsize) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_storage_not_enough));
                return null;
            }
            
            // Any earlier ".tmp" file is removed and a fresh empty one is created, so the handler
            // always starts writing from zero bytes.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onAuthRequired();
            return null;
        }
        
        // Connectivity is checked only after the local file is prepared, so an offline attempt can
        // leave an empty ".tmp" file behind.
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return null;
        }
        
        String url = FileUrls.DOWNLOAD_URL;
        if (TextUtils.equals("onlineDiskGroup",
            module)) {
            url = FileUrls.DOWNLOAD_ALT_URL;
        }
        
        RequestHandle fileRequestHandler = RequestHelper.getHandle(url,
            params,
            new FileResponseHandler(file,
                false, false) {
            
            @Override
            public void onFailure(final int statusCode, Header[] headers,
                    Throwable throwable, File file) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The rename's boolean result is not checked. The callback receives the directory
                // path, not the path of the file.
                file.renameTo(new File(FileUtils.getLocalFileDir(savePathId),
                    fileName));
                callback.onSuccess(FileUtils.getLocalFileDir(savePathId).getAbsolutePath());
            }
            
            @Override
            public void onProgress(long current, long total) {
                // The superclass call is kept before forwarding so FileResponseHandler's own
                // progress handling still runs.
                super.onProgress(current, total);
                callback.onProgress(current, total);
            }
            
            @Override
            public void onCancel() {
                callback.onCanceled();
            }
        });
        
        return fileRequestHandler;
    }
    
    /**
     * Copies one item into the personal disk by posting a JSON list with a single FileSaveParamsVO
     * under "params". A null item returns without calling the callback.
     */
    @Override
    public void saveToPersonalDisk(FileVO vo, final SimpleCallback callback) {
        if (vo == null) {
            return;
        }
        
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        
        List<FileSaveParamsVO> saveParams = new ArrayList<FileSaveParamsVO>();
        RequestParams params = new RequestParams();
        saveParams.add(new FileSaveParamsVO(vo.getId(),
            vo.getName(),
            "0",
            vo.getSizeInBytes(),
            "0"));
        params.put("params",
            JsonUtils.toJson(saveParams));
        
        RequestHelper.postWithTenantParam(FileUrls.BATCH_UPLOAD_URL,
            params,
            new JsonResponseHandler() {
            
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A missing errcode defaults to -1 and falls into the generic save-failure
                    // branch.
                    int code = JsonUtils.getInt(response,
                        "errcode",
                        -1);
                    JsonUtils.getString(response,
                        "errmsg");
                    if (code == 0) {
                        callback.onSuccess();
                    } else if (OnlineDiskConstants.ERROR_CODE_4017 == code) {
                        // 超过网盘空间限制
                        callback.onFailure(StringResources.getString(R.string.online_disk_model_exceed_pan_limit));
                    } else {
                        callback.onFailure(StringResources.getString(R.string.online_disk_model_save_file_failed));
                    }
                } catch (Exception e) {
                    // An exception here is only printed, so the callback gets no result.
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_save_file_failed));
            }
        });
    }
    
    /**
     * Fetches details for one file by id and maps the response's "file" object onto a FileVO
     * through JsonUtils.fromJson. When type is "user" it sends user1 and user2. Otherwise it sends
     * the user2 argument under the "groupId" key.
     */
    @Override
    public void fetchFileInfo(String id,
            String type,
            String user1,
            String user2,
            final ItemCallback callback) {
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        RequestParams params = new RequestParams();
        
        params.put("",
            id);
        if (TextUtils.equals("user",
            type)) {
            params.put("user1", user1);
            params.put("user2", user2);
        } else {
            params.put("groupId", user2);
        }
        RequestHelper.getHandle(FileUrls.FILE_INFO_URL,
            params,
            new JsonResponseHandler() {
            
            @Override
            public void onSuccess(final int statusCode, final JSONObject response) {
                try {
                    int code = JsonUtils.getInt(response,
                        "errcode",
                        -1);
                    JsonUtils.getString(response,
                        "errmsg");
                    if (code == 0) {
                        // getJSONObject throws when "file" is absent, and the catch below turns
                        // that into the file-info failure message.
                        JSONObject object = response.getJSONObject("file");
                        FileVO file = JsonUtils.fromJson(object.toString(),
                            FileVO.class);
                        // A null conversion result is treated as a failure, so onItemSuccess only
                        // ever receives a non-null item.
                        if (file != null) {
                            callback.onItemSuccess(file);
                        } else {
                            callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_info_failed));
                        }
                    } else {
                        callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_info_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_info_failed));
                }
                
            }
            
            @Override
            public void onFailure(Throwable error, String content) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_fecth_file_info_failed));
            }
        });
        
    }
    
    /**
     * Renames a file or a directory. The module string (here called type) selects the personal or
     * alternate URLs, and the item's file type selects the file or directory endpoint. Files are
     * addressed by uid with "filename", and directories by id as "pathId" with "dirName".
     */
    @Override
    public void renameFile(String type, FileVO vo, String name, final SimpleCallback callback) {
        // The message is resolved once and captured, so the null-item path and the
        // transport-failure path report the same text.
        final String failMsg = StringResources.getString(R.string.online_disk_model_rename_failed);
        if (vo == null) {
            callback.onFailure(failMsg);
            return;
        }
        
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        
        // The URL stays empty unless both the module and the file type match one of the four
        // combinations below.
        String url = "";
        RequestParams params = new RequestParams();

        
        if (TextUtils.equals("onlineDiskPersonal",
            type)) {
            if (TextUtils.equals("file",
                vo.getFileType())) {
                // 文件重新命名
                url = FileUrls.RENAME_URL;
                params.put("", vo.getUid());
                // The new name is URL-encoded before being placed in the parameters, so the value
                // the server receives has been encoded once here.
                params.put("filename", URLEncoder.encode(name));
            } else if (TextUtils.equals("dir",
                vo.getFileType())) {
                url = FileUrls.RENAME_DIR_URL;
                params.put("pathId", vo.getId());
                params.put("dirName", URLEncoder.encode(name));
            }
        } else if (TextUtils.equals("onlineDiskGroup",
            type)) {
            if (TextUtils.equals("file",
                vo.getFileType())) {
                // 文件重新命名
                url = FileUrls.RENAME_ALT_URL;
                params.put("", vo.getUid());
                params.put("filename", URLEncoder.encode(name));
            } else if (TextUtils.equals("dir",
                vo.getFileType())) {
                url = FileUrls.RENAME_DIR_ALT_URL;
                params.put("pathId", vo.getId());
                params.put("dirName", URLEncoder.encode(name));
            }
        }
        
        RequestHelper.getHandle(url,
            params,
            new JsonResponseHandler() {
            
            @Override
            public void onSuccess(final JSONObject response) {
                super.onSuccess(response);
                
                String errcode = JsonUtils.getString(response,
                    "errcode");
                String errorMsg = JsonUtils.getString(response,
                    "errmsg");
                // A server refusal passes errmsg. Only transport failures use the fixed
                // rename-failure text.
                if (TextUtils.equals(errcode,
                    "0")) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(errorMsg);
                }
            }
            
            @Override
            public void onFailure(final Throwable error, final String content) {
                super.onFailure(error, content);
                callback.onFailure(failMsg);
            }
        });
    }
    
    /**
     * Builds an UploadTaskVO for a local file, queues it in UploadManager and saves it through
     * SnapDBManager, then returns the same object. The target folder goes as "pathId" and the file
     * as "mfiles". If the file cannot be found, the error is logged and the task is still built
     * and queued.
     */
    public UploadTaskVO addUploadJob(String path,
            String module,
            String pathId,
            String chatType,
            String groupId,
            String user1,
            String user2) {
        UploadTaskVO taskVO = null;
        final File file = new File(path);
        RequestParams params = new RequestParams();
        String chatId = null;
        params.put("pathId", pathId);
        try {
            params.put("mfiles", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogUtil.logError("addUploadJob", "FileNotFoundException");
        }
        if (TextUtils.equals("onlineDiskPersonal",
            module)) {
            // Personal uploads use user1 as the chat id, a fixed "psersonalPan" task type and the
            // simple upload URL.
            chatId = user1;
            taskVO = new UploadTaskVO(chatId,
                "psersonalPan",
                ImUrls.getSimpleUploadUrl(),
                params,
                path,
                file.getName(),
                pathId);
            
        } else if (TextUtils.equals("onlineDiskGroup",
            module)) {
            // Group-module uploads pass chatType through. A "group" chat targets groupId. Any
            // other chat type sends both users and uses user2 as the chat id, against the base
            // upload URL.
            if (TextUtils.equals("group",
                chatType)) {
                chatId = groupId;
                params.put("groupId", groupId);
            } else {
                params.put("user1", user1);
                chatId = user2;
                params.put("user2", user2);
            }
            taskVO = new UploadTaskVO(chatId,
                chatType,
                ImUrls.getSimpleUploadBaseUrl(),
                params,
                path,
                file.getName(),
                pathId);
        }
        
        // The task is queued before it is saved, so UploadManager can begin work before the
        // database record exists.
        UploadManager manager = UploadManager.getInstance();
        manager.enqueue(taskVO);
        SnapDBManager.getInstance(SnapApplication.getInstance()).saveUploadTask(taskVO);
        
        return taskVO;
    }
    
    /**
     * Downloads the item's preview through the URL in getPreview, with the same path, storage and
     * ".tmp" steps as downloadFile. The request waits for an asynchronous token and is then stored
     * in the static AiSearchHelper.request while it runs.
     */
    @Override
    public void downloadPreviewFile(final FileVO currentFile, final TransferCallback callback) {
        // The shared handle is cleared first so nothing refers to a previous request during the
        // setup checks below.
        AiSearchHelper.request = null;
        final String savePathId = currentFile.getId();
        
        final String fileName = currentFile.getName();
        File localDir = FileUtils.getLocalFileDir(savePathId);
        if (!isInsideDir(localDir, fileName) || !isInsideDir(localDir, fileName + ".tmp")) {
            callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
            return;
        }
        final File file = new File(FileUtils.getLocalFileDir(savePathId),
                fileName + ".tmp");
        try {
            long freeSize = NetworkStorage.getAvailableStorage();
            long fsize = CommonUtils.toLong(currentFile.getSizeInBytes());
            if (freeSize * 2 < fsize) {
                callback.onFailure(StringResources.getString(R.string.online_disk_model_storage_not_enough));
                return;
            }
            
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onAuthRequired();
            return;
        }
        
        if (!NetworkStorage.isNetworkConnected()) {
            callback.onFailure(StringResources.getString(R.string.network_error));
            return;
        }
        
        // The "{urlToken}" placeholder is removed and the fetched token is appended at the end of
        // the URL. Example: ".../p?t={urlToken}" becomes ".../p?t=" followed by the token.
        final String previewUrl = currentFile.getPreview().replace("{urlToken}", "");
        // An item whose preview URL is empty after the placeholder is removed reports a download
        // failure, and no token is requested.
        if (TextUtils.isEmpty(previewUrl)) {
            callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
            return;
        }
        
        TokenUtils.getToken(new TokenUtils.TokenCallback() {
            
            @Override
            public void onGetTokenSuccess(String token) {
                // The handle is published only after the token arrives, so until then other code
                // sees a null AiSearchHelper.request.
                AiSearchHelper.request = RequestHelper.getHandle(previewUrl + token, null,
                        new FileResponseHandler(file, false, false) {
                        
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                Throwable throwable, File file) {
                            callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
                            // Every terminal path (failure, success, cancel) resets the shared
                            // handle to null, so a non-null value means a preview transfer is in
                            // flight.
                            AiSearchHelper.request = null;
                        }
                        
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, File file) {
                            // The ".tmp" file is renamed to the item's current name, and the
                            // callback again receives the directory path, not the file path.
                            file.renameTo(new File(FileUtils.getLocalFileDir(savePathId),
                                currentFile.getName()));
                            callback.onSuccess(FileUtils.getLocalFileDir(savePathId).getAbsolutePath());
                            AiSearchHelper.request = null;
                        }
                        
                        @Override
                        public void onProgress(long current, long total) {
                            super.onProgress(current, total);
                            callback.onProgress(current, total);
                        }
                        
                        @Override
                        public void onCancel() {
                            callback.onCanceled();
                            AiSearchHelper.request = null;
                        }
                    });
            }
            
            @Override
            public void onStart() {
                
            }
            
            @Override
            public void onGetTokenFailed(String message) {
                // Token failure ends with the download-failure text. The empty ".tmp" file created
                // earlier stays on disk.
                callback.onFailure(StringResources.getString(R.string.online_disk_model_download_failed));
            }
        });
    }
    
    /**
     * Returns true only if the name resolves to a path inside dir after canonicalisation. It
     * returns false for null input and when canonicalisation throws.
     */
    private static boolean isInsideDir(File dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            // The separator is appended before comparing so that a sibling directory is not
            // accepted. Example: with base "/d/a", the target "/d/ab/f" starts with "/d/a" but not
            // with "/d/a/", so it is rejected.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
}

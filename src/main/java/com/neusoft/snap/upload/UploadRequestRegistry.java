package com.neusoft.snap.upload;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件上传请求注册
 *
 */
public class UploadRequestRegistry {

    /**
     * 上传请求句柄注册表
     */
    public static ConcurrentHashMap<String, RequestHandle> requestHandles = new ConcurrentHashMap<String, RequestHandle>();

}

/*
 * Holds the online-disk endpoint addresses, each formed by appending a path to one of two bases
 * from ImUrls: the personal-file root, or the root base url for the ALT variants. The strings are
 * computed once, when the class is initialized, so a later change to either base does not reach
 * them.
 */
package com.neusoft.snap.onlinedisk.common;

import com.neusoft.nmaf.im.api.ImUrls;

/**
 * 网盘业务中使用的url
 */
public class FileUrls {

    public static String FILE_LIST_URL = ImUrls.getPersonalFileRoot()
            + "filelist";

    /**
     * Same filelist path as FILE_LIST_URL but under the root base url; every ALT field pairs with
     * a personal-root field in this way.
     */
    public static String FILE_LIST_ALT_URL = ImUrls.getRootBaseUrl()
            + "filelist";

    public static String RENAME_URL = ImUrls.getPersonalFileRoot() + "rename";

    public static String RENAME_DIR_URL = ImUrls.getPersonalFileRoot()
            + "renamedir";

    public static String RENAME_ALT_URL = ImUrls.getRootBaseUrl() + "rename";

    public static String RENAME_DIR_ALT_URL = ImUrls.getRootBaseUrl()
            + "renamedir";

    public static String DELETE_DIR_URL = ImUrls.getPersonalFileRoot()
            + "mdeletedir";

    public static String DELETE_URL = ImUrls.getPersonalFileRoot() + "mdelete";

    public static String DELETE_DIR_ALT_URL = ImUrls.getRootBaseUrl()
            + "mdeletedir";

    public static String DELETE_ALT_URL = ImUrls.getRootBaseUrl() + "mdelete";

    public static String MOVE_DIR_URL = ImUrls.getPersonalFileRoot()
            + "mmovedir";

    public static String MOVE_URL = ImUrls.getPersonalFileRoot() + "mmove";

    public static String MOVE_DIR_ALT_URL = ImUrls.getRootBaseUrl()
            + "mmovedir";

    public static String DOWNLOAD_URL = ImUrls.getPersonalFileRoot()
            + "download";

    public static String DOWNLOAD_ALT_URL = ImUrls.getRootBaseUrl()
            + "download";

    public static String MOVE_ALT_URL = ImUrls.getRootBaseUrl() + "mmove";

    public static String SEARCH_URL = ImUrls.getPersonalFileRoot() + "search";

    public static String SEARCH_ALT_URL = ImUrls.getRootBaseUrl() + "search";

    /**
     * Unlike the other endpoints, batch upload exists only under the personal-file root, and its
     * path has two segments.
     */
    public static String BATCH_UPLOAD_URL = ImUrls.getPersonalFileRoot() + "uploadfile/batch";

    /**
     * File info has no personal-root counterpart and is built on the root base url even though its
     * name lacks the ALT suffix.
     */
    public static String FILE_INFO_URL = ImUrls.getRootBaseUrl() + "fileInfo";


}

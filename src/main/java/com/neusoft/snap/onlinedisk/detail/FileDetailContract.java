/*
 * Defines the callbacks a file detail screen must offer: rendering a FileVO, each stage of a
 * download (start, progress, success, failure, cancel, missing permission), switching between the
 * open and download areas, and showing messages.
 */
package com.neusoft.snap.onlinedisk.detail;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

/**
 * 文件详情的契约类
 */

public interface FileDetailContract {

    /**
     * FileDetailActivity and NetFileDetailActivity both implement this view, and each casts its
     * presenter to OnlineDiskDetailPresenter.
     */
    interface FileDetailView extends BaseView {
        /**
         * 展示文件详情
         */
        void showFileInfo(FileVO file);

        /**
         * 下载中
         */
        void showDownloading();

        /**
         * 下载进度变化
         */
        void updateDownloadProgress(long downloadedBytes, long totalBytes);

        /**
         * 下载成功
         */
        void onDownloadSuccess(String path);

        /**
         * 下载失败
         */
        void onDownloadFailed(String message);

        /**
         * A plain text toast. FileDetailActivity leaves its body empty, while
         * NetFileDetailActivity shows the message.
         */
        void showToast(String s);

        /**
         * 下载取消
         */
        void onDownloadCanceled();

        /**
         * 显示消息
         */
        void showMessage(String message);

        /**
         * 显示错误消息
         */
        void showErrorMessage(String message);

        /**
         * 显示打开布局
         */
        void showOpenLayout();

        /**
         * 显示下载布局
         */
        void showDownloadLayout();

        /**
         * 恢复下载前的界面状态并进行权限相关处理
         */
        void onAuthRequired();
    }

}

/*
 * View contract for the move screen. The presenter pushes folder listings through showFileList and
 * failure text through showError, in addition to what BaseView declares.
 */
package com.neusoft.snap.onlinedisk.move;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

/**
 * 文件移动
 */
public interface MoveFileContract {

    interface MoveFileView extends BaseView {

        /**
         * 显示文件列表（文件夹）
         *
         * @param files
         */
        void showFileList(List<FileVO> files);

        /**
         * 显示错误信息
         *
         * @param error
         */
        void showError(String error);


    }

}

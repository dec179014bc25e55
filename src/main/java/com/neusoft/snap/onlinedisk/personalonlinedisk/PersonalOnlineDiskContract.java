/*
 * Defines the callbacks the personal disk presenter uses to update its page: storage usage, upload
 * tasks, toast messages and the file list.
 */
package com.neusoft.snap.onlinedisk.personalonlinedisk;

import com.neusoft.androidlib.mvp.BaseView;
import com.neusoft.snap.upload.UploadTaskVO;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public interface PersonalOnlineDiskContract {

	interface PersonalDiskView extends BaseView {
		void updateStorage(long capacityLimit, long totalCapacity);
		void showUploadTask(UploadTaskVO uploadTaskVO);
		void showToast(String msg);
		void showFiles(List<FileVO> files);
	}
}

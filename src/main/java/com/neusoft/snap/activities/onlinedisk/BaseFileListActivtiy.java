/*
 * Common state for the online-disk file list screens: current user, parent folder id, sort order,
 * used space, size limit and the list and header views. It also holds two comparators that order
 * FileVO items by upload time. Both comparators move items without an upload time to the end and
 * compare the remaining times as strings, one in ascending order and one in descending order.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.snap.vo.FileVO;

import java.util.Comparator;

public class BaseFileListActivtiy extends NmafFragmentActivity {

    Animation rotateAnim;
    public long totalUsed;     // 已经使用大小
    public String currentUid;        // 当前登录用户uid
    public String parentId = "0";          // 文件列表对应的目录父id
    public LinearLayout contentLayout;  // 文件列表的容器
    public TextView headerTitleView;    // 顶部文件夹显示名称
    public ImageView arrowView;      // 更改排序方式
    public TextView countView;      // 文件夹文件个数
    public long sizeLimit = -1;
    /**
     * Lists start out with the descending sort key.
     */
    public String sortOrder = PanManager.sortDescKey;
    public String title;
    public LinearLayout sortLayout;
    public ImageView sortIcon;
    public TextView multiButton, createButton;
    Animation rotateAnimation;
    /**
     * 按上传时间比较 升序
     */
    public static final class UploadTimeAscComparator implements
            Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            // This is a raw Comparator: each element is cast to FileVO, so sorting a list that
            // holds other element types throws ClassCastException.
            return compareByUploadTime((FileVO) object1, (FileVO) object2);
        }

        public int compareByUploadTime(FileVO o1, FileVO o2) {
            if (o2.getUploadTime() == null || o1.getUploadTime() == null){
                // When a null is involved the result is (o1 null ? 1 : 0) - (o2 null ? 1 : 0). If
                // only o1 is null the result is 1 and o1 goes last; if only o2 is null it is -1;
                // if both are null it is 0. Entries without a time therefore sort after all dated
                // ones.
                return (o1.getUploadTime() == null ? 1 : 0) - (o2.getUploadTime() == null ? 1 : 0);
            }

            // Upload times are Strings compared character by character, so this order follows time
            // order only when all values share one fixed-width format.
            return o1.getUploadTime().compareTo(o2.getUploadTime());
        }
    }

    /**
     * 按上传时间比较 降序
     */
    public static final class UploadTimeDescNaturalComparator implements
            Comparator {
        @Override
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            return compareByUploadTimeNatural((FileVO) object1, (FileVO) object2);
        }

        public int compareByUploadTimeNatural(FileVO o1, FileVO o2) {
            if (o2.getUploadTime() == null || o1.getUploadTime() == null){
                // Same null rule as the ascending comparator, so undated entries stay at the end
                // even in descending order.
                return (o1.getUploadTime() == null ? 1 : 0) - (o2.getUploadTime() == null ? 1 : 0);
            }
            // The arguments are swapped compared with the ascending comparator, which reverses the
            // order.
            return o2.getUploadTime().compareTo(o1.getUploadTime());

        }
    }
}

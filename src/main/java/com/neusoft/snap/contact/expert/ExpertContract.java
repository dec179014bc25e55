package com.neusoft.snap.contact.expert;

import java.util.List;

/**
 * 专家列表界面MVP协议接口定义
 */
public interface ExpertContract {
    /**
     * View side of the expert list. The loading dialog methods come from BaseView.
     */
    interface ExpertView extends com.neusoft.androidlib.mvp.BaseView {
        /**
         * 显示提示消息
         *
         * @param message 消息内容
         */
        public void showToast(String message);

        /**
         * 显示专家列表
         *
         * @param groups 专家分组列表
         */
        public void showExpertList(List<ExpertGroupVO> groups);
    }
}

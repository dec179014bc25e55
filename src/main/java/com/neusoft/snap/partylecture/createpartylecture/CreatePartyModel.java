/*
 * Declares the asynchronous create call: createParty posts the given parameters, returns an
 * HttpRequestHandle and reports progress through the four callback methods onStart, onSuccess,
 * onFailure and onFinish.
 */
package com.neusoft.snap.partylecture.createpartylecture;

import com.neusoft.nmaf.network.http.HttpRequestHandle;
import com.neusoft.nmaf.network.http.RequestParams;

/**
 * 创建党课Model接口.
 */

public interface CreatePartyModel {

    /**
     * 回调接口CreatePartyModelCallback
     */
    interface CreatePartyModelCallback {

        void onStart();

        void onSuccess(CreatePartyInfo info);

        void onFailure(String err);

        void onFinish();
    }

    /**
     * 创建
     *
     * @param rp  参数类
     * @param callback 回调
     */
    public HttpRequestHandle createParty(RequestParams rp, CreatePartyModelCallback callback);
}

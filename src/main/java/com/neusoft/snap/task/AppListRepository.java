/*
 * Declares the app-list fetch: string parameters go in, a handle that can be cancelled comes back,
 * and results arrive through the four callback methods.
 */
package com.neusoft.snap.task;

import com.neusoft.nmaf.network.http.RequestHandle;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public interface AppListRepository {
    RequestHandle fetchAppList(ConcurrentHashMap<String, String> params, AppListCallback callback);

    interface AppListCallback {
        void onStart();

        void onError(String msg);

        void onFinish();

        void onSuccess(List<AppItem> list);
    }
}

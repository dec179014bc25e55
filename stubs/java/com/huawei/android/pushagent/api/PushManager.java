// Stand-in for the Huawei push agent: there is no push service here, so no token is issued.
package com.huawei.android.pushagent.api;

import android.content.Context;

public class PushManager {
    public static void requestToken(Context context) {
    }
}

// Stand-in for the Huawei push agent receiver types (only the event kinds are used).
package com.huawei.android.pushagent;

public class PushReceiver {
    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}

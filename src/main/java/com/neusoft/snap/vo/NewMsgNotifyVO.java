/*
 * Response with code and msg plus a nested Data giving notification status, sound and vibration,
 * each as a string.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class NewMsgNotifyVO implements Serializable {
    public String code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {
        public String notificationStatus;
        public String sound;
        public String vibration;
    }
}

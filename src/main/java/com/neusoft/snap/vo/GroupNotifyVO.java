/*
 * Response with code and msg strings plus a nested Data whose int status is 0 until assigned.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class GroupNotifyVO implements Serializable {
    public String code;
    public String msg;
    public Data data;

    public static class Data implements Serializable {
        public int status;
    }
}

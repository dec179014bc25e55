/*
 * Serializable holder of ten public string fields with no accessors, so callers read and write
 * them directly.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;

public class ReceivedMessageMsgJsonBean implements Serializable {
    public String title, content, description, theme, place, memberNames, operation, activityId, avatar, userName;
}

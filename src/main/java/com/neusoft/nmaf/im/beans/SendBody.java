/*
 * Payload of an outgoing message; it has no getters, so SendFrame serializes it with Gson, which
 * reads the private fields by reflection.
 */
package com.neusoft.nmaf.im.beans;

import java.util.List;

public class SendBody {
    private String id;
    private String msg;
    private FileInfo fileInfo;
    /**
     * Package-private so SendFrame.setReferUserIds can assign it directly.
     */
    List<String> referUserIds;

    public SendBody(String msg) {
        this.msg = msg;
    }

    public SendBody(String id, String msg, FileInfo fileInfo) {
        this.id = id;
        this.msg = msg;
        this.fileInfo = fileInfo;
    }
}

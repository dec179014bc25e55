/*
 * Bundles a file save's id, name, path id, size and compressed value as strings set once in the
 * constructor; with no accessors, only reflection-based tools such as serializers can read them.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class FileSaveParamsVO implements Serializable {
    private String id;
    private String name;
    private String pathId;
    private String sizeInBytes;
    private String compressed;

    public FileSaveParamsVO(String id, String name, String pathId, String sizeInBytes, String compressed) {
        this.id = id;
        this.name = name;
        this.pathId = pathId;
        this.sizeInBytes = sizeInBytes;
        this.compressed = compressed;
    }
}

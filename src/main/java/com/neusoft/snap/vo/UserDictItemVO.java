/*
 * Serializable dictionary entry: a numeric id and its display name, read-only.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class UserDictItemVO implements Serializable {
    private int id;
    private String name;

    public int getId() { return id; }
    public String getName() { return name; }
}

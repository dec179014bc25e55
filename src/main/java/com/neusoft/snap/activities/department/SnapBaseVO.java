/*
 * Serializable pair of a code string and a message string, with package-private fields and no
 * accessors.
 */
package com.neusoft.snap.activities.department;

import java.io.Serializable;

public class SnapBaseVO implements Serializable {
    String code;
    String msg;
}

package com.neusoft.snap.base;

import java.io.Serializable;

/** Base of the value objects parsed from server answers. */
public class BaseVO implements Serializable {
    private static final long serialVersionUID = 1L;
}
